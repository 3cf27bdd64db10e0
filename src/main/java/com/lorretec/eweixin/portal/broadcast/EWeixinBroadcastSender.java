package com.lorretec.eweixin.portal.broadcast;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lorretec.easymi.EasyMIApplication;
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
}
