// Stand-in for the Ice-generated KK type SwitchMessageOffResponse (only the members the app calls).
package KK;

public class SwitchMessageOffResponse {
    public int retCode;
}
