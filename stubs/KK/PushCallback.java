// Stand-in for the Ice-generated KK type PushCallback (the KK server's interface); hand-written, only the members the app calls.
package KK;

public interface PushCallback {
    void onUserState(int userID, EUserPushState state);

    void onDeviceLock(int deviceID, boolean locked);

    void onConfigChanged();

    /** A new message of one of the user's sessions (names of the message pushes are ours). */
    void onNewMessage(SessionMessage6e message);

    /** The user read a session up to readIndex on another device. */
    void onUserReadIndex(int sessionID, int readIndex);

    /** Unread counts of the user's messages that want a report: {"messageReportList":[{"sessionID","msgID","unReadCount"}]}. */
    void onMsgReport(String json);

    /** A message that wants a report reached its totalCount recipients. */
    void onMsgState(int sessionID, int msgID, EMsgState state, int totalCount);
}
