/*
 * Shows a hint screen whose text comes from the launching intent's EXTRA_HINTMSG extra and ignores
 * the back key. Its exit button tears down the whole process: it finishes all managed activities,
 * stops EngineService, logs the result of that stop call and then ends the process with
 * System.exit(0).
 */
package com.lorretec.eweixin.portalUIPad.system;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.selnotix.kkplus.R;
import com.lorretec.common.activity.ActivityManager;
import com.lorretec.common.log.Log;
import com.lorretec.easymi.engine.EngineService;
import com.lorretec.eweixin.portalUI.base.EWeixinManagedActivity;

/**
 * 重启提示界面
 */
public class PadRestartHintActivity extends EWeixinManagedActivity{
    /**
     * Extra key read in childOnCreate; if the extra is missing, getStringExtra yields null and the
     * text view shows no text.
     */
    public static final String EXTRA_HINTMSG = "hintMsg";

    @Override
    protected void childOnCreate() {
        super.childOnCreate();
        
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.pad_m01_activity_lock_hint);
        Intent intent = getIntent();
        String hintMsg = intent.getStringExtra(EXTRA_HINTMSG);
        TextView txt = (TextView)this.findViewById(com.jrmf360.rplib.R.id.modify_gestureentry_more);
        txt.setText(hintMsg);
        ((Button)this.findViewById(com.jrmf360.rplib.R.id.right)).setVisibility(View.VISIBLE); // 右边添加退出按钮
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // 禁止返回键相应
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * stopService returns true only when a matching running service was found, and that boolean is
     * what the log line records.
     */
    public void exitPortal(View view){
        // 退出整个应用
        ActivityManager.getInstance().finishAll();
        //直接结束Service
        Log.info("System", "stopServiceResult:"
                + stopService(new Intent(this, EngineService.class)));
        // Runs after the activities and the service have been told to stop, so those calls are
        // issued before the process ends.
        System.exit(0);
    }

}
