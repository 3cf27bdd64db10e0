/*
 * Builds the main screen in childOnCreate. It shows the current user and wires the Me, Contacts
 * and Search rows to their screens, and it hands the Workbench and Messages parts to
 * WorkbenchPanel and SessionListPanel. Two receivers, registered with the KK_BC_SECURE permission,
 * close the screen when the user state turns to NO_USER and re-check for a new client version.
 * offerUpdate shows a dialog gated by the static is_show_update_dialog flag, and downloadUpdate
 * attaches a TransferCallBack that drives a progress dialog. onDestroy undoes every registration
 * made here: both panels, both receivers and the download callback.
 */
package com.lorretec.eweixin.portalUI.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.lorretec.easymi.Constants;
import com.lorretec.easymi.engine.interfaceLayer.DEngineInterface;
import com.lorretec.easymi.engine.interfaceLayer.TransferCallBack;
import com.lorretec.easymi.engine.interfaceLayer.bean.user.User;
import com.lorretec.easymi.portal.clientUpdate.ClientUpdateModule;
import com.lorretec.easymi.portal.clientUpdate.ClientVersion;
import com.lorretec.easymi.portal.user.UserModule;
import com.lorretec.eweixin.portalUI.base.EWeixinManagedActivity;
import com.lorretec.eweixin.portalUI.contact.ShowDeptActivity;
import com.lorretec.eweixin.portalUI.search.SearchActivity;
import com.lorretec.eweixin.portalUI.setting.MySettingNormal;
import com.lorretec.eweixin.portalUI.setting.PersonDetailActivity;
import com.selnotix.kkplus.R;

/**
 * The main screen: who is logged in. It closes when the user is logged out, back to the login.
 * It offers a newer client version once a run; accepting downloads it with progress.
 */
public class KKMainActivity extends EWeixinManagedActivity {
    /**
     * Calls offerUpdate on each new-version broadcast. Both this receiver and the post at the end
     * of childOnCreate can reach offerUpdate, and the static flag inside it lets only the first of
     * them show the dialog.
     */
    private final BroadcastReceiver newVersionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            offerUpdate();
        }
    };
    private WorkbenchPanel workbench;
    private SessionListPanel sessionList;
    /**
     * Set by downloadUpdate and stays null until a download starts. onDestroy uses this key
     * together with updateProgress to detach the callback from the transfer manager.
     */
    private String updateKey;
    private TransferCallBack updateProgress;

    private final BroadcastReceiver userStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The identity comparison works because the state is an enum constant. Any state other
            // than NO_USER, or a missing extra, leaves the screen open.
            if (intent.getSerializableExtra("easyMI.userState") == User.UserState.NO_USER) {
                finish();
            }
        }
    };

    @Override
    protected void childOnCreate() {
        super.childOnCreate();
        setContentView(R.layout.main_activity);
        // With no current user the header keeps whatever text the layout gives it.
        User user = UserModule.getInstance().getCurrUser();
        if (user != null) {
            ((TextView) findViewById(R.id.main_user)).setText(
                    getString(R.string.main_user_format, user.getUserRealName(), user.getLoginNameForShow()));
        }
        // "Me": its panel holds the entries to my profile and the settings.
        findViewById(R.id.main_me).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View panel = findViewById(R.id.main_me_panel);
                // Switches between VISIBLE and GONE, so a hidden panel takes no layout space.
                panel.setVisibility(panel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        findViewById(R.id.main_me_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(KKMainActivity.this, PersonDetailActivity.class));
            }
        });
        findViewById(R.id.main_me_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(KKMainActivity.this, MySettingNormal.class).putExtra("HasIMModule", true));
            }
        });
        // "Contacts": the directory from its top departments.
        findViewById(R.id.main_contacts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(KKMainActivity.this, ShowDeptActivity.class));
            }
        });
        // The search: persons, public accounts and messages.
        findViewById(R.id.main_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(KKMainActivity.this, SearchActivity.class));
            }
        });
        // Both panels look up their views by id, so they must be built after setContentView. The
        // session list is not filled here; its first fill comes from onResume.
        workbench = new WorkbenchPanel(this);
        // "Messages": the sessions, refreshed on the session broadcasts and each time the screen shows.
        sessionList = new SessionListPanel(this);
        // Only senders holding KK_BC_SECURE reach this receiver. It stays registered until
        // onDestroy, so the screen closes on logout even while it is in the background.
        registerReceiver(userStateReceiver, new IntentFilter("EWeixin.KK.easyMI.userStateChange"),
                Constants.KK_BC_SECURE, null);
        // The portal UI is up: the login screen may now show its deferred first-run guide.
        sendBroadcast(new Intent("kk.portal_ui_load_finished"), Constants.KK_BC_SECURE);
        registerReceiver(newVersionReceiver, new IntentFilter(ClientUpdateModule.ACTION_NEW_VERSION),
                Constants.KK_BC_SECURE, null);
        // Over the screen once its window is up.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                offerUpdate();
            }
        });
    }

    private void offerUpdate() {
        final ClientVersion version = ClientUpdateModule.getInstance().getNewVersion();
        // Does nothing when no newer version is known, when the one-time flag is already cleared,
        // or when the screen is closing, for example if the posted check runs after finish().
        if (version == null || !ClientUpdateModule.is_show_update_dialog || isFinishing()) {
            return;
        }
        // Cleared before the dialog shows, so a second call returns early. Because the field is
        // static, the offer is shown at most once while the process lives, even across new
        // instances of this screen.
        ClientUpdateModule.is_show_update_dialog = false;
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.m05_str_clientupdate_new_version, version.visibleVersion))
                .setPositiveButton(R.string.m05_str_clientupdate__download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The numeric inner code becomes the string key; for example innerCode 42
                        // gives "42". The same key goes to the transfer manager and to the update
                        // module.
                        downloadUpdate("" + version.innerCode);
                    }
                })
                .setNegativeButton(R.string.m05_more_popuwindow_cancel, null)
                .show();
    }

    /** Shows the download's progress; the update module opens the installer when it is done. */
    private void downloadUpdate(String key) {
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setMessage(getString(R.string.m05_str_clientupdate_downloading));
        progress.show();
        // Both the key and the callback are stored before the download starts, so onDestroy can
        // detach them however early the screen closes.
        updateKey = key;
        updateProgress = new TransferCallBack() {
            @Override
            public void onFinish(String taskId, String path) {
                dismiss();
            }

            @Override
            public void onFailed(String taskId, int errorCode, String errorMessage) {
                dismiss();
            }

            @Override
            public void onProgress(String taskId, final int percent) {
                // Posted through runOnUiThread so the progress dialog is only touched on the main
                // thread, whatever thread the transfer manager reports from.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.setProgress(percent);
                    }
                });
            }

            // Pause and stop leave the progress dialog showing; only finish and failure close it.
            @Override
            public void onPause(String taskId) {
            }

            @Override
            public void onStop(String taskId) {
            }

            private void dismiss() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                    }
                });
            }
        };
        // The callback is attached for this key before the update module is asked to start the
        // package download for the same key.
        DEngineInterface.getInstance().getTransferManager().downloadClientPkg(key, updateProgress);
        ClientUpdateModule.getInstance().startDownloadPKG(key);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is also the list's first fill, because SessionListPanel's constructor loads
        // nothing.
        sessionList.refresh();
    }

    @Override
    protected void onDestroy() {
        sessionList.release();
        unregisterReceiver(userStateReceiver);
        unregisterReceiver(newVersionReceiver);
        workbench.release();
        // Only runs when a download was started during this screen's life.
        if (updateProgress != null) {
            DEngineInterface.getInstance().getTransferManager().removeClientCallBack(updateKey, updateProgress);
        }
        super.onDestroy();
    }
}
