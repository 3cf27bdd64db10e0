// Stand-in for the Ice-generated KK type SendServiceMessage6eResponse (only the members the app calls).
package KK;

public class SendServiceMessage6eResponse {
    public int retCode;
    public SessionMessage6e message;
}
