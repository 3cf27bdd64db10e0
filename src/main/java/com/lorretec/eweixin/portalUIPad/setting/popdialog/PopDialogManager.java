package com.lorretec.eweixin.portalUIPad.setting.popdialog;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorretec.common.log.Log;
import com.lorretec.common.util.AndroidUtil;
import com.lorretec.eweixin.portalUIPad.setting.TitleManagePopDialog;
import com.selnotix.kkplus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of pad pop-dialog panels, shown in one dialog window over the screen of the first
 * panel: the top panel shows, the ones below wait. Back pops the top panel; the window closes with
 * the last one. The screen hands its activity results here (onActivityResult), and each panel of
 * the stack gets them, top first, as a panel that started a screen may lie under another by then.
 */
public class PopDialogManager {
    private static final String TAG = "PopDialogManager";
    private static PopDialogManager instance;

    private final List<TitleManagePopDialog> stack = new ArrayList<TitleManagePopDialog>();
    private Dialog window;
    private FrameLayout frame;

    public static synchronized PopDialogManager getInstance() {
        if (instance == null) {
            instance = new PopDialogManager();
        }
        return instance;
    }

    public void push(TitleManagePopDialog dialog) {
        Log.info(TAG, "push " + dialog.getItemId());
        View view = dialog.getDialogView();
        if (window == null) {
            frame = new FrameLayout(view.getContext());
            window = new Dialog(view.getContext(), R.style.Dialog) {
                @Override
                public void onBackPressed() {
                    back();
                }
            };
            window.setContentView(frame);
            window.setCanceledOnTouchOutside(false);
            window.getWindow().setLayout(AndroidUtil.dip2px(view.getContext(), 640),
                    AndroidUtil.dip2px(view.getContext(), 600));
            window.show();
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).getDialogView().setVisibility(View.GONE);
        }
        stack.add(dialog);
        dialog.onCreate();
        dialog.onCreateView();
        frame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        PopDialogAnimation.executeAnimation(PopDialogAnimation.AnimationType.DEFAULT, view, false);
        dialog.onResume();
    }

    /** Pops the top panel; the one below shows again and resumes. */
    public void back() {
        if (stack.isEmpty()) {
            return;
        }
        remove(stack.remove(stack.size() - 1));
        if (stack.isEmpty()) {
            dismiss();
            return;
        }
        TitleManagePopDialog top = stack.get(stack.size() - 1);
        top.getDialogView().setVisibility(View.VISIBLE);
        top.onResume();
    }

    /** Pops every panel and closes the window. */
    public void close() {
        while (!stack.isEmpty()) {
            remove(stack.remove(stack.size() - 1));
        }
        dismiss();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<TitleManagePopDialog> panels = new ArrayList<TitleManagePopDialog>(stack);
        for (int i = panels.size() - 1; i >= 0; i--) {
            panels.get(i).onActivityResult(requestCode, resultCode, data);
        }
    }

    private void remove(TitleManagePopDialog dialog) {
        PopDialogAnimation.executeAnimation(PopDialogAnimation.AnimationType.DEFAULT, dialog.getDialogView(), true);
        frame.removeView(dialog.getDialogView());
        dialog.onDestory();
    }

    private void dismiss() {
        if (window != null) {
            window.dismiss();
            window = null;
            frame = null;
        }
    }
}
