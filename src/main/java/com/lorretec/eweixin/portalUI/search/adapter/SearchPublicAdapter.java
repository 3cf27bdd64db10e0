/*
 * Binds one row per PublicSrv for the public-account search list, using a ViewHolder cached in the
 * row tag. Each bind sets the account icon from PublicServiceModule by sid and highlights the
 * keyword in the account name. It then applies the name, icon and row sizes through refresh
 * strategies.
 */
package com.lorretec.eweixin.portalUI.search.adapter;

import android.content.Context;
import android.text.SpannableString;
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
import com.lorretec.eweixin.portal.publicservice.PublicServiceModule;
import com.lorretec.eweixin.portal.publicservice.PublicSrv;
import com.lorretec.eweixin.portalUI.search.SearchSingleTypeBaseActivity;
import com.lorretec.eweixin.portalUI.search.utils.TextHigBrightUtils;

import java.util.List;

public class SearchPublicAdapter extends SearchSingleTypeBaseActivity.SearchBaseAdapterImpl<PublicSrv> {
	
	public SearchPublicAdapter(Context context, List<PublicSrv> list, String keyWord) {
		super(context, list, keyWord);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder h = null;
		View view = null;
		final PublicSrv srv = mList.get(position);
		if (convertView == null) {
			h = new ViewHolder();
			view = View.inflate(mContext, R.layout.public_number_search_result_item, null);
			h.public_numberIcon = (ImageView) view.findViewById(R.id.camera_pho_icon);
			h.public_numberName = (TextView) view.findViewById(R.id.ablum_icon_line);
			h.itemMain = (LinearLayout) view.findViewById(R.id.location_logo);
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
		
		// The icon is fetched by srv.sid on every bind, so a recycled row never keeps the previous
		// account's picture.
		h.public_numberIcon.setImageBitmap(PublicServiceModule.getInstance().getPublicServiceIcon(srv.sid));
		// The name is always highlighted and shown, with no empty check, unlike the optional
		// fields in the contact adapter.
		SpannableString brightText = TextHigBrightUtils.getBrightText(mContext, keyword, srv.name);
		h.public_numberName.setText(brightText);
		// This text strategy takes three sizes, unlike the single-size strategies used for the
		// other search rows.
		BaseRefreshStrategy t = new TextSizeStrategy(17,19,23);
		t.refreshSelf(h.public_numberName);
		BaseRefreshStrategy imageSizeStrategy = new ImageSizeStrategy(40);
		imageSizeStrategy.refreshSelf(h.public_numberIcon);

		BaseRefreshStrategy layoutSizeStrategy = new LayoutSizeStrategy(0,60,64,72);
		layoutSizeStrategy.refreshSelf(h.itemMain);
		return view;
	}
	
	/**
	 * The views are cached once per inflated row and reused through the row tag.
	 */
	public static class ViewHolder{
		public TextView public_numberName;// 公众号名
		public ImageView public_numberIcon; // 公众号头像
		public View mV_div;
		public View mV_last_div;
		public LinearLayout itemMain;
	}
}
