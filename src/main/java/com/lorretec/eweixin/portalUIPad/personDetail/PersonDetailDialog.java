/*
 * Shows the current user's profile in a pop dialog and lets the user replace the avatar or open
 * editors for single fields. onResume loads the PersonInfo, builds two image paths on external
 * storage and fills the views through initUI, which attaches click listeners to some rows only
 * when the matching user setting is on. A new avatar comes from the camera or from the album
 * dialog (via a local broadcast) into tempFile. doCrop then writes a cropped copy to outFile, and
 * the crop result starts a worker thread that uploads it and reports back through the handler.
 * Field edits are delegated to PersonEditDialog instances pushed on PopDialogManager, keyed by the
 * string constants below.
 */
package com.lorretec.eweixin.portalUIPad.personDetail;

import Ice.StringHolder;

import KK.EUserSex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotix.kkplus.R;
import com.lorretec.common.util.BitmapUtil;
import com.lorretec.easymi.engine.interfaceLayer.bean.user.User;
import com.lorretec.easymi.engine.modal.user.UserManager;
import com.lorretec.easymi.portal.user.UserModule;
import com.lorretec.eweixin.portal.contact.ContactModule;
import com.lorretec.eweixin.portal.contact.DeptInfo;
import com.lorretec.eweixin.portal.contact.PersonInfo;
import com.lorretec.eweixin.portal.user.UserSettingModule;
import com.lorretec.eweixin.portalUIPad.setting.TitleManagePopDialog;
import com.lorretec.eweixin.portalUIPad.setting.popdialog.PopDialogManager;
import com.lorretec.eweixin.portalUIPad.setting.utils.CustemToast;
import com.lorretec.eweixin.portalUIPad.setting.utils.WaittingDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 个人资料
 */
public class PersonDetailDialog extends TitleManagePopDialog {
	/**
	 * TAG is also sent to the album dialog as its request code and checked in the receiver, so
	 * picture broadcasts meant for other screens are ignored.
	 */
	private static final String		TAG							= "PersonDetailDialog";

	/**
	 * Passed under the "str" key to PersonEditDialog, which compares them with its own constants
	 * by equals, so the values in both classes must stay identical.
	 */
	public static final String		SIGN						= "EditSignature";
	private static final String		PHONE						= "EditPhone";
	private static final String		SHORTNUM					= "EditShortNum";
	private static final String		TELEPHONE					= "EditTelephone";
	private static final String		EMAIL						= "EditEmail";

	/**
	 * Request codes for startActivityForResult on the host Activity; onActivityResult acts only on
	 * REQUEST_TAKE_PHOTO and REQUEST_CROP_PHOTO and passes every other code straight to the
	 * superclass.
	 */
	public static final int			REQUEST_MASK				= 50000;
	public static final int			REQUEST_SELECT_PICTURE		= 50001;										// 相册
	public static final int			REQUEST_TAKE_PHOTO			= 50002;										// 照相
	public static final int			REQUEST_CROP_PHOTO			= 50003;										// 裁剪

	private ImageView				icon;
	private LinearLayout			camera_line, ablum_line, qr_line, sex_line, sign_line, phone_line, short_no_line,
									telephone_line, email_line;
	private TextView				displayName, sex, signature, pos_title, dept, cellPhone, cellPhoneShortNo,
									telephone, email;
	private ImageView				camera_Icon, ablum_Icon, signIcon, phoneIcon, shortnoIcon, telephoneIcon, emailIcon;

	private PersonInfo				info;
	/**
	 * tempFile holds the raw picture and outFile the cropped one; both are built in onResume from
	 * the user ID, e.g. ID 1234 gives "<storage>/1234.png" and "<storage>/1234crop.png". They stay
	 * null if no PersonInfo was found.
	 */
	private String					tempFile;											// 临时缓存头像
	private String					outFile;

	private LocalBroadcastManager	mLocalBroadcastManager;

	/**
	 * Receives the worker's result on the thread that created the dialog: arg1 is the upload code
	 * and arg2 the profile update code. Both zero is success, while -999 means the upload and
	 * update succeeded but copying the icon locally threw.
	 */
	private Handler	handler	= new Handler() {
								@Override
								public void handleMessage(Message msg) {
									// Closed before any branch, so the wait dialog goes away
									// whatever the outcome.
									WaittingDialog.endWaittingDialog();
									if (msg.what == 1) {
										int uploadRet = msg.arg1;
										int modRet = msg.arg2;
										if (uploadRet == 0 && modRet == 0) {
											// The worker already cleared this user's icon cache,
											// so getPersonIcon loads the newly copied file.
											User user = UserModule.getInstance().getCurrUser();
											Bitmap iconBitmap = ContactModule.getInstance().getPersonIcon(
													user.getUserId(), user.getUserRealName());
											icon.setImageBitmap(iconBitmap);
											CustemToast.showToast(
													context,
													context.getResources().getString(
															R.string.m05_str_persondetail_icon_upload_succ));
											// 删除临时图像
											new File(tempFile).delete();
											new File(outFile).delete();
										} else if (uploadRet == -999) {
											CustemToast.showToast(
													context,
													context.getResources().getString(
															R.string.m05_str_persondetail_compress_icon_err));
										} else {
											// Any other pair, e.g. uploadRet 0 and modRet 5, shows
											// the failure text followed by "0|5"; the temporary
											// images are kept in that case.
											CustemToast
													.showToast(
															context,
															context.getResources().getString(
																	R.string.m05_str_persondetail_icon_upload_fail)
																	+ uploadRet + "|" + modRet);
										}

									}
								}
							};

	public PersonDetailDialog(Context context) {
		super(context);
	}

	@Override
	public void onCreateView() {
		setContentView(R.layout.pad_m05_person_detail_dialog);
		setTitleName(context.getResources().getString(R.string.r_m05_l_str_persondetail_data));
		setRightBg(context.getResources().getDrawable(R.color.share_text));
		setFilletBg();
		// The receiver stays registered for the dialog's whole lifetime and is removed in
		// onDestory.
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("kk.send_multi_pics");
		mLocalBroadcastManager.registerReceiver(receiver, intentFilter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// When the current user has no PersonInfo, the method returns before the paths are set and
		// before initUI. No listeners are attached and the views keep their layout defaults.
		info = ContactModule.getInstance().getPerson(UserManager.getInstance().getCurrUserID());
		if (info == null)
			return;
		tempFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + info.userID + ".png";
		outFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + info.userID + "crop.png";

		// Runs on every resume, so info is re-read and the views refilled each time, picking up
		// values saved by the edit and sex dialogs.
		initUI();
	}

	private void initUI() {
		icon = (ImageView) contentView.findViewById(R.id.user_domain_back_name);
		camera_line = (LinearLayout) contentView.findViewById(R.id.group_name);
		camera_Icon = (ImageView) contentView.findViewById(R.id.array);
		ablum_line = (LinearLayout) contentView.findViewById(R.id.btnBack2);
		ablum_Icon = (ImageView) contentView.findViewById(R.id.btnBack2_search);
		qr_line = (LinearLayout) contentView.findViewById(R.id.tv_sepshortnum);
		displayName = (TextView) contentView.findViewById(R.id.paint_max);
		sex_line = (LinearLayout) contentView.findViewById(R.id.sex_line);
		sex = (TextView) contentView.findViewById(R.id.sex);
		sign_line = (LinearLayout) contentView.findViewById(R.id.sign_line);
		signature = (TextView) contentView.findViewById(R.id.chat_setting);
		signIcon = (ImageView) contentView.findViewById(R.id.sign_icon);
		pos_title = (TextView) contentView.findViewById(R.id.pad_app_icon);
		dept = (TextView) contentView.findViewById(R.id.setting_server_more_info);
		phone_line = (LinearLayout) contentView.findViewById(R.id.app_msg_layout);
		cellPhone = (TextView) contentView.findViewById(R.id.del_tip);
		phoneIcon = (ImageView) contentView.findViewById(R.id.pad_app_defaltcontainor);
		short_no_line = (LinearLayout) contentView.findViewById(R.id.short_no_line);
		cellPhoneShortNo = (TextView) contentView.findViewById(R.id.labels);
		shortnoIcon = (ImageView) contentView.findViewById(R.id.short_no_icon);
		telephone_line = (LinearLayout) contentView.findViewById(R.id.telephone_line);
		telephone = (TextView) contentView.findViewById(R.id.telephone);
		telephoneIcon = (ImageView) contentView.findViewById(R.id.telephone_icon);
		email_line = (LinearLayout) contentView.findViewById(R.id.alert_hit_msg);
		email = (TextView) contentView.findViewById(R.id.album_size);
		emailIcon = (ImageView) contentView.findViewById(R.id.alert_msg);

		// 初始化信息
		Bitmap iconBitmap = ContactModule.getInstance().getPersonIcon(info.userID, info.userName);
		icon.setImageBitmap(iconBitmap);

		displayName.setText(info.getNameN18i());
		signature.setText(info.signature);
		pos_title.setText(info.getPositionN18i());
		// A department ID of 0 means none and blanks the text; if getDepartment returns null the
		// text is left as it was.
		if (info.departmentID == 0)
			dept.setText("");
		else {
			DeptInfo deptInfo = ContactModule.getInstance().getDepartment(info.departmentID);
			if (deptInfo != null)
				dept.setText(deptInfo.departmentName);
		}
		cellPhone.setText(info.phone);
		cellPhoneShortNo.setText(info.shortNo);
		telephone.setText(info.telephone);
		email.setText(info.email);

		// 配置判断
		if (UserSettingModule.getInstance().getKKConfigPhoto()) {
			camera_Icon.setVisibility(View.VISIBLE);
			camera_line.setOnClickListener(this);

			ablum_Icon.setVisibility(View.VISIBLE);
			ablum_line.setOnClickListener(this);
		}

		// Null or UnKnown shows the unknown label, Female the female label, and every other value
		// the male label.
		sex.setText((info.sex == null || info.sex == EUserSex.UnKnown) ? context.getResources().getString(
				R.string.r_m05_l_str_sex_unknowed) : (info.sex == EUserSex.Female ? context.getResources().getString(
				R.string.r_m05_l_str_sex_female) : context.getResources().getString(R.string.r_m05_l_str_sex_male)));
		sex_line.setOnClickListener(this);

		qr_line.setOnClickListener(this);

		if (UserSettingModule.getInstance().getKKConfigContact()) {
			phoneIcon.setVisibility(View.VISIBLE);
			phone_line.setOnClickListener(this);

			shortnoIcon.setVisibility(View.VISIBLE);
			short_no_line.setOnClickListener(this);

			telephoneIcon.setVisibility(View.VISIBLE);
			telephone_line.setOnClickListener(this);

			emailIcon.setVisibility(View.VISIBLE);
			email_line.setOnClickListener(this);
		}

		if (UserSettingModule.getInstance().getKKConfigSignature()) {
			signIcon.setVisibility(View.VISIBLE);
			sign_line.setOnClickListener(this);
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The case IDs are the views bound in initUI, e.g. group_name is camera_line and btnBack2
		// is ablum_line.
		switch (v.getId()) {
		// 拍照
		case R.id.group_name:
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full image to tempFile, so the photo result needs nothing from
			// the returned Intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempFile)));
			((Activity) context).startActivityForResult(intent, REQUEST_TAKE_PHOTO);

			break;

		// 打开相册
		case R.id.btnBack2:
			Bundle bundleAlbum = new Bundle();
			// Single selection plus TAG as request code lets the receiver pick the one returned
			// path for this dialog.
			bundleAlbum.putBoolean("single_select", true);
			bundleAlbum.putString("request_code", TAG);
			ShowAlbumDialog showAlbumDialog = new ShowAlbumDialog(context, bundleAlbum);
			PopDialogManager.getInstance().push(showAlbumDialog);
			break;

		// 性别
		case R.id.sex_line:
			SetSexDialog setSexDialog = new SetSexDialog(context);
			PopDialogManager.getInstance().push(setSexDialog);
			break;

		// 二维码
		case R.id.tv_sepshortnum:
			ShowQRDialog showQRDialog = new ShowQRDialog(context);
			PopDialogManager.getInstance().push(showQRDialog);
			break;

		// 个性签名
		case R.id.sign_line:
			Bundle bundlePersonDetail = new Bundle();
			// Each editable row pushes its own PersonEditDialog; the "str" value decides which
			// single field that dialog shows.
			bundlePersonDetail.putString("str", SIGN);
			PersonEditDialog personEditDialog = new PersonEditDialog(context, bundlePersonDetail);
			PopDialogManager.getInstance().push(personEditDialog);
			break;

		// 手机
		case R.id.app_msg_layout:
			Bundle bundleMob = new Bundle();
			bundleMob.putString("str", PHONE);
			PersonEditDialog personEditMob = new PersonEditDialog(context, bundleMob);
			PopDialogManager.getInstance().push(personEditMob);
			break;

		// 短号
		case R.id.short_no_line:
			Bundle bundleShort = new Bundle();
			bundleShort.putString("str", SHORTNUM);
			PersonEditDialog personEditShort = new PersonEditDialog(context, bundleShort);
			PopDialogManager.getInstance().push(personEditShort);
			break;

		// 座机
		case R.id.telephone_line:
			Bundle bundleTel = new Bundle();
			bundleTel.putString("str", TELEPHONE);
			PersonEditDialog personEditTel = new PersonEditDialog(context, bundleTel);
			PopDialogManager.getInstance().push(personEditTel);
			break;

		// 邮箱
		case R.id.alert_hit_msg:
			Bundle bundleEmail = new Bundle();
			bundleEmail.putString("str", EMAIL);
			PersonEditDialog personEditEmail = new PersonEditDialog(context, bundleEmail);
			PopDialogManager.getInstance().push(personEditEmail);
			break;

		}
	}

	@Override
	protected void onClickRight() {
		// The right button closes this dialog through PopDialogManager instead of saving anything.
		PopDialogManager.getInstance().close();
	}

	BroadcastReceiver	receiver	= new BroadcastReceiver() {
										@Override
										public void onReceive(Context context, Intent intent) {
											// Album path: only the first selected path is used; an
											// empty list returns silently. The picture is copied
											// over tempFile and handed to doCrop, and any
											// exception from the copy or crop start shows the
											// upload failure toast.
											if (intent.getAction().equals("kk.send_multi_pics")) {
												Log.i(TAG, "onReceive ACTION_SEND_MULTI_PICS ");
												String requestCode = intent
														.getStringExtra("kk.send_multi_pics_requestcode");
												if (requestCode != null && requestCode.equals(TAG)) {
													ArrayList<String> listStr = intent
															.getStringArrayListExtra("kk.send_multi_pics_list");
													if (listStr.size() == 0)
														return;
													String path = listStr.get(0);
													try {
														copyFile(path, tempFile, true);
														doCrop();
													} catch (Exception e) {
														e.printStackTrace();
														CustemToast.showToast(
																context,
																context.getResources().getString(
																		R.string.m05_str_persondetail_icon_upload_fail));
													}

												}
											}
										}
									};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult requestCode >> " + requestCode + " resultCode >> " + resultCode);

		// 裁剪返回
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CROP_PHOTO) {
			// The wait dialog stays up until the handler closes it when the worker posts its
			// result.
			WaittingDialog.initWaittingDialog(context,
					context.getResources().getString(R.string.m05_str_persondetail_icon_uploading));

			new Thread() {
				public void run() {
					StringHolder urlHolder = new StringHolder();
					// Its return value is not kept; the file uploaded next is still outFile.
					BitmapUtil.getScaledBitmap(outFile, 100, 100);
					// The URL returned in urlHolder is saved with modPerson only if the upload
					// returned 0. The local icon copy and cache reset happen only if both calls
					// return 0.
					int ret_upload = ContactModule.getInstance().uploadPersonIcon(info.userID, outFile, urlHolder);
					int modRet = 0;
					if (ret_upload == 0) {
						modRet = ContactModule.getInstance().modPerson(info, urlHolder.value);

						if (modRet == 0) {
							try {

								String filepath = ContactModule.getInstance().getPersonIconPath(
										UserManager.getInstance().getCurrUserID());
								copyFile(outFile, filepath, true);
								ContactModule.getInstance().delPersonIconCache(info.userID);
							} catch (IOException e) {
								e.printStackTrace();
								// A failed local copy is reported as -999 in the upload slot while
								// modRet stays 0, which the handler maps to its own toast.
								ret_upload = -999;
							}
						}
					}

					// If the upload fails, modRet keeps its initial 0, so the handler has to test
					// the upload code to tell the cases apart.
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.arg1 = ret_upload;
					msg.arg2 = modRet;
					handler.sendMessage(msg);
				};
			}.start();

		}
		// 照相
		else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_TAKE_PHOTO) {
			// A successful photo goes straight to cropping; tempFile already holds it.
			doCrop();
		}
		// The superclass always sees the result after this dialog has handled it.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestory() {
		// Balances the registration in onCreateView.
		if (mLocalBroadcastManager != null && receiver != null)
			mLocalBroadcastManager.unregisterReceiver(receiver);
		super.onDestory();
	}

	/**
	 * Asks the system crop activity for a square (1:1) crop of tempFile. return-data false and
	 * EXTRA_OUTPUT make it write a PNG to outFile instead of returning bitmap data, and
	 * REQUEST_CROP_PHOTO routes the result to the upload branch.
	 */
	void doCrop() {
		Uri uri = Uri.fromFile(new File(tempFile));
		Uri outFileUri = Uri.fromFile(new File(outFile));
		Intent intent = new Intent("com.android.camera.action.CROP");

		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		intent.putExtra("scale", true);
		// 设置是否需要返回
		intent.putExtra("return-data", false);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, outFileUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		((Activity) context).startActivityForResult(intent, REQUEST_CROP_PHOTO);
	}

	/**
	 * Returns false without copying if the source is missing, not a regular file or unreadable.
	 * With overlay true an existing target is deleted first. Data is copied in 8192-byte blocks,
	 * and both streams are closed in finally blocks even when a read or write throws IOException,
	 * which reaches the caller.
	 */
	public boolean copyFile(String srcPath, String destPath, boolean overlay) throws IOException {
		File scrFile = new File(srcPath);
		File destFile = new File(destPath);
		if (!scrFile.exists()) {
			return false;
		}
		if (!scrFile.isFile()) {
			return false;
		}
		if (!scrFile.canRead()) {
			return false;
		}
		if (destFile.exists() && overlay) {
			destFile.delete();
		}
		FileInputStream in = new FileInputStream(scrFile);
		try {
			FileOutputStream out = new FileOutputStream(destFile);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		return true;
	}

	@Override
	public String getItemId() {
		// Fixed identifier for this dialog, unlike PersonEditDialog whose ID depends on the edited
		// field.
		return "PersonDetail";
	}

}
