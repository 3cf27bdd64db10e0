// Stand-in for the Ice-generated KK type GetDeviceStateResponse (the KK server's interface); hand-written, only the members the app calls.
package KK;

public class GetDeviceStateResponse {
    public int retCode;
    public int state;
    public boolean locked;
    public int[] bindUsers;

    public GetDeviceStateResponse() {
    }
}
