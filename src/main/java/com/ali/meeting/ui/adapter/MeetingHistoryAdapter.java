/*
 * Backs a list of past meetings in which every row uses the same history layout. setData replaces
 * the adapter's own list, appendData adds to it, and both refresh the list. getView reuses
 * recycled rows through the holder in the view's tag. It binds the meeting name, the creator's
 * name and avatar, and the end time shown as day, "/month" and HH:mm. It also sets a state label
 * for finished (state 3) and canceled (state 4) meetings.
 */
package com.ali.meeting.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.meeting.module.entity.MeetingInfo;
import com.selnotix.kkplus.R;
import com.lorretec.common.util.AndroidUtil;
import com.lorretec.eweixin.portal.contact.ContactModule;
import com.lorretec.eweixin.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class MeetingHistoryAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Owned by the adapter; callers change it only through setData and appendData.
     */
    private ArrayList<MeetingInfo> list = new ArrayList<MeetingInfo>();

    public MeetingHistoryAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(List<MeetingInfo> meetinfs) {
        list.clear();
        list.addAll(meetinfs);
        notifyDataSetChanged();
    }

    public void appendData(List<MeetingInfo> meetings) {
        list.addAll(meetings);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MeetingInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MeetingInfo meetingInfo = list.get(position);
        ViewHolder viewHolder;
        View itemView;
        // There is a single layout, so any recycled view's tag is a ViewHolder for it.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            itemView = View.inflate(mContext, R.layout.m_meeting_item_history_info, null);
            viewHolder.item_content = (ViewGroup) itemView.findViewById(R.id.grid_name);
            viewHolder.meeting_name = (TextView) itemView.findViewById(R.id.show_path);
            viewHolder.create_name = (TextView) itemView.findViewById(R.id.tv_plugin_icon);
            viewHolder.head_pic = (ImageView) itemView.findViewById(R.id.device_info_line);
            viewHolder.meeting_state = (TextView) itemView.findViewById(R.id.position_detail);
            viewHolder.meeting_time = (TextView) itemView.findViewById(R.id.iv_main_pic);
            viewHolder.meeting_date = (TextView) itemView.findViewById(R.id.no_files);
            viewHolder.meeting_day = (TextView) itemView.findViewById(R.id.pc_vague_bg);
            itemView.setTag(viewHolder);
        } else {
            itemView = convertView;
            viewHolder = (ViewHolder) itemView.getTag();
        }

        // The cast requires item_content's layout params to be FrameLayout params; any other type
        // throws ClassCastException.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewHolder.item_content.getLayoutParams();
        // The first row gets a 15dp top margin and the others 7dp, converted to pixels. The margin
        // is set on every bind because a recycled row may carry the other value.
        params.topMargin = AndroidUtil.dip2px(mContext, position == 0 ? 15.0F : 7.0F);
        viewHolder.item_content.setLayoutParams(params);

        String create_name = meetingInfo.getCreateUserName();
        String name = meetingInfo.getMeetingName();
        Bitmap pic = ContactModule.getInstance().getPersonIcon(meetingInfo.getCreateUserId(),
                meetingInfo.getCreateUserName());
        viewHolder.meeting_name.setText(name);
        viewHolder.create_name.setText(create_name);
        viewHolder.head_pic.setImageBitmap(pic);
        // The date and time shown are when the meeting ended, not when it was scheduled.
        long endTime = meetingInfo.getEndTime();
        viewHolder.meeting_day.setText(TimeUtil.getDay(endTime));
        viewHolder.meeting_date.setText("/" + (TimeUtil.getMonth(endTime)));
        viewHolder.meeting_time.setText(TimeUtil.getTimeStr("HH:mm", endTime));
        // State 3 gets the finished label and state 4 the canceled label.
        if (meetingInfo.getMeetingState() == 3) {
            viewHolder.meeting_state.setText(R.string.m_meeting_history_state_finished);
        } else if (meetingInfo.getMeetingState() == 4) {
            viewHolder.meeting_state.setText(R.string.m_meeting_history_state_canceled);
        }
        return itemView;
    }

    class ViewHolder {
        ViewGroup item_content;
        TextView meeting_name;
        TextView meeting_day;
        TextView meeting_date;
        TextView meeting_time;
        ImageView head_pic;
        TextView create_name;
        TextView meeting_state;
    }
}
