// Stand-in for the Ice-generated KK type SendUserMessage6eRequest (only the members the app calls).
package KK;

public class SendUserMessage6eRequest {
    public int deviceID;
    public int userID;
    public String userVoucher;
    public SessionMessage6e message;
}
