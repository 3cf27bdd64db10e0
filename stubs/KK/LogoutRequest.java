// Stand-in for the Ice-generated KK type LogoutRequest (the KK server's interface); hand-written, only the members the app calls.
package KK;

public class LogoutRequest {
    public int deviceID;
    public int userID;
    public String userVoucher;

    public LogoutRequest() {
    }
}
