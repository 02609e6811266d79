// Plain stand-in for the host app's config entry.
package tcs;

/** One line of a config file: a key and up to five values (null when absent). */
public class ConfigItem {
    public String key;
    public String[] values = new String[5];

    public String getFirstValue() {
        return values[0];
    }

    public String getSecondValue() {
        return values[1];
    }

    public String getThirdValue() {
        return values[2];
    }

    public String getFourthValue() {
        return values[3];
    }

    public String getFifthValue() {
        return values[4];
    }
}
