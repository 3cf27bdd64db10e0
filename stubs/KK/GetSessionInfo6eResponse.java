// Stand-in for the Ice-generated KK type GetSessionInfo6eResponse (only the members the app calls).
package KK;

public class GetSessionInfo6eResponse {
    public int retCode;
    public SessionInfo6e[] sessionList;
}
