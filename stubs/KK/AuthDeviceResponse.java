// Stand-in for the Ice-generated KK type AuthDeviceResponse (the KK server's interface); hand-written, only the members the app calls.
package KK;

public class AuthDeviceResponse {
    public int retCode;
    public int deviceID;

    public AuthDeviceResponse() {
    }
}
