// Stand-in for the Ice-generated KK type LogoutResponse (the KK server's interface); hand-written, only the members the app calls.
package KK;

public class LogoutResponse {
    public int retCode;

    public LogoutResponse() {
    }
}
