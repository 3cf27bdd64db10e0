// Stand-in for the Ice-generated KK type PushCallback (the KK server's interface); hand-written, only the members the app calls.
package KK;

public interface PushCallback {
    void onUserState(int userID, EUserPushState state);

    void onDeviceLock(int deviceID, boolean locked);

    void onConfigChanged();
}
