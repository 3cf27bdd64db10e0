// Stand-in for the Ice-generated KK type EUserPushState (the KK server's interface); hand-written, only the members the app calls.
package KK;

public enum EUserPushState {
    Kicked, PwdExpired, LicenseExpired, UserLeave
}
