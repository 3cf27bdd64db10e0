// Stand-in for the Ice-generated KK type CopyResourcesRequest (only the members the app calls).
package KK;

public class CopyResourcesRequest {
    public int deviceID;
    public int userID;
    public String userVoucher;
    public String[] uris;
    public String ext;
}
