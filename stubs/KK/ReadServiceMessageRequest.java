// Stand-in for the Ice-generated KK type ReadServiceMessageRequest (only the members the app calls).
package KK;

public class ReadServiceMessageRequest {
    public int deviceID;
    public int userID;
    public String userVoucher;
    public int serviceID;
    public int maxMsgIdx;
}
