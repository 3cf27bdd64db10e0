// Stand-in for the Ice-generated KK type GetSessionMessage6eRequest (only the members the app calls).
package KK;

public class GetSessionMessage6eRequest {
    public int deviceID;
    public int userID;
    public String userVoucher;
    public int sessionID;
    public int msgIdx;
    public int count;
}
