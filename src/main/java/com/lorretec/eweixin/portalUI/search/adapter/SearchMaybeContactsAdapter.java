/*
 * Binds one row per PersonInfo for the fuzzy contact search list and caches the row's views in a
 * ViewHolder stored in the row's tag. getView shows the name, department and position, hiding any
 * that are empty, then highlights the keyword in each shown field. It also sets up a call button
 * and a message button whose enabled state comes from ContactModule.isContactFuncVisible. Tapping
 * call dials at once when there is exactly one number and otherwise opens a number menu; tapping
 * message opens a P2P chat in KKChatMessageActivity.
 */
package com.lorretec.eweixin.portalUI.search.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotix.kkplus.R;
import com.lorretec.eweixin.commonUI.refresher.BaseRefreshStrategy;
import com.lorretec.eweixin.commonUI.refresher.ImageSizeStrategy;
import com.lorretec.eweixin.commonUI.refresher.LayoutSizeStrategy;
import com.lorretec.eweixin.commonUI.refresher.TextSizeStrategy;
import com.lorretec.eweixin.portal.chat.ChatModule;
import com.lorretec.eweixin.portal.chat.ChatSession;
import com.lorretec.eweixin.portal.chat.EMessageSessionType;
import com.lorretec.eweixin.portal.contact.ContactModule;
import com.lorretec.eweixin.portal.contact.DeptInfo;
import com.lorretec.eweixin.portal.contact.PersonInfo;
import com.lorretec.eweixin.portalUI.chat.KKChatMessageActivity;
import com.lorretec.eweixin.portalUI.search.SearchSingleTypeBaseActivity;
import com.lorretec.eweixin.portalUI.search.searchDao.SearchLateDAO;
import com.lorretec.eweixin.portalUI.search.utils.TextHigBrightUtils;
import com.lorretec.eweixin.util.PhoneNumUtil;

import java.util.List;

/**
 * 好友模糊搜索
 */
public class SearchMaybeContactsAdapter extends SearchSingleTypeBaseActivity.SearchBaseAdapterImpl<PersonInfo> {
	public SearchMaybeContactsAdapter(Context context, List<PersonInfo> list, String keyWord) {
		super(context, list, keyWord);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final PersonInfo person = mList.get(position);
		View view = null;
		// A new row is inflated and its views are looked up once into a holder. A recycled row
		// gets its holder back from the tag, so every field below must be set or reset on each
		// bind.
		if (convertView == null) {
			view = View.inflate(mContext, R.layout.contacts_search_result_item, null);
			 holder = new ViewHolder();
			holder.personIcon = (ImageView) view.findViewById(R.id.btn_no);
			holder.mTv_displayName = (TextView) view.findViewById(R.id.rb_green);
			holder.mTv_dept = (TextView) view.findViewById(R.id.setting_server_more_info);
			holder.mTv_position = (TextView) view.findViewById(R.id.pad_app_name);
			holder.itemMain = (LinearLayout) view.findViewById(R.id.location_logo);
			holder.mIv_go_to_message = (ImageView) view.findViewById(R.id.hodgepodge_line);
			holder.mIv_go_to_phone = (ImageView) view.findViewById(R.id.hodgepodge_app_icon);
			holder.mV_div = view.findViewById(R.id.card_layout);
			holder.mV_last_div = view.findViewById(R.id.card_logo);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// Set on every bind: a recycled row may have been the last one.
		boolean last = position == getCount() - 1;
		holder.mV_div.setVisibility(last ? View.GONE : View.VISIBLE);
		holder.mV_last_div.setVisibility(last ? View.VISIBLE : View.GONE);
		holder.personIcon.setImageBitmap(ContactModule.getInstance()
				.getPersonIcon(person.userID, person.userName));
		// Each field's visibility is set in both branches, because a recycled row may still show a
		// field hidden or shown for a different person.
		if (!TextUtils.isEmpty(person.getNameN18i())) {
			holder.mTv_displayName.setVisibility(View.VISIBLE);
			holder.mTv_displayName.setText(person.getNameN18i());
		}else {
			holder.mTv_displayName.setVisibility(View.GONE);
		}
		// The department is looked up by departmentID. A null result or an empty departmentName
		// hides the department line.
		DeptInfo department = ContactModule.getInstance().getDepartment(person.departmentID);
		if (department != null && !TextUtils.isEmpty(department.departmentName)) {
			holder.mTv_dept.setVisibility(View.VISIBLE);
			holder.mTv_dept.setText(ContactModule.getInstance().getDepartment(person.departmentID).departmentName);
		}else {
			holder.mTv_dept.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(person.getPositionN18i())) {
			holder.mTv_position.setVisibility(View.VISIBLE);
			holder.mTv_position.setText(person.getPositionN18i());
		}else {
			holder.mTv_position.setVisibility(View.GONE);
		}


		// This second pass replaces the plain text with a highlighted SpannableString from
		// TextHigBrightUtils. It writes only the fields the checks above made visible.
		if (!TextUtils.isEmpty(person.getNameN18i())) {
			SpannableString brightText = TextHigBrightUtils.getBrightText(mContext, keyword, person.getNameN18i());
			holder.mTv_displayName.setText(brightText);
		}
		if (department != null && !TextUtils.isEmpty(department.departmentName)) {
			SpannableString brightText = TextHigBrightUtils.getBrightText(mContext, keyword, department.departmentName);
			holder.mTv_dept.setText(brightText);
		}
		if (!TextUtils.isEmpty(person.getPositionN18i())) {
			SpannableString brightText = TextHigBrightUtils.getBrightText(mContext, keyword, person.getPositionN18i());
			holder.mTv_position.setText(brightText);
		}

		// phoneNums is final so the click listener below can read the numbers found at bind time.
		final PhoneNumUtil numUtil = PhoneNumUtil.getInstance();
		final String[] phoneNums = numUtil.getAllPhoneNum(person);
		
		boolean callHide = !ContactModule.getInstance().isContactFuncVisible(person, 1);
		boolean smsHide = !ContactModule.getInstance().isContactFuncVisible(person, 2);
		
		// Visibility is reset here because the check below may have hidden this button on a
		// recycled row.
		holder.mIv_go_to_phone.setVisibility(View.VISIBLE);
		// The button is dimmed to alpha 0x4d (77 of 255, about 30%) and disabled only when both
		// checks fail. If either check passes, it stays enabled at full opacity.
		if (callHide && smsHide) {
			holder.mIv_go_to_phone.setEnabled(false);
			holder.mIv_go_to_phone.setImageAlpha(0x4d);
		}else {
			holder.mIv_go_to_phone.setImageAlpha(0xff);
			holder.mIv_go_to_phone.setEnabled(true);
		}
		
		// The button is hidden when phone_arr is null or empty and shortNo and telephone are both
		// empty. This tests the person's fields, not the phoneNums array built above.
		if ((person.phone_arr != null && person.phone_arr.length != 0) || !TextUtils.isEmpty(person.shortNo) || !TextUtils.isEmpty(person.telephone)) {
				
		}else {
			//所有的电话都为空
			holder.mIv_go_to_phone.setVisibility(View.GONE);
		}
		holder.mIv_go_to_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With exactly one number, the person is saved through SearchLateDAO and that
				// number is dialed. Any other case, including null or several numbers, shows the
				// menu. The menu path casts mContext to Activity, so this adapter needs an
				// Activity context, and that path does not save the person.
				if (phoneNums != null && phoneNums.length == 1) {
					SearchLateDAO.setSearchLateBen(person);
					numUtil.callPhoneNum(mContext, phoneNums[0]);
				} else {
					numUtil.showPhoneNumMenu((Activity) mContext, phoneNums, new PhoneNumUtil.onPhoneNumMenuClickListener() {
						@Override
						public void onclick(String text) {
							numUtil.callPhoneNum(mContext, text);
						}
					});
				}
			}
		});
		
		// The message button follows the same dim-and-disable pattern as the call button, driven
		// by a single visibility check.
		if (!ContactModule.getInstance().isContactFuncVisible(person, 4)) {
			holder.mIv_go_to_message.setEnabled(false);
			holder.mIv_go_to_message.setImageAlpha(0x4d);
		}else {			
			holder.mIv_go_to_message.setImageAlpha(0xff);
			holder.mIv_go_to_message.setEnabled(true);
		}
		holder.mIv_go_to_message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The person is saved as a recent search before the chat opens. startChatSession
				// returns the P2P session, and its localSessionId is passed to the chat screen
				// with the search flags.
				SearchLateDAO.setSearchLateBen(person);
				ChatSession session = ChatModule.getInstance().startChatSession(EMessageSessionType.P2P, person.userID,
						person.userName, false);
				
				Intent msgPage = new Intent(mContext, KKChatMessageActivity.class);
				msgPage.putExtra("sessionID", session.localSessionId);
				msgPage.putExtra("fromContact", true);
				msgPage.putExtra("isfromsearch_normalmode", true);
				
				mContext.startActivity(msgPage);
			}
		});
		// The text, icon and row sizes are applied on every bind, not only when the row is
		// inflated, so recycled rows get them too.
		BaseRefreshStrategy t = new TextSizeStrategy(17);
		BaseRefreshStrategy t1 = new TextSizeStrategy(13);
		BaseRefreshStrategy t2 = new TextSizeStrategy(12);
		t.refreshSelf(holder.mTv_displayName);
		t1.refreshSelf(holder.mTv_position);
		t2.refreshSelf(holder.mTv_dept);
		BaseRefreshStrategy imageSizeStrategy = new ImageSizeStrategy(40);
		imageSizeStrategy.refreshSelf(holder.personIcon);

		BaseRefreshStrategy layoutSizeStrategy = new LayoutSizeStrategy(0,60,64,72);
		layoutSizeStrategy.refreshSelf(holder.itemMain);
		return view;
	}
	
	/**
	 * Exactly one of mV_div and mV_last_div is visible at a time. The last row shows mV_last_div,
	 * and every other row shows mV_div.
	 */
	public static class ViewHolder{
		public TextView mTv_displayName;
		public ImageView personIcon;
		public TextView mTv_dept;
		public TextView mTv_position;
		public ImageView mIv_go_to_message;
		public ImageView mIv_go_to_phone;
		public LinearLayout itemMain;
		public View mV_div;
		public View mV_last_div;
	}
}
