// Plain stand-in for the host app's config list.
package tcs;

import java.util.ArrayList;

public class ConfigList {
    public ArrayList<ConfigItem> items = new ArrayList<>();
}
