// Stand-in for the Ice-generated KK type EMsgState (only the members the app calls).
package KK;

public enum EMsgState {
    Sending, Sended, Expired
}
