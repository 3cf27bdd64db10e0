/*
 * Renders a received location message in a chat list. The message's JSON content supplies the
 * coordinates, a title and an address, which fill two text views and wire the map preview so that
 * a tap opens ShowMapDetailActivity and a long press calls checkLongClickEvent. getContentView
 * binds the views that drawContentView and setImageRes later dereference, so it has to run first.
 * setImageRes reads the stored resource record and shows the preview bitmap only when that record
 * reports SUCCESS, and getBitmap supplies the bitmap through imageCacher with a default drawable
 * as fallback.
 */
package com.lorretec.eweixin.portalUIPad.item;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

public class LocationMsgItemReceive extends ItemWithNameAndHeadIcon {
    private TextView adress;
    private TextView mTv_location_name;
    private LinearLayout mLlocation_content_linearlayout;
    RelativeLayout image_parent;
    ImageView msg_image;
    ImageView gif_image_logo;
    ProgressBar loadWaiting;
    private String imageUrl;
    private ImageView center_point;

    public LocationMsgItemReceive(Context context) {
        super(context);
    }

    @Override
    View getContentView() {
        // Every field bound below is dereferenced without a null check in drawContentView and
        // setImageRes.
        View view = View.inflate(context, R.layout.item_location_receive, null);
        mLlocation_content_linearlayout = (LinearLayout) view.findViewById(com.jrmf360.rplib.R.id.btn_submit);
        msg_image = (ImageView) view.findViewById(com.jrmf360.rplib.R.id.show_emoticon_gifview);
        loadWaiting = (ProgressBar) view.findViewById(com.jrmf360.rplib.R.id.rl_update_pwd);
        image_parent = (RelativeLayout) view.findViewById(com.jrmf360.rplib.R.id.muteImage);
        //gif图标
        gif_image_logo = (ImageView) view.findViewById(com.jrmf360.rplib.R.id.circle_desc);
        //中心点
        center_point = (ImageView) view.findViewById(com.jrmf360.rplib.R.id.ll_content);
        adress = (TextView) view.findViewById(com.jrmf360.rplib.R.id.digit_space);
        mTv_location_name = (TextView) view.findViewById(com.jrmf360.rplib.R.id.tv_quit);
        return view;
    }

    @Override
    void drawContentView(ChatSessionMessage msg) {
        super.drawContentView(msg);
        // contentObj must hold a MessageRes, because setImageRes reads its savePath and resState.
        final MessageRes res = (MessageRes) msg.contentObj;
        final String jsonString = msg.content;
        try {
            Map<String, Object> json = JSONParser.parse(jsonString);
            // The casts need longitude and latitude to be JSON strings; any other value type
            // throws ClassCastException, which the JSONException catch does not cover.
            final String longitude = (String) json.get("longitude");
            final String latitude = (String) json.get("latitude");
            String title = (String) json.get("title");
            String addr = (String) json.get("address");
            // For example, longitude "116.40" and latitude "39.91" give the center "116.40,39.91"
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
                    // The coordinates are parsed only on tap, so a non-numeric string throws
                    // NumberFormatException here rather than while drawing. The raw JSON travels
                    // along as contentJson.
                    intent.putExtra("longitude", Double.parseDouble(longitude));
                    intent.putExtra("latitude", Double.parseDouble(latitude));
                    intent.putExtra("contentJson",jsonString);
                    context.startActivity(intent);
                }
            });

        } catch (JSONException e) {
            // On malformed JSON the texts and the tap handler keep what they held before. The
            // long-press handler and the image loading below still run.
            e.printStackTrace();
        }

        msg_image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                checkLongClickEvent();
                return true;
            }
        });

        // The spinner is shown on every draw and hidden only by the SUCCESS branch of setImageRes,
        // so every other state leaves it visible.
        loadWaiting.setVisibility(View.VISIBLE);
        setImageRes(res, msg);
    }

    void setImageRes(MessageRes res, ChatSessionMessage msg) {
        Log.e("222222", "位置消息接收展示的消息路径：" + res.savePath + " state：" + res.resState);
        // The branch is chosen from the database record at index 0 for this message, while the
        // bitmap is loaded from savePath of the in-memory res.
        MessageRes dbres = ChatModule.getInstance().getMessageRes(msg.localSessionId,
                msg.localMsgID, 0);
        Log.e("222222", "从数据库 查询 位置消息接收展示的消息路径：" + dbres.savePath + " state：" + dbres.resState);
        if (dbres.resState == ResState.SUCCESS) {
            msg_image.setImageBitmap(getBitmap(res.savePath));
            loadWaiting.setVisibility(View.GONE);
            center_point.setVisibility(View.VISIBLE);
        } else if (dbres.resState == ResState.DOWNLOADING
                || dbres.resState == ResState.FAILED) {
            // A stored DOWNLOADING or FAILED state is reset to NORMAL on the in-memory res and
            // written back through ChatDAO. Any other state writes nothing.
            res.resState = ResState.NORMAL;
            ChatDAO.updateMessageRes(res);
        }
    }

    @Override
    View getMsgContentView() {
        return mLlocation_content_linearlayout;
    }

    @Override
    String[] getSupportMenu() throws Exception {
        // menuList is cleared first so that repeated calls don't pile up entries. Collection is
        // always offered, and forwarding only when msgStats is 1, 3 or 4.
        menuList.clear();
        menuList.add(context.getResources().getString(R.string.m02_msg_control_collection));
        if (msg.msgStats == 1 || msg.msgStats == 3 || msg.msgStats == 4) {
            menuList.add(context.getResources().getString(R.string.m02_msg_control_forward));
        }

        String[] list = new String[menuList.size()];
        menuList.toArray(list);
        return list;
    }

    @Override
    ChatSessionMessage getForwardMsg(EMessageSessionType sessionType, int sessionID) {
        // Creates a copy with this message's content type and content in the target session, then
        // re-reads it by its local ids so the caller gets the stored record.
        ChatSessionMessage sessionMessage = ChatModule.getInstance().createMessage(sessionType, sessionID, msg.contentType, msg.content, 0);
        return ChatModule.getInstance().getMessageByLocaMsgIDX(sessionMessage.localSessionId, sessionMessage.localMsgID);
    }

    @Override
    public Bitmap getBitmap(String path){
        Bitmap bitmap = null;
        // Without an imageCacher the lookup is skipped and the file is decoded on every call.
        if (imageCacher != null) {
            Log.e("MessageItem", "imageCacher Path: " + path);
            bitmap = imageCacher.getFromCache(path);
        }
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                Log.e("MessageItem", "状态SUCCESS  压缩图片失败，用默认图片 path >> " + path);
                // Falls back to the default location icon when the file is missing or can't be
                // decoded.
                bitmap = BitmapFactory.decodeResource(context.getResources(), com.selnotix.kkplus.R.drawable.location_default_icon);
            }
            // Whatever was produced, including the fallback icon, is cached under path. Later
            // calls therefore return the fallback without retrying the file while that entry
            // remains.
            if (imageCacher != null) {
                imageCacher.addToCache(path, bitmap);
            }
        }
        return bitmap;
    }
}
