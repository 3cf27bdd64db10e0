/*
 * Shows one setting row and one tip, rebuilt in onResume from whether the system lets this app
 * notify. A tap on the first row opens the system's notification settings for this package.
 * childOnCreate gives the adapter the shared items list and onResume fills it; onResume follows
 * onCreate, so the rows are there when the screen first shows.
 */
package com.lorretec.eweixin.portalUI.setting;

import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorretec.eweixin.portalUI.base.TitleManageActivity;
import com.selnotix.kkplus.R;

import java.util.ArrayList;
import java.util.List;

/** New-message notification: whether the system lets the app notify; its row opens the app's notification settings. */
public class NewMsgNotifyActivity extends TitleManageActivity {
    /**
     * The adapter holds this very list, so it is cleared and refilled in place, never replaced.
     */
    private final List<SettingItemConf> items = new ArrayList<SettingItemConf>();
    private MySettingAdapter adapter;

    @Override
    protected void childOnCreate() {
        super.childOnCreate();
        setContentView(R.layout.setting_list_page);
        setTitleName(getString(R.string.m05_str_mysettingnormal_newmsg_notify));
        ListView list = (ListView) findViewById(R.id.setting_list);
        adapter = new MySettingAdapter(this, items);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the first row acts; the tip row does nothing when tapped.
                if (position == 0) {
                    startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName()));
                }
            }
        });
    }

    /** The state is read again each time, so a change made in the system settings shows on return. */
    @Override
    protected void onResume() {
        super.onResume();
        boolean enabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
        // Cleared first, so each return to the screen shows the two rows once and not again.
        items.clear();
        items.add(new SettingItemConf(getString(R.string.setting_newmsg_receive)).setSpaceItemHeight(12)
                .setStrInfoTips(getString(enabled ? R.string.setting_state_on : R.string.setting_state_off)).setShowMoreIcon(true));
        // A row with an empty title that only carries the tip text below the setting.
        items.add(new SettingItemConf("").setSpaceTips(getString(R.string.setting_newmsg_tips)));
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onClickBack() {
        finish();
    }
}
