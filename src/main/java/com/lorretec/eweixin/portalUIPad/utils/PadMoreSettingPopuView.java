/*
 * Builds a popup menu and shows it under an anchor view; each button forwards its click to an
 * optional OnButtonListenter and then dismisses the popup. Callers configure it through the
 * setters before show, which reads type and buttonString while building the views; the button
 * listener is read only when a click happens. Whether the find-password button and its text appear
 * depends on a global config value read on every show. Every dismissal, whether from a button, the
 * top area, the back key or an outside touch, goes through the dismiss listener and so reaches
 * OnCancelListener.
 */
package com.lorretec.eweixin.portalUIPad.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotix.kkplus.R;
import com.lorretec.common.util.AndroidUtil;
import com.lorretec.easymi.engine.modal.config.ConfigManager;

public class PadMoreSettingPopuView {
	public static final int TYPE_SINGLE = 1;
	public static final int TYPE_DOUBLE = 2;
	private Context context;
	private PopupWindow popuWindow;
	/**
	 * TYPE_SINGLE hides the first button; any other value, including TYPE_DOUBLE, shows it.
	 */
	private int type = TYPE_SINGLE; // 单按钮和双按钮
	private String title;
	private String buttonString;
	private OnCancelListener onCancelListener;

	public PadMoreSettingPopuView(Context context) {
		this.context = context;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setButtonString(String buttonString) {
		this.buttonString = buttonString;
	}

	public void setOnCancelListener(OnCancelListener onCancelListener) {
		this.onCancelListener = onCancelListener;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Each call inflates a fresh layout and stores the new window in popuWindow; the same window
	 * is returned so the caller can hold or dismiss it.
	 */
	public PopupWindow show(View view) {
		RelativeLayout layout = new RelativeLayout(context);
		// The wrapper is fully transparent, so only the inflated content is visible.
		layout.setBackgroundColor(Color.parseColor("#00000000"));
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(rl);
		LinearLayout popuCustomLayout = (LinearLayout) View.inflate(context,
                R.layout.pad_m01_moresetting_popuwindow_layout, null);
		Button button = (Button) popuCustomLayout
				.findViewById(com.jrmf360.rplib.R.id.check_version);
		Button findbutton = (Button) popuCustomLayout
				.findViewById(com.jrmf360.rplib.R.id.buttonLine);
		TextView findTxt = (TextView) popuCustomLayout
				.findViewById(com.jrmf360.rplib.R.id.selectalbum);
		if (type == TYPE_SINGLE) {
			button.setVisibility(View.GONE);
		} else {
			button.setVisibility(View.VISIBLE);
		}
		Button serverBut = (Button) popuCustomLayout
				.findViewById(R.id.server_setting_button);
		Button cancelBut = (Button) popuCustomLayout
				.findViewById(com.jrmf360.rplib.R.id.chat_set_top);
		LinearLayout topLayout = (LinearLayout) popuCustomLayout
				.findViewById(com.jrmf360.rplib.R.id.tvItemSummary);
		LinearLayout backBut = (LinearLayout) popuCustomLayout
				.findViewById(com.jrmf360.rplib.R.id.title_bt_left);
		// A null or empty buttonString keeps whatever label the layout defines.
		if (buttonString != null && !TextUtils.isEmpty(buttonString)) {
			button.setText(buttonString);
		}
		String pwdSetting = ConfigManager.getInstance().getGlobalConfig(
				"kk_config_open_find_pwd", "0");
		// Only the exact value "0" hides the find-password button and its text, and "0" is also
		// the default when the key is absent; any other value shows them.
		if (pwdSetting.equals("0")) {
			findbutton.setVisibility(View.GONE);
			findTxt.setVisibility(View.GONE);
		} else {
			findbutton.setVisibility(View.VISIBLE);
			findTxt.setVisibility(View.VISIBLE);
		}
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT));
		// Keeps 60 dp of space under the content inside the wrapper, converted to pixels for this
		// screen's density.
		param.setMargins(0, 0, 0,
                AndroidUtil.dip2px(context, 60));
		param.addRule(RelativeLayout.ALIGN_BOTTOM);
		popuCustomLayout.setLayoutParams(param);
		layout.addView(popuCustomLayout);
		popuWindow = new PopupWindow(layout, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);

		popuWindow.setFocusable(true);
		popuWindow.setBackgroundDrawable(new BitmapDrawable());
		// Together with the background drawable set above, this lets a touch outside the popup
		// close it.
		popuWindow.setOutsideTouchable(true);

		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener field is read at click time, so setOnSureListenner still takes
				// effect when it is called after show.
				if (null != onbuttonListenter)
					onbuttonListenter.onfieldSureClick();
				popuWindow.dismiss();
			}
		});
		cancelBut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != onbuttonListenter)
					onbuttonListenter.oncancelClick();
				popuWindow.dismiss();
			}
		});

		serverBut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != onbuttonListenter)
					onbuttonListenter.onserverSureClick();
				popuWindow.dismiss();
			}
		});
		findbutton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != onbuttonListenter)
					onbuttonListenter.onFindPassWordClick();
				popuWindow.dismiss();
			}
		});

		// Taps on this area only dismiss; no OnButtonListenter callback fires, though
		// OnCancelListener still runs through the dismiss listener.
		topLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 任意位置点击dimiss
				popuWindow.dismiss();
			}
		});

		popuWindow.setAnimationStyle(R.style.AnimationFade);
		// The window was created just above, so isShowing is false here and the popup is always
		// shown.
		if (!popuWindow.isShowing()) {
			popuWindow.showAsDropDown(view);
		}

		topLayout.setFocusable(true);
		topLayout.setFocusableInTouchMode(true);
		// Back on the top area dismisses the popup, but returning false leaves the key event
		// unconsumed for other handlers.
		topLayout.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					popuWindow.dismiss();

				}
				return false;
			}
		});
		// This is set after the popup is shown but covers every later dismissal. For a button
		// click, the button's own callback runs first and OnCancelListener runs after it.
		popuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				if (onCancelListener != null) {
					onCancelListener.onCancel();
				}
			}
		});
		return popuWindow;
	}

	public interface OnCancelListener {
		void onCancel();
	}

	/**
	 * One callback per popup button; each one runs before that button dismisses the popup.
	 */
	public interface OnButtonListenter {
		void onfieldSureClick();

		void onserverSureClick();

		void onFindPassWordClick();

		void oncancelClick();
	}

	private OnButtonListenter onbuttonListenter;

	public void setOnSureListenner(OnButtonListenter onbuttonListener) {
		this.onbuttonListenter = onbuttonListener;
	}
}
