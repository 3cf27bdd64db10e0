/*
 * Binds a list of SettingItemConf entries to rows that all share one row layout. childGetView
 * reuses rows through a ViewHolder kept in the view's tag. On every bind it resets each part of
 * the row from the item: the spacer above it, the name, the right-hand tip text, the small icon,
 * the switch and the arrow. Only the row at position 2 whose item is a normal setting has its
 * switch tied to the open-lock preference in UserSettingModule. refreshView is called apart from
 * binding and resizes the name and tip text to the font style stored in SettingModule.
 */
package com.lorretec.eweixin.portalUI.setting;

import android.content.Context;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotix.kkplus.R;
import com.lorretec.common.log.Log;
import com.lorretec.common.util.AndroidUtil;
import com.lorretec.easymi.portal.setting.SettingModule;
import com.lorretec.eweixin.commonUI.refresher.RefreshableAdapter;
import com.lorretec.eweixin.portal.user.UserSettingModule;

import java.util.List;

/**
 * 我的设置与通用设置 静态列表主adapter
 */
public class MySettingAdapter extends RefreshableAdapter {
    private static final String TAG = "MySettingAdapter";

    //我的设置主设置常量配置
    private static final int MY_SETTING_INFO = 0; //个人资料
    private static final int MY_SETTING_APPSORT = 1; //自定义应用分类排序
    private static final int MY_SETTING_INTRODUCE = 2; //kk+介绍
    private static final int MY_SETTING_NORMAL = 3; //正常设置列表

    //我的设置正常列表常量配置
    private static final int NORMAL_SETTING_NEWMSGTIP = 0; //新消息提示
    private static final int NORMAL_SETTING_COMMON = 1; //通用
    private static final int NORMAL_SETTING_OPENLOCK = 2; //开屏锁
    private static final int NORMAL_SETTING_FEEKBACK = 3; //意见反馈
    private static final int NORMAL_SETTING_ABOUT = 4; //关于
    private static final int NORMAL_SETTING_QUIT = 5; //退出登陆

    //通用设置常量配置
    private static final int COMMON_SETTING_MULTILANGUAGE = 0; //多语言
    private static final int COMMON_SETTING_FUNCTION = 1; //功能设置
    private static final int COMMON_SETTING_SYSABILITY = 2; //系统权限管理
    private static final int COMMON_SETTING_CLEARSPACE = 3; //清理设置

    /**
     * Holds the caller's list by reference, not a copy, so getCount and getItem read whatever the
     * list holds at the time of the call.
     */
    private Context mContext;
    private List<SettingItemConf> mSettingItemList;


    /**
     * Caches a row's child views so a recycled row skips findViewById; one holder is created per
     * inflated row and attached with setTag.
     */
    public class ViewHolder{
        public ImageView head_pic;
        public TextView spaceLayout;
        public LinearLayout infoLayout;
        public TextView settingName;
        public ImageView smallIcon;
        public TextView infoTips;
        public CheckBox switchButton;
        public ImageView moreIcon;
    }

    public MySettingAdapter(Context context,List<SettingItemConf> dataList){
        mContext = context;
        mSettingItemList = dataList;
    }

    @Override
    public int getCount() {
        return mSettingItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mSettingItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are only positions, so they change whenever the list is reordered.
        return position;
    }

    @Override
    public View childGetView(int position, View convertView, ViewGroup parent) {
        SettingItemConf item = mSettingItemList.get(position);
        View view;
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // holder built. Otherwise the tagged holder is reused, and every part set below must be
        // reset because it still shows the previous item.
        if (convertView == null){
            //自定义holder
            viewHolder = new ViewHolder();
            view = View.inflate(mContext,R.layout.my_setting_item,null);
            viewHolder.head_pic = (ImageView) view.findViewById(R.id.blank_tv);
            viewHolder.spaceLayout = (TextView) view.findViewById(R.id.iv_tradeDetail);
            viewHolder.infoLayout = (LinearLayout) view.findViewById(R.id.cet_bind_idCardNum);
            viewHolder.settingName = (TextView) view.findViewById(R.id.tv_settingname);
            viewHolder.smallIcon = (ImageView) view.findViewById(R.id.msg_time);
            viewHolder.infoTips = (TextView) view.findViewById(R.id.location_content_linearlayout);
            viewHolder.switchButton = (CheckBox) view.findViewById(R.id.switch_btn);
            viewHolder.moreIcon = (ImageView) view.findViewById(R.id.tv_phone);
            view.setTag(viewHolder);
        }else {
            view = convertView;
            viewHolder = (ViewHolder)view.getTag();
        }

        viewHolder.head_pic.setImageBitmap(item.getIcon());

        boolean isShowSpaceLayout = false;
        // Clearing the hint first stops a recycled row from keeping the previous item's spacer
        // text.
        viewHolder.spaceLayout.setHint(null);
        // The spannable tip is used when its text is non-empty; otherwise the plain tip string is
        // used. Either choice marks the spacer as carrying text, which adds the margins below.
        if (null != item.getSpaceSpanTips() && !"".equals(item.getSpaceSpanTips().toString())) {
            viewHolder.spaceLayout.setHint(item.getSpaceSpanTips());
            isShowSpaceLayout = true;
        }else if (!"".equals(item.getSpaceTips())){
            viewHolder.spaceLayout.setHint(item.getSpaceTips());
            isShowSpaceLayout = true;
        }

        viewHolder.spaceLayout.setVisibility(View.VISIBLE);
        // A non-zero spacer height is taken as dp and converted to pixels. The spacer then stays
        // visible even with no text and acts as a blank gap. Text adds a 20 px margin on every
        // side.
        if (item.getSpaceItemHeight() != 0){
            LinearLayout.LayoutParams paramSupportText = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtil.dip2px(mContext, item.getSpaceItemHeight()));
            if (isShowSpaceLayout) {
                paramSupportText.bottomMargin = 20;
                paramSupportText.topMargin = 20;
                paramSupportText.leftMargin = 20;
                paramSupportText.rightMargin = 20;
            }
            viewHolder.spaceLayout.setLayoutParams(paramSupportText);
        }else {
            LinearLayout.LayoutParams paramUnsupportText = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (isShowSpaceLayout) {
                paramUnsupportText.bottomMargin = 20;
                paramUnsupportText.topMargin = 20;
                paramUnsupportText.leftMargin = 20;
                paramUnsupportText.rightMargin = 20;
                viewHolder.spaceLayout.setLayoutParams(paramUnsupportText);
            } else
                viewHolder.spaceLayout.setVisibility(View.GONE);
        }
        viewHolder.spaceLayout.setOnClickListener(null); //目前设置的空白项都没有点击事件

        // Made visible first so that a row recycled from a hidden one shows again when this item
        // has a name; an empty name hides the whole info area.
        viewHolder.infoLayout.setVisibility(View.VISIBLE);
        if (!"".equals(item.getStrSettingName())){
            TextView tvName = viewHolder.settingName;
            tvName.setText(item.getStrSettingName());
            //如果设置项名称希望为居中 则重新设置名称布局
            if (item.isSettingNameCenter()){
                LinearLayout.LayoutParams nameParam = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                //如果不手动设置左边距 就是不居中的
                int leftSize = (AndroidUtil.getScreenWidth(mContext) - (int)tvName.getTextSize() * item.getStrSettingName().length())/2;
                nameParam.leftMargin = leftSize;
                nameParam.gravity = Gravity.CENTER;
                tvName.setLayoutParams(nameParam);
            }
        } else {
            viewHolder.infoLayout.setVisibility(View.GONE);
        }

        //设置项右部分的提示信息
        if (!"".equals(item.getStrInfoTips())){
            viewHolder.infoTips.setText(item.getStrInfoTips());
            viewHolder.infoTips.setVisibility(View.VISIBLE);
        } else {
            viewHolder.infoTips.setVisibility(View.GONE);
        }

        //设置项图标
        if (item.isShowSmallIcon() && null != item.getSmallIcon()){
            viewHolder.smallIcon.setBackground(item.getSmallIcon());
            viewHolder.smallIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.smallIcon.setVisibility(View.GONE);
        }
        //显示否以开关形式出现 提高布局复用性
        int switchState = item.isSwitchIcon() ? View.VISIBLE : View.GONE;
        viewHolder.switchButton.setVisibility(switchState);

        //是否显示右侧箭头
        int moreState = item.isShowMoreIcon() ? View.VISIBLE : View.GONE;
        viewHolder.moreIcon.setVisibility(moreState);

        // Removing the old listener before setChecked stops a recycled row's listener from firing
        // for this item and writing the preference.
        viewHolder.switchButton.setOnCheckedChangeListener(null);
        // Position is compared with the normal-list index 2, so only the third row, and only when
        // its item is a normal setting, binds to the open-lock preference.
        if (position ==NORMAL_SETTING_OPENLOCK && item.isNormalSetting() ){
            //初始化开屏锁开关按钮状态
            viewHolder.switchButton.setChecked(UserSettingModule.getInstance().getNeedUserTimeout());
            viewHolder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Log.info(TAG,"修改密码开关");
                    Log.error(TAG,"onCheckedChanged isChecked : " + isChecked);
                    //设置开关关屏锁密码
                    UserSettingModule.getInstance().setNeedUserTimeout(isChecked);
                }
            });
        }

        return view;
    }

    @Override
    public void refreshView(View convertView,int position){
        TextView title = (TextView)convertView.findViewById(R.id.tv_settingname);
        TextView infotips = (TextView)convertView.findViewById(R.id.location_content_linearlayout);

        int font = SettingModule.getInstance().getFontStyle();
        switch (font){
            case 0: //标准
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
                infotips.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
                break;
            case 1: //大
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
                infotips.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
                break;
            case 2: //超大
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP,24);
                infotips.setTextSize(TypedValue.COMPLEX_UNIT_SP,24);
                break;
        }
    }
}
