/*
 * Floating overlay view for an ongoing RTC call. It shows a compact audio card, or for a
 * one-to-one video call the remote video or a local camera preview. It registers itself with
 * Nim2RtcController as the call container and reacts to its callbacks: join, user joined or left,
 * video on or off, timer ticks and destroy. Touches drag the overlay through WindowManager, and a
 * tap returns to the full call screen. A static wake lock is acquired in the constructor and
 * released in removeWindow, which also removes the overlay through RtcFloatWindowManager.
 */
package com.lorretec.eweixin.portal.rtc.nim2.floatWin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotix.kkplus.R;
import com.lorretec.common.activity.ActivityManager;
import com.lorretec.common.log.Log;
import com.lorretec.eweixin.commonUI.CameraPreviewManager;
import com.lorretec.eweixin.portal.contact.ContactModule;
import com.lorretec.eweixin.portal.contact.PersonInfo;
import com.lorretec.eweixin.portal.rtc.RtcModule;
import com.lorretec.eweixin.portal.rtc.RtcRoom;
import com.lorretec.eweixin.portal.rtc.RtcRoomMember;
import com.lorretec.eweixin.portal.rtc.nim2.Nim2RtcController;
import com.lorretec.eweixin.portalUI.utils.ShadowLayout;
import com.netease.lava.api.IVideoRender;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.video.NERtcVideoView;

import java.lang.reflect.Field;
import java.util.Map;

public class Nim2FloatWindowView extends FrameLayout implements Nim2RtcController.NimContainer, View.OnTouchListener, View.OnClickListener {
    /**
     * Copied from the inner layout's layout params at the end of the constructor;
     * RtcFloatWindowManager reads them to size the overlay window.
     */
    public int viewWidth;

    public int viewHeight;

    /**
     * Cached in a static so the reflective lookup runs once per process; 0 means not yet resolved.
     */
    private static int statusBarHeight;

    /**
     * Shared by all instances: created once by initWakeLock, acquired in each constructor and
     * released in removeWindow.
     */
    private static PowerManager.WakeLock wakeLock;

    /**
     * Offset of the finger inside the view at ACTION_DOWN, subtracted when moving so the window
     * keeps the same point under the finger.
     */
    private float xInView;

    private float yInView;

    /**
     * Screen position at ACTION_DOWN, less the status bar height; compared with the latest
     * position to tell a tap from a drag.
     */
    private float xDownInScreen;

    private float yDownInScreen;
    private float xInScreen;

    private float yInScreen;

    private WindowManager windowManager;

    /**
     * Must be set through setParams before a drag reaches updateViewPosition, which edits this
     * object in place.
     */
    private WindowManager.LayoutParams mParams;

    private final Context mContext;
    private final RtcRoom currRoom;
    private final Nim2RtcController mRoomManager;

    private NERtcVideoView p2p_video_surface_l;

    private NERtcVideoView p2p_video_surface_s;

    private SurfaceView p2p_camera_preview;

    private View p2p_video_foreground;

    private ImageView p2p_video_mute_icon_l;

    private ImageView audioHead;

    private TextView audioName;

    private TextView audioTips;

    /**
     * Account whose remote video is bound to the large surface; notifyVideoLiveChanged ignores
     * every other account.
     */
    private String surfaceAccount;

    /**
     * Posts UI work from controller callbacks onto the main thread.
     */
    private Handler innerHandler = new Handler(Looper.getMainLooper());

    /**
     * Cleared by destroy so that taps made while the end-of-call tip is still shown no longer
     * reopen the call activity.
     */
    private boolean windowEnabled = true;

    /**
     * Set only in P2P rooms once the other side joins; destroy then shows the call-over tip and
     * toast.
     */
    private boolean p2pUserJoined = false;

    /**
     * The wake lock is acquired before anything else, and the view registers as the controller's
     * container before its layout exists. The size fields are read last, from the inflated layout.
     */
    public Nim2FloatWindowView(Context context) {
        super(context);
        initWakeLock(context);
        wakeLock.acquire();
        this.mContext = context;
        currRoom = RtcModule.getInstance().getCurrentRoom();
        mRoomManager = Nim2RtcController.getInstance();
        mRoomManager.registerNimContainer(context,this);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        View root = LayoutInflater.from(context).inflate(R.layout.nim2_float_window_layout, this);
        View window_small_layout = root.findViewById(com.jrmf360.rplib.R.id.symbol_row_one_6);

        // Every audio room and every multi-user room, video included, gets the audio card; only
        // P2P video gets the video layout.
        if(currRoom.getMediaType() == RtcRoom.ROOM_MEDIA_TYPE.AUDIO || currRoom.getRoomType() == RtcRoom.ROOM_TYPE.MULTI) {
            initAudioLayout(root);
        }
        else if(currRoom.getMediaType() == RtcRoom.ROOM_MEDIA_TYPE.VIDEO && currRoom.getRoomType() == RtcRoom.ROOM_TYPE.P2P) {
            initVideoLayout(root);
        }
        // Reapplies the controller's current speaker mode to the call.
        mRoomManager.setSpeaker(mRoomManager.getSpeakerMode());

        viewWidth = window_small_layout.getLayoutParams().width;
        viewHeight = window_small_layout.getLayoutParams().height;
    }

    /**
     * For P2P the other side's icon and name come from ContactModule, falling back to the default
     * icon and an empty name when the person is unknown. Multi rooms hide the name and show a
     * group icon. Before the room is joined the tip reads "calling"; later it is driven by
     * notifyTimer.
     */
    private void initAudioLayout(View window_small_layout) {
        ShadowLayout window_audio_layout = (ShadowLayout) window_small_layout.findViewById(R.id.window_audio_layout);
        window_audio_layout.setVisibility(VISIBLE);
        audioHead = (ImageView) window_small_layout.findViewById(R.id.window_audio_head);
        audioName = (TextView) window_small_layout.findViewById(R.id.window_audio_name);
        audioTips = (TextView) window_small_layout.findViewById(R.id.window_audio_timer);
        window_audio_layout.setOnTouchListener(this);
        if(currRoom.getRoomType() == RtcRoom.ROOM_TYPE.P2P) {
            PersonInfo person = ContactModule.getInstance().getPerson(currRoom.otherSideUserId);
            Bitmap icon = null;
            String name = "";
            if(person == null) {
                icon = BitmapFactory.decodeResource(getResources(), R.drawable.eweixin_contactor_default);
            }
            else {
                icon = ContactModule.getInstance().getPersonIcon(person.userID, person.getNameN18i());
                name = person.getNameN18i();
            }
            audioHead.setImageBitmap(icon);
            audioName.setText(name);
        }
        else {
            audioName.setVisibility(GONE);
            audioHead.setImageResource(R.drawable.nim_float_window_multi_icon);
        }
        if(!mRoomManager.isInNimRoom()) {
            audioTips.setText(R.string.m02_rtc_float_window_calling);
        }
    }

    /**
     * Before the room is joined, the local front preview is shown under a translucent dark layer.
     * If the controller is already in the room, the stored other-side account is rebound at once
     * and its current live state is applied.
     */
    private void initVideoLayout(View window_small_layout) {
        FrameLayout window_video_layout = (FrameLayout) window_small_layout.findViewById(R.id.window_video_layout);
        window_video_layout.setVisibility(VISIBLE);
        p2p_video_foreground = window_small_layout.findViewById(com.jrmf360.rplib.R.id.china_languageName);
        p2p_camera_preview = (SurfaceView) window_small_layout.findViewById(com.jrmf360.rplib.R.id.en_languageName);
        p2p_video_surface_l = (NERtcVideoView) window_small_layout.findViewById(com.jrmf360.rplib.R.id.china_checkIcon);
        p2p_video_mute_icon_l = (ImageView) window_small_layout.findViewById(R.id.video_mute_icon_l);
        window_video_layout.setOnTouchListener(this);
        p2p_video_foreground.setOnTouchListener(this);
        if(!mRoomManager.isInNimRoom()) {
            p2p_camera_preview.setVisibility(VISIBLE);
            p2p_video_foreground.setBackgroundColor(Color.parseColor("#b3333333"));
            Activity activity = ActivityManager.getInstance().getCurrActivity();
            // Starts the preview against whichever activity is currently in front.
            CameraPreviewManager.getInstance().startPreView(1,activity, p2p_camera_preview, -1, -1);
        }
        else {
            String otherSideAccount = mRoomManager.getP2pOtherSideAccount();
            updateOnUserJoined(otherSideAccount);
            notifyVideoLiveChanged(otherSideAccount,mRoomManager.isMainSurfaceLive());
        }
    }

    /**
     * Has an effect only in P2P video rooms: hides the preview and its overlay, releases the
     * camera, then binds the member's remote video to the large surface with aspect-fill scaling.
     */
    private void updateOnUserJoined(String account) {
        if(currRoom.getMediaType() == RtcRoom.ROOM_MEDIA_TYPE.VIDEO && currRoom.getRoomType() == RtcRoom.ROOM_TYPE.P2P) {
            p2p_video_foreground.setVisibility(View.GONE);
            p2p_camera_preview.setVisibility(View.GONE);
            CameraPreviewManager.getInstance().release();
            if(p2p_video_surface_l != null) {
                // Recorded first so that later onVideoOn and onVideoOff calls for this account
                // match.
                surfaceAccount = account;
                RtcRoomMember member = currRoom.roomMembers.get(account);
                p2p_video_surface_l.setScalingType(IVideoRender.ScalingType.SCALE_ASPECT_FILL);
                NERtcEx.getInstance().setupRemoteVideoCanvas(p2p_video_surface_l,member.getUserId());
                p2p_video_surface_l.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Swaps between the remote surface and the mute icon. Before any user is bound, surfaceAccount
     * is null, so equals is false and nothing changes.
     */
    private void notifyVideoLiveChanged(String account, boolean live) {
        if(currRoom.getRoomType() == RtcRoom.ROOM_TYPE.P2P && account.equals(surfaceAccount)) {
            p2p_video_surface_l.setVisibility(live ? View.VISIBLE : View.GONE);
            p2p_video_mute_icon_l.setVisibility(live ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Only the audio layout sets audioTips, so in the video layout this does nothing.
     */
    public void updateWindowTips(String msg) {
        if(audioTips != null) {
            audioTips.setText(msg);
        }
    }
    /**
     * With true, the controller switches back to the call activity and the room stays alive; with
     * false, the room is released. Either way the wake lock and camera are freed and the overlay
     * is detached.
     */
    private void removeWindow(boolean goOnRtcActivity) {
        wakeLock.release();
        CameraPreviewManager.getInstance().release();
        if(goOnRtcActivity)mRoomManager.switchActivity();
        else  mRoomManager.releaseRoom(currRoom);
        p2p_video_surface_l = null;
        RtcFloatWindowManager.removeWindow(mContext);
    }
    public void join() {
        innerHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });

    }
    /**
     * Runs on the main thread. A positive closeType keeps the window for 1800 ms so the end tip
     * and toast stay visible; zero or below removes it at once. windowEnabled is cleared first, so
     * taps during the delay are ignored.
     */
    @Override
    public void destroy(int closeType) {

        innerHandler.post(new Runnable() {
            @Override
            public void run() {
                if(p2pUserJoined) {
                    updateWindowTips(mContext.getResources().getString(R.string.m02_rtc_over));
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.m02_rtc_over),Toast.LENGTH_LONG).show();
                }
                mRoomManager.cancelTimerTask();
                windowEnabled = false;
                if(closeType > 0) {
                    innerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            removeWindow(false);
                        }
                    },1800);
                }
                else {
                    removeWindow(false);
                }
            }
        });
    }
    @Override
    public void onJoinSuccess() {
        updateWindowTips("00:00:00");
    }

    @Override
    public void onJoinFailed(int code, Throwable e) {

    }
    /**
     * For P2P video, the account is stored on the controller so that a later-created window can
     * rebind it in initVideoLayout.
     */
    @Override
    public void onUserJoined(String account) {
        if(currRoom.getRoomType() == RtcRoom.ROOM_TYPE.P2P && currRoom.getMediaType() == RtcRoom.ROOM_MEDIA_TYPE.VIDEO) {
            mRoomManager.setP2pOtherSideAccount(account);
        }
        updateOnUserJoined(account);
        if(currRoom.getRoomType() == RtcRoom.ROOM_TYPE.P2P)p2pUserJoined = true;
    }

    /**
     * Multi rooms ignore this. In P2P, "cancel" means the call was not answered; any other reason
     * leaves the conversation. Both paths end in a delayed destroy(1).
     */
    @Override
    public void onUserLeave(String reason) {
        if(currRoom.getRoomType() == RtcRoom.ROOM_TYPE.P2P) {
            if("cancel".equals(reason)) {
                updateWindowTips(getResources().getString(R.string.m02_rtc_p2p_msg_no_answer));
                Toast.makeText(mContext, mContext.getResources().getString(R.string.m02_rtc_p2p_msg_no_answer),Toast.LENGTH_LONG).show();
            }
            else {
                RtcModule.getInstance().leaveConversation(currRoom.getRoomId());
                updateWindowTips(mContext.getResources().getString(R.string.m02_rtc_over));
            }
            destroy(1);
        }
    }

    @Override
    public void onVideoOn(String account) {
        notifyVideoLiveChanged(account, true);
    }

    @Override
    public void onVideoOff(String account) {
        notifyVideoLiveChanged(account, false);
    }

    @Override
    public void onAudioVolume(Map<String, Integer> volumeMap) {

    }

    /**
     * Posted so the TextView is always updated on the main looper.
     */
    @Override
    public void notifyTimer(final String time) {
        innerHandler.post(new Runnable() {
            @Override
            public void run() {
                updateWindowTips(time);
            }
        });
    }
    @Override
    public void networkQuality(int uid, int txQuality, int rxQuality) {

    }

    public void notifyTips(String title, String msg) {

    }

    @Override
    public void onClick(View v) {
        Log.debug("===","onClick");
        if(windowEnabled)removeWindow(true);
    }
    /**
     * onTouchEvent and onTouch both route to touchEvent, so the frame itself and the inner layouts
     * that register this listener all drag the same window.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.debug("===","  onTouchEvent");
        return touchEvent(event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.debug("===","  onTouch");
        return touchEvent(event);
    }


    /**
     * Always returns true, which consumes every event. A move of more than 3 px on either axis
     * drags the window; an up within 3 px of the down point is a tap. Example: down at (100,200),
     * then up at (102,201), calls removeWindow(true); a move to (110,200) repositions the window
     * instead.
     */
    private boolean touchEvent(MotionEvent event){
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                xInScreen = event.getRawX();
                // The status bar height is subtracted so coordinates match the window's y offset,
                // which starts below the status bar.
                yInScreen = event.getRawY() - getStatusBarHeight();
                Log.debug("===","ACTION_MOVE  x = "+xInScreen+" ; y = "+yInScreen);
                if (Math.abs(xDownInScreen - xInScreen) > 3 || Math.abs(yDownInScreen - yInScreen) > 3) {
                    updateViewPosition();
                }
                break;
            case MotionEvent.ACTION_UP:
                Log.debug("===","ACTION_UP");
                if(Math.abs(xDownInScreen - xInScreen) <= 3 && Math.abs(yDownInScreen - yInScreen) <= 3 && windowEnabled) {
                    removeWindow(true);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                xInView = event.getX();
                yInView = event.getY();
                xDownInScreen = event.getRawX();
                yDownInScreen = event.getRawY() - getStatusBarHeight();
                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - getStatusBarHeight();
                Log.debug("===","ACTION_DOWN  x = " + xDownInScreen + " ; y = " + yDownInScreen);
                break;
        }
        return true;
    }

    public void setParams(WindowManager.LayoutParams params) {
        mParams = params;
    }



    private void updateViewPosition() {
        // Example: raw finger at (500,300), status bar 60, down offset (20,30), gives x = 480 and
        // y = 300 − 60 − 30 = 210.
        mParams.x = (int) (xInScreen - xInView);
        mParams.y = (int) (yInScreen - yInView);
        windowManager.updateViewLayout(this, mParams);
    }

    /**
     * Reads the platform dimension id by reflection; if that throws, the value stays 0 and the
     * lookup is retried on the next call.
     */
    private int getStatusBarHeight() {
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(o);
                statusBarHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    /**
     * The lock is created once and reused. FULL_WAKE_LOCK keeps the screen on during the call, and
     * ON_AFTER_RELEASE restarts the screen-off timer on release. Locks are reference-counted by
     * default, so each acquire needs a matching release.
     */
    public static void initWakeLock(Context context) {
        if(wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "WakeLock");
        }
    }
}
