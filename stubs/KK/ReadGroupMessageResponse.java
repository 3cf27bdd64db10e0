// Stand-in for the Ice-generated KK type ReadGroupMessageResponse (only the members the app calls).
package KK;

public class ReadGroupMessageResponse {
    public int retCode;
}
