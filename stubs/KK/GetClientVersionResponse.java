// Stand-in for the Ice-generated KK type GetClientVersionResponse (the KK server's interface); hand-written, only the members the app calls.
package KK;

public class GetClientVersionResponse {
    public int retCode;
    public String code;
    public String visibleVersion;
    public int innerCode;
    public long packageSize;
    public String digest;
    public String uri;

    public GetClientVersionResponse() {
    }
}
