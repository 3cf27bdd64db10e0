// Stand-in for the Ice-generated KK type SendGroupMsg6eRequest (only the members the app calls).
package KK;

public class SendGroupMsg6eRequest {
    public int deviceID;
    public int userID;
    public String userVoucher;
    public SessionMessage6e message;
}
