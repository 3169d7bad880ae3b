// Stand-in for the platform's setting decoder: hands the value back unchanged (no decoder).
package kd.bos.encrypt;

public class Encrypters {

    public static String decode(String value) {
        return value;
    }
}
