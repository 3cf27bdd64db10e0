/*
 * Builds the pad screen that compares the installed client version with a newer one and drives the
 * download and install of the new package. getItemView inflates the layout, and initView fills in
 * the version texts and a QR code for the download page. It then picks the update UI from the
 * transfer task's state. A TransferCallBack posts progress and finish events to a Handler, which
 * updates the button, progress bar and install action. The task key is always the new version's
 * inner code as a decimal string, and onDestroy removes the same callback under that key.
 */
package com.lorretec.eweixin.portalUIPad.padfuncpligin.padmine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnotix.kkplus.R;
import com.lorretec.common.activity.ActivityManager;
import com.lorretec.common.util.AndroidUtil;
import com.lorretec.common.util.QRcodeUtil;
import com.lorretec.easymi.engine.interfaceLayer.DEngineInterface;
import com.lorretec.easymi.engine.interfaceLayer.TransferCallBack;
import com.lorretec.easymi.engine.interfaceLayer.TransferManagerInterface;
import com.lorretec.easymi.engine.interfaceLayer.bean.user.User;
import com.lorretec.easymi.engine.modal.config.ConfigManager;
import com.lorretec.easymi.engine.modal.transfer.TransferManager;
import com.lorretec.easymi.engine.modal.user.UserManager;
import com.lorretec.easymi.engine.stats.ActionStats;
import com.lorretec.easymi.engine.stats.StatsManager;
import com.lorretec.easymi.portal.clientUpdate.ClientUpdateModule;
import com.lorretec.easymi.portal.clientUpdate.ClientVersion;
import com.lorretec.eweixin.commonUI.containerframework.BaseItem;
import com.lorretec.eweixin.commonUI.refresher.TextSizeStrategy;

public class ClientUpdateNewItem extends BaseItem {
	/**
	 * Set in initView and never null afterwards, because a fallback object is created there;
	 * onDestroy reads it, so getItemView must run before onDestroy.
	 */
	ClientVersion newVersion;
	private TextView sureState;
	private TextView download_pro;
	private ProgressBar downLoad;
	private TextView line_default;
	/**
	 * Written both by the transfer callback and by the handler; the finish branch's install click
	 * reads it.
	 */
	private String pathString;
	/**
	 * One instance is passed to every downloadClientPkg call and later given to
	 * removeClientCallBack, so the same object must be kept for the item's whole life.
	 */
	private TransferCallBack callBack;
	private static String TAG = "setting.CheckVerion";
	private String app_name;

	public ClientUpdateNewItem(Activity context) {
		super(context);
	}

	@Override
	public View getItemView() {
		// Inflated with no parent, so the view is attached by whoever calls getItemView.
		View view = View.inflate(context, R.layout.pad_my_check_new_version,
				null);
		initView(view);

		return view;
	}

	private void initView(View view) { // 初始化view
		// Setting a listener makes this view clickable, so taps on it are handled here and do
		// nothing.
		view.findViewById(R.id.memo_text).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
		app_name = context.getResources().getString(
				R.string.m05_str_clientupdate_app_name);
		final LinearLayout fl_container = (LinearLayout) view
				.findViewById(R.id.fl_container);
		final LinearLayout id_tab_right_line = (LinearLayout) view
				.findViewById(R.id.id_tab_right_line);
		ClientVersion version = ClientUpdateModule.getInstance()
				.getCurrentVersion();
		newVersion = ClientUpdateModule.getInstance().getNewVersion();
		// With no known new version, the fallback fills every field the code below reads, so the
		// texts show "v" and the state lookups get the key "0".
		if (newVersion == null) {
			newVersion = new ClientVersion();
			newVersion.code = "v";
			newVersion.visibleVersion = "v";
			newVersion.packageSize = 0;
			newVersion.innerCode = 0;
			newVersion.digest = "";
		}

		TextView appNameText = (TextView) view
				.findViewById(R.id.tv_protocol);
		TextView currentVersionText = (TextView) view
				.findViewById(R.id.btn_next);
		TextView newVersionHint = (TextView) view.findViewById(R.id.waitTips);
		TextView newVersionText = (TextView) view
				.findViewById(R.id.add_person);
		// This string is only logged; the label texts are set separately below.
		String updataContent = app_name + " &nbsp; &nbsp;" + newVersion.visibleVersion;
		Log.e(TAG, updataContent);
		appNameText.setText(app_name);
		currentVersionText.setText(version.visibleVersion);
		ImageView back = (ImageView) view.findViewById(R.id.symbol_row_one_7);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClientUpdateNewItem.this.finish();
			}
		});
		TextView padTitile = (TextView) view.findViewById(android.support.v4.R.id.title);// 头部标题view
	    padTitile.setText(context.getResources().getString(R.string.r_m05_l_about));

	    sureState = (TextView) view.findViewById(R.id.position);
		download_pro = (TextView) view.findViewById(R.id.viewPager);
		downLoad = (ProgressBar) view.findViewById(R.id.password_line);
		line_default = (TextView) view.findViewById(R.id.tv_bri_mess);
        ImageView qrImageView = (ImageView)view.findViewById(R.id.viewGroup);
        // Base URL of the web server from global config, defaulting to empty, in which case no QR
        // code is made.
        String DownloadURL = ConfigManager.getInstance().getGlobalConfig("kk_config_webserver_http_url", "");
        Bitmap downloadQRCode = null;
        try{
            if(!TextUtils.isEmpty(DownloadURL)){
                // Ensures exactly one slash before the path: a base "x" becomes
                // "x/serverj/download", and a base "x/" stays "x/serverj/download".
                if(!DownloadURL.endsWith("/")){
                    DownloadURL += "/";
                }
                // The side length is 180 dp converted to pixels for this device.
                downloadQRCode = QRcodeUtil.genQRCode(DownloadURL + "serverj/download", AndroidUtil.dip2px(context, 180));
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        if(downloadQRCode != null){
            qrImageView.setImageBitmap(downloadQRCode);
        }

		@SuppressWarnings("HandlerLeak")
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// what 1 is progress: arg1 is the percent, so 42 shows "42%", sets the bar to 42
				// and hides the default line.
				if (msg.what == 1) {
					int progress = msg.arg1;
					sureState.setText(context.getResources().getString(
							R.string.m05_str_clientupdate_downloading));
					download_pro.setText(progress + "%");
					downLoad.setProgress(progress);
					sureState.setTextColor(Color.parseColor("#7f268ed5"));
					downLoad.setVisibility(View.VISIBLE);
					line_default.setVisibility(View.GONE);

				}

				// what 2 is completion: the file path arrives in obj, the button turns into an
				// enabled install action and the progress bar is hidden.
				if (msg.what == 2) {
					sureState.setText(context.getResources().getString(
							R.string.m05_str_clientupdate_install));
					pathString = (String) msg.obj;
					sureState.setEnabled(true);
					sureState.setTextColor(Color.parseColor("#268ed5"));
					download_pro.setText("");
					downLoad.setVisibility(View.GONE);
					line_default.setVisibility(View.VISIBLE);
					com.lorretec.common.log.Log.info("TAG", "PKGpath>>" + pathString);
					sureState.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Opens the package with the package-archive MIME type and grants read
							// access to the URI from packageUri, so the installer can read the
							// file; it is started from the current activity.
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(
									ClientUpdateModule.packageUri(context, pathString),
									"application/vnd.android.package-archive");
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

							ActivityManager.getInstance().getCurrActivity()
									.startActivity(intent);
						}
					});

				}

			}
		};
		// Only onFinish and onProgress post messages; the other callbacks do nothing, so the UI
		// stays in its last state.
		callBack = new TransferCallBack() {
			@Override
			public void onFinish(String key, String filePath) {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = filePath;
				// Stored here as well, before the message is handled, so pathString holds the path
				// even if the message is handled later.
				pathString = filePath;
				com.lorretec.common.log.Log.info("TAG", filePath);

				handler.sendMessage(msg);
			}

			@Override
			public void onFailed(String key, int errorCode, String errorMessage) {
			}

			@Override
			public void onProgress(String key, int progress) {
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = progress;
				handler.sendMessage(msg);
			}

			@Override
			public void onPause(String key) {
			}

			@Override
			public void onStop(String key) {
			}
		};
		// Update UI is shown only when the new version's inner code is above the current one's.
		// With the placeholder's innerCode 0 this decides the no-new-version case too.
		boolean hasUpdateVersion = newVersion.innerCode > version.innerCode;
		if (!hasUpdateVersion) {
			fl_container.setVisibility(View.VISIBLE);
			id_tab_right_line.setVisibility(View.GONE);
		} else {
			fl_container.setVisibility(View.GONE);
			id_tab_right_line.setVisibility(View.VISIBLE);
			newVersionHint.setText("检测到新版本： " + app_name);
			newVersionText.setText(newVersion.visibleVersion);
			// State is looked up by the decimal inner code, for example 305 gives "305"; the same
			// key is used for progress, download, save path and callback removal.
			TransferManagerInterface.TaskState state = DEngineInterface.getInstance()
					.getTransferManager().getTaskState(""+newVersion.innerCode);
			// Any state other than these three matches no branch and leaves the button as the
			// layout defines it.
			if (TransferManagerInterface.TaskState.DOWNLOADING == state) {
				int progress = TransferManager.getInstance()
						.getClientPkgProgress("" +newVersion.innerCode);
				com.lorretec.common.log.Log.info(TAG, ">>progress====" + progress);
				// Progress is shown only when logged in online; when logged in offline the button
				// is disabled with an offline notice instead.
				if(UserManager.getInstance().getUserState() == User.UserState.ONLINE_LOGIN){
					downLoad.setVisibility(View.VISIBLE);
					line_default.setVisibility(View.GONE);
					downLoad.setProgress(progress);
					sureState
							.setText(context
									.getResources()
									.getString(
											R.string.m05_str_clientupdate_downloading));
					download_pro.setText(progress + "%");
					sureState.setTextColor(Color.parseColor("#7f268ed5"));
				}else if(UserManager.getInstance().getUserState() == User.UserState.OFFLINE_LOGIN){
					sureState.setEnabled(false);
					sureState.setText(context.getResources().getString(
							R.string.m05_str_clientupdate_offline_alert));
				}
				// Called while the task is already downloading, passing this item's callBack under
				// the same key, in both login states.
				DEngineInterface.getInstance().getTransferManager()
						.downloadClientPkg(""+ newVersion.innerCode, callBack);
			} else if (TransferManagerInterface.TaskState.FINISH == state) {
				sureState
						.setText(context
								.getResources()
								.getString(R.string.m05_str_clientupdate_install));
				downLoad.setVisibility(View.GONE);
				line_default.setVisibility(View.VISIBLE);
				sureState.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// The path is fetched from TransferManager at click time, because on this
						// branch no finish message has set pathString.
						String clientPkgSavePath = TransferManager
								.getInstance().getClientPkgSavePath(""+newVersion.innerCode);
						intent.setDataAndType(
								ClientUpdateModule.packageUri(context, clientPkgSavePath),
								"application/vnd.android.package-archive");
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

						ActivityManager.getInstance().getCurrActivity()
								.startActivity(intent);
					}
				});

			} else if (TransferManagerInterface.TaskState.NOT_EXIST == state) {
				sureState
						.setText(context
								.getResources()
								.getString(R.string.m05_str_clientupdate__download));
				downLoad.setVisibility(View.GONE);
				line_default.setVisibility(View.VISIBLE);
				// When offline the button is disabled and its text is replaced, so a disabled
				// button does not trigger the listener below.
				if(UserManager.getInstance().getUserState() == User.UserState.OFFLINE_LOGIN){
					sureState.setEnabled(false);
					sureState.setText(context.getResources().getString(
							R.string.m05_str_clientupdate_offline_alert));
				}
				sureState.setOnClickListener(new View.OnClickListener() {//下载按钮

					@Override
					public void onClick(View v) {
						// Records an upgrade action in the setup scene before starting the
						// transfer.
						StatsManager.writeActionStats(new ActionStats(
                                ActionStats.SceneType.SETUP, ActionStats.SceneAction.UPGRADE, "", ""));
						DEngineInterface
								.getInstance()
								.getTransferManager()
								.downloadClientPkg(
										""+ newVersion.innerCode,
										callBack);
						// Besides the transfer manager call, the update module is told to start
						// the download for the same key.
						ClientUpdateModule.getInstance().startDownloadPKG(
								""+ newVersion.innerCode);
					}
				});
			}
		}

	}

	/**
	 * Removes the callback registered under the same key so later transfer events no longer reach
	 * this item's handler and views.
	 */
	@Override
	public void onDestroy() {
		DEngineInterface.getInstance().getTransferManager()
				.removeClientCallBack("" + newVersion.innerCode, callBack);
	}

	@Override
	protected void addRefreshStrategy() {
		// One strategy instance is shared by the content views: current version, the two text ids
		// and the progress percent.
		TextSizeStrategy contentTextSizeStrategy = new TextSizeStrategy(14, 16, 16);
		// 当前版本号
		viewRefresher.addStrategy(R.id.btn_next, contentTextSizeStrategy);
		viewRefresher.addStrategy(R.id.tv_declare, contentTextSizeStrategy);
		viewRefresher.addStrategy(R.id.adress, contentTextSizeStrategy);
		// 进度百分比
		viewRefresher.addStrategy(R.id.viewPager, contentTextSizeStrategy);

		// A single-size strategy is shared by the title view and the new version number.
		TextSizeStrategy titleTextSizeStrategy = new TextSizeStrategy(16);
		viewRefresher.addStrategy(R.id.spacing_email, titleTextSizeStrategy);
		// 新版本号
		viewRefresher.addStrategy(R.id.add_person, titleTextSizeStrategy);
	}


}
