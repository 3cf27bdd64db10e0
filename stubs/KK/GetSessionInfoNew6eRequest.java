// Stand-in for the Ice-generated KK type GetSessionInfoNew6eRequest (only the members the app calls).
package KK;

public class GetSessionInfoNew6eRequest {
    public int deviceID;
    public int userID;
    public String userVoucher;
    public int typeID;
    public int sessionType;
}
