// Stand-in for the Ice-generated KK type GetPublicServiceDetailRequest (call named by us; only the members the app calls).
package KK;

public class GetPublicServiceDetailRequest {
    public int deviceID;
    public int userID;
    public String userVoucher;
    public int sid;
}
