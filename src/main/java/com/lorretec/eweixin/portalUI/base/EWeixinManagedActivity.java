package com.lorretec.eweixin.portalUI.base;

import android.os.Bundle;

import com.lorretec.common.activity.ManagedActivity;
import com.lorretec.eweixin.commonUI.refresher.ViewRefresher;
import com.lorretec.eweixin.portal.language.LanguageManager;
import com.lorretec.eweixin.portal.permisson.PermissonCheckModule;
import com.lorretec.eweixin.util.InputMethodUtil;

/**
 * Base of the portal screens: their set-up goes in childOnCreate. Views registered with
 * viewRefresher in addRefreshStrategy are re-sized by the font style each time the screen shows.
 */
public class EWeixinManagedActivity extends ManagedActivity {
    /** Marks a screen that is not to be finished together with the others. */
    protected boolean excludeFromFinish;
    protected ViewRefresher viewRefresher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen has resources of its own: the chosen language is set on them too.
        LanguageManager.getInstance().applyLanguage(this);
        viewRefresher = new ViewRefresher();
        childOnCreate();
        viewRefresher.setRootView(getWindow().getDecorView());
        addRefreshStrategy();
    }

    protected void childOnCreate() {
    }

    /** Subclasses register their font-sized views with viewRefresher here. */
    protected void addRefreshStrategy() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewRefresher.doRefresh();
    }

    @Override
    protected void onDestroy() {
        viewRefresher.release();
        super.onDestroy();
    }

    /** The user's answer to a permission PermissonCheckModule asked for. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissonCheckModule.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void hideSoftInputKeyboard() {
        InputMethodUtil.hideKeyBroad(this);
    }
}
