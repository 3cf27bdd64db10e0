// Stand-in for the Ice-generated KK type GetPublicServiceDetailResponse (call named by us; only the members the app calls).
package KK;

public class GetPublicServiceDetailResponse {
    public int retCode;
    public String name;
    public String descs;
}
