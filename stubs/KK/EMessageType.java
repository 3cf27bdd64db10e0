// Stand-in for the Ice-generated KK type EMessageType (only the members the app calls).
package KK;

public enum EMessageType {
    Common, System
}
