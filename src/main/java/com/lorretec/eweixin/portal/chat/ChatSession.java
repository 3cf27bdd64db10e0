package com.lorretec.eweixin.portal.chat;

/** A chat session: a row of the session table. */
public class ChatSession {
    /** Whether the receivers' read reports are asked for (userConfig's second character "1"). */
    public enum E_REPORT_FLAG { NEED_REPORT, NO_REPORT }

    /** "<session type>_<type id>". */
    public String localSessionId;
    /** -1000 while the server's id is not known. */
    public int serverSessionId;
    public EMessageSessionType sessionType;
    public int typeId;
    public String typeName;
    public int createrId;
    public String createrName;
    public int maxMessageIndex;
    public int userReadIndex;
    /** Seconds. */
    public long lastActiveTime;
    public long setSessionTopTime;
    public String lastMsgContent;
    public int lastMsgSenderId;
    public String lastMsgSenderName;
    /** 1 ok, 2 failed, 3 normal (0 sending). */
    public int lastMsgStats;
    /** 0 shown in the session list, 1 hidden (deleted). */
    public int needShow;
    /** The server's per-user config: "D" first when shown, the second character "1" when reports are asked. */
    public String userConfig;
    public boolean pcMsgNotifyOff;
    public boolean mobileMsgNotifyOff;
    /** 0 none, 1 someone @me, 2 someone replied to me. */
    public int atState;
    public int atMsgIndex;
    public int atMsgId;

    public void setSessionType_raw(int type) {
        sessionType = EMessageSessionType.valueOf(type);
    }

    public E_REPORT_FLAG getReport_flag() {
        return userConfig != null && userConfig.length() > 1 && userConfig.charAt(1) == '1'
                ? E_REPORT_FLAG.NEED_REPORT : E_REPORT_FLAG.NO_REPORT;
    }
}
