// Stands in for the TAF/JCE serialization library's helpers: field equality as the generated
// structs' equals() uses it.
package com.qq.taf.jce;

public final class JceUtil {
    private JceUtil() {
    }

    public static boolean equals(int l, int r) {
        return l == r;
    }

    public static boolean equals(long l, long r) {
        return l == r;
    }

    public static boolean equals(Object l, Object r) {
        return l == null ? r == null : l.equals(r);
    }
}
