// Stand-in for the Ice-generated KK type ReadSmsMessageRequest (only the members the app calls).
package KK;

public class ReadSmsMessageRequest {
    public int deviceID;
    public int userID;
    public String userVoucher;
    public int maxMsgIdx;
}
