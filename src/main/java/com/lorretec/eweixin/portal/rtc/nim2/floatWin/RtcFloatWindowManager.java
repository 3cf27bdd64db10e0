/*
 * Keeps at most one floating call window in a static field and adds it to or removes it from the
 * screen. createSmallWindow builds the overlay layout params: overlay type chosen by SDK level,
 * not focusable, anchored top-left, sized from the view and started at the right side, 44 dp down.
 * It also hands those params to the view so drags can update them. removeWindow detaches the view
 * and clears the field, so the next create builds a fresh view.
 */
package com.lorretec.eweixin.portal.rtc.nim2.floatWin;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.lorretec.common.util.AndroidUtil;

public class RtcFloatWindowManager {

	/**
	 * Null means no window is shown, which stops repeated creates from adding a second overlay.
	 */
	private static Nim2FloatWindowView smallWindow;
	private static WindowManager mWindowManager;
	private static Context mContext;
	/**
	 * 获取WindowManager
	 *
	 * @param context
	 * @return WindowManager
	 */
	private static WindowManager getWindowManager(Context context) {
		// Keeps the application context of the latest context passed in.
		RtcFloatWindowManager.mContext =context.getApplicationContext();
		// Fetched once from the first application context and reused afterwards.
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
		}
		return mWindowManager;
	}

	/**
	 * 创建悬浮框. 初始状态的悬浮框在右边
	 *
	 * @param context
	 */
	public static void createSmallWindow(Context context) {
		WindowManager windowManager = getWindowManager(context);
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		windowManager.getDefaultDisplay().getHeight();
		if (smallWindow == null) {
			smallWindow = new Nim2FloatWindowView(context);
			LayoutParams params = new LayoutParams();
			// API 26 and above allow only TYPE_APPLICATION_OVERLAY for app overlay windows; older
			// levels use TYPE_PHONE.
			if (Build.VERSION.SDK_INT >= 26) {
				params.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
			} else {
				params.type = LayoutParams.TYPE_PHONE;
			}
			params.format = PixelFormat.RGBA_8888;
			// Not focusable, so key input stays with the app below; not touch-modal, so touches
			// outside the window pass through to it.
			params.flags = LayoutParams.FLAG_NOT_FOCUSABLE
					| LayoutParams.FLAG_NOT_TOUCH_MODAL;
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.width = smallWindow.viewWidth;
			params.height = smallWindow.viewHeight;
			// x starts at the screen width so the window begins at the right side of the screen.
			params.x = screenWidth;
			params.y = AndroidUtil.dip2px(context,44);
			smallWindow.setParams(params);
			windowManager.addView(smallWindow, params);
		}
	}

	/**
	 * 将小悬浮窗从屏幕上移除。
	 *
	 * @param context
	 */
	public static void removeWindow(Context context) {
		if (smallWindow != null) {
			WindowManager windowManager = getWindowManager(context);
			windowManager.removeView(smallWindow);
			// Cleared so a later createSmallWindow builds and adds a new view.
			smallWindow = null;
		}
	}

}
