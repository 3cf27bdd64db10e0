// Stand-in for the Ice-generated KK type LoginResponse (the KK server's interface); hand-written, only the members the app calls.
package KK;

public class LoginResponse {
    public int retCode;
    public int userID;
    public String userName;
    public String userRealName;
    public String userVoucher;
    public java.util.Map<String, String> tokens;

    public LoginResponse() {
    }
}
