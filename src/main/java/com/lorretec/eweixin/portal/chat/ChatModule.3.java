package com.lorretec.eweixin.portal.chat;
import Ice.StringHolder;

import KK.AppMessageManagerPrx;
import KK.EState;
import KK.GetSessionInfo6eRequest;
import KK.GetSessionInfo6eResponse;
import KK.GetSessionInfo6eResponseHolder;
import KK.GetSessionInfoNew6eRequest;
import KK.GetSessionInfoNew6eResponse;
import KK.GetSessionInfoNew6eResponseHolder;
import KK.GroupMessagePrx;
import KK.KKException;
import KK.MessageSessionPrx;
import KK.P2PMessagePrx;
import KK.PublicServicePrx;
import KK.ReadAppMessageRequest;
import KK.ReadAppMessageResponse;
import KK.ReadAppMessageResponseHolder;
import KK.ReadGroupMessageRequest;
import KK.ReadGroupMessageResponse;
import KK.ReadGroupMessageResponseHolder;
import KK.ReadServiceMessageRequest;
import KK.ReadServiceMessageResponse;
import KK.ReadServiceMessageResponseHolder;
import KK.ReadSessionMessageRequest;
import KK.ReadSessionMessageResponse;
import KK.ReadSessionMessageResponseHolder;
import KK.ReadUserMessageRequest;
import KK.ReadUserMessageResponse;
import KK.ReadUserMessageResponseHolder;
import KK.SessionInfo6e;
import KK.SessionMessage6e;
import com.lorretec.common.json.JSONParser;
import com.lorretec.common.log.Log;
import com.lorretec.easymi.engine.modal.communicator.CommunicatorManager;
import com.lorretec.easymi.engine.modal.device.DeviceManager;
import com.lorretec.easymi.engine.modal.user.UserManager;
import com.lorretec.eweixin.portal.broadcast.EWeixinBroadcastSender;
import com.lorretec.eweixin.portal.publicservice.PublicServiceModule;
import java.util.ArrayList;
import java.util.Map;

public class ChatModule {
    /**
     * An empty string means no session is in the foreground. The field is compared with equals, so
     * it must never be null.
     */
    private String currentLocalSessionId = "";

    /**
     * Stores one incoming server message, updates its local session (preview, indexes and @
     * state), and then sends the change broadcasts and the notification.
     */
    private void dealReceivedChatMessage(SessionMessage6e message6e) {
        ChatSession session;
        int typeId;
        String typeName;
        Log.info("ChatModule","===================="+"  dealChatMessage ====================");
        session = ChatDAO.getChatSession(message6e.sessionID);
        EMessageSessionType sessionType = EMessageSessionType.valueOf(message6e.sessionType);

        // Service sessions are always fetched again from the server, even when a local row exists.
        // Other session types are fetched only when no local row exists. If the fetch fails or
        // returns nothing, the message is dropped without being saved.
        if(session == null || sessionType == EMessageSessionType.Service){//只有服务才每次都向服务器拉取群的信息
            ArrayList<ChatSession> sessionList = getSessionInfoFromServer(new int[]{message6e.sessionID});
            if(sessionList==null||sessionList.size() == 0){
                return;
            }

            session = sessionList.get(0);
            Log.error("ChatModule",  "===================="+"  receiveSessioninfo ====================");
            Log.error("ChatModule",  "sessionMaxmsg:" + session.maxMessageIndex + ",  session unread:" + session.userReadIndex);

            // For P2P, the server may report the current user as the type id. In that case the
            // creator is taken as the other party.
            if(sessionType == EMessageSessionType.P2P){
                //根据sessionid的得到的sessioninfo的typeid可能是自己的id,此时取创建者作为通信对方
                if(session.typeId == UserManager.getInstance().getCurrUserID()){
                    typeId = session.createrId;
                    typeName = session.createrName;
                }else{
                    typeId = session.typeId;
                    typeName = session.typeName;
                }

            }else{
                typeId = session.typeId;
                typeName = session.typeName;
            }
        }else{
            typeId = session.typeId;
            typeName = session.typeName;
        }

        //如果是公众号则判断一下接收人，如果不是自己，则不接受
        if(sessionType == EMessageSessionType.Service){
            int currUserId = UserManager.getInstance().getCurrUserID();
            // A receiver of 0 is accepted for every user. Any other value must equal the current
            // user.
            if(message6e.receiver != 0 && message6e.receiver != currUserId){
                Log.error("ChatModule",  "receiver不是当前用户, currUserID = "+currUserId+"  --  message.receiver = "+message6e.receiver);
                return;
            }

            //本地没有该公众号时先向服务器同步
            if(PublicServiceModule.getInstance().getPublicSrv(typeId) == null){
                int ercode = PublicServiceModule.getInstance().syncPublicServeDetail(typeId);
                if(ercode!=0){
                    return;
                }
                if(PublicServiceModule.getInstance().getPublicSrv(typeId) == null){
                    return;
                }
            }
        }

        // Broadcast and SMS messages are filed under a local session keyed by the current user's
        // id, whatever the server's type id is. The sender's name is used as the title.
        if(sessionType==EMessageSessionType.Broadcast){
            typeId = UserManager.getInstance().getCurrUserID();
            typeName = message6e.senderName;
        }else if(sessionType==EMessageSessionType.SMS){
            typeId = UserManager.getInstance().getCurrUserID();
            typeName = message6e.senderName;
        }

        // This gets or creates the local session. needShow is reset here, and the notify flags and
        // indexes are copied from the server or stored session when one was found.
        ChatSession tempSession= startChatSession(message6e.sessionType, typeId, typeName, false);
        tempSession.needShow=0;
        if(session!=null){
            tempSession.mobileMsgNotifyOff = session.mobileMsgNotifyOff;
            tempSession.pcMsgNotifyOff = session.pcMsgNotifyOff;
            tempSession.maxMessageIndex = session.maxMessageIndex;
            tempSession.userReadIndex = session.userReadIndex;
        }
        // A duplicate msgID stops processing for every type except Service. Service messages are
        // saved again.
        if(ChatDAO.isChatSessionMessageExistByMsgID(tempSession.localSessionId,message6e.msgID)){
            if(sessionType != EMessageSessionType.Service){//公众号忽略重复检测
                Log.error("ChatModule",  "SessionMessage has already exists[ServerSessionID:"+message6e.sessionID+",LocalSessionID:"+tempSession.localSessionId+",ServerMsgID"+message6e.msgID+"]");
                return;
            }
        }

        StringHolder messageHolder = new StringHolder();
        ChatSessionMessage message = saveReceivedMessage(message6e, tempSession.localSessionId, messageHolder, false, false);

        //查找所有比当前消息靠后的命令消息是否有撤消该消息的cancel消息，如果有那么将当前消息类型设置为11
        for(ChatSessionMessage commandMsg : ChatDAO.getCommandMessagesOverCurrentIndex(message.localSessionId, (int)message.msgIndex)){
            try {
                Map<String, Object> objMap = (Map<String, Object>) JSONParser.parse(commandMsg.data3);
                if(objMap.containsKey("data"))
                    continue;

                if(objMap.containsKey("event")){
                    if(objMap.get("event").equals("CancelMessage")){
                        int cancelMsgId = (Integer)objMap.get("msgID");
                        //后面的撤消消息ID = 该消息ID ， 将该消息的状态设置为撤消
                        if(message.msgID == cancelMsgId){
                            // A message whose local type is 16 keeps that type even when it is
                            // cancelled.
                            if(message.localMsgType!= 16) {
                                message.localMsgType = 11;
                                ChatDAO.updateChatSessionMessageLocalMsgType(message);
                            }
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A sessionID of 0 leaves the existing server session id in place.
        if(message6e.sessionID != 0)
            tempSession.serverSessionId = message6e.sessionID;

        //收到公共服务消息时直接更新即可，而不用判断message6e.msgidx 和 session.index
        if(sessionType == EMessageSessionType.Service){
            //只处理当前处于前台的会话
            if(currentLocalSessionId.equals(tempSession.localSessionId)){
                tempSession.userReadIndex = tempSession.maxMessageIndex;
                //处于活动状态的会话,消息来了需要主动告诉服务器已读
                new Thread() {
                    @Override
                    public void run() {
                        markMessageReaded(tempSession.sessionType, tempSession.localSessionId, tempSession.typeId, tempSession.maxMessageIndex);
                    }
                }.start();
            }
        }else if(tempSession.maxMessageIndex<=message6e.msgIdx){
            tempSession.maxMessageIndex = message6e.msgIdx;
            tempSession.lastActiveTime = message6e.sendTime;
            tempSession.lastMsgStats = 3;
            tempSession.lastMsgContent = messageHolder.value;
            if(message.contentType == EContentType.Event){
                tempSession.lastMsgContent = message.content;
            }else{
                String tempMessageContentStr = getMessageContentStr(message6e.content);
                tempSession.lastMsgContent = getSesssionLastContent(tempSession.localSessionId,tempSession.sessionType, EContentType.valueOf(message6e.contentType),tempMessageContentStr,message6e.sender,message6e.senderName, message6e.senderDepartment);
            }
            if(currentLocalSessionId.equals(tempSession.localSessionId)){//只处理当前处于前台的会话
                //将最大消息ID更新,并发送新消息已达消息
                ChatDAO.updateChatSessionMaxIndex(tempSession.localSessionId,message6e.msgIdx);
                EWeixinBroadcastSender.getInstance().sendNewMessageReceivedBC();
            }

            //如果是当前用户发送的消息,设置当前最大值为已读
            if(message6e.sender == UserManager.getInstance().getCurrUserID()){
                boolean needUpdateUserRead = true;
                try{
                    if(EContentType.valueOf(message6e.contentType) == EContentType.Event){
                        byte[] content = message6e.content;
                        //event消息如果没有 byAdmin属性或者byAdmin不为1的则更新user read index
                        Map<String, Object> objMap = (Map<String, Object>) JSONParser.parse(getMessageContentStr(content));
                        if(objMap.containsKey("byAdmin")){
                            if((Integer)objMap.get("byAdmin") == 1){
                                needUpdateUserRead = false;
                            }else
                                needUpdateUserRead = true;
                        }else
                            needUpdateUserRead = true;
                    }

                    if(sessionType == EMessageSessionType.Broadcast)
                        needUpdateUserRead = false;

                    if(message6e.deviceID == 0){
                        needUpdateUserRead = false;
                    }

                }catch (Exception e){

                }
                if(needUpdateUserRead)
                    tempSession.userReadIndex = tempSession.maxMessageIndex;
            }
        }

        // The stored row replaces the type name, and the read index takes the larger of the two
        // values. A read index already saved locally therefore never moves backwards because of
        // this message.
        ChatSession tempSessionInDB = ChatDAO.getChatSession(tempSession.localSessionId);
        tempSession.typeName = tempSessionInDB.typeName;
        tempSession.userReadIndex = Math.max(tempSession.userReadIndex,tempSessionInDB.userReadIndex);

        // This runs after the row is read back from the database, so the Service preview set here
        // is the one that gets saved. A null preview is stored as an empty string.
        if(sessionType==EMessageSessionType.Service){
            tempSession.lastActiveTime = message6e.sendTime;
            tempSession.lastMsgStats = 3;
            tempSession.lastMsgContent = messageHolder.value == null ? "" : messageHolder.value;
        }

        if(message6e.atState==EState.Valid){
            //判断自己是否在@列表中，如果是则标记当前session是AT我的消息
            for(int i=0;i<message6e.atMemberIDList.length;i++){
                // An entry of -1 matches every user except the sender. The loop stops at the first
                // match, so the property and the at fields are set only once.
                if(message6e.atMemberIDList[i]== UserManager.getInstance().getCurrUser().getUserId() || (message6e.atMemberIDList[i]==-1 && message6e.sender!=UserManager.getInstance().getCurrUser().getUserId())){
                    ChatDAO.addSessionAddtionalProperty(tempSession.localSessionId,"someoneatme",tempSession.lastMsgContent);

                    tempSession.atMsgId = message6e.msgID;
                    tempSession.atMsgIndex = message6e.msgIdx;
                    tempSession.atState = 1;
                    break;
                }
            }
        }else if(message6e.atState==EState.Deleted){
            //判断自己是否被别人@过,如果被@则更新当前session的这么一个状态为对方已回复我的@
            for(int i=0;i<message6e.atMemberIDList.length;i++){
                // This checks the first list entry on every pass. When that entry is the current
                // user, the session is set to state 2 before the @ check below is tried.
                if(message6e.atMemberIDList[0]== UserManager.getInstance().getCurrUser().getUserId()){//列表第一个成员是自己时标记为有人回复我
                    ChatDAO.addSessionAddtionalProperty(tempSession.localSessionId,"someonereplyme",tempSession.lastMsgContent);

                    tempSession.atMsgId = message6e.msgID;
                    tempSession.atMsgIndex = message6e.msgIdx;
                    tempSession.atState = 2;
                    break;
                }

                if(message6e.atMemberIDList[i]== UserManager.getInstance().getCurrUser().getUserId() || (message6e.atMemberIDList[i]==-1 && message6e.sender!=UserManager.getInstance().getCurrUser().getUserId())){
                    ChatDAO.addSessionAddtionalProperty(tempSession.localSessionId,"someoneatme",tempSession.lastMsgContent);

                    tempSession.atMsgId = message6e.msgID;
                    tempSession.atMsgIndex = message6e.msgIdx;
                    tempSession.atState = 1;
                    break;
                }
            }
        }

        // The session row must be saved before the change broadcasts go out, so that listeners
        // read the updated row.
        ChatDAO.updateChatSession(tempSession);

        EWeixinBroadcastSender.getInstance().sendSessionChangeBC(message.localSessionId);
        EWeixinBroadcastSender.getInstance().sendMessageChangeBC(message.localSessionId, message.localMsgID);
        dealNotification(tempSession, message, messageHolder.value);
    }



    /**
     * Asks the server for one session by type id and type. Returns null if the proxy is missing,
     * the call throws, or retCode is not 0.
     */
    public ChatSession getSessionInfoFromServer(int typeID,EMessageSessionType messageSessionType) {
        ChatSession chatSession=null;
        Log.info("ChatModule","getSessionInfoFromServer6");
        MessageSessionPrx proxy = (MessageSessionPrx) CommunicatorManager.getInstance().getCmdIceProxy("KK.MessageSession.ID");
        if (proxy == null)
            return chatSession;

        GetSessionInfoNew6eRequest request = new GetSessionInfoNew6eRequest();
        request.deviceID = DeviceManager.getInstance().getDeviceID();
        request.userID = UserManager.getInstance().getCurrUserID();
        request.userVoucher = UserManager.getInstance().getUserVoucher();
        request.typeID = typeID;
        request.sessionType = messageSessionType.value();
        GetSessionInfoNew6eResponseHolder holder = new GetSessionInfoNew6eResponseHolder();
        try {
            proxy.getSessionInfoNew6e(request, holder);
        } catch (KKException e) {
            Log.error("ChatModule", "获取session详情出错 ", e);
            return chatSession;
        }

        GetSessionInfoNew6eResponse response = holder.value;
        if (response.retCode == 0) {
            SessionInfo6e sessionInfo6e = response.session;
            chatSession = updateChatSessionWithServerData(sessionInfo6e);
        } else{
            Log.error("ChatModule", "获取sessionInfo6详情失败 retCode : " + response.retCode);
        }
        return chatSession;
    }

    /**
     * Returns null when the proxy is missing, when the call throws, or when retCode is not 0. It
     * may return an empty list when the server sends no sessions. Every session returned has
     * already been created locally.
     */
    public ArrayList<ChatSession> getSessionInfoFromServer(int[] serverSessionIDList){

        Log.info("ChatModule","getSessionInfoFromServer");
        for(int i=0;i<serverSessionIDList.length;i++){
            Log.info("ChatModule","req serverSessionId >> "+serverSessionIDList[i]);
        }
        MessageSessionPrx proxy = (MessageSessionPrx) CommunicatorManager.getInstance().getCmdIceProxy("KK.MessageSession.ID");
        if(proxy==null)
            return null;

        GetSessionInfo6eRequest request = new GetSessionInfo6eRequest();
        request.deviceID = DeviceManager.getInstance().getDeviceID();
        request.userID = UserManager.getInstance().getCurrUserID();
        request.userVoucher = UserManager.getInstance().getUserVoucher();
        request.sessionIDList = serverSessionIDList;
        GetSessionInfo6eResponseHolder holder = new GetSessionInfo6eResponseHolder();
        try {
            proxy.getSessionInfo6e(request, holder);
        } catch (KKException e) {
            Log.error("ChatModule", "获取session详情出错 ", e);
            return null;
        }

        GetSessionInfo6eResponse response = holder.value;
        if(response.retCode==0){
            ArrayList<ChatSession> sessionList = new ArrayList<ChatSession>();
            for (SessionInfo6e sessionInfo6e : response.sessionList) {
                EMessageSessionType messageSessionType = EMessageSessionType.valueOf(sessionInfo6e.sessionType);

                //P2P会话的typeid是自己的id时,将其设置成通信对方(创建者)的id
                if(messageSessionType==EMessageSessionType.P2P&&sessionInfo6e.typeID==UserManager.getInstance().getCurrUserID()){
                    sessionInfo6e.typeID = sessionInfo6e.creater;
                    sessionInfo6e.typeName = sessionInfo6e.createrName;
                }

                // The local row is created or looked up first, so that
                // updateChatSessionLastMsgContent has a row to write to.
                ChatSession tempSession= startChatSession(sessionInfo6e.sessionType, sessionInfo6e.typeID, sessionInfo6e.typeName, true);

                //根据消息类型 重新判断lastMsgContent
                String tempMessageContentStr = getMessageContentStr(sessionInfo6e.lastMessage);
                tempSession.lastMsgContent = getSesssionLastContent(getLocalSessionId(messageSessionType,sessionInfo6e.typeID),messageSessionType,EContentType.valueOf(sessionInfo6e.contentType),tempMessageContentStr,sessionInfo6e.lastSender,sessionInfo6e.senderName,sessionInfo6e.senderDepartment);
                ChatDAO.updateChatSessionLastMsgContent(getLocalSessionId(messageSessionType,sessionInfo6e.typeID),tempSession.lastMsgContent);

                tempSession.typeId = sessionInfo6e.typeID;
                tempSession.typeName = sessionInfo6e.typeName;
                tempSession.createrId = sessionInfo6e.creater;
                tempSession.createrName = sessionInfo6e.createrName;
                tempSession.pcMsgNotifyOff = sessionInfo6e.pMsgOffFlag==EState.Valid;
                tempSession.mobileMsgNotifyOff  = sessionInfo6e.mMsgOffFlag==EState.Valid;
                tempSession.maxMessageIndex = sessionInfo6e.maxMessageIndex;
                tempSession.userReadIndex = sessionInfo6e.userReadIndex;
                tempSession.lastActiveTime = sessionInfo6e.lastMsgTime;

                sessionList.add(tempSession);
            }
            return  sessionList;
        }else{
            Log.error("ChatModule","获取sessionInfo详情失败 retCode : "+response.retCode);
            return null;
        }
    }

    public void markMessageReaded(EMessageSessionType sessionType,String currentLocalSessionId,int sessionId,int maxIndex){
        Log.error("ChatModule","markMessageReaded sessionType : "+sessionType.toString()+" serverSessionId : "+sessionId+" maxIndex : "+maxIndex);
        //先更新本地数据库中的已读状态
        if (sessionType.ordinal() >= KK.EMessageSessionType.FeaturePlugin.ordinal()) {
            ChatDAO.updateChatSessionMaxIndex(currentLocalSessionId, 0);
        } else{
            ChatDAO.updateChatSessionUserReadIndex(currentLocalSessionId, maxIndex);
        }

        //通知消息列表刷新
        EWeixinBroadcastSender.getInstance().sendFreshSessionNewCountBC(currentLocalSessionId);

        //通知服务器的已读服务
        try{
            // Discuss and Group share the group read call. Types that are not listed only get the
            // local update.
            switch (sessionType){
                case P2P:
                    markP2PMessageReaded(sessionId, maxIndex);
                    break;
                case Discuss:
                case Group:
                    markGroupMessageReaded(sessionId, maxIndex);
                    break;
                case App:
                    markAppMessageReaded(sessionId, maxIndex);
                    break;
                case Service:
                    markPublicSRVMessageReaded(sessionId, maxIndex);
                    break;
                case Broadcast:
                    markBroadCastMessageReaded(sessionId, maxIndex);
                    break;
                case SMS:
                    markSmsMessageReaded(sessionId,maxIndex);
                    break;
                default:
                    break;
            }
        }catch (Exception e){
            Log.error("ChatModule","标记已读出错 ",e);
        }
    }


    void markSigServiceMessageRead(int sessionId, int maxIndex) throws KKException {

        MessageSessionPrx proxy = (MessageSessionPrx) CommunicatorManager.getInstance().getCmdIceProxy("KK.MessageSession.ID");
        if(proxy==null)
            return ;

        ReadSessionMessageRequest request = new ReadSessionMessageRequest();
        request.deviceID = DeviceManager.getInstance().getDeviceID();
        request.userID = UserManager.getInstance().getCurrUserID();
        request.userVoucher = UserManager.getInstance().getUserVoucher();
        request.sessionID = sessionId;
        request.maxMsgIdx = maxIndex;
        ReadSessionMessageResponseHolder holder = new ReadSessionMessageResponseHolder();
        proxy.readSessionMessage(request, holder);

        ReadSessionMessageResponse response = holder.value;
        Log.error("ChatModule", "标记已读 retCode : " + response.retCode);
    }

    void markP2PMessageReaded(int sessionId, int maxIndex) throws KKException {

        ReadUserMessageRequest request = new ReadUserMessageRequest();
        request.deviceID = DeviceManager.getInstance().getDeviceID();
        request.userID = UserManager.getInstance().getCurrUserID();
        request.userVoucher = UserManager.getInstance().getUserVoucher();
        request.sessionID = sessionId;
        request.maxMsgIdx = maxIndex;
        ReadUserMessageResponseHolder holder = new ReadUserMessageResponseHolder();
        P2PMessagePrx proxy = (P2PMessagePrx) CommunicatorManager.getInstance().getCmdIceProxy("KK.P2PMessage.ID");
        // With no proxy, the read mark is not sent and nothing is reported. The local database has
        // already been updated by the caller.
        if(proxy==null)
            return ;
        proxy.readUserMessage(request, holder);

        ReadUserMessageResponse response = holder.value;
        Log.error("ChatModule", "标记已读 retCode : " + response.retCode);
    }

    void markAppMessageReaded(int sessionId, int maxIndex) throws KKException {

        ReadAppMessageRequest request = new ReadAppMessageRequest();
        request.deviceID = DeviceManager.getInstance().getDeviceID();
        request.userID = UserManager.getInstance().getCurrUserID();
        request.userVoucher = UserManager.getInstance().getUserVoucher();
        request.sessionID = sessionId;
        request.maxMsgIdx = maxIndex;
        ReadAppMessageResponseHolder holder = new ReadAppMessageResponseHolder();
        AppMessageManagerPrx proxy = (AppMessageManagerPrx) CommunicatorManager.getInstance().getCmdIceProxy("KK.AppMessage.ID");
        if(proxy==null)
            return ;
        proxy.readAppMessage(request, holder);

        ReadAppMessageResponse response = holder.value;
        Log.error("ChatModule", "标记已读 retCode : " + response.retCode);
    }

    void markGroupMessageReaded(int sessionId, int maxIndex) throws KKException {

        ReadGroupMessageRequest request = new ReadGroupMessageRequest();
        request.deviceID = DeviceManager.getInstance().getDeviceID();
        request.userID = UserManager.getInstance().getCurrUserID();
        request.userVoucher = UserManager.getInstance().getUserVoucher();
        request.sessionID = sessionId;
        request.maxMsgIdx = maxIndex;
        ReadGroupMessageResponseHolder holder = new ReadGroupMessageResponseHolder();
        GroupMessagePrx proxy = (GroupMessagePrx) CommunicatorManager.getInstance().getCmdIceProxy("KK.GroupMessage.ID");
        if(proxy==null)
            return ;
        proxy.readGroupMessage(request, holder);

        ReadGroupMessageResponse response = holder.value;
        Log.error("ChatModule", "标记已读 retCode : " + response.retCode);
    }

    void markPublicSRVMessageReaded(int serviceId, int maxIndex) throws KKException {

        ReadServiceMessageRequest request = new ReadServiceMessageRequest();
        request.deviceID = DeviceManager.getInstance().getDeviceID();
        request.userID = UserManager.getInstance().getCurrUserID();
        request.userVoucher = UserManager.getInstance().getUserVoucher();
        request.serviceID = serviceId;
        request.maxMsgIdx = maxIndex;
        ReadServiceMessageResponseHolder holder = new ReadServiceMessageResponseHolder();
        PublicServicePrx proxy =  (PublicServicePrx) CommunicatorManager.getInstance().getCmdIceProxy("KK.PublicService.ID");
        if(proxy==null)
            return ;
        proxy.readServiceMessage(request, holder);

        ReadServiceMessageResponse response = holder.value;
        Log.error("ChatModule", "标记已读 retCode : " + response.retCode);
    }
}
