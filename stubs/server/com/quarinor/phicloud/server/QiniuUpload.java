package com.quarinor.phicloud.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the replacement for the app's upload host (stand-in server, test code only): the upload
 * protocol the served Qiniu SDK 7.3.3 speaks. Small files come as a multipart form POST to "/"
 * (fields token, key, file, optional crc32 and x:* params); large files as POST /mkblk/{blockSize},
 * POST /bput/{ctx}/{offset} and POST /mkfile/{size}/mimeType/{b64}/fname/{b64}/key/{b64}/...
 * with "Authorization: UpToken {token}". The token must be one the API issued, bound to the key;
 * the bytes are stored under that key. Linking them into the drive is the app's own commit call.
 */
final class QiniuUpload {
    private static final class Block {
        String token;
        int size;
        long created = System.currentTimeMillis();
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
    }

    private final CloudState s;
    private final Map<String, Block> blocks = new HashMap<>();

    QiniuUpload(CloudState state) {
        this.s = state;
    }

    static boolean handles(String method, String path) {
        return "POST".equals(method) && (path.equals("/") || path.startsWith("/mkblk/")
                || path.startsWith("/bput/") || path.startsWith("/mkfile/"));
    }

    void handle(HttpExchange ex, String path) throws IOException {
        int status;
        Object reply;
        try {
            byte[] body = Http.readBody(ex);
            if (path.equals("/")) {
                reply = form(ex, body);
            } else if (path.startsWith("/mkblk/")) {
                reply = makeBlock(ex, path, body);
            } else if (path.startsWith("/bput/")) {
                reply = putChunk(ex, path, body);
            } else {
                reply = makeFile(ex, path, body);
            }
            status = 200;
        } catch (Http.Fail f) {
            status = f.code;
            reply = Http.obj("error", f.getMessage());
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            status = 599;
            reply = Http.obj("error", "storage error: " + e.getMessage());
        }
        CloudState.log("upload " + (path.equals("/") ? "form" : path.split("/")[1]) + " -> " + status
                + (status == 200 ? "" : " " + ((Map<?, ?>) reply).get("error")));
        ex.getResponseHeaders().set("X-Reqid", Http.randomId(16));
        Http.sendJson(ex, status, reply);
    }

    private Object form(HttpExchange ex, byte[] body) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.startsWith("multipart/form-data")) {
            throw new Http.Fail(400, "multipart/form-data expected");
        }
        Map<String, Http.Part> parts = Http.multipart(body, type);
        Http.Part file = parts.get("file");
        Http.Part token = parts.get("token");
        if (file == null || token == null) {
            throw new Http.Fail(400, "file or token missing");
        }
        Http.Part key = parts.get("key");
        Http.Part crc = parts.get("crc32");
        if (crc != null && !String.valueOf(Http.crc32(file.data)).equals(new String(crc.data, StandardCharsets.UTF_8).trim())) {
            throw new Http.Fail(406, "crc32 not match");
        }
        File tmp;
        ObjectStore.Grant g;
        synchronized (s) {
            g = checkGrant(new String(token.data, StandardCharsets.UTF_8),
                    key == null ? null : new String(key.data, StandardCharsets.UTF_8));
            tmp = s.store.newTempFile();
        }
        Files.write(tmp.toPath(), file.data);
        return store(g, tmp, file.filename);
    }

    private Object makeBlock(HttpExchange ex, String path, byte[] body) {
        synchronized (s) {
            ObjectStore.Grant g = checkGrant(upToken(ex), null);
            int size = Integer.parseInt(segment(path, 1));
            if (size <= 0 || size > 4 * 1024 * 1024 || body.length > size) {
                throw new Http.Fail(400, "invalid block size");
            }
            blocks.values().removeIf(b -> b.created < System.currentTimeMillis() - 24 * 3600 * 1000L);
            Block b = new Block();
            b.token = g.token;
            b.size = size;
            b.data.write(body, 0, body.length);
            String ctx = "c" + Http.randomId(23);
            blocks.put(ctx, b);
            return chunkReply(ctx, body);
        }
    }

    private Object putChunk(HttpExchange ex, String path, byte[] body) {
        synchronized (s) {
            ObjectStore.Grant g = checkGrant(upToken(ex), null);
            String ctx = segment(path, 1);
            Block b = blocks.get(ctx);
            if (b == null || !b.token.equals(g.token)) {
                throw new Http.Fail(701, "block context expired or unknown");
            }
            if (Long.parseLong(segment(path, 2)) != b.data.size() || b.data.size() + body.length > b.size) {
                throw new Http.Fail(701, "chunk offset mismatch");
            }
            b.data.write(body, 0, body.length);
            return chunkReply(ctx, body);
        }
    }

    private Object makeFile(HttpExchange ex, String path, byte[] body) throws IOException {
        String[] segs = path.substring(1).split("/");
        long fsize = Long.parseLong(segs[1]);
        Map<String, String> opts = new HashMap<>();
        for (int i = 2; i + 1 < segs.length; i += 2) {
            opts.put(segs[i], new String(Http.unb64(segs[i + 1]), StandardCharsets.UTF_8));
        }
        List<Block> parts = new ArrayList<>();
        ObjectStore.Grant g;
        File tmp;
        synchronized (s) {
            g = checkGrant(upToken(ex), opts.get("key"));
            for (String ctx : new String(body, StandardCharsets.UTF_8).split(",")) {
                Block b = blocks.get(ctx.trim());
                if (b == null || !b.token.equals(g.token)) {
                    throw new Http.Fail(701, "block context expired or unknown");
                }
                parts.add(b);
            }
            long total = 0;
            for (Block b : parts) {
                total += b.data.size();
            }
            if (total != fsize) {
                throw new Http.Fail(400, "file size mismatch: " + total + " != " + fsize);
            }
            tmp = s.store.newTempFile();
        }
        try (OutputStream out = new FileOutputStream(tmp)) {
            for (Block b : parts) {
                b.data.writeTo(out);
            }
        }
        synchronized (s) {
            blocks.values().removeAll(parts);
        }
        return store(g, tmp, opts.get("fname"));
    }

    private Object store(ObjectStore.Grant g, File tmp, String filename) throws IOException {
        synchronized (s) {
            String mime = g.mime != null && g.mime.contains("/") ? g.mime : Http.guessMime(filename == null ? g.key : filename);
            ObjectStore.Obj o = s.store.put(g, tmp, mime);
            // The reply carries only hash and persistentId, both set to the stored object's etag,
            // and no key; Qiniu's default reply to an upload holds hash and key, and persistentId
            // there comes only from persistent processing.
            return Http.obj("hash", o.etag, "persistentId", o.etag);
        }
    }

    /** The grant of a token, checked against the key the request names (when it names one). */
    private ObjectStore.Grant checkGrant(String token, String key) {
        ObjectStore.Grant g = s.store.grant(token);
        if (key != null && !key.equals(g.key)) {
            throw new Http.Fail(401, "key doesn't match with scope");
        }
        if (g.kind == ObjectStore.Kind.FILE && s.drive.node(g.uid, g.key) != null) {
            throw new Http.Fail(614, "file exists");
        }
        return g;
    }

    private static String upToken(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("UpToken ")) {
            throw new Http.Fail(401, "no UpToken");
        }
        return auth.substring("UpToken ".length());
    }

    private static String segment(String path, int i) {
        String[] segs = path.substring(1).split("/");
        if (i >= segs.length) {
            throw new Http.Fail(400, "bad path");
        }
        return segs[i];
    }

    private static Map<String, Object> chunkReply(String ctx, byte[] chunk) {
        // Each mkblk or bput reply here holds only ctx and crc32; Qiniu's service also returns
        // checksum, offset, host and expired_at for each block or chunk.
        return Http.obj("ctx", ctx, "crc32", Http.crc32(chunk));
    }
}
