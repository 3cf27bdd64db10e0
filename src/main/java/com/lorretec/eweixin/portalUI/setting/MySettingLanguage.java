/*
 * Lets the user choose among simplified Chinese, traditional Chinese and English, then applies the
 * choice. Each row's click listener stores a pending choice in mSetLanguage and posts a message
 * whose what code (1, 2 or 3) tells the handler which check mark to show. initLanguage reads the
 * stored language from LanguageManager and resets both mCurrLanguage and the pending choice to it,
 * so it must run after initView has found the icon views. Save acts only when the pending choice
 * differs, asks for confirmation, and sends the LanguageManager return code to the handler as what
 * 0. Cancelling posts what 4, which restores the stored selection.
 */
package com.lorretec.eweixin.portalUI.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotix.kkplus.R;
import com.lorretec.common.activity.ActivityManager;
import com.lorretec.eweixin.commonUI.refresher.LayoutSizeStrategy;
import com.lorretec.eweixin.commonUI.refresher.TextSizeStrategy;
import com.lorretec.eweixin.portal.language.LanguageManager;
import com.lorretec.eweixin.portalUI.base.TitleManageActivity;
import com.lorretec.eweixin.portalUI.funcplugin.workspace.ActionSheet;
import com.lorretec.eweixin.portalUI.utils.CustemToast;
import com.lorretec.eweixin.portalUI.utils.WaittingDialog;

/** *****************************************************************
 *
 *  Description : 语言设置页
 *******************************************************************/
public class MySettingLanguage extends TitleManageActivity {

	private TextView mBack;// 返回按钮
	private TextView mTitle;// 标题
	private TextView mSaveIcon; // 保存按钮

	private Context mContext;

	/**
	 * Language that LanguageManager reported when the page was last initialised; Save compares the
	 * pending choice against it.
	 */
	LanguageManager.Language mCurrLanguage;
	/**
	 * Pending choice from the rows; it equals mCurrLanguage until a different row is tapped.
	 */
	LanguageManager.Language mSetLanguage;

	/**
	 * Reused for each row's label in turn, so after initView it refers to the English label.
	 */
	private TextView mLanguageName; // 语言名字
	LinearLayout mZhCheck; // 中文
	LinearLayout mEnCheck; // 英文
	LinearLayout mZhHKCheck; // 繁体
	ImageView mZhCheckIcon; // 中文选中标识
	ImageView mEnCheckIcon; // 英文选中标识
	ImageView mZhHKCheckIcon;//繁体选中标识

	ActionSheet actionSheet;

	/**
	 * 消息处理
	 */
	private Handler handler = new Handler() {

		// Meaning of what: 0 carries the setCurrLanguage return code in arg1; 1, 2 and 3 move the
		// check mark to simplified Chinese, English and traditional Chinese; 4 reverts to the
		// stored language.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			if (msg.what == 0) {// 语言设置结果
				// 取消进度框
				WaittingDialog.endWaittingDialog();
				// 0 means success; any other code is appended to the failure text, e.g. a code of
				// 5 ends the toast with " retCode : 5".
				switch (msg.arg1) {
					case 0:
						CustemToast.showToast(context, context.getResources().getString(R.string.m05_str_mysettinglanguage_set_succ));
						//结束所有页面并杀进程
						ActivityManager.getInstance().finishAll();
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);
						break;
					default:
						CustemToast.showToast(context, context.getResources().getString(R.string.m05_str_mysettinglanguage_set_fail) + " retCode : " + msg.arg1);
						//还原
						initLanguage();
						break;
				}
			} else if(msg.what == 1){
				mEnCheckIcon.setVisibility(View.GONE);
				mZhHKCheckIcon.setVisibility(View.GONE);
				mZhCheckIcon.setVisibility(View.VISIBLE);
			}else if(msg.what == 2){
				mEnCheckIcon.setVisibility(View.VISIBLE);
				mZhCheckIcon.setVisibility(View.GONE);
				mZhHKCheckIcon.setVisibility(View.GONE);
			}else if(msg.what == 3){
				mZhHKCheckIcon.setVisibility(View.VISIBLE);
				mZhCheckIcon.setVisibility(View.GONE);
				mEnCheckIcon.setVisibility(View.GONE);
			}else if(msg.what == 4){
				initLanguage();
			}
		}

	};

	/**
	 * The layout must be set before initView looks up its views.
	 */
	protected void childOnCreate() {
		super.childOnCreate();
		setContentView(R.layout.my_setting_language);
		this.mContext = this;
		initView();
	}

	private void initView() {
		mBack = (TextView) findViewById(R.id.symbol_row_one_7);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(getResources().getString(R.string.m05_str_mysettinglanguage_multi_language));

		mSaveIcon = (TextView) findViewById(R.id.pad_todo_click);
		this.setPlusIconText(getResources().getString(R.string.m00_titlebar_save));
		mSaveIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//保存语言设定
				if(mSetLanguage != mCurrLanguage) {
					CenterWindowTips centerWindowTips=new CenterWindowTips(MySettingLanguage.this);//此处的（this）当成你运行此类的context
					centerWindowTips.setContentStr(getResources().getString(R.string.m05_str_mysettinglanguage_restart_tips));
					centerWindowTips.setsureButtonStr(getResources().getString(R.string.m05_str_mysettinglanguage_sure));
					centerWindowTips.setType(2);
					centerWindowTips.setClickListener(new CenterWindowTips.OnClickListener(){
						@Override
						public void onSureClick() {
							//显示进度条
							WaittingDialog.initWaittingDialog(context, context.getResources().getString(R.string.m05_str_mysettingnormal_communicating));
							// Runs directly inside the click callback, so the waiting dialog stays
							// up until this returns; the result goes through the handler, which
							// dismisses the dialog and shows the toast.
							int retCode = LanguageManager.getInstance().setCurrLanguage(mSetLanguage);
							Message msg = handler.obtainMessage();
							msg.arg1 = retCode;
							msg.what = 0;
							handler.sendMessage(msg);
						}
						@Override
						public void onCancelClick() {
							Message msg = handler.obtainMessage();
							// Cancelling discards the pending choice instead of keeping it for a
							// later save.
							msg.what = 4;
							handler.sendMessage(msg);
						}
					});
					centerWindowTips.show();

				}
			}
		});

		LayoutInflater layoutInflater = LayoutInflater.from(this);

		//中文
		mLanguageName = (TextView) findViewById(R.id.go_to_phone);
		mLanguageName.setText(R.string.m05_str_mysettinglanguage_chinese);
		mZhCheck = (LinearLayout) findViewById(R.id.callphoneStr);
		mZhCheckIcon = (ImageView) findViewById(R.id.sendMsg);
		mZhCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Tapping the row that is already chosen posts nothing; otherwise the mark moves
				// via what 1 and the pending choice becomes simplified Chinese.
				if(mSetLanguage != LanguageManager.Language.zh_cn){
					Message msg = handler.obtainMessage();
					msg.what = 1;
					handler.sendMessage(msg);
					mSetLanguage = LanguageManager.Language.zh_cn;
				}
			}
		});


		//中文繁体
		mLanguageName = (TextView) findViewById(R.id.tv_mid_line);
		mLanguageName.setText(R.string.m05_str_mysettinglanguage_chinese_hk);
		mZhHKCheck = (LinearLayout) findViewById(R.id.call_phone);
		mZhHKCheckIcon = (ImageView) findViewById(R.id.sendMsgStr);
		mZhHKCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Same pattern as the simplified row, using what 3 for the traditional Chinese
				// mark.
				if(mSetLanguage != LanguageManager.Language.zh_hk){
					Message msg = handler.obtainMessage();
					msg.what = 3;
					handler.sendMessage(msg);
					mSetLanguage = LanguageManager.Language.zh_hk;
				}
			}
		});
		//英文
		mLanguageName = (TextView) findViewById(R.id.dept_no_select);
		mLanguageName.setText(R.string.m05_str_mysettinglanguage_english);
		mEnCheck = (LinearLayout) findViewById(R.id.contactor_list);
		mEnCheckIcon = (ImageView) findViewById(R.id.checkBox);
		mEnCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Same pattern again, using what 2 for the English mark.
				if(mSetLanguage != LanguageManager.Language.en){
					Message msg = handler.obtainMessage();
					msg.what = 2;
					handler.sendMessage(msg);
					mSetLanguage = LanguageManager.Language.en;
				}

			}
		});
		//初始化选中状态
		initLanguage();
	}

	/**
	 * Picks the mark from mCurrLanguage: en shows English, zh_cn shows simplified Chinese, and
	 * every other value, zh_hk included, shows traditional Chinese.
	 */
	private void initLanguage(){
		mCurrLanguage = LanguageManager.getInstance().getCurrLanguage();
		mSetLanguage = mCurrLanguage;
		if(mCurrLanguage == LanguageManager.Language.en){
			mEnCheckIcon.setVisibility(View.VISIBLE);
			mZhCheckIcon.setVisibility(View.GONE);
			mZhHKCheckIcon.setVisibility(View.GONE);
		}else if (mSetLanguage == LanguageManager.Language.zh_cn){
			mEnCheckIcon.setVisibility(View.GONE);
			mZhHKCheckIcon.setVisibility(View.GONE);
			mZhCheckIcon.setVisibility(View.VISIBLE);
		}else{
			mEnCheckIcon.setVisibility(View.GONE);
			mZhCheckIcon.setVisibility(View.GONE);
			mZhHKCheckIcon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Registers resizing, on the inherited viewRefresher, for the simplified Chinese and English
	 * labels and their rows; one strategy object is shared by each pair.
	 */
	protected void addRefreshStrategy() {
		super.addRefreshStrategy();
		TextSizeStrategy ts = new TextSizeStrategy(17);
		viewRefresher.addStrategy(R.id.go_to_phone, ts);
		viewRefresher.addStrategy(R.id.dept_no_select, ts);
		LayoutSizeStrategy rs = new LayoutSizeStrategy(0, 45, 47, 49);
		viewRefresher.addStrategy(R.id.callphoneStr, rs);
		viewRefresher.addStrategy(R.id.contactor_list, rs);
	}

	/**
	 * Builds the package's launch intent and starts it with FLAG_ACTIVITY_CLEAR_TOP, which clears
	 * activities stacked above an existing instance of the launch activity.
	 */
	private void restartKK(){
		Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) ;
		startActivity(intent);
	}
}
