// Stand-in for the Ice-generated KK type SessionMessage6e (only the members the app calls).
package KK;

public class SessionMessage6e {
    public int sessionID;
    public int sessionType;
    public int msgID;
    public int msgIdx;
    public int deviceID;
    public int receiver;
    public int sender;
    public String senderName;
    public int senderDepartment;
    public int contentType;
    public byte[] content;
    public EMessageType msgType;
    public long sendTime;
    public String msgFlag;
    public String notifyMsg;
    public EState atState;
    public int[] atMemberIDList;
    public int Coloration;
}
