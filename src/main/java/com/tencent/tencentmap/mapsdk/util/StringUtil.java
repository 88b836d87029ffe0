/*
 * Reports null, zero-length and whitespace-only strings as empty by trimming first.
 */
package com.tencent.tencentmap.mapsdk.util;

public class StringUtil {
    public static boolean isEmpty(String src) {
        return src == null || src.trim().length() == 0;
    }
}
