// Stand-in for the Ice-generated KK type SessionInfo6e (only the members the app calls).
package KK;

public class SessionInfo6e {
    public int typeID;
    public int sessionType;
    public int sessionID;
    public int creater;
    public String createrName;
    public String typeName;
    public int lastSender;
    public String senderName;
    public int senderDepartment;
    public int contentType;
    public byte[] lastMessage;
    public long lastMsgTime;
    public long activeTime;
    public int maxMessageIndex;
    public int userReadIndex;
    public int atMsgIndex;
    public int atMsgID;
    public long setTopTime;
    public String userConfig;
    public EState pMsgOffFlag;
    public EState mMsgOffFlag;
    public EState memberState;
    public EState atState;
}
