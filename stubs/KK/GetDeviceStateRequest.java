// Stand-in for the Ice-generated KK type GetDeviceStateRequest (the KK server's interface); hand-written, only the members the app calls.
package KK;

public class GetDeviceStateRequest {
    public int deviceID;
    public int userID;
    public String userVoucher;
    public String deviceCode;

    public GetDeviceStateRequest() {
    }
}
