// Stand-in for the Ice-generated KK type GetSessionList6eRequestNew (only the members the app calls).
package KK;

public class GetSessionList6eRequestNew {
    public int deviceID;
    public int userID;
    public String userVoucher;
    public long lastUpdate;
    public int count;
    public int offset;
}
