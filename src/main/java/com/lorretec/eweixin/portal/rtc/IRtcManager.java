/*
 * Contract for an audio/video backend: availability check, SDK start and quit, account lookup,
 * room creation and joining, opening the call screen, and release. RtcImplFactory selects the
 * concrete implementation by name.
 */
package com.lorretec.eweixin.portal.rtc;

import android.content.Context;

import java.util.Map;

//音视频接口
public interface IRtcManager {
    //是否可用
    boolean isEnable(Map<String,Object> params);

    //初始化SDK
    int sdkInit(Context context, RtcAccount account, Map<String, Object> params);
    //退出登陆
    void sdkQuit(int delay);

    //获取账户
    ResultObj<RtcAccount> getAccount(int userId,Object... params);

    //账户创建失败
    String getAccountRegFailed();

    //创建Room
    ResultObj<RtcRoom> createRoom(int userId,RtcRoom.ROOM_TYPE type, RtcRoom.ROOM_MEDIA_TYPE media_type,String rtcAccounts);

    //加入Room
    ResultObj<Map<String,Object>> joinRoom(int userId, RtcAccount account);

    //跳转到音视频UI
    void toRtcRoomUI(RtcRoom room, Map<String, Object> params);

    void release();

}
