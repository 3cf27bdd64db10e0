// Stand-in for the Ice-generated KK type GetSessionList6eResponse (only the members the app calls).
package KK;

public class GetSessionList6eResponse {
    public int retCode;
    public SessionInfo6e[] sessionList;
}
