// Stand-in for the Ice-generated KK type AdInfo (the KK server's interface; the ad calls are named by us); hand-written, only the members the app calls.
package KK;

public class AdInfo {
    public int id;
    /** Seconds the ad shows. */
    public int interval;
    public String pageUrl;
    /** The image, a resource uri of the server's transfer link. */
    public String imageUri;

    public AdInfo() {
    }
}
