package com.lorretec.eweixin.portal.chat;
import KK.CancelTopSessionRequest;
import KK.CancelTopSessionResponse;
import KK.CancelTopSessionResponseHolder;
import KK.EState;
import KK.MessageSessionPrx;
import KK.SessionInfo6e;
import KK.SessionMessage6e;
import KK.SetSessionConfigRequest;
import KK.SetSessionConfigResponse;
import KK.SetSessionConfigResponseHolder;
import KK.SetTopSessionRequest;
import KK.SetTopSessionResponse;
import KK.SetTopSessionResponseHolder;
import com.lorretec.common.json.JSONParser;
import com.lorretec.common.log.Log;
import com.lorretec.common.util.StringUtil;
import com.lorretec.easymi.engine.modal.communicator.CommunicatorManager;
import com.lorretec.easymi.engine.modal.device.DeviceManager;
import com.lorretec.easymi.engine.modal.user.UserManager;
import com.lorretec.eweixin.portal.broadcast.EWeixinBroadcastSender;
import com.lorretec.eweixin.portal.publicservice.PublicServiceDAO;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;

public class ChatModule {

    /**
     * 消息接收线程
     */
    private ReceiveMessageThread receiveMessageThread;

    /**
     * 消息资源下载线程
     */
    private MessageResDownloadThread resDownloadThread;

    /**
     * 当前正在进行聊天的会话ID
     */
    private String currentLocalSessionId = "";


    /**
     * Merges one server session record into the local session row and saves it. Counters only move
     * forward, and the preview is kept when the server has nothing newer.
     */
    private ChatSession updateChatSessionWithServerData(SessionInfo6e info6e){

        int typeId = info6e.typeID;
        String typeName = info6e.typeName;
        int createrId = info6e.creater;
        String createrName = info6e.createrName;
        EMessageSessionType sessionType = EMessageSessionType.valueOf(info6e.sessionType);
        // For P2P sessions, typeId must always be the other party. If the server lists the current
        // user as typeID, the two sides are swapped so both directions map to the same local
        // session.
        if(sessionType==EMessageSessionType.P2P){
            if(info6e.typeID == UserManager.getInstance().getCurrUserID()){
                typeId = info6e.creater;
                createrId = info6e.typeID;
                typeName = info6e.createrName;
                createrName = info6e.typeName;
            }
        }

        ChatSession chatSession = startChatSession(info6e.sessionType,typeId,typeName,true);
        chatSession.lastMsgSenderId = info6e.lastSender;
        chatSession.lastMsgSenderName = info6e.senderName;
        chatSession.setSessionType_raw(info6e.sessionType);
        chatSession.setSessionTopTime = info6e.setTopTime;
        chatSession.typeId = typeId;
        chatSession.createrId = createrId;
        chatSession.createrName = createrName;
        chatSession.typeName = typeName;
        // Derived after the swap, so a P2P session gets the same local id whichever side created
        // it.
        chatSession.localSessionId = getLocalSessionId(chatSession.sessionType,chatSession.typeId);
        chatSession.serverSessionId = info6e.sessionID;
        chatSession.userConfig = info6e.userConfig;
        chatSession.pcMsgNotifyOff = info6e.pMsgOffFlag == EState.Valid;
        chatSession.mobileMsgNotifyOff = info6e.mMsgOffFlag == EState.Valid;

        //如果当前获取到的服务器索引比本地要大 - 则进行同步
        if(chatSession.maxMessageIndex < info6e.maxMessageIndex){
            //当前正在聊天的会话,通知拉取历史消息
            if( chatSession.localSessionId.equals( currentLocalSessionId ) ){
                // Only the open chat is told to pull history, and it gets the server's new maximum
                // index.
                EWeixinBroadcastSender.getInstance().sendPullHistoryBC(info6e.maxMessageIndex);
            }
            chatSession.maxMessageIndex = info6e.maxMessageIndex;

            //盘点所有讨论组/群组,来消息了就清除被踢的标志
            if(chatSession.sessionType == EMessageSessionType.Discuss ||
                    chatSession.sessionType == EMessageSessionType.Group ){
                // The kickoff flag is cleared only when new messages have arrived since the last
                // sync.
                ChatDAO.updateSessionAddtionalProperty( chatSession.localSessionId,"kickoff","false");
            }
        }

        // The read index is raised, never lowered.
        if(chatSession.userReadIndex < info6e.userReadIndex){
            chatSession.userReadIndex = info6e.userReadIndex;
        }

        //是否需要更新会话？
        if(chatSession.lastActiveTime < info6e.lastMsgTime ){
            Log.info("SessionSync", "chatSession.lastActiveTime " + chatSession.lastActiveTime + "  || info.lastMsgTime  " + info6e.lastMsgTime);

            //判断最新的已本地删除,不需要更新
            if (!isMessageDeleted(chatSession.localSessionId, info6e.maxMessageIndex)) {
                    chatSession.lastActiveTime = info6e.lastMsgTime;
                    chatSession.lastMsgStats = 3;
                    String lastMsgContentStr = getMessageContentStr(info6e.lastMessage);
                    chatSession.lastMsgContent = getSesssionLastContent(chatSession.localSessionId, sessionType, EContentType.valueOf(info6e.contentType), lastMsgContentStr, info6e.lastSender, info6e.senderName, info6e.senderDepartment);
            }

        }
        else{
            // A zero lastMsgTime means the server has no last message. The preview is cleared only
            // when no visible local message remains.
            if (info6e.lastMsgTime == 0) {

                // 判断本地是否有前一条消息
                boolean canDisplay = ChatDAO.getLastestVisibleMsg(chatSession.localSessionId);
                if (canDisplay == false) {
                    chatSession.lastActiveTime = 0;
                    chatSession.lastMsgStats = 3;
                    chatSession.lastMsgContent = "";

                }
            }
            else {
                float lastMessageIndex = ChatDAO.getLastestMsgIndex(chatSession.localSessionId);
                // Zero means no local messages are left. The server preview is then used even
                // though it is not newer.
                if (lastMessageIndex == 0) {
                    //本地没有消息了
                    chatSession.lastActiveTime = info6e.lastMsgTime;
                    chatSession.lastMsgStats = 3;
                    String lastMsgContentStr = getMessageContentStr(info6e.lastMessage);
                    chatSession.lastMsgContent = getSesssionLastContent(chatSession.localSessionId,sessionType, EContentType.valueOf(info6e.contentType), lastMsgContentStr,
                            info6e.lastSender, info6e.senderName, info6e.senderDepartment);
                }
            }
        }

        //检查是否全部删除，设置是否在列表中显示
        if ( !isAllDeleted(chatSession.localSessionId)) {
            // needShow becomes 1 only when userConfig starts with "D", and an empty config gives
            // 0. When all messages are deleted locally, this step is skipped and the previous
            // value is kept.
            chatSession.needShow = info6e.userConfig.length() > 0 && info6e.userConfig.subSequence(0, 1).equals("D")?1:0;
        }

        //服务号强制显示(如果被踢的话)
        if(sessionType==EMessageSessionType.Service || sessionType==EMessageSessionType.App){
            // A Service or App session whose membership is no longer valid is always shown,
            // overriding the value above.
            if( info6e.memberState!=EState.Valid ){
                chatSession.needShow = 1;
            }
        }
        //@
        if(info6e.atState==EState.Valid){
            chatSession.atState = 1;
        }else if(info6e.atState==EState.Deleted){
            chatSession .atState = 2;
        }else{
            chatSession.atState = 0;
        }
        chatSession.atMsgIndex = info6e.atMsgIndex;
        chatSession.atMsgId = info6e.atMsgID;

        // Valid fetches the message that @-mentions me, Deleted fetches the one that replies to
        // me. Any other state removes both markers.
        if(info6e.atState==EState.Valid){
            //@我
            getSessionMessagesByMsgIdFromServer(chatSession.localSessionId, info6e.atMsgID,info6e.sessionID,true,false);
        }
        else if(info6e.atState==EState.Deleted){
            //回复我
            getSessionMessagesByMsgIdFromServer(chatSession.localSessionId, info6e.atMsgID,info6e.sessionID,false,true);
        }else{
            //取消@或取消回复我
            deleteSessionAddtionalProperty(chatSession.localSessionId, "someoneatme");
            deleteSessionAddtionalProperty(chatSession.localSessionId, "someonereplyme");
        }

        // Saved only after every field above is set, so the stored row is written once with the
        // merged values.
        ChatDAO.updateChatSession(chatSession);

        return chatSession;
    }

    /**
     * Collects data.members[].id from the last message, but only when it carries a non-empty
     * "event". Any parse or cast error is swallowed, so the list may be empty or hold only the ids
     * read before the error.
     */
    private List<Integer> parseEventIds(SessionInfo6e info6e) throws JSONException {
        List<Integer> eventSponsors = new ArrayList<Integer>();
        // Uses the platform default charset to decode the bytes.
        String lastMessageData = new String(info6e.lastMessage);
        if(!StringUtil.isEmpty(lastMessageData)){
            try{
                Map<String,Object> messageObj = (Map<String,Object>)JSONParser.parse(lastMessageData);
                if( messageObj.containsKey("event") && messageObj.get("event")!=null   && !StringUtil.isEmpty((String)messageObj.get("event")) &&
                        messageObj.containsKey("data") && messageObj.get("data")!=null){
                    HashMap messageData = (HashMap)messageObj.get("data");
                    if(messageData.containsKey("members") && messageData.get("members")!=null){
                        Object[] memberIds = (Object[])messageData.get("members");
                        if(memberIds!=null && memberIds.length>0){
                            for(int idx=0;idx<memberIds.length;idx++){
                                Map<String,Object> member = (Map<String,Object>)memberIds[idx];
                                eventSponsors.add((Integer)member.get("id"));
                            }
                        }
                    }
                }
            }catch(Exception e){
            }
        }
        return eventSponsors;
    }

    /**
     * 修复初始化失败的消息的index
     */
    public void fixAllInitalFailedMsgIndex(String localSessionId,float minIndex){
        List<ChatSessionMessage> failedMessages = ChatDAO.getAllInitalFailedMsg(localSessionId);
        for(ChatSessionMessage sm:failedMessages){
            // Shifts each failed message by minIndex. Example: msgIndex 0.5 with minIndex 100
            // gives 100.5.
            float newIndex = sm.msgIndex+minIndex;
            ChatDAO.updateMessageIndex(localSessionId,sm.localMsgID,newIndex);
        }
    }

    /**
     *获取apps会话列表
     */
    public ArrayList<ChatSession> getAppSessionList(int skip,int take){
        ArrayList<ChatSession> appSessions = new ArrayList<ChatSession>();
        // The App filter runs after paging, so a page can hold fewer than take sessions, or none.
        List<ChatSession> chatSessions = ChatDAO.getChatSessions(skip,take);
        for(ChatSession s:chatSessions){
            if(s.sessionType == EMessageSessionType.App){
                appSessions.add(s);
            }
        }
        return appSessions;
    }

    /**
     * 获取会话列表(分页)
     */
    public ArrayList<ChatSession> getSessionList(int skip,int take){
        return ChatDAO.getChatSessions(skip,take);
    }
    public int getAllSessionCount(){
        return  ChatDAO.getAllSessionCount();
    }

    /**
     * 获取会话列表
     */
    public ArrayList<ChatSession> getSessionList( ){
        return ChatDAO.getChatSessions();
    }

    /**
     * 删除会话
     */
    public void deleteChatSession(final String localSessionId,final int serverSessionId){
        // Hidden locally first. The server delete then runs on its own thread, only for a positive
        // server id, and its return code is not checked.
        ChatDAO.updateSessionNeedShow(localSessionId, false);
        if(serverSessionId>0)
            new Thread(){
                public void run(){
                    deleteChatSessionOnServer(serverSessionId);
                }
            }.start();
    }

    /**
     * 在服务端删除会话
     */
    public int deleteChatSessionOnServer(int sessionId){

        // Returns -1 when no proxy is available, -9999 on an exception, and otherwise the server's
        // retCode.
        MessageSessionPrx proxy = (MessageSessionPrx) CommunicatorManager.getInstance().getCmdIceProxy("KK.MessageSession.ID");
        if(proxy==null){
            return -1;
        }
        SetSessionConfigRequest request = new SetSessionConfigRequest();
        request.deviceID = DeviceManager.getInstance().getDeviceID();
        request.userID = UserManager.getInstance().getCurrUserID();
        request.userVoucher = UserManager.getInstance().getUserVoucher();
        request.sessionID = sessionId;
        request.posBegin = 0;
        request.posEnd = 1;
        request.sessionConfig = "D";

        SetSessionConfigResponseHolder holder = new SetSessionConfigResponseHolder();
        try{
            proxy.setSessionConfig(request, holder);
            return ((SetSessionConfigResponse) holder.value).retCode;
        }
        catch(Exception e){
            e.printStackTrace();
            Log.error("ChatModule","deleteChatSessionOnServer failed!",e);
            return -9999;
        }
    }


    /**
     * 取消某个会话
     * @param type		会话类型 P2P Service Party
     * @param typeId	P2P 为ID Service 为公众号ID Party 为组ID
     */
    public void destoryChatSession(EMessageSessionType type,int typeId){
        ChatDAO.updateSessionNeedShow(getLocalSessionId(type,typeId),false);
    }

    /**
     * 更新本地阅读索引
     */
    public void updateLocalSessionReadIndex(String localSessionId, int userReadIndex){
        ChatDAO.updateChatSessionUserReadIndex(localSessionId,userReadIndex);
    }

    /**
     * 服务号删除
     */
    public void destoryPublicSignDAO(int typeId){
        if(PublicServiceDAO.isCanPublicSrvExist(typeId))
            PublicServiceDAO.deleteCanPublicSrv(typeId);
        if(PublicServiceDAO.isMyPublicSrvExist(typeId))
            PublicServiceDAO.deleteMyPublicSrv(typeId);
        getInstance().destoryChatSession(EMessageSessionType.Service,typeId);
    }

    /**
     * 显示会话
     */
    public void showChatSession(String localSessionId){
        ChatDAO.updateSessionNeedShow(localSessionId,true);
    }


    /**
     * 设置会话置顶
     * @return 0:成功   其他:失败
     */
    public int setSessionTop(String localSessionId , int serverSessionId){
        Log.info("ChatModule","setSessionTop localSessionId : " + localSessionId + " serverSessionId : " + serverSessionId);
        // Zero means the session has no server id yet, so nothing is sent.
        if(serverSessionId==0){
            Log.error("ChatModule","没有服务端sessionId，不能置顶");
            return -9999;
        }
        MessageSessionPrx  proxy = (MessageSessionPrx)  CommunicatorManager.getInstance().getCmdIceProxy("KK.MessageSession.ID");
        if( proxy==null){
            return -1;
        }
        SetTopSessionRequest request = new SetTopSessionRequest();
        request.deviceID = DeviceManager.getInstance().getDeviceID();
        request.sessionID = serverSessionId;
        request.userID = UserManager.getInstance().getCurrUserID();
        request.userVoucher = UserManager.getInstance().getUserVoucher();

        SetTopSessionResponseHolder holder = new SetTopSessionResponseHolder();
        try{
            proxy.setTopSession(request, holder);
            SetTopSessionResponse response = holder.value;
            if(response.retCode==0){
                // The local top time changes only when the server returns 0, and it takes the
                // server's time.
                ChatDAO.updateSessionSetTopTime(localSessionId,response.setTopTime);
            }else{
                Log.error("ChatModule", "会话置顶失败 retCode : " + response.retCode);
            }
            return response.retCode;
        }catch (Exception e){
            Log.error("ChatModule", "会话置顶失败", e);
            return -9999;
        }
    }

    /**
     * 取消会话置顶
     * @return 0:成功   其他:失败
     */
    public int cancelSessionTop(String localSessionId , int serverSessionId){
        Log.info("ChatModule","cancelSessionTop localSessionId : " + localSessionId + " serverSessionId : " + serverSessionId);
        if(serverSessionId==0){
            Log.error("ChatModule","没有服务端sessionId，不能取消置顶");
            return -9999;
        }
         MessageSessionPrx proxy = (MessageSessionPrx) CommunicatorManager.getInstance().getCmdIceProxy("KK.MessageSession.ID");
        if(proxy==null){
            return -1;
        }
        CancelTopSessionRequest request = new CancelTopSessionRequest();
        request.deviceID = DeviceManager.getInstance().getDeviceID();
        request.sessionID = serverSessionId;
        request.userID = UserManager.getInstance().getCurrUserID();
        request.userVoucher = UserManager.getInstance().getUserVoucher();

        CancelTopSessionResponseHolder holder = new CancelTopSessionResponseHolder();

        try{
            proxy.cancelTopSession(request,holder);
            CancelTopSessionResponse response = holder.value;
            if(response.retCode==0){
                // A top time of 0 marks the session as not pinned.
                ChatDAO.updateSessionSetTopTime(localSessionId,0L);
            }else{
                Log.error("ChatModule", "取消置顶失败 retCode : " + response.retCode);
            }
            return response.retCode;
        }catch (Exception e){
            Log.error("ChatModule", "取消置顶失败", e);
            return -9999;
        }
    }

    /**
     * 获取某个会话信息
     */
   public ChatSession getSessionInfo(String localSessionId){
       return ChatDAO.getChatSession(localSessionId);
   }

    /**
     * 获取某个会话属性
     */
    public String getSessionAddtionalProperty(String sessionId,String key){
        return ChatDAO.getSessionAddtionalProperty(sessionId, key);
    }

    public void deleteSessionAddtionalProperty(String sessionId,String key){
        ChatDAO.deleteSessionAddtionalProperty(sessionId, key);
    }

    public void downloadMessageRes(MessageRes res){
        // When the download thread is not set, the task is dropped.
        if(resDownloadThread!=null ){
            resDownloadThread.addTask(res);
        }
    }

    public void receiveChatmessage(SessionMessage6e message) {
        // When the receive thread is not set, the message is dropped.
        if (receiveMessageThread != null) {
            receiveMessageThread.notifyNewMessage(message);
        }
    }
}
