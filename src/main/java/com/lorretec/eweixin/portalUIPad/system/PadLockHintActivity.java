/*
 * Shows a screen that holds the user while the device is locked and closes it once the lock ends.
 * Two paths can close it: a broadcast with the unlock action reaching the inner receiver, or the
 * window regaining focus while DeviceModule reports no lock. The receiver is registered in
 * childOnCreate and unregistered in onDestroy. Back is swallowed, so the only other way out is the
 * exit button, which finishes all managed activities.
 */
package com.lorretec.eweixin.portalUIPad.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.selnotix.kkplus.R;
import com.lorretec.common.activity.ActivityManager;
import com.lorretec.common.log.Log;
import com.lorretec.easymi.Constants;
import com.lorretec.easymi.portal.device.DeviceModule;
import com.lorretec.eweixin.portalUI.base.EWeixinManagedActivity;

/**
 * 设备被锁提示界面
 *
 */
public class PadLockHintActivity extends EWeixinManagedActivity{
    
    private static final String TAG = "PortalUI.System";
    
    /**
     * Kept as a field so onDestroy unregisters the same instance that childOnCreate registered.
     */
    private DeviceUnLockBroadcastReceiver br;

    @Override
    protected void childOnCreate() {
        Log.info(TAG, "LockHintActivity.onCreate()");
        super.childOnCreate();
        
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        
        br = new DeviceUnLockBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("EWeixin.KK.easyMI.deviceUnLock");
        // Only broadcasters holding the Constants.KK_BC_SECURE permission can reach this receiver.
        // The null handler makes onReceive run on the main thread.
        registerReceiver(br, intentFilter, Constants.KK_BC_SECURE, null);
        
        setContentView(R.layout.activity_lock_hint);
        TextView txt = (TextView)this.findViewById(com.jrmf360.rplib.R.id.modify_gestureentry_more);
        txt.setText(getResources().getString(R.string.str_system_device_lock));
        
        ((Button)this.findViewById(com.jrmf360.rplib.R.id.right)).setVisibility(View.VISIBLE); // 右边添加退出按钮
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key so the screen cannot be left that way; other keys
        // get the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // 禁止返回键相应
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    public void exitPortal(View view){
        // 退出整个应用
        ActivityManager.getInstance().finishAll();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Each time focus returns, the lock state is queried directly, so the screen also closes
        // if the lock ended without this receiver getting the broadcast.
        if(hasFocus){
            if(!DeviceModule.getInstance().isDeviceLocked()){
                // 当设备锁定消失时finish掉自己
                finish();
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(br != null){
            unregisterReceiver(br);
        }
    }
    
    private class DeviceUnLockBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            PadLockHintActivity.this.finish();
        }
        
    }

}
