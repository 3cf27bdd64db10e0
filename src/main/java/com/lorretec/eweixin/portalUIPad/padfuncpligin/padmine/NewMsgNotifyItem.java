/*
 * Shows whether the system currently allows this app's notifications and sends the user to the
 * app's notification settings page to change it. getItemView builds the view and keeps the state
 * label. onResume reads NotificationManagerCompat each time and writes on or off into that label.
 * The header button ends the item.
 */
package com.lorretec.eweixin.portalUIPad.padfuncpligin.padmine;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.TextView;

import com.selnotix.kkplus.R;
import com.lorretec.eweixin.commonUI.containerframework.BaseItem;

/** New-message notification: whether the system lets the app notify; the row opens the app's notification settings. */
public class NewMsgNotifyItem extends BaseItem {
    /**
     * Null until getItemView runs; onResume checks for that, so a resume before the view exists
     * does nothing.
     */
    private TextView state;

    public NewMsgNotifyItem(Activity context) {
        super(context);
    }

    @Override
    public View getItemView() {
        View view = View.inflate(context, R.layout.pad_my_new_msg_notify, null);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.m05_str_mysettingnormal_newmsg_notify);
        view.findViewById(R.id.symbol_row_one_7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        state = (TextView) view.findViewById(R.id.pad_notify_state);
        view.findViewById(R.id.pad_notify_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package extra selects this app's own page; the state is not read here but in
                // onResume after the user comes back.
                context.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName()));
            }
        });
        return view;
    }

    /** Read again on each showing, so a change made in the system settings shows on return. */
    @Override
    public void onResume() {
        if (state != null) {
            // Reports the app-wide switch for this package.
            boolean enabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
            state.setText(enabled ? R.string.setting_state_on : R.string.setting_state_off);
        }
    }
}
