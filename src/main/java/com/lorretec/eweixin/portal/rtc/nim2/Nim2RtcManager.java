/*
 * Implements IRtcManager for the NetEase back end. The account and the room come from the app's
 * server through MessageStack, while SDK start, quit and release go to the Nim2RtcController
 * singleton. RtcModule calls getAccount, then sdkInit with that account, then createRoom for a
 * call it places, then joinRoom and toRtcRoomUI.
 */
package com.lorretec.eweixin.portal.rtc.nim2;

import android.content.Context;
import android.content.Intent;

import com.lorretec.easymi.engine.modal.config.ConfigManager;
import com.lorretec.eweixin.portal.messageStack.MessageStack;
import com.lorretec.eweixin.portal.messageStack.Req;
import com.lorretec.eweixin.portal.messageStack.Rsp;
import com.lorretec.eweixin.portal.rtc.IRtcManager;
import com.lorretec.eweixin.portal.rtc.ResultObj;
import com.lorretec.eweixin.portal.rtc.RtcAccount;
import com.lorretec.eweixin.portal.rtc.RtcCreateRoomReq;
import com.lorretec.eweixin.portal.rtc.RtcCreateRoomRsp;
import com.lorretec.eweixin.portal.rtc.RtcRoom;
import com.lorretec.eweixin.portal.rtc.RtcRoomMember;
import com.selnotix.kkplus.R;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** The NetEase (NIM account and NERtc) call back end. */
public class Nim2RtcManager implements IRtcManager {

    public interface NimLoginCallBack {
        void loginSuccess();

        void loginFailed(int code, String errMsg);
    }

    /** The call account's answer: the account name, its token and the service's app key. */
    public static class AccountRsp extends Rsp {
        String rtcAccount;
        String token;
        String appKey;

        @Override
        public void parseData(Object orgData) {
            // orgData must be a Map with string values, or the casts throw ClassCastException;
            // missing keys leave the fields null.
            Map data = (Map) orgData;
            rtcAccount = (String) data.get("rtcAccount");
            token = (String) data.get("token");
            appKey = (String) data.get("appKey");
        }
    }

    private final Context context;

    public Nim2RtcManager(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean isEnable(Map<String, Object> params) {
        // Enabled only when the web server URL config is non-empty; the default is empty, and
        // params is not read.
        return ConfigManager.getInstance().getGlobalConfig("kk_config_webserver_http_url", "").length() > 0;
    }

    @Override
    public int sdkInit(Context context, RtcAccount account, Map<String, Object> params) {
        return Nim2RtcController.getInstance().init(context, account);
    }

    @Override
    public void sdkQuit(int delay) {
        Nim2RtcController.getInstance().quit(delay);
    }

    @Override
    public ResultObj<RtcAccount> getAccount(int userId, Object... params) {
        Req req = new Req() {
            {
                url = "rtc/account";
                rspClass = AccountRsp.class;
            }
        };
        req.setParam("userId", userId);
        AccountRsp rsp = (AccountRsp) MessageStack.getInstance().send(req);
        // A server error keeps its code, and a success with no account name becomes Rsp.ERR_PARSE;
        // token and appKey are not checked.
        if (rsp.errorCode != 0 || rsp.rtcAccount == null) {
            return new ResultObj<RtcAccount>(rsp.errorCode != 0 ? rsp.errorCode : Rsp.ERR_PARSE, null);
        }
        return new ResultObj<RtcAccount>(0, new RtcAccount(rsp.rtcAccount, rsp.token, rsp.appKey));
    }

    @Override
    public String getAccountRegFailed() {
        return context.getString(R.string.m02_rtc_account_failed);
    }

    /** rtcAccounts: the called users' ids, comma-separated. */
    @Override
    public ResultObj<RtcRoom> createRoom(int userId, RtcRoom.ROOM_TYPE type, RtcRoom.ROOM_MEDIA_TYPE media_type, String rtcAccounts) {
        RtcRoom room = new RtcRoom();
        room.setRoomType(type);
        room.setMediaType(media_type);
        // This random UUID is the channel name that Nim2RtcController.startRtc joins.
        room.setRoomUUID(UUID.randomUUID().toString());
        room.setCreater(userId);
        room.setCreateTime(System.currentTimeMillis());
        RtcCreateRoomReq req = new RtcCreateRoomReq();
        req.setRoom(room);
        req.setMembers(rtcAccounts);
        RtcCreateRoomRsp rsp = (RtcCreateRoomRsp) MessageStack.getInstance().send(req);
        if (rsp.errorCode != 0) {
            return new ResultObj<RtcRoom>(rsp.errorCode, null);
        }
        room.setRoomId(rsp.getRoomId());
        room.accounts = rsp.getAccounts();
        room.roomMembers = rsp.getRoomMembersByAccount();
        room.roomMembersByUserId = rsp.getRoomMembersByUserId();
        // setReceiver is called once for each member other than the caller.
        for (RtcRoomMember member : room.roomMembers.values()) {
            if (member.getUserId() != userId) {
                room.setReceiver(member.getUserId());
            }
        }
        room.setOtherSideUserId();
        return new ResultObj<RtcRoom>(0, room);
    }

    /** The token the account joins rooms with. */
    @Override
    public ResultObj<Map<String, Object>> joinRoom(int userId, RtcAccount account) {
        // A missing account, meaning no successful getAccount, is reported as Rsp.ERR_NETWORK.
        if (account == null) {
            return new ResultObj<Map<String, Object>>(Rsp.ERR_NETWORK, null);
        }
        Map<String, Object> params = new HashMap<String, Object>();
        // Makes no request: it reuses the token from getAccount under the key that toRtcRoomUI
        // reads.
        params.put("joinToken", account.getToken());
        return new ResultObj<Map<String, Object>>(0, params);
    }

    @Override
    public void toRtcRoomUI(RtcRoom room, Map<String, Object> params) {
        // Stored in the controller first so switchActivity can later reopen the screen with the
        // same token.
        Nim2RtcController.getInstance().setJoinToken((String) params.get("joinToken"));
        Intent intent = new Intent(context, Nim2RtcActivity.class);
        intent.putExtra("room", room);
        intent.putExtra("joinToken", (String) params.get("joinToken"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void release() {
        // Releases the SDK at once, unlike the delayed release from sdkQuit.
        Nim2RtcController.getInstance().release();
    }
}
