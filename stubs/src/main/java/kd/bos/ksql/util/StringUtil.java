// Stand-in for one of the platform's string helpers.
package kd.bos.ksql.util;

import java.util.Objects;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }
}
