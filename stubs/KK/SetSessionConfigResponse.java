// Stand-in for the Ice-generated KK type SetSessionConfigResponse (only the members the app calls).
package KK;

public class SetSessionConfigResponse {
    public int retCode;
}
