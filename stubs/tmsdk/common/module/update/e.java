// Plain stand-in for the host app's config file names (opaque names kept as the callers use them).
package tmsdk.common.module.update;

/** Where z.a finds a config: folder dww in the app's files folder, file ms(id). */
public class e {
    public static final String dww = "config";

    public static String ms(int id) {
        return id + ".txt";
    }
}
