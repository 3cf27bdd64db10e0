/*
 * Fills host and port from the stored index endpoint, then on save passes the typed values to
 * CommunicatorManager.setServerAddress on a worker thread. The button stays disabled until the
 * result comes back on the UI thread. A result of 0 finishes with RESULT_OK; any other code shows
 * the hint HintMsg gives for that code in the login group. When launched with auth_device_err
 * true, it first shows the not-authorised hint.
 */
package com.lorretec.eweixin.portalUIPad.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorretec.easymi.engine.modal.communicator.CommunicatorManager;
import com.lorretec.easymi.engine.modal.device.DeviceManager;
import com.lorretec.easymi.portal.hint.HintMsg;
import com.lorretec.eweixin.portalUI.base.EWeixinManagedActivity;
import com.selnotix.kkplus.R;

/**
 * The server address form: the index server's host and port. Saving connects to it and asks it to
 * authorise this device; RESULT_OK once it did.
 */
public class PadIndexServerSettingActivity extends EWeixinManagedActivity {
    private EditText hostEdit;
    private EditText portEdit;
    private TextView hintText;

    @Override
    protected void childOnCreate() {
        super.childOnCreate();
        setContentView(R.layout.pad_index_server_setting);
        hostEdit = findViewById(R.id.server_host);
        portEdit = findViewById(R.id.server_port);
        hintText = findViewById(R.id.server_hint);
        // A stored endpoint reads "tcp -p <port> -h <host>".
        String endpoint = DeviceManager.getInstance().getIndexEndPoint();
        if (endpoint != null) {
            // Split on single spaces, so "tcp -p 4061 -h host1" gives the port at index 2 and the
            // host at index 4. Extra spaces create empty elements and shift these indexes. Fewer
            // than five parts leave both fields empty.
            String[] data = endpoint.trim().split("\\ ");
            if (data.length >= 5) {
                hostEdit.setText(data[4]);
                portEdit.setText(data[2]);
            }
        }
        if (getIntent().getBooleanExtra("auth_device_err", false)) {
            hintText.setText(R.string.m01_login_login_prompt_not_auth);
        }
        final Button save = findViewById(R.id.server_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed on the UI thread before the worker starts; the port is
                // passed as text without any format check here.
                final String host = hostEdit.getText().toString().trim();
                final String port = portEdit.getText().toString().trim();
                // Disabled so a second save can't start while one is pending.
                save.setEnabled(false);
                hintText.setText(R.string.m01_str_common_load_link_wait);
                new Thread() {
                    @Override
                    public void run() {
                        final int result = CommunicatorManager.getInstance().setServerAddress(host, port);
                        // Views may be changed only on the UI thread, so the outcome is handed
                        // back through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                save.setEnabled(true);
                                if (result == 0) {
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    hintText.setText(HintMsg.getInstance().getHint(HintMsg.GROUP_LOGIN_ONLINE, result));
                                }
                            }
                        });
                    }
                }.start();
            }
        });
    }
}
