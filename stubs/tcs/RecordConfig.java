// Plain stand-in for the host app's push body of command 1033.
package tcs;

public class RecordConfig {
    public String value;
}
