// Stand-in for the Ice-generated KK type GetGlobalConfigRequest (the KK server's interface); hand-written, only the members the app calls.
package KK;

public class GetGlobalConfigRequest {
    public int deviceID;
    public int userID;
    public String userVoucher;

    public GetGlobalConfigRequest() {
    }
}
