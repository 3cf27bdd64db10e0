// Stand-in for the Ice-generated KK type SwitchMessageOffRequest (call named by us; only the members the app calls).
package KK;

public class SwitchMessageOffRequest {
    public int deviceID;
    public int userID;
    public String userVoucher;
    public int sessionID;
}
