/*
 * Shows the members of one chat group in a list, either as a plain roster (mode 0) or as a
 * single-choice (mode 1) or multi-choice (mode 2) picker, configured by Intent extras read in
 * childOnCreate. getData builds the rows: header rows marked by groupID -9999, then departments,
 * then people (sorted by role and first letter when departments are not expanded). MemberAdaptor
 * renders these rows, and the search box swaps in a filtered adapter. Choices live in
 * selectedPersonList and selectedDeptList: onChooseMember and onChooseAllMember change them and
 * refreshSelectdArea recomputes the counters and the select-all checkbox. Choices pass through
 * ChooseUtil when the selected-detail screen opens and are read back in onResume; finished choices
 * go to a SelectCallback looked up in CallbackCenter by callbackID.
 */
package com.lorretec.eweixin.portalUI.chatGroup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.jrmf360.rplib.R;
import com.lorretec.common.util.AndroidUtil;
import com.lorretec.common.util.UiUtil;
import com.lorretec.easymi.Constants;
import com.lorretec.easymi.engine.modal.user.UserManager;
import com.lorretec.eweixin.commonUI.callback.CallbackCenter;
import com.lorretec.eweixin.commonUI.refresher.ImageSizeStrategy;
import com.lorretec.eweixin.commonUI.refresher.LayoutSizeStrategy;
import com.lorretec.eweixin.commonUI.refresher.TextSizeStrategy;
import com.lorretec.eweixin.portal.chat.ChatModule;
import com.lorretec.eweixin.portal.chat.ChatSession;
import com.lorretec.eweixin.portal.chat.EMessageSessionType;
import com.lorretec.eweixin.portal.chatGroup.ChatGroup;
import com.lorretec.eweixin.portal.chatGroup.ChatGroupMember;
import com.lorretec.eweixin.portal.chatGroup.ChatGroupMember.ChatGroupMemberRole;
import com.lorretec.eweixin.portal.chatGroup.ChatGroupMember.ChatGroupMemberType;
import com.lorretec.eweixin.portal.chatGroup.ChatGroupModule;
import com.lorretec.eweixin.portal.chatGroup.ChatGroupPerson;
import com.lorretec.eweixin.portal.contact.ContactModule;
import com.lorretec.eweixin.portal.contact.PersonInfo;
import com.lorretec.eweixin.portal.language.String_i18n;
import com.lorretec.eweixin.portalUI.base.TitleManageActivity;
import com.lorretec.eweixin.portalUI.chat.KKChatMessageActivity;
import com.lorretec.eweixin.portalUI.contact.ChooseUtil;
import com.lorretec.eweixin.portalUI.contact.SelectedDetailActivity;
import com.lorretec.eweixin.portalUI.contact.ShowDeptActivity;
import com.lorretec.eweixin.portalUI.contact.ShowPersonDetailActivity;
import com.lorretec.eweixin.portalUI.contact.SideBar;
import com.lorretec.eweixin.portalUI.utils.AlertDialogs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Extends TitleManageActivity and does its setup in the childOnCreate hook rather than onCreate.
 * The base class's hideSoftInputKeyboard is also used when a search is cancelled.
 */
public class ChatGroupMemberListActivity extends TitleManageActivity {

    //选人模式：0 一般模式（点击头像打开个人信息），1 单选，2 复选
    public static final String EXTRA_CHOOSE_MODE = "chooseMode";
    //是否允许选择群主
    public static final String EXTRA_CHOOSE_OWNER = "canChooseOwner";
    //是否允许选择管理员
    public static final String EXTRA_CHOOSE_ADMIN = "canChooseAdmin";
    //是否展开部门
    public static final String EXTRA_EXPAND_DEPARTMENT = "expandDepartment";
    //是否排除部门
    public static final String EXTRA_EXCLUDE_DEPARTMENT = "excludeDepartment";
    //标题
    public static final String EXTRA_TITLE = "title";
    //回调模式
    public static final String EXTRA_CALLBACK_ID = "callbackID";
    //tag
    public static final String EXTRA_CALLBACK_FLAG = "callbackFlag";

    /**
     * Members in this list cannot be toggled, because memberCanCheck returns false for them, and
     * they render with a disabled, pre-checked box. Their count is added to the selection in every
     * maxPersonCount check.
     */
    public static final String EXTRA_STICK_LIST = "stickList";

    /**
     * Initial person selection; it seeds selectedPersonList and is also copied into ChooseUtil so
     * the first onResume reloads it from there.
     */
    public static final String EXTRA_INIT_PERSON_LIST = "personList";

    /**
     * Upper limit on people, stick list included; 0, the default, or any negative value disables
     * the limit, and the limit is only checked in mode 2.
     */
    public static final String EXTRA_MAX_COUNT = "maxPersonCount";

    /**
     * When true in mode 2 and the current user is group owner or admin, an "all members" row
     * appears and the select-all bar stays hidden.
     */
    public static final String EXTRA_AT_ALL = "atAll";
    /**
     * Always this activity; set at the start of childOnCreate and used for inflating views and
     * starting activities.
     */
    Context context;

    ListView memberListView;
    /**
     * Replaced by a new adapter on every search keystroke and on cancel; refreshSelectdArea and
     * onChooseAllMember iterate its infoList, so they work on whatever rows are currently shown.
     */
    MemberAdaptor adaptor;
    //查询界面的按钮
    private Button cancelButton;
    //查询界面的文字
    private TextView noResultText;
    /**
     * Request code for the person-detail screen; on its result, onActivityResult suppresses the
     * next onResume reload and cancels the search.
     */
    private static final int GO_TO_CONTACTS = 1;
    /**
     * Request code for the chat screen opened from a search row; on its result, only the next
     * onResume reload is suppressed.
     */
    private static final int GO_TO_CHAT = 2;

    private FrameLayout search_layout;
    private EditText searchText;
    private LinearLayout shadowLayer;
    private LinearLayout titleBar;
    private LinearLayout contentLayout;
    /**
     * Set by startSearch and cleared by endSearch; it changes header-row layout, letter headers,
     * the chat icon and whether a tap opens details or toggles a choice.
     */
    private boolean isSearch;
    private TextView search_divider;

    /**
     * Registered in childOnCreate and unregistered in onDestroy; it reloads the list on contact
     * sync and icon-change broadcasts.
     */
    GroupMemberReceiver receiver;
    /**
     * Key under which the SelectCallback is stored in CallbackCenter; if null, onSelectComplete
     * does nothing.
     */
    private String callbackID;
    private String callbackFlag;

    //可选人数
    private int maxPersonCount;

    private boolean canChooseAdmin;
    private boolean canChooseOwner;
    private boolean expandDepartment;
    private boolean excludeDepartment;
    private String title;
    /**
     * 0 shows a roster, 1 allows a single choice, 2 allows multiple choices; the default is 0.
     */
    private int chooseMode;
    private ChatGroup mChatGroup;
    /**
     * The current user, used by hasAdminPower and hasOwnerPower to decide whether the at-all row
     * may appear.
     */
    private int userID;

    private List<ChatGroupMember> stickList;

    TextView mDialogText;
    WindowManager mWindowManager;
    SideBar sideBar;
    private AlertDialogs tipDialog;
    /**
     * Group whose members are loaded; read from the "groupID" extra with a default of 0.
     */
    int groupId = 0;

    private List<ChatGroupMember> selectedPersonList;// 已选择的人
    private List<ChatGroupMember> selectedDeptList;// 已选择的部门
    private TextView tv_select_hint;// 已选择区域提示文字
    private TextView tv_select_all_hint;// 已选择区域提示文字
    private TextView tv_person_count;
    private TextView tv_dept_count;
    private CheckBox allSelectCB;

    private RelativeLayout rl_at_all;
    private LinearLayout ll_select_all;// 全选区域
    private LinearLayout ll_select_info;// 已选择信息区
    /**
     * Recomputed by refreshSelectdArea; onChooseAllMember reads it to decide whether the next
     * toggle selects every row or clears all.
     */
    private boolean isChooseAll;// 是否全部选中了
    private boolean is_at_all;
    private boolean notNeedRefresh;// 是否不需要刷新（选中人员，已选择区域数据不会改变，不需要刷新）
    private boolean chooseDataPending;// ChooseUtil holds selection data not yet read back in onResume

    /**
     * Needs the content view, adaptor and both selection lists to be set first, because
     * showChooseView calls refreshSelectdArea. That call reads adaptor.infoList, allSelectCB and
     * tv_select_all_hint, which is why allSelectCB is looked up before showChooseView runs.
     */
    private void initSelectView() {
        ll_select_all = (LinearLayout) findViewById(R.id.c2);
        ll_select_info = (LinearLayout) findViewById(com.selnotix.kkplus.R.id.selectd_info);
        rl_at_all = (RelativeLayout) findViewById(R.id.wait_layout);
        tv_select_hint = (TextView) findViewById(com.selnotix.kkplus.R.id.select_hint);
        tv_person_count = (TextView) findViewById(R.id.plus_icon);
        tv_dept_count = (TextView) findViewById(R.id.contain_view);
        allSelectCB = (CheckBox) findViewById(R.id.c1);
        // The at-all row is only wired up when isOpenAtallUI holds at creation time; the search
        // focus handler later hides and re-shows it.
        if (isOpenAtallUI()) {
            rl_at_all.setVisibility(View.VISIBLE);
            rl_at_all.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A synthetic member with memberID -1 stands for the whole group. It replaces
                    // the person selection and is delivered at once through onSelectComplete.
                    ChatGroupMember bean = new ChatGroupMember();
                    bean.memberID = -1;
                    bean.setName_i18n(String_i18n.newN18("全体成员", "All", "全體成員"));
                    selectedPersonList.clear();
                    selectedPersonList.add(bean);
                    onSelectComplete();
                }
            });
        }
        initSearchFunction();
        showChooseView();
        // refreshSelectdArea sets a tag before it changes the box in code. This listener consumes
        // that tag, so only a real user toggle reaches onChooseAllMember and a code sync does not
        // loop back into it.
        allSelectCB.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.e("===", "allSelectCB.onCheckedChanged("+isChecked+")");
                // 用于区分是手点的还是代码触发的点击事件
                if (buttonView.getTag() != null) {
                    buttonView.setTag(null);
                } else {
                    onChooseAllMember();
                }
            }
        });
        // Tapping the selected-count area opens SelectedDetailActivity through goSelectedDetail,
        // which does nothing outside mode 2 or with an empty selection.
        LinearLayout ll_select_complete = (LinearLayout) findViewById(com.selnotix.kkplus.R.id.selectd_count);
        ll_select_complete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // isContinuousClick drops rapid repeat taps so the detail screen is not opened
                // twice.
                if (UiUtil.getInstance().isContinuousClick()) return;
                goSelectedDetail();
            }
        });

        // Tapping anywhere on the bar flips the checkbox; that fires the listener above with no
        // tag set, so it runs onChooseAllMember.
        LinearLayout ll_select_all = (LinearLayout) findViewById(R.id.c2);
        // showChooseView, above, already hides the select-all bar in at-all mode.
        ll_select_all.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (UiUtil.getInstance().isContinuousClick()) return;
                allSelectCB.setChecked(!allSelectCB.isChecked());
            }
        });

        // Delivers the current selection to the registered callback; an empty selection is ignored
        // inside onSelectComplete.
        TextView tv_select_complete = (TextView) findViewById(com.selnotix.kkplus.R.id.select_complete_text);
        tv_select_complete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (UiUtil.getInstance().isContinuousClick()) return;
                onSelectComplete();
            }
        });
    }

    /**
     * All three conditions must hold. Each call to hasAdminPower or hasOwnerPower fetches the
     * group's people from ChatGroupModule again.
     */
    private boolean isOpenAtallUI() {
        return (hasAdminPower() || hasOwnerPower()) && chooseMode == 2 && is_at_all;
    }

    /**
     * Also called from endSearch to restore the select-all bar that startSearch hides. Mode 1
     * shows the info area with a single-choice hint, mode 2 shows the counters, and any other mode
     * value leaves visibility unchanged.
     */
    private void showChooseView() {
        if (chooseMode == 0) {
            ll_select_all.setVisibility(View.GONE);
            ll_select_info.setVisibility(View.GONE);
        } else if (chooseMode == 1) {
            ll_select_all.setVisibility(View.GONE);
            ll_select_info.setVisibility(View.VISIBLE);
            tv_select_hint.setText(getResources().getString(com.selnotix.kkplus.R.string.m02_group_select_mode_single));
        } else if (chooseMode == 2) {
            ll_select_all.setVisibility(is_at_all ? View.GONE : View.VISIBLE);
            ll_select_info.setVisibility(View.VISIBLE);
            // Looked up only in mode 2, which is also the only mode in which refreshSelectdArea
            // gets past its first check and writes this view.
            tv_select_all_hint = (TextView) findViewById(R.id.c3);
            refreshSelectdArea();
        }
    }

    /**
     * Wires the search box so that gaining focus enters search mode and losing focus leaves it.
     * Text changes query ChatGroupModule, while the cancel button and the shadow tap end the
     * search.
     */
    private void initSearchFunction() {
        cancelButton = (Button) findViewById(R.id.no_result_return);
        shadowLayer = (LinearLayout) findViewById(com.selnotix.kkplus.R.id.shadowLayer);
        noResultText = (TextView) findViewById(R.id.btn_clear);
        titleBar = (LinearLayout) findViewById(com.selnotix.kkplus.R.id.title_layout);
        searchText = (EditText) findViewById(com.ebensz.eink.R.id.edit_text);

        search_divider = (TextView) findViewById(R.id.todo_num);

        // The divider is given the status bar's height and is only made visible while searching.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) search_divider.getLayoutParams();
        params.height = AndroidUtil.getStatusBarHeight(context);
        search_divider.setLayoutParams(params);

        search_layout = (FrameLayout) findViewById(R.id.phone_layout);

        // Focus is the switch for search mode: startSearch sets isSearch and hides the select-all
        // bar, and endSearch clears it and restores the bar. The at-all row is hidden on entry and
        // shown again on exit only if isOpenAtallUI holds.
        searchText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    titleBar.setVisibility(View.GONE);
                    shadowLayer.setVisibility(View.VISIBLE);
                    search_divider.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                    rl_at_all.setVisibility(View.GONE);
                    startSearch();
                } else {
                    endSearch();
                    titleBar.setVisibility(View.VISIBLE);
                    shadowLayer.setVisibility(View.GONE);
                    search_divider.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                    if (isOpenAtallUI()) {
                        rl_at_all.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        searchText.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Clearing the text only restores the shadow overlay and side bar and keeps the
                // current adapter; the full list is rebuilt by cancelBtnAction.
                String newText = text.toString();
                if ("".equals(newText)) {
                    shadowLayer.setVisibility(View.VISIBLE);
                    search_divider.setVisibility(View.VISIBLE);
                    sideBar.setVisibility(View.VISIBLE);
                    noResultText.setVisibility(View.GONE);
                } else {
                    List<ChatGroupMember> returnList = new ArrayList<>();
                    // With departments expanded the search runs over group people and converts
                    // them to PERSON rows; otherwise ChatGroupModule's member search result is
                    // shown as is.
                    if (expandDepartment) {
                        List<ChatGroupPerson> personList = ChatGroupModule.getInstance().searchChatGroupMember(groupId, newText);
                        returnList = convertPersonToMemberBean(personList);
                    } else {
                        returnList = ChatGroupModule.getInstance().getChatGroupMemberForSearch(groupId, newText);
                    }
                    // Each keystroke builds a new adapter, so per-row view state comes from the
                    // current selection lists through memberIsCheck rather than from the old
                    // adapter.
                    adaptor = new MemberAdaptor(returnList);
                    memberListView.setAdapter(adaptor);
                    shadowLayer.setVisibility(View.GONE);
                    sideBar.setVisibility(View.GONE);
                    // With an empty result the side bar stays hidden and the no-result text
                    // explains why the list is blank.
                    if (returnList.size() == 0) {
                        noResultText.setVisibility(View.VISIBLE);
                        noResultText.setText(getResources().getString(com.selnotix.kkplus.R.string.m03_search_at_result_nothing));
                    } else {
                        noResultText.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; returning false for other actions
                // lets the EditText apply its default behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    // The Thread object is only used as a Runnable, so post runs it on the UI
                    // thread and no thread is started; the adapter is invalidated after the
                    // keyboard is hidden.
                    memberListView.post(new Thread() {
                        public void run() {
                            adaptor.notifyDataSetInvalidated();
                        }
                    });
                    return true;
                }
                return false;
            }
        });

        // Hidden until the search box gains focus.
        cancelButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (UiUtil.getInstance().isContinuousClick()) return;
                cancelBtnAction();
            }
        });

        // Tapping the dim overlay hides it and the keyboard. clearFocus then fires the focus
        // listener, which calls endSearch and restores the title bar.
        shadowLayer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                search_divider.setVisibility(View.GONE);
                shadowLayer.setVisibility(View.GONE);

                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

                searchText.clearFocus();
            }
        });
    }

    /**
     * setText("") triggers onTextChanged with empty text first, so the overlays it shows are
     * hidden again further down. The full list from getData then replaces any filtered adapter.
     */
    private void cancelBtnAction() {
        searchText.setText("");
        List<ChatGroupMember> returnList = getData();

        adaptor = new MemberAdaptor(returnList);
        memberListView.setAdapter(adaptor);
        // The click listener is set to null and attached again on the list view after the adapter
        // swap.
        memberListView.setOnItemClickListener(null);
        memberListView.setOnItemClickListener(onItemClickListener);
        sideBar.setVisibility(View.VISIBLE);
        noResultText.setVisibility(View.GONE);
        shadowLayer.setVisibility(View.GONE);
        search_divider.setVisibility(View.GONE);
        hideSoftInputKeyboard();
        // clearFocus fires the focus listener, which runs endSearch; the explicit endSearch below
        // runs it once more, which only resets the same views.
        searchText.clearFocus();
        titleBar.setVisibility(View.VISIBLE);
        endSearch();
    }

    /**
     * Reads the extras first because getData and the select view depend on them. Then, in order:
     * layout, receiver, member list, side-bar letter bubble, selection lists, and finally
     * initSelectView. Defaults: chooseMode 0, departments expanded and included, owner and admin
     * selectable, no person limit.
     */
    @Override
    protected void childOnCreate() {
        super.childOnCreate();

        context = this;
        Intent startIntent = getIntent();
        groupId = startIntent.getIntExtra("groupID", 0);
        chooseMode = startIntent.getIntExtra(EXTRA_CHOOSE_MODE, 0);
        excludeDepartment = startIntent.getBooleanExtra(EXTRA_EXCLUDE_DEPARTMENT, false);
        expandDepartment = startIntent.getBooleanExtra(EXTRA_EXPAND_DEPARTMENT, true);
        canChooseAdmin = startIntent.getBooleanExtra(EXTRA_CHOOSE_ADMIN, true);
        canChooseOwner = startIntent.getBooleanExtra(EXTRA_CHOOSE_OWNER, true);
        stickList = startIntent.getParcelableArrayListExtra(EXTRA_STICK_LIST);
        if (stickList == null) {
            stickList = new ArrayList<>();
        }
        title = startIntent.getStringExtra(EXTRA_TITLE);
        callbackID = startIntent.getStringExtra(EXTRA_CALLBACK_ID);
        callbackFlag = startIntent.getStringExtra(EXTRA_CALLBACK_FLAG);
        is_at_all = startIntent.getBooleanExtra(EXTRA_AT_ALL,false);
        maxPersonCount = startIntent.getIntExtra(EXTRA_MAX_COUNT,0);
        userID = UserManager.getInstance().getCurrUserID();
        mChatGroup = ChatGroupModule.getInstance().getChatGroupInfo(groupId);
        setContentView(com.selnotix.kkplus.R.layout.im_groupmemberdetail_activity);
        receiver = new GroupMemberReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("EWeixin.KK.contactorSyncFinish");
        filter.addAction("EWeixin.KK.eweixin.contactorIconChange");
        // With Constants.KK_BC_SECURE as the broadcast permission, only senders holding that
        // permission reach the receiver.
        registerReceiver(receiver, filter,
                Constants.KK_BC_SECURE, null);

        tipDialog = new AlertDialogs(context);

        TextView title_textview = (TextView) findViewById(android.support.v4.R.id.title);
        // Without an EXTRA_TITLE extra, the default group-members title string is used.
        if (null != title) {
            title_textview.setText(title);
        } else {
            title_textview.setText(getResources().getString(com.selnotix.kkplus.R.string.m02_show_group_mebs));
        }
        TextView back = (TextView) findViewById(R.id.symbol_row_one_7);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        memberListView = (ListView) findViewById(R.id.other);
        List<ChatGroupMember> returnList = getData();
        adaptor = new MemberAdaptor(returnList);
        memberListView.setAdapter(adaptor);
        memberListView.setOnItemClickListener(onItemClickListener);

        // The letter bubble lives in its own window as a translucent overlay that cannot take
        // focus or touches; SideBar is given it to display. It is removed first if already
        // attached, because adding an attached view to WindowManager fails.
        mDialogText = (TextView) View.inflate(this, com.selnotix.kkplus.R.layout.list_position, null);
        mDialogText.setVisibility(View.INVISIBLE);

        mWindowManager = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);

        if (mDialogText.getParent() != null) {
            mWindowManager.removeViewImmediate(mDialogText);
        }

        mWindowManager.addView(mDialogText, lp);

        sideBar = (SideBar) findViewById(com.selnotix.kkplus.R.id.sideBar);
        sideBar.setTextView(mDialogText);
        sideBar.setListView(memberListView);

        // Selection from EXTRA_INIT_PERSON_LIST, or an empty list. A copy is handed to ChooseUtil
        // and chooseDataPending is set, so the first onResume rebuilds both selection lists from
        // ChooseUtil's select list and then clears it.
        selectedPersonList = startIntent.getParcelableArrayListExtra(EXTRA_INIT_PERSON_LIST);
        if (selectedPersonList == null) {
            selectedPersonList = new ArrayList<ChatGroupMember>();
        }
        selectedDeptList = new ArrayList<ChatGroupMember>();
        ChooseUtil.getInstance().setChooseInitData(new ArrayList<ChatGroupMember>(selectedPersonList), false);
        chooseDataPending = true;
        initSelectView();
    }

    /**
     * Header rows, marked by groupID -9999, ignore taps.
     */
    OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ChatGroupMember bean = (ChatGroupMember) adaptor.getItem(position);
            if (bean.groupID == -9999) {
                return;
            }
            // 普通模式，或者在搜索没选人页面点击cell，都执行下面操作
            if (chooseMode == 0 || (isSearch && chooseMode != 2)) {
                if (bean.type == ChatGroupMemberType.DEPARTMENT) {
                    if (UiUtil.getInstance().isContinuousClick()) return;
                    Intent childIntent = new Intent(context, ShowDeptActivity.class);
                    childIntent.putExtra("init_deptId", bean.memberID);
                    startActivity(childIntent);
                } else if (bean.type == ChatGroupMemberType.PERSON) {
                    if (UiUtil.getInstance().isContinuousClick()) return;
                    showPersonDetail(bean.memberID);
                }
            } else {// 选择人
                // Rows that memberCanCheck rejects (disallowed owner or admin, or stick-list
                // members) cannot be toggled by tapping.
                if(!memberCanCheck(bean)){
                    return;
                }
                boolean isCheck = false;
                if (bean.type == ChatGroupMemberType.DEPARTMENT) {
                    // Membership is checked with List.contains, so it follows
                    // ChatGroupMember.equals; the new state is the opposite of the current one.
                    isCheck = selectedDeptList.contains(bean);
                } else if (bean.type == ChatGroupMemberType.PERSON) {
                    isCheck = selectedPersonList.contains(bean);
                }
                onChooseMember(bean,!isCheck);
            }
        }
    };

    /**
     * Rows come out as: a departments header and department rows (only if any departments are
     * included), then a members header that is always present, then person rows. Example: 2
     * departments and 3 people give 7 rows, header-d-d-header-p-p-p; with excludeDepartment they
     * give 4.
     */
    private List<ChatGroupMember> getData() {
        // 返回数据
        List<ChatGroupMember> returnList = new ArrayList<ChatGroupMember>();
        List<ChatGroupMember> members = ChatGroupModule.getInstance().getChatGroupMember(groupId);
        List<ChatGroupPerson> mAllGroupUserList = ChatGroupModule.getInstance().getChatGroupAllPersons(groupId);
        Log.e("===", "=============");
        for (ChatGroupPerson s : mAllGroupUserList) {
            Log.e("===", s.getFirstLetter() + "," + s.getName_i18n().value()+","+s.getRole().name());
        }
        Log.e("===", "=============");
        for (ChatGroupMember m : members) {
            Log.e("===", m.firstLetter + "," + m.getNameN18i()+","+m.role.name());
        }
        List<ChatGroupMember> otherList = new ArrayList<ChatGroupMember>();
        List<ChatGroupPerson> personList = mAllGroupUserList;
        // With departments expanded, every person of the group becomes a PERSON row in the order
        // ChatGroupModule returns them, and no sort is applied.
        if (expandDepartment) {
            otherList = convertPersonToMemberBean(personList);
        } else {
            // Otherwise only PERSON members are kept. Each gets its role from the ChatGroupPerson
            // with the same ID; if several match, the last match wins.
            for (ChatGroupMember s : members) {
                if (s.type == ChatGroupMemberType.PERSON) {
                    for (ChatGroupPerson gr : personList) {
                        if (gr.getPersonId() == s.memberID) {
                            s.role = gr.getRole();
                        }
                    }
                    otherList.add(s);
                }
            }
            // Orders by role ordinal, higher first; within a role, equal first letters compare by
            // name, "#" goes after any other letter, and other letters compare as strings.
            // Example: "#" and "B" give B then #; two "L" rows are ordered by their names.
            Collections.sort(otherList, new Comparator<ChatGroupMember>() {

                @Override
                public int compare(ChatGroupMember lhs, ChatGroupMember rhs) {
                    int lhsLevel = lhs.role.ordinal();
                    int rhsLevel = rhs.role.ordinal();
                    if (lhsLevel != rhsLevel) {
                        if (lhsLevel > rhsLevel) {
                            return -1;
                        }
                        return 1;
                    }
                    if (lhs.firstLetter.equals(rhs.firstLetter)) {
                        return lhs.getNameN18i().compareTo(rhs.getNameN18i());
                    } else {
                        if (lhs.firstLetter.equals("#")) {
                            return 1;
                        }
                        if (rhs.firstLetter.equals("#")) {
                            return -1;
                        }
                    }
                    return lhs.firstLetter.compareTo(rhs.firstLetter);
                }

            });
            Log.e("===", "====after sort=========");
            for (ChatGroupMember m : otherList) {
                Log.e("===", m.firstLetter + "," + m.getNameN18i()+","+m.role.name());
            }
        }

        List<ChatGroupMember> deptList = new ArrayList<ChatGroupMember>();
        // Departments are left out entirely, so the departments header is also skipped.
        if (excludeDepartment) {
            deptList = new ArrayList<ChatGroupMember>();
        } else {
            for (ChatGroupMember s : members) {
                if (s.type == ChatGroupMemberType.DEPARTMENT) {
                    deptList.add(s);
                }
            }
        }
        if (deptList.size() != 0) {
            ChatGroupMember t = new ChatGroupMember();
            t.groupID = -9999;
            t.name = context.getResources().getString(com.selnotix.kkplus.R.string.m02_group_detail_catelog_title1);
            returnList.add(t);
        }
        returnList.addAll(deptList);

        // The members header is added even when there are no person rows, so the list is never
        // empty.
        ChatGroupMember t = new ChatGroupMember();
        t.groupID = -9999;
        t.name = context.getResources().getString(com.selnotix.kkplus.R.string.m02_group_detail_catelog_title2);
        returnList.add(t);

        returnList.addAll(otherList);

        return returnList;
    }

    /**
     * Outside mode 2 nothing is updated. It counts the checkable non-header rows in the current
     * adapter, departments included, and sets isChooseAll when that count equals the number
     * selected. Example: 6 checkable rows with 4 people and 2 departments chosen gives
     * all-selected, and the hint then shows the select-none text.
     */
    private void refreshSelectdArea() {
        if (chooseMode != 2) {// 如果不是多选模式，不需要更新界面
            return;
        }
        int itemCount = 0;
        for (ChatGroupMember bean : adaptor.infoList) {
            if(bean.groupID==-9999){//跳过标题
                continue;
            }
            if(!memberCanCheck(bean)){//跳过不能选择的项目
                continue;
            }
            itemCount++;
        }

        int selectCount = selectedPersonList.size() + selectedDeptList.size();
        if (selectCount == itemCount) {
            isChooseAll = true;
        } else {
            isChooseAll = false;
        }

        if (isChooseAll) {
            tv_select_all_hint.setText(getResources().getString(com.selnotix.kkplus.R.string.m03_select_none));
        } else {
            tv_select_all_hint.setText(getResources().getString(com.selnotix.kkplus.R.string.m03_select_all));
        }
        // The tag marks the change as coming from code so that the checkbox listener skips
        // onChooseAllMember; it is only set when the state actually changes, because setChecked
        // with the same value fires no callback and would leave the tag behind.
        if(allSelectCB.isChecked()!=isChooseAll){
            allSelectCB.setTag(new Object());
            allSelectCB.setChecked(isChooseAll);
        }

        // The department counter is hidden at zero, while the person counter always shows.
        int person_cont = selectedPersonList.size();
        tv_person_count.setText(String.valueOf(person_cont) + getResources().getString(com.selnotix.kkplus.R.string.m02_create_group_select_p_hint));

        int dept_count = selectedDeptList.size();
        tv_dept_count.setText(String.valueOf(dept_count) + getResources().getString(com.selnotix.kkplus.R.string.m02_create_group_select_d_hint));
        tv_dept_count.setVisibility(dept_count == 0 ? View.GONE : View.VISIBLE);
    }


    /**
     * Departments are put first, then people, into ChooseUtil. chooseDataPending makes the next
     * onResume read back whatever SelectedDetailActivity leaves there.
     */
    private void goSelectedDetail() {
        if (chooseMode != 2) {
            return;
        }
        if ((selectedDeptList.size() > 0) || (selectedPersonList.size() > 0)) {// 有选择人，跳转到已选择页面
            ArrayList<ChatGroupMember> selectedList = new ArrayList<ChatGroupMember>();
            selectedList.addAll(selectedDeptList);
            selectedList.addAll(selectedPersonList);
            ChooseUtil.getInstance().clearChooseInitData();
            ChooseUtil.getInstance().setChooseInitData(selectedList, false);
            chooseDataPending = true;
            Intent intent = new Intent(ChatGroupMemberListActivity.this, SelectedDetailActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Needs at least one choice and a callbackID. The callback must implement SelectCallback and
     * gets the activity's own list instances plus callbackFlag as its tag.
     */
    private void onSelectComplete() {
        if (selectedDeptList.size() == 0 && selectedPersonList.size() == 0) {
            return;
        }
        if (callbackID == null) {
            return;
        }
        Object callback = CallbackCenter.getInstance().getCallback(callbackID);
        if (callback != null && callback instanceof SelectCallback) {
            SelectCallback temp = (SelectCallback) callback;
            temp.onChooseResult(this, callbackFlag, selectedDeptList, selectedPersonList);
        }
    }

    /**
     * Returns early when the item is already in the requested state, so a row tap and the checkbox
     * listener firing for the same change do not add or remove it twice.
     */
    private void onChooseMember(ChatGroupMember temp, boolean isCheck) {
        if(temp.type == ChatGroupMemberType.DEPARTMENT && selectedDeptList.contains(temp) == isCheck){
           return;
        }
        if(temp.type == ChatGroupMemberType.PERSON && selectedPersonList.contains(temp) == isCheck){
           return;
        }
        if (isCheck) {
            // Single choice: any previous person or department is dropped before the new one is
            // added.
            if(chooseMode == 1){
                selectedPersonList.clear();
                selectedDeptList.clear();
            }

            if (temp.type == ChatGroupMemberType.DEPARTMENT) {
                selectedDeptList.add(temp);
            } else {
                // The limit applies to people only, in mode 2. Example: max 10, stick list 3, 7
                // selected gives 7+3 >= 10, so the add is refused and the dialog offers 10-3 = 7
                // as the allowed count.
                if (chooseMode == 2 && maxPersonCount > 0 && (
                        selectedPersonList.size() + stickList.size()) >= maxPersonCount) {
                    tipDialog.setTitle(getResources().getString(com.selnotix.kkplus.R.string.m03_prompt));
                    tipDialog.setMessage(String.format(context.getResources().getString(com.selnotix.kkplus.R.string.m03_chat_select_member_over), maxPersonCount-stickList.size()));
                    tipDialog.show(getWindow().getDecorView(), true, false);
                } else {
                    selectedPersonList.add(temp);
                }
            }
        } else {
            if (temp.type == ChatGroupMemberType.DEPARTMENT) {
                selectedDeptList.remove(temp);
            } else {
                selectedPersonList.remove(temp);
            }
        }
        // The refresh rebinds every checkbox through memberIsCheck, so a box the user ticked whose
        // add was refused shows unticked again.
        refreshSelectdArea();
        adaptor.notifyDataSetChanged();
    }

    /**
     * Toggles between choosing every checkable row and clearing all. The limit is checked against
     * people only, with departments skipped. Example: max 10, stick list 2, 9 checkable people
     * gives 9+2 > 10, so nothing changes and the dialog shows 8.
     */
    private void onChooseAllMember() {
        Log.e("===","onChooseAllMember("+isChooseAll+")");
        int count = 0;
        if(!isChooseAll) {
            for (ChatGroupMember bean : adaptor.infoList) {
                if(bean.groupID==-9999){//跳过标题
                    continue;
                }
                if(!memberCanCheck(bean)){//跳过不能选择的项目
                    continue;
                }
                if(bean.type == ChatGroupMemberType.DEPARTMENT){//跳过部门
                    continue;
                }
                count++;
            }
            if (chooseMode == 2 && maxPersonCount > 0 && (count+stickList.size() > maxPersonCount)) {
                tipDialog.setTitle(getResources().getString(com.selnotix.kkplus.R.string.m03_prompt));
                tipDialog.setMessage(String.format(context.getResources().getString(com.selnotix.kkplus.R.string.m03_chat_select_member_over), maxPersonCount-stickList.size()));
                tipDialog.show(getWindow().getDecorView(), true, false);
                allSelectCB.setChecked(false);
                return;
            }
        }

        // Both lists are always emptied. When isChooseAll was true they stay empty, which is the
        // deselect-all path; otherwise every checkable row in the current adapter is added to the
        // list for its type.
        selectedPersonList.clear();
        selectedDeptList.clear();
        if (!isChooseAll) {
            for (ChatGroupMember bean : adaptor.infoList) {
                if(bean.groupID==-9999){//跳过标题
                    continue;
                }
                if(!memberCanCheck(bean)){//跳过不能选择的项目
                    continue;
                }
                if (bean.type == ChatGroupMemberType.DEPARTMENT) {
                    selectedDeptList.add(bean);
                } else {
                    selectedPersonList.add(bean);
                }
            }
        }
        refreshSelectdArea();
        adaptor.notifyDataSetChanged();
    }

    //判断cell是否能勾选
    private boolean memberCanCheck(ChatGroupMember personData){
        if(personData.role == ChatGroupMemberRole.OWNER && !canChooseOwner){
            return false;
        }
        if(personData.role == ChatGroupMemberRole.ADMIN && !canChooseAdmin){
            return false;
        }
        if(stickList!=null&&stickList.contains(personData)){
            return false;
        }
        return true;
    }

    /**
     * Any non-PERSON type is looked up in the department list.
     */
    private boolean memberIsCheck(ChatGroupMember temp){
        boolean check = false;
        if (temp.type == ChatGroupMemberType.PERSON) {
            check = selectedPersonList.contains(temp);
        } else {
            check = selectedDeptList.contains(temp);
        }
        return check;
    }

    /**
     * Uses two view types so that recycled views are only reused for the same kind of row: header
     * rows (groupID -9999) get type 0, members get type 1. Its section support only maps a letter
     * to the first person row starting with it.
     */
    class MemberAdaptor extends BaseAdapter implements SectionIndexer {

        List<ChatGroupMember> infoList;

        @Override
        public int getViewTypeCount() {
            // 标题和成员
            return 2;
        }

        public MemberAdaptor(List<ChatGroupMember> list) {
            infoList = list;
        }

        /**
         * Used by the broadcast receiver to swap in a freshly built list and redraw.
         */
        public void setDatas(List<ChatGroupMember> infoList) {
            this.infoList = infoList;
            notifyDataSetChanged();
        }

        public void refreshContactorIcon() {
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            if (infoList.get(position).groupID == -9999) {
                return 0;
            } else {
                return 1;
            }
        }

        public int getCount() {
            return infoList.size();
        }

        public Object getItem(int position) {
            return infoList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Header rows use a text-less layout while searching and the titled layout otherwise.
         * Member rows bind icon, name, letter header, role badge or chat icon, and the checkbox.
         */
        public View getView(int position, View convertView, ViewGroup parent) {// 组包
            final ChatGroupMember bean = infoList.get(position);
            if (bean.groupID == -9999) {
                if (isSearch) {
                    if (convertView == null) {
                        convertView = View.inflate(context, com.selnotix.kkplus.R.layout.m02_category_item_fake, null);
                    }
                } else {
                    if (convertView == null) {
                        convertView = View.inflate(context, com.selnotix.kkplus.R.layout.m02_category_item, null);
                    }
                    TextView catelog = (TextView) convertView.findViewById(R.id.pcstats_hint);
                    catelog.setText(bean.getNameN18i());
                }
                return convertView;
            } else {
                if (convertView == null) {
                    convertView = View.inflate(context, com.selnotix.kkplus.R.layout.im_groupmemberdetail_listitem, null);
                }
                ImageView userIcon = (ImageView) convertView.findViewById(R.id.btn_no);
                TextView userName = (TextView) convertView.findViewById(R.id.not_available_flag);
                ImageView role = (ImageView) convertView.findViewById(R.id.pad_todo_mode);
                ImageView chatIcon = (ImageView) convertView.findViewById(R.id.show_emoticon_layout);

                LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.tv_title);

                // Departments share one icon from ContactModule, while a person's icon is looked
                // up by member ID and display name.
                if (bean.type == ChatGroupMemberType.DEPARTMENT) {
                    userIcon.setBackgroundDrawable(new BitmapDrawable(
                        ContactModule.getInstance().getDeptIcon()));
                } else {
                    String name = bean.getNameN18i();
                    userIcon.setBackgroundDrawable(new BitmapDrawable(
                            ContactModule.getInstance().getPersonIcon(bean.memberID, name)));
                }

                userName.setText(bean.getName_i18n().value());
                LinearLayout ll_icon = (LinearLayout) convertView.findViewById(R.id.pc_icon);

                TextView catalog = (TextView) convertView.findViewById(R.id.pcstats_hint);
                catalog.setText(bean.firstLetter);
                
                // The letter header is shown only on USER-role person rows that follow a non-USER
                // row or one with a different first letter, ignoring case. Example: ADMIN A, USER
                // A, USER A, USER B shows headers on the second and fourth rows; none are shown
                // while searching.
                ll_icon.setVisibility(View.GONE);
                // 判断当前字母与上个字母是否相同，相同则隐藏字母标题
                if (position >= 1) {
                    if (bean.type == ChatGroupMemberType.PERSON && bean.role == ChatGroupMemberRole.USER) {
                        ChatGroupMember preBean = infoList.get(position - 1);
                        if (preBean.role != ChatGroupMemberRole.USER
                                || !bean.firstLetter.equalsIgnoreCase(preBean.firstLetter)) {
                            if (isSearch) {
                                ll_icon.setVisibility(View.GONE);
                            } else {
                                ll_icon.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                // Only in roster-mode search is the chat icon offered. It is hidden when the
                // target's userLevel is greater than the current user's, and the owner/admin badge
                // is hidden meanwhile.
                if (isSearch && chooseMode == 0) {
                    PersonInfo person = ContactModule.getInstance().getPerson(bean.memberID);
                    PersonInfo me = ContactModule.getInstance().getPerson(UserManager.getInstance().getCurrUserID());
                    if (person != null && me != null && person.userLevel > me.userLevel) {
                        chatIcon.setVisibility(View.GONE);
                    } else {
                        chatIcon.setVisibility(View.VISIBLE);
                    }
                    role.setVisibility(View.GONE);
                    chatIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Starts or reuses a one-to-one session and opens it with GO_TO_CHAT,
                            // so returning from the chat skips the onResume reload.
                            ChatSession session = ChatModule.getInstance().startChatSession(EMessageSessionType.P2P, bean.memberID, bean.getNameN18i(), false);
                            Intent intent = new Intent(ChatGroupMemberListActivity.this, KKChatMessageActivity.class);
                            intent.putExtra("sessionID", session.localSessionId);
                            intent.putExtra("fromContact",true);
                            intent.putExtra("isfromsearch_backhome_mode", true);
                            startActivityForResult(intent, GO_TO_CHAT);
                        }
                    });
                } else {
                    // Outside roster-mode search, persons with the OWNER or ADMIN role get the
                    // matching badge and other rows get none.
                    chatIcon.setVisibility(View.GONE);
                    role.setVisibility(View.GONE);
                    if (bean.type == ChatGroupMemberType.PERSON && bean.role == ChatGroupMemberRole.OWNER) {
                        role.setImageResource(com.selnotix.kkplus.R.drawable.icon_role_owner);
                        role.setVisibility(View.VISIBLE);
                    }
                    if (bean.type == ChatGroupMemberType.PERSON && bean.role == ChatGroupMemberRole.ADMIN) {
                        role.setImageResource(com.selnotix.kkplus.R.drawable.icon_role_admin);
                        role.setVisibility(View.VISIBLE);
                    }
                }
                CheckBox cb_select = (CheckBox) convertView.findViewById(R.id.show_dept);
                if (chooseMode == 0) {
                    cb_select.setVisibility(View.GONE);
                } else {
                    cb_select.setVisibility(View.VISIBLE);
                    // The listener is removed before setChecked on a possibly recycled view, so
                    // binding does not call onChooseMember for this row or the row it showed
                    // before.
                    cb_select.setOnCheckedChangeListener(null);
                    if(!memberCanCheck(bean)){
                        cb_select.setEnabled(false);
                        cb_select.setChecked(true);
                        cb_select.setAlpha(0.4f);
                    }else{
                        cb_select.setEnabled(true);
                        cb_select.setAlpha(1f);
                        // A fresh listener captures this row's bean; only then is the checked
                        // state set from the current selection lists.
                        cb_select.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                onChooseMember(bean,isChecked);
                            }
                        });
                        cb_select.setChecked(memberIsCheck(bean));
                    }
                }

                // The refresher strategies rescale the name text, icon and row layout each time a
                // row is bound.
                TextSizeStrategy contentStrategy = new TextSizeStrategy(17);
                contentStrategy.refreshSelf(userName);

                ImageSizeStrategy imageSizeStrategy = new ImageSizeStrategy(46);
                imageSizeStrategy.refreshSelf(userIcon);

                LayoutSizeStrategy layoutSizeStrategy = new LayoutSizeStrategy(0, 65, 67, 69);
                layoutSizeStrategy.refreshSelf(ll);

                return convertView;
            }
        }

        /**
         * section is compared as a character code with the upper-cased (default locale) first
         * character of a person row's firstLetter. Example: section 'L' returns the first person
         * row whose firstLetter starts with l or L. Headers, departments and empty letters are
         * skipped, and -1 is returned when nothing matches.
         */
        public int getPositionForSection(int section) {
            for (int i = 0; i < infoList.size(); i++) {
                ChatGroupMember item = infoList.get(i);
                String sortStr = item.firstLetter;
                if (item.groupID == -9999) {
                    continue;
                }
                if (item.type == ChatGroupMemberType.DEPARTMENT) {
                    continue;
                }
                if (TextUtils.isEmpty(sortStr)) {
                    continue;
                }
                if (sortStr.toUpperCase(Locale.getDefault()).charAt(0) == section) {
                    return i;
                }
            }
            return -1;
        }

        public int getSectionForPosition(int position) {
            return 1;
        }

        public Object[] getSections() {
            return null;
        }

    }

    /**
     * Each ChatGroupPerson becomes a PERSON row with group, ID, name, role and localized name. Its
     * firstLetter is the value of the person's localized first letter, which is what the sort and
     * letter headers use.
     */
    private List<ChatGroupMember> convertPersonToMemberBean(List<ChatGroupPerson> personList) {
        List<ChatGroupMember> list = new ArrayList<ChatGroupMember>();
        for (ChatGroupPerson s : personList) {
            ChatGroupMember m = new ChatGroupMember();
            m.groupID = s.getGroupId();
            m.memberID = s.getPersonId();
            m.type = ChatGroupMemberType.PERSON;
            m.name = s.getName();
            m.firstLetter = s.getFirstLetter_i18n().value();
            m.role = s.getRole();
            m.setName_i18n(s.getName_i18n());
            list.add(m);
        }
        return list;
    }

    /**
     * Undoes childOnCreate's registrations: the receiver is unregistered and the letter bubble is
     * removed from the window if it is still attached.
     */
    @Override
    protected void onDestroy() {
        Log.e("==", "ChatGroupMemberListActivity.onDestroy()");
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (mDialogText.getParent() != null) {
            mWindowManager.removeViewImmediate(mDialogText);
        }
    }

    /**
     * Both broadcasts rebuild the rows with getData and hand them to the existing adapter, so the
     * selection lists are kept while rows and icons refresh.
     */
    public class GroupMemberReceiver extends BroadcastReceiver {

        public GroupMemberReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("EWeixin.KK.contactorSyncFinish".equals(intent.getAction())) {
                List<ChatGroupMember> returnList = getData();
                adaptor.setDatas(returnList);
            } else if ("EWeixin.KK.eweixin.contactorIconChange".equals(intent.getAction())) {
                List<ChatGroupMember> returnList = getData();
                adaptor.setDatas(returnList);
            }
        }
    }

    /**
     * Runs before onResume on return, so the flag set here makes that onResume skip its reload
     * once. Returning from person details also cancels any search and restores the full list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (GO_TO_CHAT == requestCode) {
            notNeedRefresh = true;
        } else if(GO_TO_CONTACTS==requestCode){
            notNeedRefresh = true;
            cancelBtnAction();
        }
    }

    /**
     * Skips once after a chat or detail screen, and also skips when no ChooseUtil data is pending.
     * Otherwise it rebuilds both lists in ChooseUtil's order, dropping items of any other type,
     * clears ChooseUtil and refreshes the counters and rows.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (notNeedRefresh) {
            notNeedRefresh = false;
            return;
        }
        if (!chooseDataPending) {
            return;
        }
        chooseDataPending = false;
        ArrayList<ChatGroupMember> selectListTemp = ChooseUtil.getInstance().getSelectList();
        selectedDeptList.clear();
        selectedPersonList.clear();
        for (ChatGroupMember bean : selectListTemp) {
            if (bean.type == ChatGroupMemberType.DEPARTMENT) {
                selectedDeptList.add(bean);
            } else if (bean.type == ChatGroupMemberType.PERSON) {
                selectedPersonList.add(bean);
            }
        }
        ChooseUtil.getInstance().clearChooseInitData();// 使用完数据要清空
        refreshSelectdArea();
        adaptor.notifyDataSetChanged();
    }

    /**
     * Search mode hides the select-all bar and lets the list fill its parent.
     */
    void startSearch() {
        isSearch = true;
        search_layout.setBackgroundColor(getResources().getColor(R.color.m02_search_bg_focus));
        ViewGroup.LayoutParams linearLayoutParams = memberListView.getLayoutParams();
        linearLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        memberListView.setLayoutParams(linearLayoutParams);
        ll_select_all.setVisibility(View.GONE);
    }

    /**
     * showChooseView puts the bars back for the current mode and, in mode 2, recomputes the
     * counters.
     */
    void endSearch() {
        isSearch = false;
        search_layout.setBackgroundColor(getResources().getColor(R.color.m02_search_bg_normal));
        ViewGroup.LayoutParams linearLayoutParams = memberListView.getLayoutParams();
        linearLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        memberListView.setLayoutParams(linearLayoutParams);
        showChooseView();
    }

    /**
     * Lets a SelectCallback close this screen after it has handled a result.
     */
    public void notifyClose() {
        this.finish();
    }

    private boolean hasAdminPower() {
        List<ChatGroupPerson> personList = ChatGroupModule.getInstance().getChatGroupAllPersons(groupId);
        return ChatGroupModule.getInstance().hasGroupAdminPower(personList, userID);
    }

    private boolean hasOwnerPower() {
        List<ChatGroupPerson> personList = ChatGroupModule.getInstance().getChatGroupAllPersons(groupId);
        return ChatGroupModule.getInstance().hasGroupOwnerPower(personList, userID);
    }

    /**
     * Uses startActivityForResult so that returning from the details screen cancels the search and
     * skips the choice reload.
     */
    private void showPersonDetail(int personID) {
        Intent intent = new Intent(context, ShowPersonDetailActivity.class);
        intent.putExtra("userID", personID);
        startActivityForResult(intent, GO_TO_CONTACTS);
    }

    /**
     * Implementations are stored in CallbackCenter under the ID passed as EXTRA_CALLBACK_ID. The
     * lists it receives are the activity's own, so changes made to them also change the on-screen
     * selection.
     */
    public static interface SelectCallback {
        /**
         *
         * @param activity 当前选人页面
         * @param tag 标识
         * @param deptList 已经选择的部门列表
         * @param personList 已经选择的人员列表
         */
        public void onChooseResult(ChatGroupMemberListActivity activity, String tag, List<ChatGroupMember> deptList, List<ChatGroupMember> personList);
    }
}
