// Stand-in for the Ice-generated KK type UploadResResponse (the KK server's interface); hand-written, only the members the app calls.
package KK;

public class UploadResResponse {
    public int retCode;
    public String uri;

    public UploadResResponse() {
    }
}
