// Stand-in for the Ice-generated KK type GetSessionMessage6eResponse (only the members the app calls).
package KK;

public class GetSessionMessage6eResponse {
    public int retCode;
    public int maxMsgIdx;
    public SessionMessage6e[] messageList;
}
