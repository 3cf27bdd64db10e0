/*
 * Rebuilds the workbench panel's child views from scratch on each refresh: the Meetings entry
 * first, then each RobotType that RobotModule reports open, then each installed app. One receiver
 * listens on two channels. App-list changes and server-config success arrive as
 * permission-protected system broadcasts, and the robot icon download finish arrives as a local
 * broadcast; release unregisters it from both. On config success the receiver restarts the robot
 * icon download, and the finish broadcast of that download causes another refresh that picks up
 * the icon files.
 */
package com.lorretec.eweixin.portalUI.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.meeting.ui.activity.MeetingListActivity;
import com.lorretec.easymi.Constants;
import com.lorretec.easymi.engine.broadcast.BroadcastSender;
import com.lorretec.easymi.portal.app.App;
import com.lorretec.easymi.portal.app.AppModule;
import com.lorretec.easymi.was.webruntime.Was;
import com.lorretec.eweixin.portal.broadcast.EWeixinBroadcastSender;
import com.lorretec.eweixin.portal.robot.RobotModule;
import com.lorretec.eweixin.portal.robot.RobotModule.RobotType;
import com.selnotix.kkplus.R;

import java.io.File;

/**
 * The main screen's Workbench: its row opens a panel with the meetings, the robots the server's
 * config opens and the installed light apps; an app or robot opens its page in the web-app runtime.
 */
public class WorkbenchPanel {
    private final Activity activity;
    private final ViewGroup panel;

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BroadcastSender.ACTION_REFRESH_CONFIG_FROM_SERVER_SUCC.equals(intent.getAction())) {
                RobotModule.getInstance().downloadRobotIcon();
            }
            refresh();
        }
    };

    public WorkbenchPanel(Activity activity) {
        this.activity = activity;
        panel = activity.findViewById(R.id.main_workbench_panel);
        activity.findViewById(R.id.main_workbench).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panel.setVisibility(panel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        IntentFilter filter = new IntentFilter(AppModule.ACTION_APP_LIST_CHANGE);
        filter.addAction(BroadcastSender.ACTION_REFRESH_CONFIG_FROM_SERVER_SUCC);
        // The same receiver is registered both here and with the local broadcast manager, so
        // release must unregister it in both places.
        activity.registerReceiver(refreshReceiver, filter, Constants.KK_BC_SECURE, null);
        LocalBroadcastManager.getInstance(activity).registerReceiver(refreshReceiver,
                new IntentFilter(EWeixinBroadcastSender.ACTION_ROBOT_ICON_DOWNLOAD_FINISH));
        // The panel is filled before the icon download starts. Robots whose icon file is not on
        // disk yet appear without an icon until the finish broadcast refreshes the panel.
        refresh();
        RobotModule.getInstance().downloadRobotIcon();
    }

    public void release() {
        activity.unregisterReceiver(refreshReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(refreshReceiver);
    }

    private void refresh() {
        // Clears the old entries first; without this, each refresh would append a duplicate set.
        panel.removeAllViews();
        addItem(activity.getString(R.string.workbench_meeting)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, MeetingListActivity.class));
            }
        });
        for (final RobotType type : RobotType.values()) {
            if (RobotModule.getInstance().isOpenRobot(type)) {
                // KROBOT gets its own label; every other robot type gets the hengda label.
                View item = addItem(activity.getString(type == RobotType.KROBOT ? R.string.workbench_robot_krobot : R.string.workbench_robot_hengda));
                File icon = new File(RobotModule.getInstance().getRobotIconSavePath(type));
                // The icon is set only when the saved file exists; otherwise the layout's default
                // image stays.
                if (icon.exists()) {
                    ((ImageView) item.findViewById(R.id.workbench_item_icon)).setImageBitmap(BitmapFactory.decodeFile(icon.getPath()));
                }
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RobotModule.getInstance().startRobot(type);
                    }
                });
            }
        }
        for (final App app : AppModule.getInstance().getInstalledApps()) {
            View item = addItem(app.getAppName());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the app by id in the web-app runtime, passing an empty string as the
                    // second argument.
                    Was.getInstance().loadApp(app.getAppId(), "");
                }
            });
        }
    }

    private View addItem(String name) {
        // Inflated without attaching so the panel's layout params apply. It is then added
        // explicitly and returned so the caller can set its click action.
        View item = activity.getLayoutInflater().inflate(R.layout.workbench_item, panel, false);
        ((TextView) item.findViewById(R.id.workbench_item_name)).setText(name);
        panel.addView(item);
        return item;
    }
}
