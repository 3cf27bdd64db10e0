// Stand-in for the Ice-generated KK type BatchCheckResValidRequest (only the members the app calls).
package KK;

public class BatchCheckResValidRequest {
    public int deviceID;
    public int userID;
    public String userVoucher;
    public String[] uris;
}
