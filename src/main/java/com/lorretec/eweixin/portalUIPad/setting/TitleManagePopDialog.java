package com.lorretec.eweixin.portalUIPad.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorretec.common.util.AndroidUtil;
import com.lorretec.eweixin.portalUIPad.setting.popdialog.PopDialogManager;
import com.selnotix.kkplus.R;

/**
 * A pad pop-dialog panel: a title bar (left button, title, right button) over the panel's content,
 * shown by PopDialogManager over the screen. Pushed panels lie over the ones below; popping one
 * shows the one below again. The title bar shows once a title is set, the left and right buttons
 * once they get a text (or the right one a background). The left button goes back by default.
 * Life cycle: onCreate, onCreateView, onResume (again when a panel above is popped), onDestory.
 */
public abstract class TitleManagePopDialog implements View.OnClickListener {
    /** The screen the panel is shown on (an Activity). */
    protected Context context;
    /** The content set with setContentView. */
    protected View contentView;
    private final Bundle bundle;
    private final View dialogView;
    private final View titleBar;
    private final TextView titleView;
    private final TextView leftView;
    private final TextView rightView;
    private final FrameLayout content;

    public TitleManagePopDialog(Context context) {
        this(context, null);
    }

    public TitleManagePopDialog(Context context, Bundle bundle) {
        this.context = context;
        this.bundle = bundle;
        dialogView = View.inflate(context, R.layout.pad_pop_dialog, null);
        titleBar = dialogView.findViewById(R.id.pop_dialog_title_bar);
        titleView = (TextView) dialogView.findViewById(R.id.pop_dialog_title);
        leftView = (TextView) dialogView.findViewById(R.id.pop_dialog_left);
        rightView = (TextView) dialogView.findViewById(R.id.pop_dialog_right);
        content = (FrameLayout) dialogView.findViewById(R.id.pop_dialog_content);
        leftView.setOnClickListener(this);
        rightView.setOnClickListener(this);
    }

    public Bundle getBundle() {
        return bundle;
    }

    /** The whole panel: title bar and content. */
    public View getDialogView() {
        return dialogView;
    }

    public void onCreate() {
    }

    public void onCreateView() {
    }

    public void onResume() {
    }

    /** A result of a screen started from the panel's screen (PopDialogManager hands it on). */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestory() {
    }

    @Override
    public void onClick(View v) {
        if (v == leftView) {
            onClickLeft();
        } else if (v == rightView) {
            onClickRight();
        }
    }

    protected void onClickLeft() {
        PopDialogManager.getInstance().back();
    }

    protected void onClickRight() {
    }

    public abstract String getItemId();

    public void setContentView(int layoutId) {
        setContentView(View.inflate(context, layoutId, null));
    }

    public void setContentView(View view) {
        content.removeAllViews();
        contentView = view;
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setTitleName(String title) {
        titleBar.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    public void setLeftStr(String text) {
        leftView.setText(text);
        leftView.setVisibility(View.VISIBLE);
    }

    public void setRightStr(String text) {
        rightView.setText(text);
        rightView.setVisibility(View.VISIBLE);
    }

    /** A right button with this background (and its default word). */
    public void setRightBg(Drawable background) {
        rightView.setBackgroundDrawable(background);
        rightView.setVisibility(View.VISIBLE);
    }

    /** Rounds the panel's corners. */
    public void setFilletBg() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(AndroidUtil.dip2px(context, 12));
        dialogView.setBackgroundDrawable(background);
    }
}
