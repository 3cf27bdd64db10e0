/*
 * Edits one profile field of the current user (signature, mobile, short number, landline or
 * email), chosen by the "str" bundle value. onCreate reads that value and loads PersonInfo.
 * onCreateView fills all five inputs, then hides every row and separator and shows only the
 * matching pair. Saving writes all five inputs back into info and calls modPerson on a worker
 * thread; the handler then returns to the previous dialog and toasts the result.
 */
package com.lorretec.eweixin.portalUIPad.personDetail;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotix.kkplus.R;
import com.lorretec.easymi.engine.modal.user.UserManager;
import com.lorretec.eweixin.portal.contact.ContactModule;
import com.lorretec.eweixin.portal.contact.PersonInfo;
import com.lorretec.eweixin.portalUIPad.setting.TitleManagePopDialog;
import com.lorretec.eweixin.portalUIPad.setting.popdialog.PopDialogManager;
import com.lorretec.eweixin.portalUIPad.setting.utils.CustemToast;
import com.lorretec.eweixin.portalUIPad.setting.utils.WaittingDialog;

public class PersonEditDialog extends TitleManagePopDialog {

	/**
	 * Compared by equals against the "str" value sent by PersonDetailDialog, so these must match
	 * its constants.
	 */
	private static final String			SIGN		= "EditSignature";
	private static final String			PHONE		= "EditPhone";
	private static final String			SHORTNUM	= "EditShortNum";
	private static final String			TELEPHONE	= "EditTelephone";
	private static final String			EMAIL		= "EditEmail";

	private LinearLayout				lnSign, lnMob, lnShortNum, lnTelPho, lnMail;
	private TextView					tvSepSign, tvSepMob, tvSepShortNum, tvSepTelpho, tvSepMail;
	private EditText					signature;
	private EditText					cellPhone, cellPhoneShortNo, telephone, email;
	private PersonInfo					info;
	private String						type;

	private Handler						handler	= new Handler() {
													@Override
													public void handleMessage(Message msg) {
														// The dialog goes back on every result, success or
														// failure; a failure toast appends the returned
														// code.
														WaittingDialog.endWaittingDialog();
														if (msg.what == 1) {
															PopDialogManager.getInstance().back();
															int modRet = msg.arg1;
															if (modRet == 0) {
																CustemToast
																		.showToast(
																				context,
																				context.getResources()
																						.getString(
																								R.string.m05_str_personedit_save_succ));
															} else {
																CustemToast
																		.showToast(
																				context,
																				context.getResources()
																						.getString(
																								R.string.m05_str_personedit_save_fail)
																						+ modRet);
															}

														}
													}
												};

	public PersonEditDialog(Context context, Bundle bundleData) {
		super(context, bundleData);
	}

	@Override
	public void onCreate() {
		Bundle bundle = getBundle();
		// type and info are read here and used by onCreateView and onClickRight.
		type = bundle.getString("str");
		info = ContactModule.getInstance().getPerson(UserManager.getInstance().getCurrUserID());
	}

	@Override
	public void onCreateView() {
		setContentView(R.layout.pad_m05_person_detail_edit_dialog);
		setTitleName(context.getResources().getString(R.string.r_m05_l_str_personedit_title));
		setLeftStr(context.getResources().getString(R.string.pad_m05_str_setting_title_back));
		setRightStr(context.getResources().getString(R.string.pad_m05_str_setting_title_save));
		setFilletBg();
		// Without PersonInfo no views are bound; onClickRight returns early for the same case.
		if (info == null)
			return;
		initUI();
		initUILn();
		initUISep();
		// An unrecognised type leaves every row hidden because no branch matches. A null type
		// hides only the signature row and separator, leaving the others as the layout sets them.
		if (type != null) {
			hideAllLn();
			hideAllSep();
			if (type.equals(SIGN)) {
				lnSign.setVisibility(View.VISIBLE);
				tvSepSign.setVisibility(View.VISIBLE);
			}
			if (type.equals(PHONE)) {
				lnMob.setVisibility(View.VISIBLE);
				tvSepMob.setVisibility(View.VISIBLE);
			}
			if (type.equals(SHORTNUM)) {
				lnShortNum.setVisibility(View.VISIBLE);
				tvSepShortNum.setVisibility(View.VISIBLE);
			}
			if (type.equals(TELEPHONE)) {
				lnTelPho.setVisibility(View.VISIBLE);
				tvSepTelpho.setVisibility(View.VISIBLE);
			}
			if (type.equals(EMAIL)) {
				lnMail.setVisibility(View.VISIBLE);
				tvSepMail.setVisibility(View.VISIBLE);
			}
		} else {
			lnSign.setVisibility(View.GONE);
			tvSepSign.setVisibility(View.GONE);
		}

	}

	void initUI() {
		signature = (EditText) contentView.findViewById(R.id.chat_setting);
		cellPhone = (EditText) contentView.findViewById(R.id.del_tip);
		cellPhoneShortNo = (EditText) contentView.findViewById(R.id.labels);
		telephone = (EditText) contentView.findViewById(R.id.telephone);
		email = (EditText) contentView.findViewById(R.id.album_size);

		signature.setText(info.signature);
		// Puts the cursor after the existing signature text.
		signature.setSelection(signature.length());
		cellPhone.setText(info.phone);
		cellPhoneShortNo.setText(info.shortNo);
		telephone.setText(info.telephone);
		email.setText(info.email);
	}

	void initUILn() {

		lnSign = (LinearLayout) contentView.findViewById(R.id.ll_add_card);
		lnMob = (LinearLayout) contentView.findViewById(R.id.iv_bankCardIcon);
		lnShortNum = (LinearLayout) contentView.findViewById(R.id.tv_cardType);
		lnTelPho = (LinearLayout) contentView.findViewById(R.id.tv_mount_tip);
		lnMail = (LinearLayout) contentView.findViewById(R.id.ll_bankCard);

	}

	void hideAllLn() {
		lnSign.setVisibility(View.GONE);
		lnMob.setVisibility(View.GONE);
		lnShortNum.setVisibility(View.GONE);
		lnTelPho.setVisibility(View.GONE);
		lnMail.setVisibility(View.GONE);
	}

	void initUISep() {
		tvSepSign = (TextView) contentView.findViewById(R.id.tv_sepsign);
		tvSepMob = (TextView) contentView.findViewById(R.id.tv_sepmob);
		tvSepShortNum = (TextView) contentView.findViewById(R.id.tv_sepshortnum);
		tvSepTelpho = (TextView) contentView.findViewById(R.id.tv_septelpho);
		tvSepMail = (TextView) contentView.findViewById(R.id.tv_sepmail);
	}

	void hideAllSep() {
		tvSepSign.setVisibility(View.GONE);
		tvSepMob.setVisibility(View.GONE);
		tvSepShortNum.setVisibility(View.GONE);
		tvSepTelpho.setVisibility(View.GONE);
		tvSepMail.setVisibility(View.GONE);
	}

	@Override
	protected void onClickRight() {
		if (info == null)
			return;

		// All five fields are copied, including hidden ones; those still hold the values loaded in
		// initUI, so they are sent back unchanged.
		info.signature = signature.getText().toString();
		info.phone = cellPhone.getText().toString();
		info.shortNo = cellPhoneShortNo.getText().toString();
		info.telephone = telephone.getText().toString();
		info.email = email.getText().toString();

		new Thread() {
			public void run() {
				// The stored icon URL fills modPerson's second argument, the slot
				// PersonDetailDialog fills with a freshly uploaded URL, so the avatar reference is
				// sent as it stands.
				String oldurl = ContactModule.getInstance().getPersonIconUrlById(info.userID);
				int modRet = ContactModule.getInstance().modPerson(info, oldurl);

				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.arg1 = modRet;
				handler.sendMessage(msg);
			};
		}.start();

	}

	@Override
	protected void onClickLeft() {
		PopDialogManager.getInstance().back();
	}

	@Override
	public String getItemId() {
		// Includes type, so each field's editor has its own ID, e.g. "PersonEditEditPhone".
		return "PersonEdit" + type;
	}
}
