// Stand-in for the Ice-generated KK type GetAdListResponse (the KK server's interface; the ad calls are named by us); hand-written, only the members the app calls.
package KK;

public class GetAdListResponse {
    public int retCode;
    public AdInfo[] ads;

    public GetAdListResponse() {
    }
}
