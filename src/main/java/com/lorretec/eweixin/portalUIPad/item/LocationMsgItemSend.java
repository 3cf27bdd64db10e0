/*
 * Renders a location message sent by the local user. It fills title and address from the JSON
 * content, opens ShowMapDetailActivity on tap, calls checkLongClickEvent on long press, and shows
 * the map preview once the stored resource reports SUCCESS. getContentView also binds the send
 * spinner and error icon, which drawContentView and setImageRes toggle. getSupportMenu adds a
 * recall option to collecting and forwarding, and getForwardMsg copies the content into another
 * session.
 */
package com.lorretec.eweixin.portalUIPad.item;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotix.kkplus.R;
import com.lorretec.common.json.JSONParser;
import com.lorretec.eweixin.portal.chat.ChatDAO;
import com.lorretec.eweixin.portal.chat.ChatModule;
import com.lorretec.eweixin.portal.chat.ChatSessionMessage;
import com.lorretec.eweixin.portal.chat.EMessageSessionType;
import com.lorretec.eweixin.portal.chat.MessageRes;
import com.lorretec.eweixin.portal.chat.ResState;
import com.lorretec.eweixin.portalUI.chat.map.ShowMapDetailActivity;

import java.util.Map;

import org.json.JSONException;

public class LocationMsgItemSend extends BaseSendItem {


    private final String TAG = "LocationMsgItemSend";
    private TextView adress;
    private TextView mTv_location_name;
    private LinearLayout mLlocation_content_linearlayout;
    RelativeLayout image_parent;
    ImageView msg_image;
    ImageView gif_image_logo;
    private String imageUrl;
    private ImageView center_point;

    public LocationMsgItemSend(Context context) {
        super(context);

    }

    private Handler innerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            }
        }

    };

    @Override
    View getContentView() {
        View view = View.inflate(context, R.layout.item_location_send, null);
        mLlocation_content_linearlayout = (LinearLayout) view.findViewById(com.jrmf360.rplib.R.id.btn_submit);
        msg_image = (ImageView) view.findViewById(com.jrmf360.rplib.R.id.show_emoticon_gifview);
        // sendWaiting and msg_error are inherited fields; assigning them here lets the drawing
        // code below use them.
        sendWaiting = (ProgressBar) view.findViewById(R.id.sendWaiting);
        msg_error = (ImageView) view.findViewById(R.id.send_error_pic);
        image_parent = (RelativeLayout) view.findViewById(com.jrmf360.rplib.R.id.muteImage);
        adress = (TextView) view.findViewById(com.jrmf360.rplib.R.id.digit_space);
        mTv_location_name = (TextView) view.findViewById(com.jrmf360.rplib.R.id.tv_quit);
        center_point = (ImageView) view.findViewById(com.jrmf360.rplib.R.id.ll_content);

        return view;
    }

    @Override
    void drawContentView(ChatSessionMessage msg) {
        super.drawContentView(msg);
        final String content = msg.content;
        final MessageRes res = (MessageRes) msg.contentObj;

        try {
            Map<String, Object> json = JSONParser.parse(content);
            // Both coordinates must be JSON strings, or the casts throw ClassCastException, which
            // escapes the JSONException catch.
            final String longitude = (String) json.get("longitude");
            final String latitude = (String) json.get("latitude");
            String title = (String) json.get("title");
            String addr = (String) json.get("address");
            // For example, longitude "121.47" and latitude "31.23" give the center "121.47,31.23"
            // in imageUrl.
            String center = longitude + "," + latitude;
            imageUrl = "http://api.map.baidu.com/staticimage/v2?ak=YOUR_BAIDU_AK" +
                    "&mcode=YOUR_BAIDU_MCODE" +
                    "&center=" + center + "&width=460&height=300&zoom=17";
            adress.setText(addr);
            mTv_location_name.setText(title);

            msg_image.setOnClickListener(null);
            msg_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShowMapDetailActivity.class);
                    // The coordinates are parsed only when tapped, so a non-numeric string fails
                    // here with NumberFormatException. The full content is passed as contentJson.
                    intent.putExtra("longitude", Double.parseDouble(longitude));
                    intent.putExtra("latitude", Double.parseDouble(latitude));
                    intent.putExtra("contentJson",content);
                    context.startActivity(intent);
                }
            });
            // This handler sits inside the try, so content that fails to parse gets no long-press
            // handler from this draw.
            msg_image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {
                    checkLongClickEvent();
                    return true;
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The spinner stays visible unless setImageRes finds the stored state SUCCESS.
        sendWaiting.setVisibility(View.VISIBLE);

        setImageRes(res, msg);
    }

    void setImageRes(MessageRes res, ChatSessionMessage msg) {
        Log.e("222222", "位置消息发送展示的消息路径：" + res.savePath + " state：" + res.resState);
        // The stored record at index 0 decides the branch, but the bitmap comes from savePath of
        // the in-memory res.
        MessageRes dbres = ChatModule.getInstance().getMessageRes(msg.localSessionId,
                msg.localMsgID, 0);
        Log.e("222222", "从数据库 查询 位置消息发送展示的消息路径：" + dbres.savePath + " state：" + dbres.resState);
        if (dbres.resState == ResState.SUCCESS) {
            msg_image.setImageBitmap(getBitmap(res.savePath));
            sendWaiting.setVisibility(View.GONE);
            center_point.setVisibility(View.VISIBLE);
        } else if (dbres.resState == ResState.DOWNLOADING
                || dbres.resState == ResState.FAILED) {
            // DOWNLOADING or FAILED in the database resets the in-memory res to NORMAL and
            // persists it through ChatDAO. Other states change nothing.
            res.resState = ResState.NORMAL;
            ChatDAO.updateMessageRes(res);
        }
    }

    @Override
    String[] getSupportMenu() throws Exception {
        // Clearing first keeps repeated calls from duplicating entries. Collection is always
        // listed, and forwarding only for msgStats 1, 3 or 4.
        menuList.clear();
        menuList.add(context.getResources().getString(R.string.m02_msg_control_collection));
        if (msg.msgStats == 1 || msg.msgStats == 3 || msg.msgStats == 4) {
            menuList.add(context.getResources().getString(R.string.m02_msg_control_forward));
        }

        // Recall needs all four conditions: msgStats 1, isFromYourself false, a session type other
        // than SigService, and a sendTime accepted by isMessageBetweenRecallAbleDuration.
        if (msg.msgStats == 1
                && !isFromYourself
                && session.sessionType != EMessageSessionType.SigService
                && isMessageBetweenRecallAbleDuration(msg.sendTime)
                ) {
            menuList.add(context.getResources().getString(R.string.m02_msg_control_cancel));
        }

        String[] list = new String[menuList.size()];
        menuList.toArray(list);
        return list;
    }

    @Override
    View getMsgContentView() {
        return mLlocation_content_linearlayout;
    }

    @Override
    ChatSessionMessage getForwardMsg(EMessageSessionType sessionType, int sessionID) {
        // Creates a message with the same content type and content in the target session, then
        // returns the record re-read by its local session and message ids.
        ChatSessionMessage sessionMessage = ChatModule.getInstance().createMessage(sessionType, sessionID, msg.contentType, msg.content, 0);
        return ChatModule.getInstance().getMessageByLocaMsgIDX(sessionMessage.localSessionId, sessionMessage.localMsgID);
    }

}
