// Stand-in for the Ice-generated KK type ReadUserMessageResponse (only the members the app calls).
package KK;

public class ReadUserMessageResponse {
    public int retCode;
}
