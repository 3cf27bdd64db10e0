/*
 * Abstract base for contact-picking screens that keeps a bottom selection bar in step with the
 * selection list held by ChooseUtil.getInstance(). Subclasses supply the layout, the list adapter
 * refresh, select-all handling and button text through the four abstract methods. childOnCreate
 * builds the layout first and then binds and wires the bar in initSelectView. Row checkbox changes
 * arrive through checkBoxCallback into onCheckedChange, which checks the cap, edits the shared
 * list, and then redraws the adapter, counts and button.
 */
package com.lorretec.eweixin.portalUI.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jrmf360.rplib.R;
import com.lorretec.common.log.Log;
import com.lorretec.common.util.AndroidUtil;
import com.lorretec.easymi.engine.modal.device.DeviceInfo;
import com.lorretec.eweixin.commonUI.refresher.TextSizeStrategy;
import com.lorretec.eweixin.portal.chatGroup.ChatGroup;
import com.lorretec.eweixin.portal.chatGroup.ChatGroupMember;
import com.lorretec.eweixin.portal.chatGroup.ChatGroupMember.ChatGroupMemberType;
import com.lorretec.eweixin.portal.chatGroup.ChatGroupModule;
import com.lorretec.eweixin.portal.contact.ContactModule;
import com.lorretec.eweixin.portal.contact.ContactUtil;
import com.lorretec.eweixin.portal.contact.DeptInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public abstract class BaseSelectActivity extends ChooseBaseActivity {    //选择相关
    protected abstract void setActivityContentView();

    protected abstract void selectAll(View view);

    protected abstract void setAdapterData();

    protected abstract void setSelectButtonText();
    public static final int ALL_SELECT = 1;
    public static final int CANCEL_ALL_SELECT = 2;
    public static final String TAG = "BaseSelectActivity";
    private Context mContext;
    protected WindowManager mWindowManager;
    private LinearLayout selectd_count;
    private int iconSize;//名单图标大小
    private int textSize;//名单图标字体大小

    /**
     * Maps getTextViewKey(member) to that member's avatar TextView in person_ScrollLine, so a
     * member is drawn at most once and its view can be found again for removal.
     */
    protected LinkedHashMap<Integer, TextView> imageMap = new LinkedHashMap<Integer, TextView>();

    //布局更换
    protected LinearLayout selected_infos;    //已选择联系人显示详情
    protected TextView selectCompleteText;
    protected TextView forwardArrayIcon;
    protected int screenWidth;

    //更换后布局成员
    protected LinearLayout allSelectLine;//全选线性区域
    protected CheckBox allSelectCB;//全选
    protected TextView allSelectText;//全选文字

    protected TextView personCount;//选择人数
    protected TextView deptCount;//选择部门数
    protected HorizontalScrollView person_ScrollView;//选择区域
    protected LinearLayout person_ScrollLine;//选择区域中包含头像的横向线性布局

    protected boolean canSelectDept = false;
    protected boolean atSearch = false;


    @Override
    protected void childOnCreate() {
        mContext = this;
        super.childOnCreate();
        // Must run before initSelectView, because each findViewById there needs the subclass
        // layout in place; a missing id gives a null view and the later setText or listener calls
        // throw.
        setActivityContentView();
        refreshSelectLine();//更新选择栏
        initSelectView();//显示已选择信息
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Used as the scroll target in addContactorImage, which pulls the avatar row toward its
        // right end so the newest avatar is visible.
        screenWidth = DeviceInfo.getScreenWidth();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the list, counts and button are rebuilt from
        // the shared selection even if it changed while the screen was away.
        setSceneDataAndDisplay(); //选择栏数据显示
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 已选择信息
     */
    protected LinearLayout scrollWrapper;

    /**
     * Binds the bar views, wires the select-all row, the complete button and the selected-info
     * area, then fills the counts once; in single mode the selected-info area and the select-all
     * row are hidden.
     */
    protected void initSelectView() {
        scrollWrapper = (LinearLayout) findViewById(R.id.person_scrollView);
        person_ScrollView = (HorizontalScrollView) findViewById(R.id.root_container);
        person_ScrollLine = (LinearLayout) findViewById(R.id.pad_todo_detail);
        selectd_count = (LinearLayout) findViewById(com.selnotix.kkplus.R.id.selectd_count);

        allSelectLine = (LinearLayout) findViewById(R.id.c2);
        allSelectCB = (CheckBox) findViewById(R.id.c1);
        allSelectText = (TextView) findViewById(R.id.c3);
        allSelectText.setText(getResources().getString(com.selnotix.kkplus.R.string.m03_select_all));
        allSelectLine.setVisibility(View.VISIBLE);
        selected_infos = (LinearLayout) findViewById(com.selnotix.kkplus.R.id.selectd_info);
        selectCompleteText = (TextView) findViewById(com.selnotix.kkplus.R.id.select_complete_text);
        personCount = (TextView) findViewById(R.id.plus_icon);
        deptCount = (TextView) findViewById(R.id.contain_view);

        // A cap of zero or less means no limit and leaves the button text as laid out; with a cap
        // the text reads "(n/m)" where m leaves out sticky members, e.g. cap 10, 2 sticky and 3
        // selected gives "(3/8)".
        int maxSelectAmount=ChooseUtil.getInstance().getMaxAmount();
        if(maxSelectAmount>0) {
            ArrayList<ChatGroupMember> stickyMemberList = ChooseUtil.getInstance().getStickyList();
            ArrayList<ChatGroupMember> selectMemberList = ChooseUtil.getInstance().getSelectList();
            int remainedMax = maxSelectAmount - stickyMemberList.size();
            selectCompleteText.setText(context.getResources().getString(com.selnotix.kkplus.R.string.m03_l_selct_complete_0)+" ("+selectMemberList.size()+"/"+remainedMax+")");
        }

        allSelectCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton button, boolean bl) {
                // isPressed is true only for a direct touch on the box, and isSeletctAll covers a
                // tap on the surrounding row; a setChecked call from setAllSelectText has neither,
                // so it does not call selectAll again.
                if (button.isPressed() || isSeletctAll) {//用户操作，非程序操作
                    // Reset at once so a later programmatic check change is not taken for a user
                    // tap.
                    isSeletctAll = false;
                    selectAll(button);
                }
            }
        });
        allSelectLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before setChecked because the box listener runs inside that call and must
                // already see the flag; toggling always changes the state, so the listener always
                // fires.
                isSeletctAll = true;
                allSelectCB.setChecked(!allSelectCB.isChecked());
            }
        });
        selectCompleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectComplete();
            }
        });

        selected_infos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<ChatGroupMember> selectMemberList = ChooseUtil.getInstance().getSelectList();
                // The detail screen opens only when at least one member is selected; taps on an
                // empty selection do nothing.
                if(selectMemberList.size()>0){
                    goSelectedDetail();
                }
            }
        });
        refreshSelectedInfo();// 刷新已选择信息
        scrollWrapper.setVisibility(View.GONE);
        if(isSingleMode){
            selected_infos.setVisibility(View.GONE);
            allSelectLine.setVisibility(View.GONE);
        }
    }

    void goSelectedDetail(){
        startActivity(new Intent(BaseSelectActivity.this,SelectedDetailActivity.class));
    }

    /**
     * 选择栏显示
     */
    protected void setSceneDataAndDisplay() {
        // Order matters: counts first, then the subclass list, then the button state. needShow is
        // then cleared and restored 500 ms later, so isMoreThanMax shows no over-limit dialog
        // during that window.
        refreshSelectedInfo();
        setAdapterData();
        changeNumber();
        needShow=false;
        recoverShowFlag();
    }
    /**
     * Rebuilds the avatar row from scratch; imageMap must be cleared with the views because
     * addContactorImage skips any key already in the map.
     */
    protected void setPersonScrollLine() {
        ArrayList<ChatGroupMember> memberList = ChooseUtil.getInstance().getSelectList();
        imageMap.clear();
        person_ScrollLine.removeAllViews();
        for (ChatGroupMember chatGroupMember : memberList) {
            addContactorImage(chatGroupMember, contactorImageCallback);
        }
    }

    /**
     * Counts people, not entries: a person adds 1 and a department adds its memberCount, while
     * groups, discussions and departments not found add nothing. For example, 2 persons and a
     * 5-member department give 7. Sticky members are added only when getResultIncludeSticky is
     * true. A total of 0 disables the complete button and dims it to half alpha.
     */
    protected void changeNumber(){
        ArrayList<ChatGroupMember> stickyMemberList = ChooseUtil.getInstance().getStickyList();
        ArrayList<ChatGroupMember> selectMemberList = ChooseUtil.getInstance().getSelectList();
        int totalCount=0;
        for (int i = 0; i < selectMemberList.size(); i++) {
            ChatGroupMember temp=selectMemberList.get(i);
            if(temp.type== ChatGroupMember.ChatGroupMemberType.DEPARTMENT){
                DeptInfo dept=ContactModule.getInstance().getDepartment(temp.memberID);
                if(dept!=null){
                    totalCount+=dept.memberCount;
                }
            }else if(temp.type== ChatGroupMember.ChatGroupMemberType.PERSON){
                totalCount++;
            }
        }
        if(ChooseUtil.getInstance().getResultIncludeSticky()){
            for (int i = 0; i < stickyMemberList.size(); i++) {
                ChatGroupMember temp=stickyMemberList.get(i);
                if(temp.type== ChatGroupMember.ChatGroupMemberType.DEPARTMENT){
                    DeptInfo dept=ContactModule.getInstance().getDepartment(temp.memberID);
                    if(dept!=null)
                        totalCount+=dept.memberCount;
                }else if(temp.type== ChatGroupMember.ChatGroupMemberType.PERSON){
                    totalCount++;
                }
            }
        }
        if(totalCount==0){
            selectCompleteText.setEnabled(false);
            selectCompleteText.setAlpha(0.5f);
        }else{
            selectCompleteText.setEnabled(true);
            selectCompleteText.setAlpha(1f);
        }
        Log.debug(TAG, "height 》》 "+findViewById(R.id.widget_line_left).getHeight());
    }

    /**
     * Packs type and id into one int as ordinal + id * 10; for example id 7 with ordinal 2 gives
     * 72. Keys stay distinct for each type and id pair while the enum has fewer than ten constants
     * and id * 10 does not overflow.
     */
    protected int getTextViewKey(ChatGroupMember chatGroupMember) {
        int ret = chatGroupMember.type.ordinal() + chatGroupMember.memberID * 10;
        return ret;
    }

    /**
     * 设置已选择的联系人信息
     *
     * @param chatGroupMember
     */
    protected void addContactorImage(final ChatGroupMember chatGroupMember, final ContactorImageCallback callback) {
        // 46dp converted to pixels serves as both the icon's square size and the fixed width of
        // each avatar entry.
        final int lineHeight = AndroidUtil.dip2px(this, 46);//顶部滑动条的高度46
        ChooseUtil.getInstance().getSelectList().size();

        int key = getTextViewKey(chatGroupMember);
        //防止添加空头像
        if(chatGroupMember.memberID==0){
            return;
        }
        // A member already drawn is skipped, so repeated calls add no second avatar.
        if (imageMap.containsKey(key)) {
            return;
        }
        final TextView tv = new TextView(this);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tv.setText(chatGroupMember.name);
        tv.setTextColor(Color.BLACK);
        Drawable imgDrawable;
        // The icon follows the member type; any type other than group, discussion or department
        // takes the person icon built from id and name.
        if (chatGroupMember.type == ChatGroupMemberType.GROUP) {
            imgDrawable = new BitmapDrawable(ChatGroupModule.getInstance().getChatGroupIcon(chatGroupMember.memberID, ChatGroup.ChatGroupType.GROUP));
        } else if (chatGroupMember.type == ChatGroupMemberType.DISCUSS) {
            imgDrawable = new BitmapDrawable(ChatGroupModule.getInstance().getChatGroupIcon(chatGroupMember.memberID, ChatGroup.ChatGroupType.DISCUSS));
        } else if (chatGroupMember.type == ChatGroupMemberType.DEPARTMENT) {
            imgDrawable = new BitmapDrawable(ContactModule.getInstance().getDeptIcon());
        } else {
            imgDrawable = new BitmapDrawable(ContactModule.getInstance().getPersonIcon(chatGroupMember.memberID, chatGroupMember.name));
        }
        // setCompoundDrawables draws a drawable only with bounds already set; without this the
        // icon would not appear.
        imgDrawable.setBounds(0, 0, lineHeight, lineHeight);
        tv.setCompoundDrawables(null, imgDrawable, null, null);
        tv.setCompoundDrawablePadding(20);
        tv.setGravity(Gravity.CENTER);
        tv.setClickable(true);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onImageClick(chatGroupMember);
            }
        });
        // The width is fixed to the icon size, so the name is laid out within that width under the
        // icon.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(lineHeight, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(15, 20, 15, 5);
        tv.setLayoutParams(lp);
        person_ScrollLine.addView(tv);
        // Posted so the scroll runs after the new child is laid out; scrolling at once would use
        // the row's old width.
        person_ScrollView.post(new Runnable() {
            @Override
            public void run() {
                person_ScrollView.scrollTo(screenWidth, 0);
            }
        });
        imageMap.put(key, tv);
    }

    /**
     * 界面删除一个联系人图标
     *
     * @param chatGroupMember
     */
    protected void removeContactorImage(ChatGroupMember chatGroupMember) {
        int key = getTextViewKey(chatGroupMember);
        TextView textView = imageMap.get(key);
        if (textView != null) {
            person_ScrollLine.removeView(textView);
            imageMap.remove(key);
        }
    }

    //添加选择人员
    protected void addContactorMember(final ChatGroupMember chatGroupMember, final ContactorImageCallback callback) {
        ArrayList<ChatGroupMember> members = ChooseUtil.getInstance().getSelectList();
        if (ContactUtil.isChatGroupMemberListContainsMember(members, chatGroupMember) == false) {
            members.add(chatGroupMember);
            refreshSelectedInfo();// 刷新已选择信息
        }
    }

    //删除选择人员
    protected void removeContactorMember(ChatGroupMember chatGroupMember) {
        ArrayList<ChatGroupMember> members = ChooseUtil.getInstance().getSelectList();
        for (ChatGroupMember mem : members) {
            if (mem.memberID == chatGroupMember.memberID && mem.type == chatGroupMember.type) {
                members.remove(mem);
                break;
            }
        }
        refreshSelectedInfo();// 刷新已选择信息
    }

    /**
     * Edits the list, then redraws the subclass list from it, then recomputes the complete button
     * state from the new totals.
     */
    public void addContactorMemberAndRefreshScreen(final ChatGroupMember chatGroupMember, final ContactorImageCallback callback) {
        addContactorMember(chatGroupMember, callback);
        setAdapterData();
        changeNumber();
    }

    /**
     * Changes only the list: counts, adapter and button stay stale until something such as
     * setSceneDataAndDisplay refreshes them.
     */
    public void addContactorMemberAndRefreshScreenAll(final ChatGroupMember chatGroupMember, final ContactorImageCallback callback) {
        ArrayList<ChatGroupMember> members = ChooseUtil.getInstance().getSelectList();
        if (ContactUtil.isChatGroupMemberListContainsMember(members, chatGroupMember) == false) {
            members.add(chatGroupMember);
        }
    }

    public void removeContactorMemberAndRefreshScreen(final ChatGroupMember chatGroupMember) {
        removeContactorMember(chatGroupMember);
        setAdapterData();
        changeNumber();
    }

    /**
     * Like removeContactorMemberAndRefreshScreen but with no redraw; the screen is stale until it
     * is refreshed.
     */
    public void removeContactorMemberAndRefreshScreenAll(final ChatGroupMember chatGroupMember) {
        ArrayList<ChatGroupMember> members = ChooseUtil.getInstance().getSelectList();
        for (ChatGroupMember mem : members) {
            if (mem.memberID == chatGroupMember.memberID && mem.type == chatGroupMember.type) {
                members.remove(mem);
                break;
            }
        }
    }

    /**
     * Handed to each avatar built by setPersonScrollLine, so tapping an avatar drops that member
     * and redraws the screen.
     */
    ContactorImageCallback contactorImageCallback = new ContactorImageCallback() {
        /**
         * 点击头像时删除该成员并刷新界面
         */
        @Override
        public void onImageClick(ChatGroupMember chatGroupMember) {
            removeContactorMemberAndRefreshScreen(chatGroupMember);
        }

    };

    /**
     * Forwards each list row's check change to onCheckedChange.
     */
    CheckBoxCallback checkBoxCallback = new CheckBoxCallback() {

        @Override
        public void onCheckedChanged(ChatGroupMember chatGroupMember, boolean isChecked) {
            onCheckedChange(chatGroupMember, isChecked);
        }
    };

    public interface ContactorImageCallback {
        public void onImageClick(ChatGroupMember chatGroupMember);
    }

    //判断全选或者全不选
    protected void setAllSelectText(boolean noneSelectable, boolean allChecked) {
        // With nothing to select, the row is hidden. When all are checked, the text switches to the
        // select-none string and the box is set checked. Otherwise the select-all text is shown
        // with the box cleared.
        if (noneSelectable) {
            allSelectText.setText(getResources().getString(com.selnotix.kkplus.R.string.m03_select_all));
            allSelectCB.setChecked(false);
            allSelectLine.setVisibility(View.GONE);
        } else if (allChecked) {
            allSelectText.setText(getResources().getString(com.selnotix.kkplus.R.string.m03_select_none));
            allSelectCB.setChecked(true);
            allSelectLine.setVisibility(View.VISIBLE);
        } else {
            allSelectText.setText(getResources().getString(com.selnotix.kkplus.R.string.m03_select_all));
            allSelectCB.setChecked(false);
            allSelectLine.setVisibility(View.VISIBLE);
        }
    }

    //勾选变化：超过上限时只刷新列表，否则添加或删除成员
    public void onCheckedChange(final ChatGroupMember chatGroupMember, boolean isChecked) {
        ArrayList<ChatGroupMember> stickyMemberList = ChooseUtil.getInstance().getStickyList();
        ArrayList<ChatGroupMember> selectMemberList = ChooseUtil.getInstance().getSelectList();
        if (isChecked) {
            // The projected size counts sticky members and the new one: a cap of 5 with 1 sticky
            // and 4 selected gives 6 > 5, so nothing is added and setAdapterData redraws the row
            // from the unchanged list. Unchecking is never capped.
            if (isMoreThanMax(stickyMemberList.size() + selectMemberList.size() + 1)) {
                setAdapterData();
            } else {
                addContactorMemberAndRefreshScreen(chatGroupMember, contactorImageCallback);
            }
        } else {
            removeContactorMemberAndRefreshScreen(chatGroupMember);
        }
        // Runs in every branch, including a rejected check.
        setSelectButtonText();
    }

    /**
     * 刷新当前选择的信息 显示到底部区域（如人数，部门数等）
     */
    protected void refreshSelectedInfo() {
        ArrayList<ChatGroupMember> memberList = ChooseUtil.getInstance().getSelectList();
        ArrayList<ChatGroupMember> stickyMemberList = ChooseUtil.getInstance().getStickyList();
        int maxSelectAmount=ChooseUtil.getInstance().getMaxAmount();
        int personNum = 0, deptNum = 0;
        // INVISIBLE keeps the count area's space in the layout, while the button shows "(0/m)"
        // when a cap is set.
        if(memberList.size()==0){
            selectd_count.setVisibility(View.INVISIBLE);
            if(maxSelectAmount>0){
                int remainedMax = maxSelectAmount - stickyMemberList.size();
                selectCompleteText.setText(context.getResources().getString(com.selnotix.kkplus.R.string.m03_l_selct_complete_0)+" (0/"+remainedMax+")");
            }
        }else{
            selectd_count.setVisibility(View.VISIBLE);
            // Only persons and departments reach the labels; groups and discussions are still part
            // of memberList.size() used below.
            for (ChatGroupMember cm : memberList) {
                if (cm.type == ChatGroupMemberType.PERSON) {
                    personNum ++;
                } else if (cm.type == ChatGroupMemberType.DEPARTMENT) {
                    deptNum ++;
                }
            }
            personCount.setText(String.valueOf(personNum) + getResources().getString(com.selnotix.kkplus.R.string.m02_create_group_select_p_hint));
            personCount.setVisibility(personNum ==0? View.GONE:View.VISIBLE);
            deptCount.setVisibility(deptNum ==0? View.GONE:View.VISIBLE);
            deptCount.setText(String.valueOf(deptNum)+getResources().getString(com.selnotix.kkplus.R.string.m02_create_group_select_d_hint));
            if(maxSelectAmount>0) {
                int remainedMax = maxSelectAmount - stickyMemberList.size();
                // n here is the number of entries, so a department counts as 1, unlike
                // changeNumber, which counts its members.
                selectCompleteText.setText(context.getResources().getString(com.selnotix.kkplus.R.string.m03_l_selct_complete_0)+" ("+memberList.size()+"/"+remainedMax+")");
            }
        }
    }

    /**
     * Set by a tap on the select-all row and consumed by the checkbox listener.
     */
    private boolean isSeletctAll = false;

    private void refreshSelectLine() {

    }

    void hideSelectLine() {
        atSearch = true;
    }

    void showSelectLine() {
        atSearch = false;
        ArrayList<ChatGroupMember> memberList = ChooseUtil.getInstance().getSelectList();
        int size = canSelectDept ? memberList.size() : memberList.size();
    }

    @Override
    protected void addRefreshStrategy(){
        TextSizeStrategy textSizeStrategy = new TextSizeStrategy(15);
        viewRefresher.addStrategy(R.id.imageView1, textSizeStrategy);
        viewRefresher.addStrategy(com.selnotix.kkplus.R.id.select_complete_text, textSizeStrategy);//提交按钮
    }
}
