// Stand-in for the Ice-generated KK type CancelTopSessionResponse (only the members the app calls).
package KK;

public class CancelTopSessionResponse {
    public int retCode;
}
