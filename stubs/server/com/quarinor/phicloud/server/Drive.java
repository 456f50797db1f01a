package com.quarinor.phicloud.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the replacement for the app's backend (stand-in server, test code only): every user's
 * folder tree. Nodes have keys unique across users; a folder's stamp changes whenever one of its
 * direct children is added, removed, renamed or moved; deleting moves a node into root/recycle
 * and remembers where it came from.
 */
final class Drive {
    static final String ROOT = "root";
    static final String FILES = "root/file";
    static final String RECYCLE = "root/recycle";
    /** The folders every account gets at registration (the keys getBaseDirInfo hands out). */
    static final String[] BASE_DIRS = {
            "root", "root/file",
            "root/file/相册", "root/file/相册/图片", "root/file/相册/视频",
            "root/file/微信", "root/file/微信/图片", "root/file/微信/笔记", "root/file/微信/视频",
            "root/file/微信/语音", "root/file/微信/文件",
            "root/recycle", "root/notes", "root/contacts"};

    static final class Node {
        String key;
        int uid;
        String name;
        boolean folder;
        String mime = "";
        long size;
        String filehash = "";
        long ctime;
        long mtime;
        boolean system;
        long stamp;
        /** Set while the node lies at the top of the recycle bin: the folder path it came from. */
        String originPath;
        Node parent;
        final List<Node> children = new ArrayList<>();

        String path() {
            return parent == null ? name : parent.path() + "/" + name;
        }

        String parentPath() {
            return parent == null ? "" : parent.path();
        }
    }

    private final Map<String, Node> byKey = new HashMap<>();
    private final Map<Integer, Node> roots = new HashMap<>();
    private long lastStamp;

    long nextStamp() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return lastStamp;
    }

    String newKey() {
        String key;
        do {
            key = "k" + Http.randomId(15);
        } while (byKey.containsKey(key));
        return key;
    }

    void createBaseDirs(int uid) {
        for (String path : BASE_DIRS) {
            Node n = mkdirs(uid, path);
            n.system = true;
        }
    }

    /** The user's node with this key, or null. */
    Node node(int uid, String key) {
        Node n = key == null ? null : byKey.get(key);
        return n != null && n.uid == uid ? n : null;
    }

    static List<String> segments(String path) {
        List<String> out = new ArrayList<>();
        if (path != null) {
            for (String s : path.split("/")) {
                if (!s.isEmpty()) {
                    out.add(s);
                }
            }
        }
        return out;
    }

    /** The user's node at this path, or null. */
    Node at(int uid, String path) {
        List<String> segs = segments(path);
        Node n = roots.get(uid);
        if (n == null || segs.isEmpty() || !segs.get(0).equals(ROOT)) {
            return null;
        }
        for (int i = 1; i < segs.size() && n != null; i++) {
            n = child(n, segs.get(i));
        }
        return n;
    }

    /** A folder named by path first, by key when the path names none. */
    Node folder(int uid, String path, String key) {
        Node n = at(uid, path);
        if (n == null || !n.folder) {
            n = node(uid, key);
        }
        if (n == null || !n.folder) {
            throw new Http.Fail(404, "文件夹不存在");
        }
        return n;
    }

    /** An existing node named by key first, by path when the key names none. */
    Node existing(int uid, String key, String path) {
        Node n = node(uid, key);
        if (n == null) {
            n = at(uid, path);
        }
        if (n == null) {
            throw new Http.Fail(404, "文件或文件夹不存在");
        }
        return n;
    }

    Node child(Node folder, String name) {
        for (Node c : folder.children) {
            if (c.name.equals(name)) {
                return c;
            }
        }
        return null;
    }

    /** Creates the missing folders of an absolute path ("root/..."), like mkdir -p. */
    Node mkdirs(int uid, String path) {
        List<String> segs = segments(path);
        if (segs.isEmpty() || !segs.get(0).equals(ROOT)) {
            throw new Http.Fail(400, "路径无效");
        }
        Node n = roots.get(uid);
        if (n == null) {
            n = newNode(uid, ROOT, true);
            roots.put(uid, n);
            byKey.put(n.key, n);
        }
        for (int i = 1; i < segs.size(); i++) {
            Node c = child(n, segs.get(i));
            if (c == null) {
                c = newNode(uid, segs.get(i), true);
                attach(n, c);
            } else if (!c.folder) {
                throw new Http.Fail(414, "已存在同名文件");
            }
            n = c;
        }
        return n;
    }

    Node newNode(int uid, String name, boolean folder) {
        Node n = new Node();
        n.key = newKey();
        n.uid = uid;
        n.name = name;
        n.folder = folder;
        n.ctime = n.mtime = System.currentTimeMillis();
        n.stamp = nextStamp();
        return n;
    }

    /** A file node whose key is the key of its stored object. */
    Node newFile(int uid, String objectKey, String name) {
        Node n = newNode(uid, name, false);
        n.key = objectKey;
        return n;
    }

    void attach(Node parent, Node n) {
        n.parent = parent;
        parent.children.add(n);
        byKey.put(n.key, n);
        touch(parent);
    }

    void touch(Node folder) {
        folder.stamp = nextStamp();
    }

    /** name, or name-1.ext, name-2.ext ... whichever is free in the folder. */
    String freeName(Node folder, String name) {
        if (child(folder, name) == null) {
            return name;
        }
        int dot = name.lastIndexOf('.');
        String stem = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; ; i++) {
            String candidate = stem + "-" + i + ext;
            if (child(folder, candidate) == null) {
                return candidate;
            }
        }
    }

    static void checkName(String name) {
        if (name == null || name.trim().isEmpty() || name.contains("/") || name.equals(".") || name.equals("..")) {
            throw new Http.Fail(400, "名称无效");
        }
    }

    boolean isAncestorOrSelf(Node a, Node n) {
        for (Node p = n; p != null; p = p.parent) {
            if (p == a) {
                return true;
            }
        }
        return false;
    }

    boolean inRecycle(Node n) {
        for (Node p = n.parent; p != null; p = p.parent) {
            if (p.system && p.path().equals(RECYCLE)) {
                return true;
            }
        }
        return false;
    }

    /** True for the recycle bin itself and for anything in it. */
    boolean withinRecycle(Node n) {
        return inRecycle(n) || n.path().equals(RECYCLE);
    }

    /** Renames and/or moves a node; 414 when the target name is taken. */
    void move(Node n, Node dest, String newName) {
        checkName(newName);
        if (n.system) {
            throw new Http.Fail(403, "系统文件夹不能修改");
        }
        if (!dest.folder || isAncestorOrSelf(n, dest)) {
            throw new Http.Fail(400, "不能移动到自身或其子文件夹");
        }
        Node clash = child(dest, newName);
        if (clash != null && clash != n) {
            throw new Http.Fail(414, n.folder ? "文件夹已存在" : "文件名已存在");
        }
        Node old = n.parent;
        old.children.remove(n);
        touch(old);
        n.name = newName;
        n.mtime = System.currentTimeMillis();
        n.parent = dest;
        dest.children.add(n);
        touch(dest);
    }

    /** Moves a node to the top of the user's recycle bin. */
    void toRecycle(Node n) {
        if (n.system) {
            throw new Http.Fail(403, "系统文件夹不能删除");
        }
        if (inRecycle(n)) {
            return;
        }
        Node bin = at(n.uid, RECYCLE);
        String from = n.parentPath();
        Node old = n.parent;
        old.children.remove(n);
        touch(old);
        n.parent = bin;
        n.originPath = from;
        bin.children.add(n);
        touch(bin);
    }

    /** Brings a node at the top of the recycle bin back where it was, renaming it on a clash. */
    Node restore(Node n) {
        Node bin = at(n.uid, RECYCLE);
        if (n.parent != bin) {
            throw new Http.Fail(400, "该文件不在回收站中");
        }
        Node dest = mkdirs(n.uid, n.originPath == null ? FILES : n.originPath);
        bin.children.remove(n);
        touch(bin);
        n.name = freeName(dest, n.name);
        n.parent = dest;
        n.originPath = null;
        dest.children.add(n);
        touch(dest);
        return n;
    }

    /** Removes a subtree for good and returns its file nodes (whose bodies the caller deletes). */
    List<Node> remove(Node n) {
        if (n.system) {
            throw new Http.Fail(403, "系统文件夹不能删除");
        }
        List<Node> files = new ArrayList<>();
        collect(n, files);
        n.parent.children.remove(n);
        touch(n.parent);
        n.parent = null;
        return files;
    }

    private void collect(Node n, List<Node> files) {
        byKey.remove(n.key);
        if (!n.folder) {
            files.add(n);
        }
        for (Node c : n.children) {
            collect(c, files);
        }
    }

    /** Files under a folder, recursively, leaving out the recycle bin unless the folder is in it. */
    List<Node> files(Node from) {
        List<Node> out = new ArrayList<>();
        walk(from, out, true, withinRecycle(from));
        return out;
    }

    /** Files and folders under a folder, recursively, leaving out the recycle bin. */
    List<Node> descendants(Node from) {
        List<Node> out = new ArrayList<>();
        walk(from, out, false, withinRecycle(from));
        return out;
    }

    private void walk(Node n, List<Node> out, boolean filesOnly, boolean includeRecycle) {
        for (Node c : n.children) {
            if (!includeRecycle && c.system && c.path().equals(RECYCLE)) {
                continue;
            }
            if (!filesOnly || !c.folder) {
                out.add(c);
            }
            if (c.folder) {
                walk(c, out, filesOnly, includeRecycle);
            }
        }
    }

    /** Bytes the user's files take, the recycle bin included. */
    long used(int uid) {
        Node root = roots.get(uid);
        if (root == null) {
            return 0;
        }
        long sum = 0;
        List<Node> all = new ArrayList<>();
        walk(root, all, true, true);
        for (Node n : all) {
            sum += n.size;
        }
        return sum;
    }
}
