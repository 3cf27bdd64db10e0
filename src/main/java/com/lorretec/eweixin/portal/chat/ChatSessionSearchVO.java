/*
 * Holds one server search hit per session, filled by SearchChatMsgRsp, with each matching message
 * of that session kept as a nested entry.
 */
package com.lorretec.eweixin.portal.chat;

import java.util.List;

/** A session with the messages that matched a search. */
public class ChatSessionSearchVO {
    public int serverSessionID;
    public EMessageSessionType sessionType;
    public int typeID;
    public String typeName;
    public List<ChatSessionSearchMsgVO> msgList;

    public static class ChatSessionSearchMsgVO {
        public int msgID;
        public float msgIndex;
        public int msgSender;
        public String msgSenderName;
        public long msgSendTime;
        /**
         * Null when EContentType.valueOf does not know the content kind value.
         */
        public EContentType msgType;
        public String msgContent;
    }
}
