package com.quarinor.phicloud.api;

/**
 * Parameter names of the server API. The constant names come from the callers; each value is the
 * wire name of the kind of value the callers put under that constant, which is the same in every
 * request (e.g. PATH always carries a node key, FILE_KEY always a cloud path). The replacement
 * server in stubs/server reads the same constants.
 */
public final class ResponseKeys {
    /** Session token. */
    public static final String TOKEN = "token";
    /** Node key (folder or file key). */
    public static final String PATH = "key";
    /** Cloud path, e.g. "root/file/docs". */
    public static final String FILE_KEY = "path";
    /** Key of the object an upload token is asked for. */
    public static final String UPLOAD_KEY = "key";
    /** Validity of an upload token in seconds. */
    public static final String DEADLINE = "deadline";
    /** Local file length in bytes. */
    public static final String FILE_PATH = "filesize";
    /** Type selector: "0" file / "1" avatar on upload tokens, "1" images / "2" videos on search. */
    public static final String PARENT_KEY = "filetype";
    /** Sort order of a listing. */
    public static final String SORT_KEY = "sort";
    /** 1-based page number. */
    public static final String PAGE = "page";
    /** Page size. */
    public static final String PER_PAGE = "per_page";
    /** Query type, always "3". */
    public static final String QUERY_TYPE = "querytype";
    /** Full remote path of an upload, including the file name. */
    public static final String FILE_SIZE = "filepath";
    /** Qiniu etag of the local file. */
    public static final String MD5_SUM = "filehash";
    /** MIME type. */
    public static final String FILE_NAME = "mime";
    /** What to do when the name exists: "1" overwrite, "2" keep both. */
    public static final String OVERRIDE = "override";
    /** Key of the parent folder. */
    public static final String SOURCE_KEY = "parentkey";
    /** File size in bytes. */
    public static final String MIME = "size";
    /** Creation time in ms. */
    public static final String SIZE = "ctime";
    /** Modification time in ms. */
    public static final String FILE_HASH = "mtime";
    /** Hash returned by the storage upload. */
    public static final String FILE_TYPE = "hash";
    /** Hash field of the storage upload reply; also the contacts count of a phonebook version. */
    public static final String HASH = "hash";
    /** Search pattern, always "1". */
    public static final String PATTERN = "pattern";
    /** Search text. */
    public static final String KEYWORD = "keyword";
    /** Key of the folder the moved items come from. */
    public static final String SHARE_KEY = "srckey";
    /** Key of the folder the items are moved to. */
    public static final String DEST_KEY = "destkey";
    /** Selection mode: "1" exactly the listed keys, "0" every child except the listed keys. */
    public static final String DEST_PATH = "whitelist";
    /** Key of the folder holding the items to delete. */
    public static final String DIR = "dirkey";
    /** Persistent id field of the storage upload reply. */
    public static final String PERSISTENT_ID = "persistentId";

    private ResponseKeys() {
    }
}
