// Stand-in for the Ice-generated KK type SwitchMessageOnRequest (call named by us; only the members the app calls).
package KK;

public class SwitchMessageOnRequest {
    public int deviceID;
    public int userID;
    public String userVoucher;
    public int sessionID;
}
