/*
 * Turns the parsed reply of a chat search into ChatSessionSearchVO objects, appending them to
 * sessionList in the server's order. parseData expects the JSON already parsed into Maps, Object[]
 * arrays and boxed numbers, and casts each field directly.
 */
package com.lorretec.eweixin.portal.chat.messageStack;

import com.lorretec.eweixin.portal.chat.ChatSessionSearchVO;
import com.lorretec.eweixin.portal.chat.EContentType;
import com.lorretec.eweixin.portal.chat.EMessageSessionType;
import com.lorretec.eweixin.portal.messageStack.Rsp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The sessions with hits: {sessionList:[{serverSessionID, sessionType, typeID, typeName, msgList:[{msgID, msgIndex, msgSender, msgSenderName, msgSendTime, msgType, msgContent}]}]}. */
public class SearchChatMsgRsp extends Rsp {
    public List<ChatSessionSearchVO> sessionList = new ArrayList<ChatSessionSearchVO>();

    @Override
    public void parseData(Object orgData) {
        // A reply that is not a Map, or has no sessionList, leaves the list empty instead of
        // failing.
        if (!(orgData instanceof Map) || ((Map) orgData).get("sessionList") == null) {
            return;
        }
        for (Object o : (Object[]) ((Map) orgData).get("sessionList")) {
            Map s = (Map) o;
            ChatSessionSearchVO vo = new ChatSessionSearchVO();
            // These are direct casts: a missing id, an id not boxed as Integer, or a session
            // without msgList throws here, and the sessions already added stay in sessionList.
            vo.serverSessionID = (Integer) s.get("serverSessionID");
            vo.sessionType = EMessageSessionType.valueOf((Integer) s.get("sessionType"));
            vo.typeID = (Integer) s.get("typeID");
            vo.typeName = (String) s.get("typeName");
            vo.msgList = new ArrayList<ChatSessionSearchVO.ChatSessionSearchMsgVO>();
            for (Object mo : (Object[]) s.get("msgList")) {
                Map m = (Map) mo;
                ChatSessionSearchVO.ChatSessionSearchMsgVO msg = new ChatSessionSearchVO.ChatSessionSearchMsgVO();
                msg.msgID = (Integer) m.get("msgID");
                // msgIndex and msgSendTime are read through Number, so any numeric box is
                // accepted.
                msg.msgIndex = ((Number) m.get("msgIndex")).floatValue();
                msg.msgSender = (Integer) m.get("msgSender");
                msg.msgSenderName = (String) m.get("msgSenderName");
                msg.msgSendTime = ((Number) m.get("msgSendTime")).longValue();
                msg.msgType = EContentType.valueOf((Integer) m.get("msgType"));
                msg.msgContent = (String) m.get("msgContent");
                vo.msgList.add(msg);
            }
            sessionList.add(vo);
        }
    }
}
