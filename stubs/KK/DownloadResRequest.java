// Stand-in for the Ice-generated KK type DownloadResRequest (the KK server's interface); hand-written, only the members the app calls.
package KK;

public class DownloadResRequest {
    public int deviceID;
    public String uri;
    public long offset;
    public int len;

    public DownloadResRequest() {
    }
}
