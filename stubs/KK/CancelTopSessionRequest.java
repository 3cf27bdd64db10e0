// Stand-in for the Ice-generated KK type CancelTopSessionRequest (only the members the app calls).
package KK;

public class CancelTopSessionRequest {
    public int deviceID;
    public int userID;
    public String userVoucher;
    public int sessionID;
}
