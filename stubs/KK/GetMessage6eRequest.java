// Stand-in for the Ice-generated KK type GetMessage6eRequest (only the members the app calls).
package KK;

public class GetMessage6eRequest {
    public int deviceID;
    public int userID;
    public String userVoucher;
    public int sessionID;
    public int msgID;
}
