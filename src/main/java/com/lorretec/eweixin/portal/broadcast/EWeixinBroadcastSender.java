package com.lorretec.eweixin.portal.broadcast;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lorretec.easymi.EasyMIApplication;
import com.lorretec.eweixin.portal.chat.EMessageSessionType;
import com.lorretec.eweixin.portal.chatGroup.ChatGroupMember;
import com.lorretec.eweixin.portal.robot.RobotModule;

import java.util.ArrayList;

/** The portal's events, sent as local broadcasts inside the app. */
public class EWeixinBroadcastSender {
    /** The font style changed (SettingModule); the views on the refresh strategies re-size. */
    public static final String ACTION_TEXT_SIZE_CHANGE = "kk.textsizechange";

    /** A robot's icon was downloaded to its save path; extra EXTRA_ROBOT_TYPE (RobotModule.RobotType). */
    public static final String ACTION_ROBOT_ICON_DOWNLOAD_FINISH = "kk.robotIconDownloadFinish";
    public static final String EXTRA_ROBOT_TYPE = "robotType";

    /** A choose screen's choice is made; extras EXTRA_CHOOSE_STICKY, EXTRA_CHOOSE_SELECTED (ChatGroupMember lists) and EXTRA_CHOOSE_OTHER. */
    public static final String ACTION_CHOOSE_CONTACTOR_SELECT = "kk.chooseContactorSelect";
    public static final String EXTRA_CHOOSE_STICKY = "sticky";
    public static final String EXTRA_CHOOSE_SELECTED = "selected";
    /** The text typed in the share dialog; null when none. */
    public static final String EXTRA_CHOOSE_OTHER = "other";

    /** A signature pad closed: EXTRA_SIGNATURE_PATH, its PNG (null when none was made), and EXTRA_SIGNATURE_RAW_PATH, its pen data (or null). */
    public static final String ACTION_SIGNATURE = "kk.signature";
    public static final String EXTRA_SIGNATURE_PATH = "path";
    public static final String EXTRA_SIGNATURE_RAW_PATH = "rawPath";

    /** The chat's link state (ChatModule.CONN_STATE_*); extra EXTRA_CONN_STATE (int). */
    public static final String ACTION_CONN_STATE_CHANGE = "kk.connStateChange";
    public static final String EXTRA_CONN_STATE = "connState";
    /** The session list is synced with the server. */
    public static final String ACTION_SESSION_SYNC_COMPLETE = "kk.sessionSyncComplete";
    /** A session (its last message, counts, name) changed; extra EXTRA_SESSION_ID. */
    public static final String ACTION_SESSION_CHANGE = "kk.sessionChange";
    /** A message changed (state, content); extras EXTRA_SESSION_ID and EXTRA_LOCAL_MSG_ID. */
    public static final String ACTION_MESSAGE_CHANGE = "kk.messageChange";
    /** A message is being sent: the open chat adds it; extras EXTRA_SESSION_ID and EXTRA_LOCAL_MSG_ID. */
    public static final String ACTION_ADD_MESSAGE_ITEM = "kk.addMessageItemToUI";
    /** A message was recalled; extras EXTRA_SESSION_ID and EXTRA_LOCAL_MSG_ID. */
    public static final String ACTION_MESSAGE_RECALL = "kk.messageRecall";
    /** A recalled message's file; extras EXTRA_SAVE_PATH and EXTRA_SERVER_MSG_ID. */
    public static final String ACTION_FILE_RECALL = "kk.fileRecall";
    /** A file message's upload progressed; extra EXTRA_SESSION_ID. */
    public static final String ACTION_FILE_MESSAGE_PROGRESS_CHANGE = "kk.fileMessageProgressChange";
    /** The open session's unread count is to be refreshed; extra EXTRA_SESSION_ID. */
    public static final String ACTION_FRESH_SESSION_NEW_COUNT = "kk.freshSessionNewCount";
    /** New messages came in. */
    public static final String ACTION_NEW_MESSAGE_RECEIVED = "kk.newMessageReceived";
    /** The open chat is to pull the history up to EXTRA_MAX_INDEX (int). */
    public static final String ACTION_PULL_HISTORY = "kk.pullHistory";
    public static final String EXTRA_MAX_INDEX = "maxIndex";
    /** A message's read report changed; extras EXTRA_SESSION_ID and EXTRA_SERVER_MSG_ID. */
    public static final String ACTION_MESSAGE_REPORT_CHANGE = "kk.messageReportChange";
    /** A broadcast message's read report changed; extra EXTRA_SERVER_MSG_ID. */
    public static final String ACTION_BROADCAST_REPORT_CHANGE = "kk.broadcastReportChange";
    /** A forward to several receivers is sent. */
    public static final String ACTION_MSG_FORWARD_COMPLETE = "kk.msgForwardComplete";
    /** The one-to-one receiver has left the company (the server's 611). */
    public static final String ACTION_USER_LEAVE_JOB = "kk.userLeaveJob";
    /** The user is no longer in the group or discussion (611); extras EXTRA_TYPE_ID (int) and EXTRA_SESSION_TYPE (EMessageSessionType). */
    public static final String ACTION_USER_SESSION_KICK_OFF = "kk.userSessionKickOff";
    public static final String EXTRA_SESSION_ID = "sessionID";
    public static final String EXTRA_LOCAL_MSG_ID = "localMsgID";
    public static final String EXTRA_SERVER_MSG_ID = "serverMsgID";
    public static final String EXTRA_SAVE_PATH = "savePath";
    public static final String EXTRA_TYPE_ID = "typeId";
    public static final String EXTRA_SESSION_TYPE = "sessionType";

    private static EWeixinBroadcastSender instance;

    public static synchronized EWeixinBroadcastSender getInstance() {
        if (instance == null) {
            instance = new EWeixinBroadcastSender();
        }
        return instance;
    }

    public void sendTextSizeChangeBC() {
        LocalBroadcastManager.getInstance(EasyMIApplication.getInstance()).sendBroadcast(new Intent(ACTION_TEXT_SIZE_CHANGE));
    }

    public void sendRobotIconDownloadFinish(RobotModule.RobotType type) {
        LocalBroadcastManager.getInstance(EasyMIApplication.getInstance()).sendBroadcast(
                new Intent(ACTION_ROBOT_ICON_DOWNLOAD_FINISH).putExtra(EXTRA_ROBOT_TYPE, type));
    }

    /** Sends copies of the lists, so the choose screens may clear theirs. */
    public void sendChooseContactorSelect(ArrayList<ChatGroupMember> sticky, ArrayList<ChatGroupMember> selected, String other) {
        LocalBroadcastManager.getInstance(EasyMIApplication.getInstance()).sendBroadcast(new Intent(ACTION_CHOOSE_CONTACTOR_SELECT)
                .putParcelableArrayListExtra(EXTRA_CHOOSE_STICKY, new ArrayList<ChatGroupMember>(sticky))
                .putParcelableArrayListExtra(EXTRA_CHOOSE_SELECTED, new ArrayList<ChatGroupMember>(selected))
                .putExtra(EXTRA_CHOOSE_OTHER, other));
    }

    public void sentSignaturePicResult(String path, String rawPath) {
        LocalBroadcastManager.getInstance(EasyMIApplication.getInstance()).sendBroadcast(new Intent(ACTION_SIGNATURE)
                .putExtra(EXTRA_SIGNATURE_PATH, path).putExtra(EXTRA_SIGNATURE_RAW_PATH, rawPath));
    }

    public void sendConnStateChangeBC(int state) {
        send(new Intent(ACTION_CONN_STATE_CHANGE).putExtra(EXTRA_CONN_STATE, state));
    }

    public void sendSessionSyncCompleteBC() {
        send(new Intent(ACTION_SESSION_SYNC_COMPLETE));
    }

    public void sendSessionChangeBC(String localSessionId) {
        send(new Intent(ACTION_SESSION_CHANGE).putExtra(EXTRA_SESSION_ID, localSessionId));
    }

    public void sendMessageChangeBC(String localSessionId, int localMsgID) {
        send(new Intent(ACTION_MESSAGE_CHANGE).putExtra(EXTRA_SESSION_ID, localSessionId).putExtra(EXTRA_LOCAL_MSG_ID, localMsgID));
    }

    public void sendAddMessageItemToUI(String localSessionId, int localMsgID) {
        send(new Intent(ACTION_ADD_MESSAGE_ITEM).putExtra(EXTRA_SESSION_ID, localSessionId).putExtra(EXTRA_LOCAL_MSG_ID, localMsgID));
    }

    public void sendMessageRecallBC(String localSessionId, int localMsgID) {
        send(new Intent(ACTION_MESSAGE_RECALL).putExtra(EXTRA_SESSION_ID, localSessionId).putExtra(EXTRA_LOCAL_MSG_ID, localMsgID));
    }

    public void sendFileRecallBC(String savePath, int serverMsgID) {
        send(new Intent(ACTION_FILE_RECALL).putExtra(EXTRA_SAVE_PATH, savePath).putExtra(EXTRA_SERVER_MSG_ID, serverMsgID));
    }

    public void sendFileMessageProgressChangeBC(String localSessionId) {
        send(new Intent(ACTION_FILE_MESSAGE_PROGRESS_CHANGE).putExtra(EXTRA_SESSION_ID, localSessionId));
    }

    public void sendFreshSessionNewCountBC(String localSessionId) {
        send(new Intent(ACTION_FRESH_SESSION_NEW_COUNT).putExtra(EXTRA_SESSION_ID, localSessionId));
    }

    public void sendNewMessageReceivedBC() {
        send(new Intent(ACTION_NEW_MESSAGE_RECEIVED));
    }

    public void sendPullHistoryBC(int maxIndex) {
        send(new Intent(ACTION_PULL_HISTORY).putExtra(EXTRA_MAX_INDEX, maxIndex));
    }

    public void sendMessageReportChange(String localSessionId, int serverMsgID) {
        send(new Intent(ACTION_MESSAGE_REPORT_CHANGE).putExtra(EXTRA_SESSION_ID, localSessionId).putExtra(EXTRA_SERVER_MSG_ID, serverMsgID));
    }

    public void sendBroadcastReportChange(int serverMsgID) {
        send(new Intent(ACTION_BROADCAST_REPORT_CHANGE).putExtra(EXTRA_SERVER_MSG_ID, serverMsgID));
    }

    public void sendMsgForwardComplete() {
        send(new Intent(ACTION_MSG_FORWARD_COMPLETE));
    }

    public void sendUserLeaveJob() {
        send(new Intent(ACTION_USER_LEAVE_JOB));
    }

    public void sendUserSessionKickOff(int typeId, EMessageSessionType sessionType) {
        send(new Intent(ACTION_USER_SESSION_KICK_OFF).putExtra(EXTRA_TYPE_ID, typeId).putExtra(EXTRA_SESSION_TYPE, sessionType));
    }

    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(EasyMIApplication.getInstance()).sendBroadcast(intent);
    }
}
