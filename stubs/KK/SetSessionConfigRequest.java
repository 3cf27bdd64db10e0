// Stand-in for the Ice-generated KK type SetSessionConfigRequest (only the members the app calls).
package KK;

public class SetSessionConfigRequest {
    public int deviceID;
    public int userID;
    public String userVoucher;
    public int sessionID;
    public int posBegin;
    public int posEnd;
    public String sessionConfig;
}
