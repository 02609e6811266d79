// Plain stand-in for the host app's installed-app record as AppManager lists it.
package tcs;

public class AppInfo extends AppEntity {
}
