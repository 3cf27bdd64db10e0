/*
 * Backs a meeting list in which each row takes one of two layouts, chosen by its meeting state.
 * State 2 rows use the meeting-info layout with the creator's name and avatar. State 1 rows use
 * the reserve layout with a date block and a start–end time range. setData replaces the rows,
 * appendData adds rows at the end, and both refresh the list. Section headers are not separate
 * items: getView shows or hides header views inside a row by checking the previous row's type and
 * start day, so the order of the data decides where headers appear. Taps on the join button or the
 * row body go to listeners the caller sets.
 */
package com.ali.meeting.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ali.meeting.module.entity.MeetingInfo;
import com.selnotix.kkplus.R;
import com.lorretec.common.util.UiUtil;
import com.lorretec.eweixin.portal.contact.ContactModule;
import com.lorretec.eweixin.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议列表adapter
 */
public class MeetingAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * The adapter's own list; setData and appendData copy elements into it rather than keeping the
     * caller's list.
     */
    private ArrayList<MeetingInfo> list = new ArrayList<MeetingInfo>();
    private OnJoinMeetingClickListener listener;
    private OnItemClickListener itemClickListener;

    @Override
    public int getViewTypeCount() {
        // Two view types, matching meeting states 1 and 2 through getItemViewType.
        return 2;//根据item类型的值来确定需要返回的type总数
    }

    @Override
    public int getItemViewType(int position) {
        // Maps state 1 to type 0 and state 2 to type 1, the zero-based range that ListView
        // recycling relies on; getView adds 1 back to recover the state.
        return getItem(position).getMeetingState() - 1;//根据会议状态来判断item的类型
    }

    public interface OnJoinMeetingClickListener {
        void onClickJoin(MeetingInfo meeting);
    }

    public interface OnItemClickListener {
        void onClickItem(Adapter adapter, int position);
    }

    public MeetingAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Clears before copying, so passing an empty list leaves the adapter empty.
     */
    public void setData(List<MeetingInfo> meetinfs) {
        list.clear();
        list.addAll(meetinfs);
        notifyDataSetChanged();
    }

    public void appendData(List<MeetingInfo> meetings) {
        list.addAll(meetings);
        notifyDataSetChanged();
    }

    public void setOnJoinMeetingClickListener(OnJoinMeetingClickListener listener) {
        this.listener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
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
        // The id is just the position, so it does not follow a meeting when setData reorders or
        // replaces rows.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MeetingInfo meetingInfo = getItem(position);
        int type = getItemViewType(position) + 1;
        ViewHolder viewHolder;
        View itemView;
        // ListView only passes back a convertView of the same view type, so the holder in its tag
        // was filled for this same layout.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            if (type == 2) {
                itemView = View.inflate(mContext, R.layout.m_meeting_item_meeting_info, null);
                viewHolder.item_content = (ViewGroup) itemView.findViewById(R.id.grid_name);
                viewHolder.meeting_catalog_layout = (LinearLayout) itemView.findViewById(R.id.new_icon);
                viewHolder.meeting_name = (TextView) itemView.findViewById(R.id.show_path);
                viewHolder.create_name = (TextView) itemView.findViewById(R.id.tv_plugin_icon);
                viewHolder.head_pic = (ImageView) itemView.findViewById(R.id.device_info_line);
                viewHolder.meeting_join = (TextView) itemView.findViewById(R.id.device_name);
                viewHolder.meeting_code = (TextView) itemView.findViewById(R.id.addtional_string);
            } else if (type == 1) {//预定
                itemView = View.inflate(mContext, R.layout.m_meeting_item_reserve_info, null);
                viewHolder.meeting_catalog_layout = (LinearLayout) itemView.findViewById(R.id.switch_btn);
                viewHolder.meeting_date_catalog = (RelativeLayout) itemView.findViewById(R.id.framelayout_bg);
                viewHolder.meeting_month = (TextView) itemView.findViewById(R.id.no_files);
                viewHolder.meeting_day = (TextView) itemView.findViewById(R.id.pc_vague_bg);
                viewHolder.item_content = (ViewGroup) itemView.findViewById(R.id.grid_name);
                viewHolder.meeting_name = (TextView) itemView.findViewById(R.id.show_path);
                viewHolder.meeting_join = (TextView) itemView.findViewById(R.id.position_name);
                viewHolder.meeting_period = (TextView) itemView.findViewById(R.id.back_up);
                viewHolder.meeting_next_day = (TextView) itemView.findViewById(R.id.back_line);
                viewHolder.meeting_code = (TextView) itemView.findViewById(R.id.addtional_string);
            } else {
                itemView = new View(mContext);
            }
            itemView.setTag(viewHolder);
        } else {
            itemView = convertView;
            viewHolder = (ViewHolder) itemView.getTag();
        }

        final String create_name = meetingInfo.getCreateUserName();
        final String name = meetingInfo.getMeetingName();
        // The creator's avatar is fetched again on every bind, including for recycled rows.
        Bitmap pic = ContactModule.getInstance().getPersonIcon(meetingInfo.getCreateUserId(),
                meetingInfo.getCreateUserName());
        final String meeting_code = meetingInfo.getMeetingCode();

        viewHolder.meeting_name.setText(name);
        viewHolder.meeting_code.setText(meeting_code);

        // Listeners are recreated on each bind so they capture this row's meetingInfo and
        // position, replacing those left from the view's previous use.
        viewHolder.meeting_join.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap that UiUtil reports as a continuous click is ignored, and so is a tap made
                // while no listener is set.
                if (UiUtil.getInstance().isContinuousClick()) {
                    return;
                }
                if (listener != null) {
                    listener.onClickJoin(meetingInfo);
                }
            }
        });

        viewHolder.item_content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (UiUtil.getInstance().isContinuousClick()) {
                    return;
                }
                if (itemClickListener != null) {
                    itemClickListener.onClickItem(MeetingAdapter.this, position);
                }
            }
        });

        if (type == 2) {
            // Among state-2 rows, only the row at position 0 shows the catalog header.
            viewHolder.meeting_catalog_layout.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            viewHolder.create_name.setText(create_name);
            viewHolder.head_pic.setImageBitmap(pic);

        } else if (type == 1) {
            // prevType is -1 at the top of the list, where there is no earlier row to compare
            // with.
            int prevType = position == 0 ? -1 : (getItemViewType(position - 1) + 1);
            MeetingInfo prevMeeting = position == 0 ? null : getItem(position - 1);

            // The reserved-section header appears on the first row or on the first state-1 row
            // after a state-2 row. For states [2, 2, 1, 1], only position 2 shows it.
            boolean isFirstReserveMeeting = (position == 0 || prevType == 2);
            viewHolder.meeting_catalog_layout.setVisibility(isFirstReserveMeeting ? View.VISIBLE : View.GONE);

            long startTime = meetingInfo.getScheduleStartTime();
            long endTime = meetingInfo.getScheduleEndTime();
            // When the row is not first in its section, the previous row is also state 1, so this
            // compares start days. For two reserved meetings starting on the same day, the second
            // hides its date block; if they start on different days, it shows it.
            boolean isSameDayAsOtherReserveMeeting = isFirstReserveMeeting ? false :
                    (prevType != 1 || TimeUtil.sameDay(startTime, prevMeeting.getScheduleStartTime()));
            viewHolder.meeting_date_catalog.setVisibility((isFirstReserveMeeting || !isSameDayAsOtherReserveMeeting) ? View.VISIBLE : View.GONE);
            viewHolder.meeting_day.setText(TimeUtil.getDay(startTime));
            // The month label is followed by TimeUtil's today-or-tomorrow text for the start time.
            viewHolder.meeting_month.setText("/" + TimeUtil.getMonth(startTime)
                    + "  " + TimeUtil.getTodayOrTomorrow(mContext, startTime));
            String periodStr = TimeUtil.getTimeStr("HH:mm", startTime) + "-" + TimeUtil.getTimeStr("HH:mm", endTime);
            viewHolder.meeting_period.setText(periodStr);
            // The next-day marker shows when the meeting ends on a different day from its start,
            // for example 23:00-01:00.
            viewHolder.meeting_next_day.setVisibility(TimeUtil.sameDay(startTime, endTime) ? View.GONE : View.VISIBLE);
        }
        return itemView;
    }

    /**
     * Which fields are filled depends on the layout. Type 2 rows leave the date, month, day,
     * period and next-day views unset, and type 1 rows leave create_name and head_pic unset.
     * getView reads only the fields filled for the row's type.
     */
    class ViewHolder {
        public ViewGroup item_content;
        LinearLayout meeting_catalog_layout;
        RelativeLayout meeting_date_catalog;
        TextView meeting_name;
        TextView meeting_day;
        TextView meeting_month;
        TextView meeting_join;
        ImageView head_pic;
        TextView meeting_code;
        TextView create_name;
        TextView meeting_period;
        TextView meeting_next_day;
    }
}
