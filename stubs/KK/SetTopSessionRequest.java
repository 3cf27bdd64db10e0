// Stand-in for the Ice-generated KK type SetTopSessionRequest (only the members the app calls).
package KK;

public class SetTopSessionRequest {
    public int deviceID;
    public int userID;
    public String userVoucher;
    public int sessionID;
}
