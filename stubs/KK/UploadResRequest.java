// Stand-in for the Ice-generated KK type UploadResRequest (the KK server's interface); hand-written, only the members the app calls.
package KK;

public class UploadResRequest {
    public int deviceID;
    public String appId;
    public String name;
    /** Empty for the first chunk; then the uri the first chunk was given. */
    public String uri;
    public long offset;
    public byte[] data;

    public UploadResRequest() {
    }
}
