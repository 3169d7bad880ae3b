// Stand-in for the platform's temporary file cache: files kept in memory, found by their temp URL (timeouts are not kept).
package kd.bos.cache;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TempFileCache {
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** Keeps the stream's bytes and returns their URL relative to the context path. */
    public String saveAsUrl(String name, InputStream in, int timeoutSeconds) {
        byte[] bytes;
        try {
            bytes = in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String id = "tempfile-" + UUID.randomUUID();
        files.put(id, bytes);
        return "tempfile/download.do?configKey=redis.serversForCache&id=" + id;
    }

    /** The file of a temp URL, whatever comes before it or after its id; null when unknown. */
    public InputStream getInputStream(String url) {
        int start = url.indexOf("id=tempfile-");
        if (start < 0) {
            return null;
        }
        String id = url.substring(start + 3).split("&")[0];
        byte[] bytes = files.get(id);
        return bytes == null ? null : new ByteArrayInputStream(bytes);
    }
}
