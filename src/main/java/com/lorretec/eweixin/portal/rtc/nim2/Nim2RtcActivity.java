/*
 * Runs the call screen for an NERtc room that is either P2P or MULTI and either audio or video.
 * childOnCreate reads the room and join token from the Intent and registers the activity with the
 * Nim2RtcController singleton as its NimContainer. It then builds the P2P layout or the multi grid
 * and either restores an existing session or logs in and calls startRtc. Controller callbacks
 * (join result, user joined or left, video on or off, timer ticks) update surfaces, adapter rows
 * and buttons. The mute, speaker and video flags mirror the controller's state, and delayed tasks
 * on innerHandler are cleared in onDestroy. showCallingLayout must run before refreshBtnState,
 * notifyVideoStream or onJoinRoomSuccess, because they read the views and roomData it sets.
 */
package com.lorretec.eweixin.portal.rtc.nim2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jrmf360.rplib.R;
import com.lorretec.common.activity.ActivityManager;
import com.lorretec.common.activity.TimerDetectedModule;
import com.lorretec.common.log.Log;
import com.lorretec.common.util.AndroidUtil;
import com.lorretec.eweixin.portal.contact.ContactModule;
import com.lorretec.eweixin.portal.contact.PersonInfo;
import com.lorretec.eweixin.portal.rtc.RtcModule;
import com.lorretec.eweixin.portal.rtc.RtcRoom;
import com.lorretec.eweixin.portal.rtc.RtcRoomMember;
import com.lorretec.eweixin.portal.rtc.nim2.adapter.Nim2MultiAdapter;
import com.lorretec.eweixin.portalUI.base.EWeixinManagedActivity;
import com.lorretec.eweixin.portalUI.setting.CenterWindowTips;
import com.lorretec.eweixin.portalUI.utils.CustemToast;
import com.netease.lava.api.IVideoRender;
import com.netease.lava.nertc.sdk.NERtc;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.video.NERtcVideoView;
import com.nim.avchat.common.imageview.HeadImageView;

import java.util.List;
import java.util.Map;

/**
 * Implements NimContainer so the controller can push session events here; the activity is also the
 * Context for every toast and dialog it shows.
 */
public class Nim2RtcActivity extends  EWeixinManagedActivity implements Nim2RtcController.NimContainer {

    /**
     * Tag passed to the project Log helper on every log line from this screen.
     */
    private static String TAG = "Nim2_Activity";

    /**
     * Whether the P2P video console, setting_over and searchimage views are shown. It starts true
     * and only switchStateAndConsole flips it; false also puts the window in fullscreen.
     */
    private boolean showStateAndConsole = true;
    /**
     * Gates the P2P hangup button in the click listener, while MULTI hangup ignores it. It is set
     * true when the other side joins and 3 seconds after a join succeeds.
     */
    private boolean quitBtnEnabled = true;

    // view
    private RtcRoom currentRoom;
    /**
     * Same object as this, kept so anonymous callbacks can pass the activity as the Context for
     * toasts.
     */
    private Activity mContext;

    // view
    private View p2pLayout;
    /**
     * Root of the multi-party layout; only one of the two roots is made visible, chosen by room
     * type in showCallingLayout.
     */
    private View multiLayout;


    /**
     * Float-window button of the P2P layout. showWindow also calls postDelayed on it, and initUI
     * assigns it for every room type, so the delayed switch works in MULTI rooms too.
     */
    private View p2p_float_window;

    /**
     * Grid of member tiles, assigned only for MULTI rooms and left null in P2P.
     */
    private RecyclerView recyclerView;

    // data
    private List<Nim2RtcItem> roomData;
    /**
     * Built once by initRecyclerView over roomData; stays null in P2P rooms, which is why
     * notifyDataChanged checks it.
     */
    private Nim2MultiAdapter adapter;

    // state
    private boolean isChangeFloat = false;//是否全局悬浮
    /**
     * The three state flags are copied from the controller in refreshBtnState and toggled by the
     * click listener. They choose the checked or normal drawable of each button.
     */
    boolean videoMute = false;           // 是否关闭摄像头
    /**
     * Compared with Nim2RtcItem.account to tell the local user from remote members.
     */
    private String currAccount;//当前账号
    boolean microphoneMute = false;       // 静音标记
    boolean speakerMode = false;          // 扬声器模式

    /**
     * Passed to startRtc only on the fresh-login path of showView.
     */
    private String joinToken;

    /**
     * Assigned only for P2P rooms. refreshBtnState, switchStateAndConsole and onJoinRoomSuccess
     * dereference it in their P2P branches.
     */
    private View p2pConsole;
    /**
     * Overlay whose click listener does nothing; destroy(1) shows it so taps during the closing
     * delay cannot reach the buttons. Assigned only in P2P, hence the null check in destroy.
     */
    private View enableView;//点击遮罩层
    /**
     * Taken from whichever layout is active; notifyTimer writes the elapsed time into it on the UI
     * thread.
     */
    private TextView timerText;

    /**
     * The large view renders the remote stream and the small one the local preview. Both are
     * assigned only in P2P video rooms.
     */
    private NERtcVideoView p2p_video_surface_l, p2p_video_surface_s;
    /**
     * Each icon is shown in place of its surface when that video stream is off.
     */
    private ImageView p2p_video_mute_icon_l, p2p_video_mute_icon_s;

/*--------------------------------------- life cycle --------------------------------------------*/

    @Override
    protected void childOnCreate() {
        // The translucent status bar lets content draw under it; initUI compensates by sizing the
        // state_bar placeholders. FLAG_KEEP_SCREEN_ON keeps the display awake for the whole call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Announces entry into a no-timeout view tagged RTC_NIM2_VIEW. onDestroy sends the
        // matching EXIT event with the same tag, so the two must stay paired.
        ActivityManager.sendActivityEventBC(Nim2RtcActivity.this,
                ActivityManager.ActivityEvent.ENTER_NOT_TIMEOUT_VIEW, "RTC_NIM2_VIEW");
        // The layout must be inflated before initUI looks views up.
        setContentView(com.selnotix.kkplus.R.layout.nim2_rtc_activity);
        mContext = Nim2RtcActivity.this;

        // Registering before showView means callbacks triggered by startRtc already have this
        // instance as their receiver.
        Nim2RtcController.getInstance().registerNimContainer(Nim2RtcActivity.this, Nim2RtcActivity.this);

        // init data
        currentRoom = (RtcRoom) (getIntent().getSerializableExtra("room"));
        // The caller must supply a serializable "room" extra; currentRoom is used below without
        // any null check.
        joinToken = getIntent().getStringExtra("joinToken");
        // Publishing the room lets networkQuality resolve members through
        // RtcModule.getCurrentRoom.
        RtcModule.getInstance().setCurrentRoom(currentRoom);
        // Own RTC account, later compared with each item's account and with the account found in
        // quality reports.
        currAccount = RtcModule.getInstance().getCurrentAccount().getRtcAccount();

        // init view
        initUI();

        // display view
        showView();
    }

    private void initUI() {
        // Both roots are looked up for every room type; showCallingLayout decides which one
        // becomes visible.
        p2pLayout = findViewById(R.id.btn_map_type);
        multiLayout = findViewById(R.id.map_address);

        // 状态栏
        View p2pState = p2pLayout.findViewById(com.selnotix.kkplus.R.id.state_bar);
        // Each layout has its own state_bar placeholder, resized to the status bar height so
        // content starts below the translucent bar.
        ViewGroup.LayoutParams lp = p2pState.getLayoutParams();
        lp.height = AndroidUtil.getStatusBarHeight(Nim2RtcActivity.this);
        p2pState.setLayoutParams(lp);
        View multiState = multiLayout.findViewById(com.selnotix.kkplus.R.id.state_bar);
        lp = multiState.getLayoutParams();
        lp.height = AndroidUtil.getStatusBarHeight(Nim2RtcActivity.this);
        multiState.setLayoutParams(lp);

        // Float-window buttons of both layouts share settingBtnClickListener, which maps the ids
        // tv_two and map_type_view to the overlay-permission check and showWindow.
        p2p_float_window = p2pLayout.findViewById(R.id.tv_two);

        View p2p_ll_window = multiLayout.findViewById(R.id.map_type_view);

        //添加点击事件
        p2p_float_window.setOnClickListener(settingBtnClickListener);
        p2p_ll_window.setOnClickListener(settingBtnClickListener);
    }

    private void showView() {
        // A session already held by the controller means the UI is rebuilt and its state replayed
        // instead of joining again.
        if(Nim2RtcController.getInstance().isInNimRoom()){
            showCallingLayout();
//          这里可能没创建完成,小延时一下
            innerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Replays local preview, remote canvases and P2P video visibility from the
                    // controller's current data.
                    notifyVideoStream();
                }
            },500);
            // Copies speaker and mute flags from the controller so the buttons match the running
            // session.
            refreshBtnState();
        }else {
            {
                // The layout is built before login, so the calling screen is visible while the
                // join is still pending.
                showCallingLayout();
                Nim2RtcController.getInstance().checkNimLoginState(new Nim2RtcManager.NimLoginCallBack() {
                    @Override
                    public void loginSuccess() {
                        // Only starts the join; its outcome arrives later through onJoinSuccess or
                        // onJoinFailed.
                        Nim2RtcController.getInstance().startRtc(joinToken);
                    }

                    @Override
                    public void loginFailed(int code, String errMsg) {
                        // On login failure the user is told, the conversation is left through
                        // RtcModule, and destroy(1) closes the screen after its delay.
                        Log.error(TAG,"nim2 login failed! code = "+code+" ,errMsg :"+errMsg);
                        showToast(mContext,getString(com.selnotix.kkplus.R.string.m02_rtc_error_tip_900));
                        RtcModule.getInstance().leaveConversation(currentRoom.getRoomId());
                        destroy(1);
                    }
                });
            }
        }
    }


    /**
     * For the local user, onJoinRoomSuccess re-runs preview and speaker setup, including its
     * 3-second and 45-second timers. For every other account, refreshOtherUserState rebinds the
     * remote canvas.
     */
    private void notifyVideoStream() {
        //这里初始化已存在的状态
        for (Nim2RtcItem item:roomData) {
            if(item.account.equals(currAccount)){//视频流打开
                onJoinRoomSuccess();
            }else {
                refreshOtherUserState(item.account);
            }
        }

        //对方视频关闭状态
        if (currentRoom.getRoomType() == RtcRoom.ROOM_TYPE.P2P && currentRoom.getMediaType() == RtcRoom.ROOM_MEDIA_TYPE.VIDEO) {
            // The account argument is null because the P2P branch of notifyVideoLiveChanged
            // ignores it; isMainSurfaceLive decides whether the large surface or its mute icon
            // shows.
            notifyVideoLiveChanged(null,Nim2RtcController.getInstance().isMainSurfaceLive());
        }
    }

    private void refreshOtherUserState(String account) {
        // A canvas is bound only when both a surface and a uid are known; -1 marks "no uid".
        // Example: P2P video with a member whose userId is 12 binds uid 12, and a missing member
        // keeps -1 and binds nothing.
        IVideoRender surfaceView = null;
        //对方
        int targetPid = -1;
        if(currentRoom.getRoomType() == RtcRoom.ROOM_TYPE.P2P){
            if(currentRoom.getMediaType() == RtcRoom.ROOM_MEDIA_TYPE.VIDEO){
                p2p_video_surface_l.setVisibility(View.VISIBLE);
                surfaceView = p2p_video_surface_l;
                // Records the remote account with the controller for the P2P video session.
                Nim2RtcController.getInstance().setP2pOtherSideAccount(account);
                RtcRoomMember member = currentRoom.roomMembers.get(account);
                if(member != null){
                    targetPid = member.getUserId();
                }
            }
            //退出离开按钮可以点击了
            quitBtnEnabled = true;
        }else if (currentRoom.getRoomType() == RtcRoom.ROOM_TYPE.MULTI) {
            // In MULTI the tile surface is fetched only when the item's state is 1; the row is
            // refreshed either way.
            Nim2RtcItem item = Nim2RtcController.getInstance().getItemData(account);
            if (item != null) {
                //对方已经进入房间了
                if (item.state == 1) {
                    surfaceView = adapter.getViewHolderSurfaceView(item) ;
                }
                //multi 这里先刷新一下列表
                notifyDataChanged(account);
                targetPid = item.pid;
            }
        }
        if(surfaceView != null && targetPid != -1){
            // Failures from setScalingType or setupRemoteVideoCanvas are logged and swallowed, so
            // the rest of the refresh goes on.
            try {
                surfaceView.setScalingType(IVideoRender.ScalingType.SCALE_ASPECT_FILL);
                NERtc.getInstance().setupRemoteVideoCanvas(surfaceView, targetPid);
            }catch (Exception e){
                Log.error(TAG,"",e);
            }
        }
        Log.info(TAG, "refreshOtherUserState, account=" + account+" ; uid= "+targetPid);
    }

    private void refreshBtnState() {
        // The local fields are overwritten from the controller, which holds the real session
        // state.
        speakerMode =  Nim2RtcController.getInstance().getSpeakerMode();
        microphoneMute = Nim2RtcController.getInstance().getMuteLocalAudio();
        videoMute = Nim2RtcController.getInstance().getMuteLocalVideo();

        if (currentRoom.getRoomType() == RtcRoom.ROOM_TYPE.P2P) {
            // In P2P, symbol_row_one_2 is the speaker toggle in audio rooms and the camera toggle
            // in video rooms, matching the click listener.
            View switchMute = p2pConsole.findViewById(R.id.search_button);
            switchMute.setBackgroundResource(microphoneMute ? com.selnotix.kkplus.R.drawable.nim_avchat_mute_icon_checked
                    : com.selnotix.kkplus.R.drawable.nim_avchat_mute_icon_normal);
            View switchSpeaker = p2pConsole.findViewById(R.id.symbol_row_one_2);
            if (currentRoom.getMediaType() == RtcRoom.ROOM_MEDIA_TYPE.AUDIO) {
                switchSpeaker.setBackgroundResource(speakerMode ? com.selnotix.kkplus.R.drawable.nim_avchat_speaker_icon_checked
                        : com.selnotix.kkplus.R.drawable.nim_avchat_speaker_icon_normal);
            } else {
                switchSpeaker.setBackgroundResource(videoMute ? com.selnotix.kkplus.R.drawable.nim_avchat_camera_icon_checked
                        : com.selnotix.kkplus.R.drawable.nim_avchat_camera_icon_normal);
                // Also syncs the small local surface and its mute icon with the restored camera
                // state.
                updateSelfItemVideoState(!videoMute);
            }
        } else {
            // MULTI uses separate buttons for mic, speaker and camera, each with its own drawable
            // family.
            View switchMute = multiLayout.findViewById(R.id.rectangleProgressBar_header);
            switchMute.setBackgroundResource(microphoneMute ? com.selnotix.kkplus.R.drawable.nim_multi_mute_icon_checked
                    : com.selnotix.kkplus.R.drawable.nim_multi_mute_icon_normal);
            View switchSpeaker = multiLayout.findViewById(R.id.symbol_row_one_1);
            switchSpeaker.setBackgroundResource(speakerMode ? com.selnotix.kkplus.R.drawable.nim_multi_speaker_icon_checked
                    : com.selnotix.kkplus.R.drawable.nim_multi_speaker_icon_normal);
            View switchCamera = multiLayout.findViewById(R.id.resetLockLl);
            switchCamera.setBackgroundResource(videoMute ? com.selnotix.kkplus.R.drawable.nim_multi_camera_icon_checked
                    : com.selnotix.kkplus.R.drawable.nim_multi_camera_icon_normal);
        }
    }

    private void showCallingLayout() {
        // calling layout
        roomData = Nim2RtcController.getInstance().getRoomData(currentRoom.accounts);
        if (currentRoom.getRoomType() == RtcRoom.ROOM_TYPE.P2P) {
            //展示P2P界面
            p2pLayout.setVisibility(View.VISIBLE);

            // Console holding hangup, mic and speaker or camera buttons; later code reads its
            // child views.
            p2pConsole = p2pLayout.findViewById(R.id.search_left);
            ImageView rlButton  = (ImageView) p2pConsole.findViewById(R.id.rlTotle);
            TextView switchCamera = (TextView) p2pConsole.findViewById(R.id.symbol_row_one_3);
            TextView textView = (TextView) p2pConsole.findViewById(R.id.s_div);
            ImageView switchMic  = (ImageView) p2pConsole.findViewById(R.id.search_button);
            ImageView switchSpeaker  = (ImageView) p2pConsole.findViewById(R.id.symbol_row_one_2);

            switchMic.setOnClickListener(settingBtnClickListener);
            switchSpeaker.setOnClickListener(settingBtnClickListener);
            rlButton.setOnClickListener(settingBtnClickListener);
            // The hangup label is set in code rather than taken from the layout.
            textView.setText(getResources().getText(com.selnotix.kkplus.R.string.m02_rtc_hangup));

            // timer
            timerText = (TextView) p2pLayout.findViewById(R.id.iv_twopictwo);
            timerText.setVisibility(View.VISIBLE);

            // deal request
            enableView = p2pLayout.findViewById(R.id.sideBar);
            // The listener consumes taps on the overlay and only logs them.
            enableView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //screen touched   dont allow  all  click
                    Log.debug(TAG,"\u90fd\u4e0d\u80fd\u70b9\u51fb\u4e86");
                }
            });

            // Audio calls show the other side's avatar and name. In video calls onJoinRoomSuccess
            // hides them in favour of the surfaces.
            if (currentRoom.getMediaType() == RtcRoom.ROOM_MEDIA_TYPE.AUDIO) {
                HeadImageView headImageView = (HeadImageView) p2pLayout.findViewById(R.id.msg_search);
                TextView nameText = (TextView) p2pLayout.findViewById(R.id.pb_update_progress);
                setOtherSideIconAndName(currentRoom.otherSideUserId,headImageView,nameText);
            } else {
                View checkLayout = p2pLayout.findViewById(R.id.china_check);
                checkLayout.setVisibility(View.VISIBLE);
                // In video rooms this button toggles the camera, so its drawable and label text
                // are swapped here.
                switchSpeaker.setBackgroundResource(com.selnotix.kkplus.R.drawable.nim_avchat_camera_icon_normal);
                switchCamera.setText(getResources().getString(com.selnotix.kkplus.R.string.m02_rtc_btn_camera));
                // video
                p2p_video_surface_l = (NERtcVideoView) p2pLayout.findViewById(R.id.china_checkIcon);
                p2p_video_surface_s = (NERtcVideoView) p2pLayout.findViewById(R.id.en_layout);
                p2p_video_mute_icon_l = (ImageView) p2pLayout.findViewById(com.selnotix.kkplus.R.id.video_mute_icon_l);
                p2p_video_mute_icon_s = (ImageView) p2pLayout.findViewById(com.selnotix.kkplus.R.id.video_mute_icon_s);
                // init & state
                p2pLayout.findViewById(R.id.china_layout).setOnClickListener(settingBtnClickListener);
                // Tapping the large surface or the check layout toggles the console and
                // fullscreen.
                View.OnClickListener touchListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // screen touched
                        switchStateAndConsole();
                    }
                };
                // 8 seconds after setup, showStateAndConsoleTask toggles the console off unless a
                // click reschedules it first.
                p2p_video_surface_l.setOnClickListener(touchListener);
                checkLayout.setOnClickListener(touchListener);
                // start the delay runnable for showing the console layout
                innerHandler.postDelayed(showStateAndConsoleTask, 8000);
            }
        } else {
            // multi
            multiLayout.setVisibility(View.VISIBLE);

            // The MULTI layout has its own timer text, hangup view (restart_preview) and grid.
            recyclerView = (RecyclerView) multiLayout.findViewById(R.id.linear_qr);
            timerText = (TextView) multiLayout.findViewById(com.selnotix.kkplus.R.id.timer_text);
            TextView check_repeat = (TextView) multiLayout.findViewById(R.id.restart_preview);
            // init recycler view
            initRecyclerView();

            // init config
            check_repeat.setOnClickListener(settingBtnClickListener);

            // Each LinearLayout child with exactly two children is treated as a button plus label.
            // The first child gets the shared listener, and the camera-switch (symbol_row_one_5)
            // and video-toggle (resetLockLl) rows are hidden in audio rooms.
            ViewGroup settingLayout = (ViewGroup) multiLayout.findViewById(R.id.sortlinear);
            for (int i=0; i < settingLayout.getChildCount(); i++) {
                View child = settingLayout.getChildAt(i);

                if (child instanceof LinearLayout) {
                    ViewGroup vgChild = (ViewGroup) child;
                    if (vgChild.getChildCount() == 2) {
                        View btn = vgChild.getChildAt(0);
                        btn.setOnClickListener(settingBtnClickListener);
                        if (btn.getId() == R.id.symbol_row_one_5 || btn.getId() == R.id.resetLockLl) {
                            child.setVisibility(currentRoom.getMediaType() == RtcRoom.ROOM_MEDIA_TYPE.VIDEO ? View.VISIBLE : View.GONE);
                        }
                    }
                }
            }
        }
    }

    private void initRecyclerView() {
        // The adapter is created once, so later calls keep the first column count and the first
        // roomData list.
        if (adapter != null) {
            return;
        }

        // init recycler view(GridView)
        int column = roomData.size() > 4 ? 3 : 2;

        // init
        adapter = new Nim2MultiAdapter(recyclerView, roomData);

        // set adapter and layout manager
        GridLayoutManager layoutManager = new GridLayoutManager(this, column);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    // 显示对方头像和名字，返回名字
    private String setOtherSideIconAndName(int userId, ImageView headImageView, TextView nameText) {
        // Unknown users get the default contact drawable and an empty name; known users get their
        // icon and localized name. The shown name is returned.
        PersonInfo person = ContactModule.getInstance().getPerson(userId);
        Bitmap icon;
        String name;
        if (person == null) {
            icon = BitmapFactory.decodeResource(getResources(),
                    com.selnotix.kkplus.R.drawable.eweixin_contactor_default);
            name = "";
        } else {
            icon = ContactModule.getInstance().getPersonIcon(person.userID, person.getNameN18i());
            name = person.getNameN18i();
        }
        headImageView.setImageBitmap(icon);
        nameText.setText(name);
        return name;
    }

    @Override
    protected void onDestroy() {
        Log.debug(TAG, "Nim2 Activity onDestroy");
        // Cleanup comes after super.onDestroy; views are not touched from here on.
        super.onDestroy();

        // Records the current time with TimerDetectedModule as the latest user time when the call
        // screen closes.
        TimerDetectedModule.getInstance().updateUserTime(System.currentTimeMillis());
        ActivityManager.sendActivityEventBC(Nim2RtcActivity.this,
                ActivityManager.ActivityEvent.EXIT_NOT_TIMEOUT_VIEW,"RTC_NIM2_VIEW");

        // A null token removes every pending runnable and message on innerHandler, so the console,
        // finish, quit-enable and 45-second tasks cannot run after destruction.
        innerHandler.removeCallbacksAndMessages(null);

        if(isChangeFloat){
            //切换到悬浮窗的不需要释放房间
        }else {
            // The room is released only when the screen closes without handing over to the
            // floating window.
            Nim2RtcController.getInstance().releaseRoom(currentRoom);
        }
    }


    /**
     * 主动结束房间，最大容错处理
     */
    public void destroy(int delayFlag) {
        // 取消计时器
        Nim2RtcController.getInstance().cancelTimerTask();

        // A positive flag keeps the screen up for 1.8 seconds with the blocking overlay shown,
        // which leaves time for the toasts callers show. Zero or less finishes at once; in both
        // cases the controller's timer task is cancelled first.
        if (delayFlag > 0) {
            if (enableView != null) {
                enableView.setVisibility(View.VISIBLE);
            }
            innerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Nim2RtcActivity.this.finish();
                }
            }, 1800);
        } else {
            this.finish();
        }
    }

    /*-------------------------------- NimContainer interface ---------------------------------*/

    @Override
    public void onJoinSuccess() {
        // Delegates to onJoinRoomSuccess, the same routine notifyVideoStream uses to restore the
        // local user's state.
        onJoinRoomSuccess();
    }

    @Override
    public void onJoinFailed(int code, Throwable e) {
        // The controller is marked out of the room before the failure is handled, so
        // switchStateAndConsole stops toggling the console.
        Nim2RtcController.getInstance().setInNimRoom(false);
        onJoinRoomFailed(code, e);
    }

    @Override
    public void onUserJoined(String account) {
        if (currentRoom.getRoomType() == RtcRoom.ROOM_TYPE.P2P) {
            // Only P2P rooms announce a joined member with a toast; MULTI just updates the tile.
            showToast(Nim2RtcActivity.this, getResources().getString(com.selnotix.kkplus.R.string.m02_rtc_joined));
        }
        onAVChatUserJoined(account);
    }

    @Override
    public void onUserLeave(String account) {
        onAVChatUserLeave(account);
    }

    @Override
    public void onVideoOn(String account) {
        onVideoLiveOn(account);
    }

    @Override
    public void onVideoOff(String account) {
        onVideoLiveOff(account);
    }

    @Override
    public void notifyTimer(final String time) {
       // Posted to the UI thread so the controller may call it from any thread; timerText must
       // already be set by showCallingLayout.
       runOnUiThread(new Runnable() {
           @Override
           public void run() {
               timerText.setText(time);
           }
       });
    }

    @Override
    public void onAudioVolume(Map<String, Integer> volumeMap) {
    }

    @Override
    public void networkQuality(int uid,int txQuality,int rxQuality) {
        // Each direction is rated separately, and a value above 2 in either one triggers the
        // toast; for example tx 3 with rx 1 shows it.
        if(txQuality > 2 || rxQuality > 2){
            showToast(mContext,mContext.getString(com.selnotix.kkplus.R.string.m02_rtc_network_bad));
            // The uid is mapped back to an account through the current room; an unknown uid leaves
            // the account empty, which never equals the own account.
            RtcRoomMember rtcRoomMember = RtcModule.getInstance().getCurrentRoom().roomMembersByUserId.get(uid);
            String account = "";
            if(rtcRoomMember != null){
                account = rtcRoomMember.getRtcAccount();
            }
            //是否是本人
            if(RtcModule.getInstance().getCurrentAccount().getRtcAccount().equals(account)){
                //本人网卡差
            }else {
                //加载标记
            }
        }
    }

    /*--------------------------------------click callback-------------------------------------*/

    private Runnable showStateAndConsoleTask = new Runnable() {
        @Override
        public void run() {
            // callback
            switchStateAndConsole();
        }
    };

    private View.OnClickListener settingBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches by view id. Equivalent buttons from the P2P and MULTI layouts share a
            // case, so every click path updates the same flags.
            int id = v.getId();
            switch (id) {
                // toggle microphone
                case R.id.search_button:
                case R.id.rectangleProgressBar_header:
                    // state
                    microphoneMute = !microphoneMute;//切换状态
                    // The controller is told first; the drawable and toast then reflect the new
                    // state.
                    Nim2RtcController.getInstance().muteLocalAudio(microphoneMute);

                    // resource
                    if (currentRoom.getRoomType() == RtcRoom.ROOM_TYPE.P2P) {
                        v.setBackgroundResource(microphoneMute ? com.selnotix.kkplus.R.drawable.nim_avchat_mute_icon_checked
                                : com.selnotix.kkplus.R.drawable.nim_avchat_mute_icon_normal);
                    } else {
                        v.setBackgroundResource(microphoneMute ? com.selnotix.kkplus.R.drawable.nim_multi_mute_icon_checked
                                : com.selnotix.kkplus.R.drawable.nim_multi_mute_icon_normal);
                    }

                    // toast
                    String toastContent = microphoneMute ? getResources().getString(com.selnotix.kkplus.R.string.m02_rtc_close_mic)
                            : getResources().getString(com.selnotix.kkplus.R.string.m02_rtc_open_mic);
                    showToast(mContext, toastContent);
                    break;

                // toggle speaker
                case R.id.symbol_row_one_1:
                    // The assignment inside the argument flips speakerMode, and setSpeaker then
                    // stores and applies it.
                    setSpeaker(speakerMode = !speakerMode, v, true);
                    break;
                case R.id.symbol_row_one_2:
                    // Same view id, two roles: speaker toggle in audio rooms, camera toggle in
                    // video rooms.
                    if (currentRoom.getMediaType() == RtcRoom.ROOM_MEDIA_TYPE.AUDIO) {
                        // 切换扬声器
                        setSpeaker(speakerMode = !speakerMode, v, true);
                    } else {
                        // 禁视频标识
                        videoMute = !videoMute;
                        // The controller's camera state changes before the button and local
                        // surface are updated.
                        Nim2RtcController.getInstance().muteLocalVideo(videoMute);
                        // 切换视频状态
                        v.setBackgroundResource(videoMute ? com.selnotix.kkplus.R.drawable.nim_avchat_camera_icon_checked
                                : com.selnotix.kkplus.R.drawable.nim_avchat_camera_icon_normal);
                        updateSelfItemVideoState(!videoMute);

                        // 弹出提示
                        String toastString = videoMute ? getString(com.selnotix.kkplus.R.string.m02_rtc_close_camera)
                                : getString(com.selnotix.kkplus.R.string.m02_rtc_open_camera);
                        showToast(mContext, toastString);
                    }
                    break;
                case R.id.symbol_row_one_5://切换前后摄像头
                // Both ids only ask the controller to switch cameras; no local flag changes.
                case R.id.china_layout:
                    // switch camera
                    Nim2RtcController.getInstance().switchCamera();
                    break;
                // toggle video
                case R.id.resetLockLl:

                    // switch
                    videoMute = !videoMute;
                    // MULTI camera toggle: updates the controller, the button, the own tile's
                    // videoLive flag and the controller's room data.
                    Nim2RtcController.getInstance().muteLocalVideo(videoMute);
                    v.setBackgroundResource(videoMute ? com.selnotix.kkplus.R.drawable.nim_multi_camera_icon_checked
                            : com.selnotix.kkplus.R.drawable.nim_multi_camera_icon_normal);
                    updateSelfItemVideoState(!videoMute);

                    // 弹出提示
                    String toastString = videoMute ? getString(com.selnotix.kkplus.R.string.m02_rtc_close_camera)
                            : getString(com.selnotix.kkplus.R.string.m02_rtc_open_camera);
                    showToast(mContext, toastString);
                    break;

                // hangup
                case R.id.rlTotle:
                case R.id.restart_preview:
                    // In P2P rooms hangup waits for quitBtnEnabled; MULTI rooms quit at once.
                    if (currentRoom.getRoomType() == RtcRoom.ROOM_TYPE.P2P) {
                        if (quitBtnEnabled) {
                            quit();
                        }
                    } else {
                        quit();
                    }
                    break;
                //切换悬浮窗
                case R.id.map_type_view:
                case R.id.tv_two:
                    // From API 23 drawing over other apps needs permission. Without it a dialog
                    // offers to open the system overlay settings, cancel does nothing, and the
                    // user must tap again after granting.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        //这里针对是否获取到权限来进行操作
                        if (Settings.canDrawOverlays(getApplicationContext())) {
                            showWindow();
                        } else {
                            CenterWindowTips windowTips = new CenterWindowTips(Nim2RtcActivity.this);
                            windowTips.setTitleStr(getResources().getString(com.selnotix.kkplus.R.string.m01_str_common_alert_window_permission_title));
                            windowTips.setTitleGravity(Gravity.CENTER);
                            windowTips.setContentStr(getResources().getString(com.selnotix.kkplus.R.string.m01_str_common_alert_window_permission_content));
                            windowTips.setType(2);
                            windowTips.setsureButtonStr(getResources().getString(com.selnotix.kkplus.R.string.m01_str_common_sure));
                            windowTips.setCancelButtonStr(getResources().getString(com.selnotix.kkplus.R.string.m01_str_common_cancel));
                            windowTips.setClickListener(new CenterWindowTips.OnClickListener() {
                                @Override
                                public void onSureClick() {
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                                    // NEW_TASK is required because the settings screen is started
                                    // from the application context.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getApplicationContext().startActivity(intent);
                                }

                                @Override
                                public void onCancelClick() {

                                }
                            });
                            windowTips.show();
                        }
                    } else {
                        showWindow();
                    }
                    break;
            }
            // In P2P video rooms any click restarts the 8-second auto-hide countdown, so the
            // console stays while the user interacts.
            if (currentRoom.getRoomType() == RtcRoom.ROOM_TYPE.P2P && currentRoom.getMediaType() == RtcRoom.ROOM_MEDIA_TYPE.VIDEO) {
                    // delay the show operation
                    innerHandler.removeCallbacks(showStateAndConsoleTask);
                    innerHandler.postDelayed(showStateAndConsoleTask, 8000);
            }
        }
    };

    private void showWindow() {
        // end activity
        isChangeFloat = true;
        finish();
        //500ms后切换到悬浮窗
        p2p_float_window.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG,"showWindow");
                Nim2RtcController.getInstance().switchFloatWindow();
            }
        }, 500);
    }

    /*--------------------------------------UI helper---------------------------------------------*/

    private void switchStateAndConsole() {
        // Outside an active session the toggle is ignored, so a late task cannot hide the console
        // after a failed join.
        if (!Nim2RtcController.getInstance().isInNimRoom()) {
            // lock，防止极端情况下的状态解锁
            return;
        }

        // for cancel the old task
        innerHandler.removeCallbacks(showStateAndConsoleTask);

        // toggle
        showStateAndConsole = !showStateAndConsole;

        // trigger
        p2pConsole.setVisibility(showStateAndConsole ? View.VISIBLE : View.GONE);
        View settingOver = p2pLayout.findViewById(R.id.setting_over);
        settingOver.setVisibility(showStateAndConsole ? View.VISIBLE : View.GONE);
        View searchImage =  p2pLayout.findViewById(R.id.searchimage);
        searchImage.setVisibility(!showStateAndConsole ? View.GONE : View.VISIBLE);
        // On KitKat and above, hiding the console also enters fullscreen and showing it leaves
        // fullscreen; a layout pass applies the change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (showStateAndConsole) {
                //取消全屏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                //切换全屏
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            // 重新布局以应用全屏切换
            p2pLayout.requestLayout();
        }
        // A second layout pass 20 ms later, with any exception swallowed, so the fullscreen change
        // is reflected once the window has updated.
        p2pLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    p2pLayout.requestLayout();
                } catch (Exception e) {
                }
            }
        },20);
        // start the task again
        if (showStateAndConsole) {
            // Rescheduled only when the console is visible, so once hidden it stays hidden until
            // the user taps.
            innerHandler.postDelayed(showStateAndConsoleTask, 8000);
        }
    }

    private void setSpeaker(boolean flag, View v, boolean showToast) {
        // Stores the state, pushes it to the controller and always applies the avchat speaker
        // drawables, including on the MULTI speaker button. The toast is skipped for the automatic
        // calls in onJoinRoomSuccess.
        speakerMode = flag;
        Nim2RtcController.getInstance().setSpeaker(speakerMode);
        v.setBackgroundResource(speakerMode ? com.selnotix.kkplus.R.drawable.nim_avchat_speaker_icon_checked
                : com.selnotix.kkplus.R.drawable.nim_avchat_speaker_icon_normal);

        if (showToast) {
            String toastContent = speakerMode ? getResources().getString(com.selnotix.kkplus.R.string.m02_rtc_open_speaker)
                    : getResources().getString(com.selnotix.kkplus.R.string.m02_rtc_close_speaker);
            showToast(mContext, toastContent);
        }
    }

    private void showToast(Context c, String text) {
        // Long toast centred horizontally and shifted 110 dp from the centre.
        Toast toast = Toast.makeText(c, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, AndroidUtil.dip2px(Nim2RtcActivity.this, 110));//设置Toast位置
        toast.show();
    }

    private void onJoinRoomSuccess() {
        // Shared by the real join callback and by state replay in notifyVideoStream.
        RtcRoom.ROOM_MEDIA_TYPE mediaType = currentRoom.getMediaType();
        // 本地预览
        if (mediaType == RtcRoom.ROOM_MEDIA_TYPE.VIDEO) {
            // Only video rooms bind a local preview.
            startLocalPreview();
        }

        if (currentRoom.getRoomType() == RtcRoom.ROOM_TYPE.P2P) {
            // show the state layout
            ViewGroup state_bar = (ViewGroup) p2pConsole.findViewById(R.id.msg_title);
            ViewGroup headerView = (ViewGroup) p2pConsole.findViewById(R.id.pull_to_refresh_text);
            state_bar.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.VISIBLE);

            // for p2p
            if (mediaType == RtcRoom.ROOM_MEDIA_TYPE.VIDEO) {
                HeadImageView headImageView = (HeadImageView) p2pLayout.findViewById(R.id.msg_search);
                TextView nameText = (TextView) p2pLayout.findViewById(R.id.pb_update_progress);
                headImageView.setVisibility(View.INVISIBLE);
                nameText.setVisibility(View.INVISIBLE);
                p2pLayout.findViewById(R.id.china_layout).setVisibility(View.VISIBLE);
                // Video calls force speakerphone through the controller without changing
                // speakerMode or the button; audio calls turn the speaker off silently.
                Nim2RtcController.getInstance().setSpeaker(true);//始终开启免提
            } else {
                View rlButton = p2pConsole.findViewById(R.id.symbol_row_one_2);
                setSpeaker(false, rlButton, false);
            }

            // Quit is enabled 3 seconds after joining, unless onAVChatUserJoined has already
            // enabled it.
            innerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    quitBtnEnabled = true;
                }
            }, 3000);
        } else {
            // MULTI rooms start the no-answer check and switch the speaker on without a toast.
            startTimerForCheckReceivedCall();
            View btnSpeaker = multiLayout.findViewById(R.id.symbol_row_one_1);
            setSpeaker(true, btnSpeaker, false);
        }

        Log.info(TAG, "team avchat running..., roomName=" + currentRoom.getRoomUUID());
    }

    private void onJoinRoomFailed(int code, Throwable e) {
        Log.error(TAG, "join room failed, code=" + code + ", e=" + (e == null ? "" : e.getMessage()));
        // The error code is appended in parentheses; for example code 403 produces the tip text
        // followed by "(403)".
        String result = "(" + code + ")";
        CustemToast.showToast(mContext, getResources().getString(com.selnotix.kkplus.R.string.m02_rtc_error_tip_900) + result);
        // Resets the conversation state in RtcModule instead of leaving it, then closes the screen
        // after the usual delay.
        RtcModule.getInstance().resetConversationState(currentRoom.getRoomId());
        destroy(1);
    }

    private void startLocalPreview() {
        //默认最后一个人就是自己
        if (roomData.size() > 1) {
            if (currAccount.equals(roomData.get(roomData.size() - 1).account)) {
                IVideoRender localSurface = null;
                // for p2p
                if (currentRoom.getRoomType() == RtcRoom.ROOM_TYPE.P2P) {
                    // P2P uses the small surface and makes the console visible; MULTI uses the own
                    // tile's surface and refreshes its row.
                    localSurface = p2p_video_surface_s;
                    p2pConsole.setVisibility(View.VISIBLE);
                } else {
                    //for multi  只需要处理自己的Item就Ok
                    Nim2RtcItem rtcItem = Nim2RtcController.getInstance().getItemData(currAccount);
                    localSurface = adapter.getViewHolderSurfaceView(rtcItem);
                    notifyDataChanged(currAccount);
                }
                // 绑定本地视频画布
                if (localSurface != null) {
                    NERtcVideoView nertcSurfaceView = (NERtcVideoView) localSurface;
                    // The local preview surface is placed on top so the small view draws above the
                    // full-screen remote video.
                    nertcSurfaceView.mVideoView.setZOrderOnTop(true);
                    localSurface.setScalingType(IVideoRender.ScalingType.SCALE_ASPECT_FILL);
                    NERtc.getInstance().setupLocalVideoCanvas(localSurface);

                    //切换可见性以刷新显示
                    nertcSurfaceView.setVisibility(View.GONE);
                    nertcSurfaceView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void onAVChatUserJoined(String account) {
        IVideoRender videoView = null;
        // P2P sets -1 when the member is unknown. In MULTI, when no item exists for the account,
        // the uid stays 0 with no surface, so nothing is bound.
        int targetPid = 0;
        if (currentRoom.getRoomType() == RtcRoom.ROOM_TYPE.P2P) {
            if (currentRoom.getMediaType() == RtcRoom.ROOM_MEDIA_TYPE.VIDEO) {
                p2p_video_surface_l.setVisibility(View.VISIBLE);
                videoView = p2p_video_surface_l;
                Nim2RtcController.getInstance().setP2pOtherSideAccount(account);
            }
            // The uid is looked up for both audio and video P2P rooms, but only video rooms have a
            // surface to bind.
            RtcRoomMember member = currentRoom.roomMembers.get(account);
            if(member != null){
                targetPid = member.getUserId();
            }else {
                targetPid = -1;
            }

            // Once the other side is present, hangup is allowed at once.
            quitBtnEnabled = true;
        } else if (currentRoom.getRoomType() == RtcRoom.ROOM_TYPE.MULTI) {
            //根据Account获取当前对象
            Nim2RtcItem itemData = Nim2RtcController.getInstance().getItemData(account);
            if (itemData != null) {
                // The row is refreshed only when the tile's surface is available.
                videoView = adapter.getViewHolderSurfaceView(itemData);
                if(videoView != null ){
                    notifyDataChanged(account);
                }
                targetPid = itemData.pid;
            }
        }

        if(videoView != null && targetPid != -1){
            //这里远端视频流绑定图像
            videoView.setScalingType(IVideoRender.ScalingType.SCALE_ASPECT_FILL);
            // Binds the remote stream to the chosen view using the uid resolved above.
            NERtcEx.getInstance().setupRemoteVideoCanvas(videoView, targetPid);
            Log.info(TAG, "on user joined, account=" + account);
        }
    }

    public void onAVChatUserLeave(String account) {
        // In MULTI a leaving member only refreshes its tile; in P2P any departure ends the call.
        if(currentRoom.getRoomType() == RtcRoom.ROOM_TYPE.MULTI){
            notifyDataChanged(account);
        } else {
            // The account value "cancel" is the no-answer case: close after the delay and show the
            // no-answer toast; any other account leaves through quit.
            if ("cancel".equals(account)) {
                destroy(1);
                showToast(mContext, getResources().getString(com.selnotix.kkplus.R.string.m02_rtc_p2p_msg_no_answer));
            } else {
                quit();
            }
        }
        Log.info(TAG, "on user leave, account=" + account);
    }

    private void updateSelfItemVideoState(boolean isVideoLive) {
        // P2P swaps the small surface and its mute icon. MULTI sets videoLive on the own item,
        // redraws it and hands roomData back to the controller.
        if (currentRoom.getRoomType() == RtcRoom.ROOM_TYPE.P2P) {
            p2p_video_surface_s.setVisibility(isVideoLive ? View.VISIBLE :  View.GONE);
            p2p_video_mute_icon_s.setVisibility(isVideoLive ? View.GONE : View.VISIBLE);
        } else {
            int index = Nim2RtcController.getInstance().getItemIndex(currAccount);
            // A negative index means the own account is not in the controller's list, so nothing
            // is updated.
            if (index  >= 0) {
                Nim2RtcController.getInstance().getItemData(currAccount).videoLive =  isVideoLive;
                adapter.notifyItemChanged(index);
                Nim2RtcController.getInstance().updateRoomData(roomData);
            }
        }
    }

    private void notifyDataChanged(final String account) {
        // Calls made before the adapter exists, and all P2P calls, do nothing.
        if (adapter == null) {
            return;
        }
        //刷新该item数据
        final  int index = Nim2RtcController.getInstance().getItemIndex(account);
        adapter.notifyItemChanged(index);
    }

    private void onVideoLiveOn(String account) {
        // Events about the own stream are ignored here, since local video state is handled by
        // updateSelfItemVideoState.
        if (account.equals(currAccount)) {
            return;
        }

        notifyVideoLiveChanged(account, true);
    }

    private void onVideoLiveOff(String account) {
        if (account.equals(currAccount)) {
            return;
        }

        notifyVideoLiveChanged(account, false);
    }

    private void notifyVideoLiveChanged(String account, boolean isVideoLive) {
        // P2P ignores the account and toggles the large surface against its mute icon; MULTI
        // refreshes that member's tile.
        if (currentRoom.getRoomType() == RtcRoom.ROOM_TYPE.P2P) {
            p2p_video_surface_l.setVisibility(isVideoLive ? View.VISIBLE :  View.GONE);
            p2p_video_mute_icon_l.setVisibility(isVideoLive ? View.GONE : View.VISIBLE);
        } else {
            notifyDataChanged(account);
        }
    }

    private void quit() {
        // destroy
        RtcModule.getInstance().leaveConversation(currentRoom.getRoomId());
        destroy(1);
        showToast(mContext, getResources().getString(com.selnotix.kkplus.R.string.m02_rtc_over));
    }

  /**
   * 45秒后仍未接听的成员标记为未响应
   */
  public void startTimerForCheckReceivedCall() {
      // After 45 seconds, each item with type 1 still in state 0 moves to state 2 and its tile is
      // redrawn, while the tile stays in the list. Each call schedules a new task, and onDestroy
      // cancels it.
      innerHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
              // Iterates the roomData list held at the moment the task runs.
              for (Nim2RtcItem item:roomData){
                  if(item.type == 1){
                      if(item.state == 0){
                          //对方一直没响应,标记状态,但是不移除UI
                          item.state = 2;
                          notifyDataChanged(item.account);
                      }
                  }
              }
          }
      }, 45000);
  }

    /**
     * The body is empty and does not call super, so Back never closes the call; the screen leaves
     * only through hangup, failure handling or the floating window.
     */
    @Override
    public void onBackPressed() {


    }

    public final int HANDLE_DESTROY = 101;
    public final int HANDLE_JOIN_SUCCESS = 102;
    public final int HANDLE_JOIN_FAILED = 103;
    public final int HANDLE_USER_JOINED = 104;
    public final int HANDLE_USER_LEAVE = 105;
    public final int HANDLE_AUDIO_VOLUME = 106;
    public final int HANDLE_VIDEO_ON = 107;
    public final int HANDLE_VIDEO_OFF = 108;
    public final int HANDLE_NOTIFY_TIMER = 109;



    /**
     * Bound to the main looper, so the runnables posted here run on the UI thread. handleMessage
     * matches no codes, so the handler serves only postDelayed tasks.
     */
    private Handler innerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                default:
                    break;
            }
        }
    };
}
