// Stand-in for the Ice-generated KK type GetSessionInfo6eRequest (only the members the app calls).
package KK;

public class GetSessionInfo6eRequest {
    public int deviceID;
    public int userID;
    public String userVoucher;
    public int[] sessionIDList;
}
