// Plain stand-in for the host app's push body decoder.
package tcs;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

/**
 * Decodes the stand-in's own plain encoding: UTF-8 "name=value;name=value", each name a public
 * int or String field of the struct, e.g. "height=20;minOffset=30" for a HandlerBarConfig.
 */
public class JceHelper {
    /**
     * Fills the struct and returns it; null when data is empty or a pair does not parse. The flag
     * is accepted as callers pass it and not used by the plain encoding.
     */
    public static <T> T parse(byte[] data, T struct, boolean flag) {
        if (data == null || data.length == 0)
            return null;
        try {
            for (String pair : new String(data, StandardCharsets.UTF_8).split(";")) {
                int eq = pair.indexOf('=');
                Field f = struct.getClass().getField(pair.substring(0, eq).trim());
                String value = pair.substring(eq + 1).trim();
                if (f.getType() == int.class)
                    f.setInt(struct, Integer.parseInt(value));
                else if (f.getType() == String.class)
                    f.set(struct, value);
                else
                    return null;
            }
        } catch (Exception e) {
            return null;
        }
        return struct;
    }
}
