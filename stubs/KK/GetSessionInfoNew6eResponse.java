// Stand-in for the Ice-generated KK type GetSessionInfoNew6eResponse (only the members the app calls).
package KK;

public class GetSessionInfoNew6eResponse {
    public int retCode;
    public SessionInfo6e session;
}
