package com.lorretec.eweixin.portal.chat;

import android.content.Context;

import com.selnotix.kkplus.R;

import java.util.List;

/** A chat message: a row of its session's message table. */
public class ChatSessionMessage {
    /** The state of the read report this message asks for. */
    public enum REPORT_STATE { SENDING, SENDED, EXPIRED, NO_REPORT }

    public int localMsgID;
    /** The server's message id; -100 while not sent. */
    public int msgID;
    public float msgIndex;
    public String localSessionId;
    public int serverSessionId;
    public EMessageSessionType messageSessionType;
    public KK.EMessageType messageType;
    public EContentType contentType;
    /** The content JSON. */
    public String content;
    public String data2;
    /** The content as received or created. */
    public String data3;
    public int senderId;
    public String senderName;
    public int senderDepartment;
    public int receiverId;
    /** Seconds. */
    public long sendTime;
    /** 0 mine, 1 received, 9 event, 11 recalled, 12 recall event, 13 recalled by admin, 14 call event, 15 file edited, 16 deleted. */
    public int localMsgType;
    /** 1 read. */
    public int localReadState;
    /** 0 sending, 1 ok, 2 failed, 3 normal, 4 report sent. */
    public int msgStats;
    /** "" none, "A1" report asked, "AA2" no report. */
    public String msgFlag;
    public int Coloration;
    public REPORT_STATE reportState = REPORT_STATE.NO_REPORT;
    public int report_count;
    public int readed_report_count;
    public KK.EState atState;
    public int[] atMemberIDList;
    /** The main resource: MessageRes, MessageResFile, MessageResVideo, MessageResEmoticon or KKFile. */
    public Object contentObj;
    /** List<MessageResPTMsg> (text and reply), ArrayList<MessageRes> or MessageBizInfo. */
    public Object contentObjList;

    public int getContentType_raw() {
        return contentType == null ? 0 : contentType.value();
    }

    public void setContentType_raw(int type) {
        contentType = EContentType.valueOf(type);
    }

    public int getSessionType_raw() {
        return messageSessionType == null ? 0 : messageSessionType.value();
    }

    /** The text of a picture-and-text part list, a picture shown as its hint; "" for anything else. */
    public static String getContentFromContentObjecList(Context context, Object contentObjList) {
        StringBuilder sb = new StringBuilder();
        if (contentObjList instanceof List) {
            for (Object o : (List<?>) contentObjList) {
                if (o instanceof MessageResPTMsg) {
                    MessageResPTMsg part = (MessageResPTMsg) o;
                    if (part.type == 1) {
                        sb.append(context.getString(R.string.m02_last_msg_hint_pic));
                    } else if (part.content != null) {
                        sb.append(part.content.replaceAll("\u0001", ""));
                    }
                }
            }
        }
        return sb.toString();
    }
}
