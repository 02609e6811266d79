// Plain stand-in for the host app's config file reader (opaque names kept as the callers use them).
package tmsdk.common.internal.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import tcs.ConfigItem;
import tcs.ConfigList;

public class z {
    /**
     * Reads files/folder/fileName in the stand-in's plain format: one entry a line,
     * "key|v1|v2|v3|v4|v5", an empty or missing value giving null; blank lines and lines starting
     * with '#' are skipped. Returns the list filled, or null when the file is absent or unreadable.
     */
    public static ConfigList a(Context context, String folder, String fileName, ConfigList list, String charset) {
        File file = new File(new File(context.getFilesDir(), folder), fileName);
        if (!file.isFile())
            return null;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset))) {
            for (String line; (line = r.readLine()) != null;) {
                if (line.trim().isEmpty() || line.startsWith("#"))
                    continue;
                String[] parts = line.split("\\|", -1);
                ConfigItem item = new ConfigItem();
                item.key = parts[0].trim();
                for (int i = 1; i < parts.length && i <= item.values.length; i++)
                    item.values[i - 1] = parts[i].trim().isEmpty() ? null : parts[i].trim();
                list.items.add(item);
            }
            return list;
        } catch (Exception ex) {
            return null;
        }
    }
}
