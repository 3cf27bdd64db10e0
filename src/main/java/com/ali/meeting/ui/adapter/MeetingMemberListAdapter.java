/*
 * Shows a meeting's members as a mix of title rows and member rows. Each item is a HashMap whose
 * "item_title" entry holds a type code (-2 for a title, -3 for a member) and whose "item_content"
 * entry holds the row's data. The constructor and setSelected copy the caller's maps into the
 * adapter's own list. getView chooses a layout from the type code. Member rows reuse recycled
 * views that carry a ContentViewHolder, while title rows are inflated fresh on every call.
 */
package com.ali.meeting.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ali.meeting.module.entity.MeetingMember;
import com.selnotix.kkplus.R;
import com.lorretec.eweixin.portal.contact.ContactModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 会议成员adapter
 */
public class MeetingMemberListAdapter extends BaseAdapter {
    /**
     * Type codes stored in each map under the ITEM_TITLE key.
     */
    private final int INT_ITEM_TITLE = -2;
    private final int INT_ITEM_CONTENT = -3;
    private final String ITEM_TITLE = "item_title";
    private final String ITEM_CONTENT = "item_content";

    private final List<HashMap<String, Object>> infoList;
    private Context mContext;

    @Override
    public int getItemViewType(int position) {
        // Unboxes the ITEM_TITLE entry, so each map must hold an Integer there; a missing entry
        // throws NullPointerException on unboxing.
        return (Integer) infoList.get(position).get(ITEM_TITLE);
    }

    public MeetingMemberListAdapter(Context context, List<HashMap<String, Object>> selected) {
        infoList = new ArrayList<HashMap<String, Object>>();
        this.mContext = context;
        this.infoList.addAll(selected);
    }

    public void setSelected(List<HashMap<String, Object>> selected) {
        infoList.clear();
        infoList.addAll(selected);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return infoList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the map's content entry rather than the map itself: a MeetingMember for member
        // rows, and the title value for title rows.
        return infoList.get(position).get(ITEM_CONTENT);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == INT_ITEM_CONTENT) {
            final ContentViewHolder viewHolder;
            View itemView;
            // The instanceof check is needed because a recycled view may be a title row whose tag
            // is a TitleViewHolder, and casting that tag would fail.
            if (convertView == null || !(convertView.getTag() instanceof ContentViewHolder)) {
                itemView = View.inflate(mContext, R.layout.m_meeting_item_meeting_member_layout, null);
                viewHolder = new ContentViewHolder();
                viewHolder.contentLine = (LinearLayout) itemView.findViewById(R.id.tv_title);
                viewHolder.head_pic = (ImageView) itemView.findViewById(R.id.tv_show_todo);
                viewHolder.displayName = (TextView) itemView.findViewById(R.id.rb_green);
                viewHolder.delete_icon = (ImageView) itemView.findViewById(R.id.cell_mobile);
                viewHolder.item_divider = itemView.findViewById(R.id.card_layout);
                viewHolder.catalog_name = (TextView) itemView.findViewById(R.id.local_search);
                itemView.setTag(viewHolder);
            } else {
                viewHolder = (ContentViewHolder) convertView.getTag();
                itemView = convertView;
            }
            // The cast requires every member row's content to be a MeetingMember.
            final MeetingMember info = (MeetingMember) getItem(position);
            // The avatar and divider are made visible on each bind, so a recycled row always shows
            // them.
            viewHolder.head_pic.setVisibility(View.VISIBLE);

            Bitmap pic = ContactModule.getInstance().getPersonIcon(info.getUserId(), info.getUserName());
            viewHolder.head_pic.setImageBitmap(pic);
            viewHolder.displayName.setText(info.getUserName());
            viewHolder.item_divider.setVisibility(View.VISIBLE);
            return itemView;
        } else if (type == INT_ITEM_TITLE) {
            final TitleViewHolder viewHolder = new TitleViewHolder();
            View itemView = View.inflate(mContext, R.layout.m_meeting_item_meeting_member_title, null);
            viewHolder.itemActualTitle = (TextView) itemView.findViewById(R.id.tv_actual_title);
            itemView.setTag(viewHolder);
            // Concatenating with "" shows the content's toString(), or "null" when the content
            // entry is missing.
            viewHolder.itemActualTitle.setText(getItem(position) + "");
            return itemView;
        } else {
            return convertView;
        }
    }

    class ContentViewHolder {
        LinearLayout contentLine;
        ImageView head_pic;
        TextView displayName;
        ImageView delete_icon;
        View item_divider;
        TextView catalog_name;
    }

    class TitleViewHolder {
        TextView itemActualTitle;
    }
}
