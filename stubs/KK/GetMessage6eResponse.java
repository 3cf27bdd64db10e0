// Stand-in for the Ice-generated KK type GetMessage6eResponse (only the members the app calls).
package KK;

public class GetMessage6eResponse {
    public int retCode;
    public SessionMessage6e message;
}
