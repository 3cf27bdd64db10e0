// Stand-in for the Ice-generated KK type SwitchMessageOnResponse (only the members the app calls).
package KK;

public class SwitchMessageOnResponse {
    public int retCode;
}
