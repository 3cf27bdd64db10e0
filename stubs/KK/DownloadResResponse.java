// Stand-in for the Ice-generated KK type DownloadResResponse (the KK server's interface); hand-written, only the members the app calls.
package KK;

public class DownloadResResponse {
    public int retCode;
    public long totalSize;
    public byte[] data;

    public DownloadResResponse() {
    }
}
