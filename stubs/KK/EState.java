// Stand-in for the Ice-generated KK type EState (only the members the app calls).
package KK;

public enum EState {
    Valid, Deleted, Invalid
}
