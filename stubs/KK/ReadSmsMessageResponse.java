// Stand-in for the Ice-generated KK type ReadSmsMessageResponse (only the members the app calls).
package KK;

public class ReadSmsMessageResponse {
    public int retCode;
}
