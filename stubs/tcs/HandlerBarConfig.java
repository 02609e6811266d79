// Plain stand-in for the host app's push body of command 624.
package tcs;

public class HandlerBarConfig {
    public int height;
    public int minOffset;
}
