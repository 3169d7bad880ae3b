// Stand-in for the platform's session encryption of URLs: no encryption, the URL is returned unchanged.
package kd.bos.session;

public class EncreptSessionUtils {

    public static String encryptSession(String url) {
        return url;
    }
}
