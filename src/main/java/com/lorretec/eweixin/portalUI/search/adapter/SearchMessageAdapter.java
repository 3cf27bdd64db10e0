/*
 * Binds one row per ChatSessionSearchVO for the fuzzy message search list, with views cached in a
 * ViewHolder stored in the row tag. The icon is chosen by session type, and the title is the
 * session's typeName. The summary line depends on how many messages matched: several give a
 * formatted count line, one gives a highlighted excerpt, and none gives an empty line. Sizes are
 * applied through refresh strategies on every bind.
 */
package com.lorretec.eweixin.portalUI.search.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotix.kkplus.R;
import com.lorretec.easymi.engine.modal.user.UserManager;
import com.lorretec.eweixin.commonUI.refresher.BaseRefreshStrategy;
import com.lorretec.eweixin.commonUI.refresher.ImageSizeStrategy;
import com.lorretec.eweixin.commonUI.refresher.LayoutSizeStrategy;
import com.lorretec.eweixin.commonUI.refresher.TextSizeStrategy;
import com.lorretec.eweixin.portal.chat.ChatSessionSearchVO;
import com.lorretec.eweixin.portal.chat.EMessageSessionType;
import com.lorretec.eweixin.portal.chatGroup.ChatGroup;
import com.lorretec.eweixin.portal.chatGroup.ChatGroupModule;
import com.lorretec.eweixin.portal.contact.ContactModule;
import com.lorretec.eweixin.portalUI.search.SearchSingleTypeBaseActivity;
import com.lorretec.eweixin.portalUI.search.utils.TextHigBrightUtils;

import java.util.List;

/**
 * 消息模糊搜索
 */
public class SearchMessageAdapter extends SearchSingleTypeBaseActivity.SearchBaseAdapterImpl<ChatSessionSearchVO> {
	public SearchMessageAdapter(Context context, List<ChatSessionSearchVO> list, String keyWord) {
		super(context, list, keyWord);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder h = null;
		View view = null;
		final ChatSessionSearchVO searchVo = mList.get(position);
		Bitmap bitmap = null;
		if (convertView == null) {
			h = new ViewHolder();
			view = View.inflate(mContext, R.layout.message_search_result_item, null);
			h.message_title = (TextView) view.findViewById(R.id.title_line);
			h.message_record = (TextView) view.findViewById(R.id.space_holder);
			h.itemMain = (RelativeLayout) view.findViewById(R.id.location_logo);
			h.icon = (ImageView) view.findViewById(R.id.person_detail_top_sex);
			h.mV_div = view.findViewById(R.id.card_layout);
			h.mV_last_div = view.findViewById(R.id.card_logo);
			view.setTag(h);
		}else {
			view = convertView;
			h = (ViewHolder) view.getTag();
		}
		// Set on every bind: a recycled row may have been the last one.
		boolean last = position == getCount() - 1;
		h.mV_div.setVisibility(last ? View.GONE : View.VISIBLE);
		h.mV_last_div.setVisibility(last ? View.VISIBLE : View.GONE);
		
		// Each session type loads its icon from a different source. A type not listed leaves
		// bitmap null, so setImageBitmap(null) clears any icon left on a recycled row.
		switch (searchVo.sessionType) {
		case P2P:
			// A P2P session whose typeID equals the current user's ID is a chat with oneself and
			// uses the computer_icon drawable instead of a contact picture.
			if (searchVo.typeID == UserManager.getInstance().getCurrUserID()
					&&searchVo.sessionType == EMessageSessionType.P2P) { // 如果是与自己聊天 ，加载的头像是云PC
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.computer_icon);
				bitmap =  ((BitmapDrawable)drawable).getBitmap();
			} else {
				// 聊天头像
				bitmap = ContactModule.getInstance().getPersonIcon(
						searchVo.typeID,
						searchVo.typeName);
			}
			break;
		case Discuss:
			bitmap = ChatGroupModule.getInstance().getChatGroupIcon(searchVo.typeID, ChatGroup.ChatGroupType.DISCUSS);
			break;
		case Group:
			bitmap = ChatGroupModule.getInstance().getChatGroupIcon(searchVo.typeID, ChatGroup.ChatGroupType.GROUP);
			break;
		case Broadcast: //广播消息
			bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.broadcast_icon);
			break;
		default:
			break;
		}
		h.icon.setImageBitmap(bitmap);
		h.message_title.setText(searchVo.typeName);
		// With more than one match, the count and keyword fill the str_search_correlation_msg
		// format. For example, 3 matches pass "3" as the first argument. The keyword is then
		// highlighted in the formatted text.
		if(searchVo.msgList.size() > 1){
			String contentText = String.format(mContext.getString(R.string.str_search_correlation_msg), searchVo.msgList.size()+ ""
					,keyword);
			SpannableString brightText = TextHigBrightUtils.getBrightText(mContext, keyword, contentText);
			h.message_record.setText(brightText);
		}else if (searchVo.msgList.size() == 1) {
			// With exactly one match, a null message content is treated as empty. The keyword, the
			// content and 6 are passed to TextHigBrightUtils.cutpostropheSting, and the returned
			// text is highlighted.
			String content = searchVo.msgList.get(0).msgContent;
			if (content == null) {
				content = "";
			}
			String contentText = TextHigBrightUtils.cutpostropheSting(keyword, content, 6);
			SpannableString brightText = TextHigBrightUtils.getBrightText(mContext, keyword, contentText);
			h.message_record.setText(brightText);
		}else {
			h.message_record.setText("");  // 异常情况，显示为空
		}


		// The title and summary sizes, the icon size and the row size are set on every bind so
		// that recycled rows match newly inflated ones.
		BaseRefreshStrategy t = new TextSizeStrategy(17);
		BaseRefreshStrategy t1 = new TextSizeStrategy(13);
		t.refreshSelf(h.message_title);
		t1.refreshSelf(h.message_record);
		BaseRefreshStrategy imageSizeStrategy = new ImageSizeStrategy(40);
		imageSizeStrategy.refreshSelf(h.icon);

		BaseRefreshStrategy layoutSizeStrategy = new LayoutSizeStrategy(0,60,64,72);
		layoutSizeStrategy.refreshSelf(h.itemMain);

		return view;
	}
	
	public static class ViewHolder{
		public TextView message_title;
		public ImageView icon;
		public TextView message_record;
		public View mV_div;
		public View mV_last_div;
		public RelativeLayout itemMain;
	}
	
}
