// Stand-in for the Ice-generated KK type RegisterPushRequest (the KK server's interface); hand-written, only the members the app calls.
package KK;

public class RegisterPushRequest {
    public int deviceID;
    public int userID;
    public String userVoucher;
    public PushCallback callback;

    public RegisterPushRequest() {
    }
}
