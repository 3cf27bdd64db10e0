// Stand-in for the Ice-generated KK type SendUserMessage6eResponse (only the members the app calls).
package KK;

public class SendUserMessage6eResponse {
    public int retCode;
    public int maxMsgIdx;
    public int msgIdx;
    public int msgID;
    public int sessionID;
    public long sendTime;
}
