// Plain stand-in for the host app's parse helper.
package com.tencent.tcuser.util;

public class ParseUtil {
    /** The byte the text holds, or -1 when it holds none. */
    public static byte toByte(String text) {
        try {
            return Byte.parseByte(text.trim());
        } catch (Exception e) {
            return -1;
        }
    }
}
