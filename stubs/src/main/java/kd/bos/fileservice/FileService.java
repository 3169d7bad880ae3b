// Stand-in for the platform's file service: files kept in memory by path, a leading "/" optional.
package kd.bos.fileservice;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileService {
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private static String key(String path) {
        return path.startsWith("/") ? path.substring(1) : path;
    }

    /** Stores the stream's bytes under the path. */
    public void upload(String path, InputStream in) {
        byte[] bytes;
        try {
            bytes = in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        files.put(key(path), bytes);
    }

    public boolean exists(String path) {
        return path != null && files.containsKey(key(path));
    }

    public void download(String path, OutputStream out, String userAgent) {
        try {
            out.write(files.get(key(path)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The file's bytes, or null when there is no file at the path. */
    public InputStream getInputStream(String path) {
        byte[] bytes = files.get(key(path));
        return bytes == null ? null : new ByteArrayInputStream(bytes);
    }

    public void delete(String path) {
        files.remove(key(path));
    }
}
