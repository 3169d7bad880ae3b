// Stand-in for one of the platform's string helpers.
package kd.bos.isc.util.misc;

import java.util.Objects;

public class StringUtil {

    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }
}
