// Stand-in for the Ice-generated KK type GetClientVersionRequest (the KK server's interface); hand-written, only the members the app calls.
package KK;

public class GetClientVersionRequest {
    public int deviceID;

    public GetClientVersionRequest() {
    }
}
