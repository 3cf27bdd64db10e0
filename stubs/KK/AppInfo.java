// Stand-in for the Ice-generated KK type AppInfo (the KK server's interface; the light-app calls are named by us); hand-written, only the members the app calls.
package KK;

public class AppInfo {
    public String appId;
    public String appCode;
    public String name;
    /** The package's version, a number. */
    public String version;
    /** 1 for a compulsory app, whose package downloads before the others. */
    public int type;
    /** Whether the package may download on WiFi only. */
    public boolean wifiOnly;
    /** The package (a zip of the app's pages), a resource uri of the server's transfer link. */
    public String pkgUri;

    public AppInfo() {
    }
}
