/*
 * Reuses the phone main screen. After the parent builds its content, that root view is moved into
 * the left column of the pad layout. Tapping main_me creates the pad "Me" container once, in the
 * right pane, and its lifecycle then follows this activity's resume, pause and destroy. Activity
 * results are also passed to PopDialogManager, which is closed on destroy.
 */
package com.lorretec.eweixin.portalUIPad.main;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.lorretec.eweixin.portalUI.main.KKMainActivity;
import com.lorretec.eweixin.portalUIPad.padfuncpligin.padmine.MineNewContainer;
import com.lorretec.eweixin.portalUIPad.setting.popdialog.PopDialogManager;
import com.selnotix.kkplus.R;

/**
 * The pad main screen: the phone main screen's frame in the left column, and the pane of the
 * chosen page on the right. "Me" shows the pad "Me" page there.
 */
public class PadKKMainActivity extends KKMainActivity {
    private MineNewContainer mine;

    @Override
    protected void childOnCreate() {
        super.childOnCreate();
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        // Taken out before setContentView replaces the content, and removed from its parent
        // because a view that still has a parent can't be added elsewhere.
        View frame = content.getChildAt(0);
        content.removeView(frame);
        setContentView(R.layout.pad_main_activity);
        ((ViewGroup) findViewById(R.id.pad_main_left)).addView(frame,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        findViewById(R.id.main_me).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMe();
            }
        });
    }

    private void showMe() {
        // Once the container exists, further taps do nothing.
        if (mine != null) {
            return;
        }
        mine = new MineNewContainer(this);
        // Follows an activity's startup order: create, attach its view, then resume.
        mine.onCreate();
        ((ViewGroup) findViewById(R.id.pad_main_pane)).addView(mine.getView(),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mine.onResume();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mine != null) {
            mine.onResume();
        }
    }

    @Override
    protected void onPause() {
        // The child pauses before the activity's own pause. On destroy, the child is likewise
        // destroyed before super.
        if (mine != null) {
            mine.onPause();
        }
        super.onPause();
    }

    /** Results of screens a pad pop-dialog started go to the pop-dialogs. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PopDialogManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        PopDialogManager.getInstance().close();
        if (mine != null) {
            mine.onDestroy();
        }
        super.onDestroy();
    }
}
