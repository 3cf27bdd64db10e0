// Stand-in for the Ice-generated KK type LoginRequest (the KK server's interface); hand-written, only the members the app calls.
package KK;

public class LoginRequest {
    public int deviceID;
    public int userID;
    public String userVoucher;
    public String userName;
    public String passWord;
    public int loginType;

    public LoginRequest() {
    }
}
