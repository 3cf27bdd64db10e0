package com.lorretec.eweixin.portal.chat;

import Ice.ConnectionLostException;
import Ice.StringHolder;
import Ice.TimeoutException;
import KK.EMessageType;
import KK.GetMessage6eRequest;
import KK.GetMessage6eResponse;
import KK.GetMessage6eResponseHolder;
import KK.GetSessionMessage6eRequest;
import KK.GetSessionMessage6eResponse;
import KK.GetSessionMessage6eResponseHolder;
import KK.GroupMessagePrx;
import KK.MessageSessionPrx;
import KK.P2PMessagePrx;
import KK.PublicServicePrx;
import KK.SendGroupMsg6eRequest;
import KK.SendGroupMsg6eResponse;
import KK.SendGroupMsg6eResponseHolder;
import KK.SendServiceMessage6eRequest;
import KK.SendServiceMessage6eResponse;
import KK.SendServiceMessage6eResponseHolder;
import KK.SendUserMessage6eRequest;
import KK.SendUserMessage6eResponse;
import KK.SendUserMessage6eResponseHolder;
import KK.SessionMessage6e;
import android.text.TextUtils;
import com.lorretec.common.ObjectHolder;
import com.lorretec.common.log.Log;
import com.lorretec.common.util.StringUtil;
import com.lorretec.easymi.engine.interfaceLayer.bean.user.User;
import com.lorretec.easymi.engine.modal.communicator.CommunicatorManager;
import com.lorretec.easymi.engine.modal.device.DeviceManager;
import com.lorretec.easymi.engine.modal.transfer.TransferManager;
import com.lorretec.easymi.engine.modal.user.UserManager;
import com.lorretec.easymi.portal.app.AppModule;
import com.lorretec.eweixin.portal.chatGroup.ChatGroup;
import com.lorretec.eweixin.portal.chatGroup.ChatGroupModule;
import com.lorretec.eweixin.portal.contact.ContactModule;
import com.lorretec.eweixin.portal.contact.DeptInfo;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Sends P2P, group and service messages through Ice proxies. Creates local sessions keyed by
 * "<type>_<typeId>", and saves server messages into local storage through ChatDAO.
 */
public class ChatModule{
    /**
     * Held only by the five-argument getSessionMessagesFromServer.
     */
    private Object pullSessionMessageLock = new Object();

    /**
     * Starts empty and changes only through setCurrentLocalSessionId, with no locking.
     */
    private String currentLocalSessionId = "";

    /**
     * 上传视频等消息资源
     * @param res
     * @param fill
     * @return
     */
    public int uploadVideoRes(final ChatSessionMessage message, final MessageRes res, final boolean fill){
        Log.debug("ChatModule",  " res.savePath >> " + res.savePath);
        StringHolder url = new StringHolder();
        String fileID = "0";
        String appID = AppModule.getInstance().getDefaultAppID();
        int retCode = TransferManager.getInstance().uploadAppRes(appID, fileID, res.savePath, false, url, false);
        if(retCode == 0){
            res.serverURL = url.value;
            Log.info("ChatModule",  "上传成功后 返回实际保存的 url >> " + res.serverURL);
            res.resState = ResState.SUCCESS;
            ChatDAO.updateMessageRes(res);
        }else{
            Log.error("ChatModule", "上传失败 retCode >> " + retCode);
            res.resState = ResState.FAILED;
            // State 2 is the value sendFailedChatMessage requires before it resends. The message
            // row and the session's last-message state are both set to it before the resource row
            // is saved as FAILED.
            ChatDAO.updateMessageState(message.localSessionId, message.localMsgID, 2);
            ChatDAO.updateChatSessionLastMsgState(message.localSessionId, 2);
            ChatDAO.updateMessageRes(res);
        }
        return retCode;
    }

    /**
     * 复制聊天记录中的资源
     * @param message
     */
    public void copyChatRecordServerUrl(ChatSessionMessage message){
        ArrayList<MessageRes> messageRes = getMessageRes(message.localSessionId, message.localMsgID);
        if(messageRes.size() > 0){
            List<String> originalServerUrls = new ArrayList<String>();
            for(MessageRes messageRe : messageRes){
                originalServerUrls.add(messageRe.serverURL);
            }

            //获取原始资源的url
            Set<String> originalSet = new HashSet<String>();
            List<String> originalList = new ArrayList<String>();
            originalSet.addAll(originalServerUrls);
            originalList.addAll(originalSet);

            String[] originalServerUrlArray = new String[originalList.size()];
            int index=0;
            for(String originalUrl:originalList){
                originalServerUrlArray[index] = originalUrl;
                index++;
            }
            Map<String, String> mappingTable = ChatModule.getInstance().copyResources(originalServerUrlArray);
            if (mappingTable != null && mappingTable.size() != 0) {
                String newContent = message.content;
                for(MessageRes messageRe : messageRes){
                    String originalUrl = messageRe.serverURL;
                    String newUrl = mappingTable.get(originalUrl);
                    // A URL with no copy in the mapping is left as it was, both in the content and
                    // in its row.
                    if(!StringUtil.isEmpty(newUrl)){
                        // String.replace swaps every occurrence, so a later row with the same URL
                        // finds nothing left to replace in the content.
                        newContent = newContent.replace(originalUrl, mappingTable.get(originalUrl));
                        messageRe.serverURL = newUrl;
                        ChatDAO.updateMessageRes(messageRe);
                    }
                }
                message.content = newContent;
                ChatDAO.updateMessageContent(message.localSessionId, message.localMsgID,
                        message.content);
            }
        }
    }


    /**
     * 发消息应答内容
     */
    public class MessageResponce{
        public int msgIndex;
        public int serverSessionId;
        public int maxIndex;
        public long serverTime;
        public int serverMsgID;
        public int retCode;
    }

    //发送单聊消息
    private MessageResponce sendP2PMessage(final SessionMessage6e six, String notifyMsg){
        P2PMessagePrx chatProxy = (P2PMessagePrx) CommunicatorManager
                .getInstance().getCmdIceProxy("KK.P2PMessage.ID");
        if(chatProxy == null){
            return null;
        }
        six.notifyMsg = notifyMsg;

        SendUserMessage6eRequest six_re = new SendUserMessage6eRequest();
        SendUserMessage6eResponseHolder six_rer = new SendUserMessage6eResponseHolder();
        six_re.deviceID = DeviceManager.getInstance().getDeviceID();
        six_re.userID = UserManager.getInstance().getCurrUserID();
        six_re.userVoucher = UserManager.getInstance().getUserVoucher();
        six_re.message = six;
        MessageResponce mr=new MessageResponce();
        try{
            chatProxy.sendUserMessage6e(six_re, six_rer);
            SendUserMessage6eResponse response = six_rer.value;
            Log.info("ChatModule", "DataFromServer sendP2PMessage retCode:"
                    +response.retCode + " maxIndex:" + response.maxMsgIdx
                    + " msgIndex:" + response.msgIdx  + " serverMsgID:" + response.msgID
                    +" sendTime:"+response.sendTime+" serverSessionId:"+response.sessionID);
            mr.retCode=response.retCode;
            mr.maxIndex=response.maxMsgIdx;
            mr.msgIndex=response.msgIdx;
            mr.serverMsgID=response.msgID;
            mr.serverTime=response.sendTime;
            mr.serverSessionId=response.sessionID;
        }catch (Exception e) {
            // Only a timeout or a lost connection triggers reconnect. Other exceptions are just
            // logged, and null is returned.
            if (e instanceof TimeoutException
                    || e instanceof ConnectionLostException) {
                // 服务器通信故障，转入重连
                CommunicatorManager.getInstance().notifyCommToServerFailed();
            }
            Log.error("ChatModule", "p2pMrg.sendUserMessage failed.", e);
            return null;
        }
        return mr;
    }

    //发送群消息
    private MessageResponce sendGroupMessage(final SessionMessage6e six, String notifyMsg){

        GroupMessagePrx groupMsgMrg = (GroupMessagePrx) CommunicatorManager
                .getInstance().getCmdIceProxy("KK.GroupMessage.ID");
        if(groupMsgMrg == null){
            return null;
        }
        six.notifyMsg = notifyMsg;

        SendGroupMsg6eRequest six_re = new SendGroupMsg6eRequest();
        SendGroupMsg6eResponseHolder six_rer = new SendGroupMsg6eResponseHolder();
        six_re.deviceID = DeviceManager.getInstance().getDeviceID();
        six_re.userID = UserManager.getInstance().getCurrUserID();
        six_re.userVoucher = UserManager.getInstance().getUserVoucher();
        six_re.message = six;

        MessageResponce mr=new MessageResponce();
        try{
            groupMsgMrg.sendGroupMsg6e(six_re, six_rer);
            SendGroupMsg6eResponse response = six_rer.value;
            Log.info("ChatModule", "DataFromServer sendGroupMessage retCode:"
                    +response.retCode + " maxIndex:" + response.maxMsgIdx
                    + " msgIndex:" + response.msgIdx  + " serverMsgID:" + response.msgID
                    +" sendTime:"+response.sendTime);
            mr.retCode=response.retCode;
            mr.maxIndex=response.maxMsgIdx;
            mr.msgIndex=response.msgIdx;
            mr.serverMsgID=response.msgID;
            mr.serverTime=response.sendTime;
            mr.serverSessionId=response.sessionID;
        }catch (Exception e) {
            if (e instanceof TimeoutException
                    || e instanceof ConnectionLostException) {
                // 服务器通信故障，转入重连
                CommunicatorManager.getInstance().notifyCommToServerFailed();
            }
            Log.error("ChatModule", "groupMsgMrg.sendGroupMsg failed.", e);
            return null;
        }
        return mr;
    }


    //发公众号消息
    private MessageResponce sendPublicSrvMessage(SessionMessage6e msg, String notifyMsg) {
        PublicServicePrx serviceMrg = (PublicServicePrx) CommunicatorManager
                .getInstance().getCmdIceProxy("KK.PublicService.ID");
        if(serviceMrg == null){
            return null;
        }
        msg.notifyMsg = notifyMsg;

        SendServiceMessage6eRequest sm = new SendServiceMessage6eRequest();
        SendServiceMessage6eResponseHolder  smp = new SendServiceMessage6eResponseHolder();
        sm.deviceID = DeviceManager.getInstance().getDeviceID();
        sm.userID = UserManager.getInstance().getCurrUserID();
        sm.userVoucher = UserManager.getInstance().getUserVoucher();
        sm.message = msg;

        MessageResponce mr=new MessageResponce();

        try {
            serviceMrg.sendServiceMessage6e(sm, smp);
            SendServiceMessage6eResponse response = smp.value;
            Log.info("ChatModule", "DataFromServer sendPublicServMessage retCode:"
                    +response.retCode);
            mr.retCode=response.retCode;
            mr.maxIndex=response.message.msgIdx;
            mr.msgIndex=response.message.msgIdx;
            mr.serverMsgID=response.message.msgID;
            mr.serverTime=response.message.sendTime;
            mr.serverSessionId=response.message.sessionID;
        }catch (Exception e) {
            if (e instanceof TimeoutException
                    || e instanceof ConnectionLostException) {
                // 服务器通信故障，转入重连
                CommunicatorManager.getInstance().notifyCommToServerFailed();
            }
            Log.error("ChatModule", "", e);
            return null;
        }
        return mr;
    }

    /**
     * 发送服务号消息
     * @param serviceId 服务号ID
     * @param content 消息内容
     * @return
     */
    public int sendPublicSrvCommand(int serviceId, String content){
        int retCode = -9999;
        try{
            User currUser = UserManager.getInstance().getCurrUser();

            SessionMessage6e msg = new SessionMessage6e();
            msg.deviceID = DeviceManager.getInstance().getDeviceID();
            msg.msgType = EMessageType.Common;
            msg.receiver = serviceId;
            msg.sender = currUser.getUserId();
            msg.senderName = currUser.getUserName();
            msg.contentType = EContentType.Text.value();
            // Encoded as UTF-8, the same charset getMessageContentStr decodes with.
            msg.content = content.getBytes("utf-8");
            msg.sessionType = EMessageSessionType.Service.value();

            MessageResponce mr= sendPublicSrvMessage(msg, "");
            retCode = mr.retCode;

            //更新服务器会话ID
            ChatSession chatSession = getChatSession(
                    getLocalSessionId(EMessageSessionType.Service, serviceId));
            chatSession.serverSessionId = mr.serverSessionId;
            ChatDAO.updateChatSession(chatSession);
        }catch (Exception e){
            Log.error("ChatModule", "发送服务号命令消息失败 : ", e);
        }
        return retCode;
    }

    /**
     * 重发消息
     * @param message
     * @return
     */
    public int sendFailedChatMessage(ChatSessionMessage message){
        // The session key is built from the message type and its receiverId.
        String localSessionId = getLocalSessionId(message.messageSessionType, message.receiverId);
        ChatDAO.updateMessageState(localSessionId, message.localMsgID, 0);
        com.lorretec.easymi.engine.broadcast.BroadcastSender.getInstance()
                .sendSessionContentChangeBC(localSessionId, message.localMsgID);
        if(message != null && message.msgStats == 2){
            return sendChatMessage(message);
        }
        return -9999;
    }


    /**
     * 建立会话关系
     *
     * @param sessionType
     *            会话类型 必要
     * @param contactId  联系人类型ID 必要
     * @param contactName 联系人名字必要
     * @return
     */
    public ChatSession startChatSession(EMessageSessionType sessionType, int contactId,
                                        String contactName, boolean isToTopRecent) {
        return startChatSession(sessionType.value(), contactId, contactName, isToTopRecent);
    }

    /**
     * 创建会话
     * @param sessionType
     * @param typeId 每个session 相关的ID
     * @param typeName
     * @return
     */
    private synchronized ChatSession startChatSession(int sessionType, int typeId,
                           String typeName, boolean isToTopRecent){
        String localSessionId = getLocalSessionId(sessionType, typeId);
        if (!ChatDAO.isChatSessionExist(localSessionId)) {
            ChatSession session = new ChatSession();
            session.createrId = 0;
            session.createrName = "";
            long nowInSecond = System.currentTimeMillis() / 1000;
            session.lastActiveTime = nowInSecond;
            EMessageSessionType sessionTypeEM = EMessageSessionType.valueOf(sessionType);
            if (sessionTypeEM == EMessageSessionType.Service
                    || sessionTypeEM == EMessageSessionType.SigService) {
                // Service and SigService sessions start with lastActiveTime 0 instead of the
                // current time in seconds.
                session.lastActiveTime = 0;
            }
            session.setSessionTopTime = 0;
            session.lastMsgContent = "";
            session.lastMsgSenderId = 0;
            session.lastMsgSenderName = "";
            session.lastMsgStats = 3;
            session.localSessionId = getLocalSessionId(sessionTypeEM, typeId);
            // The value -1000 marks a session with no server id yet. Group and Discuss sessions
            // take the group's sessionID only when group info is found locally.
            session.serverSessionId = -1000;// 尚未获得服务器的SessionId
            if (sessionTypeEM == EMessageSessionType.Group || sessionTypeEM == EMessageSessionType.Discuss) {
                ChatGroup chatGroup = ChatGroupModule.getInstance().getChatGroupInfo(typeId);
                if (chatGroup != null) {
                    session.serverSessionId = chatGroup.sessionID;// 群组的serverSessinId
                }
            }
            session.sessionType = sessionTypeEM;
            session.typeId = typeId;
            session.typeName = typeName;
            session.userConfig = "";
            session.maxMessageIndex = 0;
            session.userReadIndex = 0;
            session.pcMsgNotifyOff = false;
            session.mobileMsgNotifyOff = false;

            // The session row is written first, then the message, resource and report tables keyed
            // by localSessionId.
            ChatDAO.addChatSession(session);
            ChatDAO.addChatSessionMessageTable(localSessionId);
            ChatDAO.addMessageResTable(localSessionId);
            ChatDAO.addMessageReportTable(localSessionId);
        }
        return ChatDAO.getChatSession(localSessionId);
    }


    public ChatSession getChatSession(String localSesssinId){
        return ChatDAO.getChatSession(localSesssinId);
    }

    public ChatSession getChatSessionByServerSessionId(int serverSessionId){
        return ChatDAO.getChatSession(serverSessionId);
    }

    public ChatSession getChatSessionByGroupid(String groupid){
        return ChatDAO.getChatSessionByGroupId(groupid);
    }

    public void setCurrentLocalSessionId(String localSesssinId){
        currentLocalSessionId = localSesssinId;
    }
    public String getCurrentLocalSessionId(){
        return currentLocalSessionId;
    }
   /**
    * 通过会话类型类型和会话ID来构造本地会话ID
    * @param type
    * @param intelIssuePlaceId
    * @return
    */
    public String getLocalSessionId(EMessageSessionType type, int intelIssuePlaceId){
         return getLocalSessionId(type, String.valueOf(intelIssuePlaceId));
    }

   /**
    * 根据会话类型 和 会话类型ID 生成本地会话键值
    * @param type 会话类型
    * @param typeId 类型ID
    * @return
    */

    public String getLocalSessionId(EMessageSessionType type, String typeId){
         return getLocalSessionId(type.value(), typeId);
    }

    /**
     * 通过会话类型类型和会话ID来构造本地会话ID
     * @param sessionType
     * @param typeId
     * @return
     */
    private String getLocalSessionId(int sessionType, int typeId){
        return getLocalSessionId(sessionType, String.valueOf(typeId));
    }

    /**
     * 根据会话类型 和 会话类型ID 生成本地会话键值
     * @param sessionType
     *            会话类型
     * @param typeId
     *            类型ID
     * @return
     */
    private String getLocalSessionId(int sessionType, String typeId) {
        // Local key format is "<sessionType>_<typeId>". For example, type value 1 and typeId 42
        // give "1_42". splitLocalSessionId undoes this.
        return String.valueOf(sessionType) + "_" + typeId;
    }

    /**
     * 本地sessionId
     *
     * @param localSessionId
     * @return
     */
    public String[] splitLocalSessionId(String localSessionId) {
        try {
            return localSessionId.split("_");
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 消息转成字符串
     *
     * @param content
     * @return
     */
    public String getMessageContentStr(byte[] content) {
        try {
            return new String(content, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Log.error("ChatModule", "", e);
            return "";
        }
    }

    // 本地消息在指定范围内是否连续，返回 true 表示连续
    private boolean hasGap(String localSessionId, int index, int count) {
        boolean hasGap = true;
        // The counter is a float so it can be passed to getLocalChatMsg and compared directly with
        // msgIndex.
        float i = index;
        List<ChatSessionMessage> messageList = ChatDAO.getLocalChatMsg(localSessionId,
                i, count);

        for (; i < index + count; i += 1.0F) {// 再刚刚向服务器请求消息的范围内
            boolean found = false;
            for (ChatSessionMessage message : messageList) {
                if (i == message.msgIndex) {// 消息需要连续 没有缺数的
                    found = true;
                    break;
                }
            }
            if (!found) {
                hasGap = false;
                break;
            }
        }
        Log.error("ChatModule", "是否是连贯的  >> " + hasGap);
        if (!hasGap) {// 缺的index
            Log.error("ChatModule", "缺少 item >> " + i);
        }

        return hasGap;
    }

    /**
     * 从服务器获得指定消息ID的消息
     * @param localSessionId
     * @param serverSessionID
     * @param needSynSomeoneAtMe
     * @param needSynReplyMe
     * @return
     */
    public boolean getSessionMessagesByMsgIdFromServer(String localSessionId, int msgId,int serverSessionID,
                                              boolean needSynSomeoneAtMe, boolean needSynReplyMe) {
        Log.info("ChatModule", "getSessionMessagesFromServer serverSessionID >> " + serverSessionID
                + " localSessionId >> " + localSessionId + " msgID >> " + msgId);
        boolean bRet = false;

        GetMessage6eRequest getMessage6eRequest = new GetMessage6eRequest();
        GetMessage6eResponseHolder getMessage6eResponseHolder = new GetMessage6eResponseHolder();

        getMessage6eRequest.deviceID=DeviceManager.getInstance().getDeviceID();
        getMessage6eRequest.userID = UserManager.getInstance().getCurrUserID();
        getMessage6eRequest.userVoucher = UserManager.getInstance().getUserVoucher();
        getMessage6eRequest.sessionID = serverSessionID;
        getMessage6eRequest.msgID = msgId;

        MessageSessionPrx sessionMrg = (MessageSessionPrx) CommunicatorManager
                .getInstance().getCmdIceProxy("KK.MessageSession.ID");
        if(sessionMrg == null ){
            return false;
        }
        try {
            sessionMrg.getMessage6e(getMessage6eRequest, getMessage6eResponseHolder);

            GetMessage6eResponse response = getMessage6eResponseHolder.value;
            if (response.retCode == 0) {
                SessionMessage6e curMessage = response.message;
                StringHolder newAddContent = new StringHolder();
                saveReceivedMessage(curMessage, localSessionId, newAddContent,
                        false, true);
                // The at-me or reply-me text is stored only when one of the flags is set and
                // saving produced non-empty added content.
                if ((needSynSomeoneAtMe || needSynReplyMe)
                        && !TextUtils.isEmpty(newAddContent.value)) {
                    // Only messages from other users that are not Event content get a
                    // "name-department:" prefix. When the department is unknown, the prefix is
                    // just "name:".
                    if (curMessage.sender != UserManager.getInstance().getCurrUserID()) {
                        if (EContentType.valueOf(curMessage.contentType) != EContentType.Event) {
                            DeptInfo department = ContactModule.getInstance().getDepartment(
                                    curMessage.senderDepartment);
                            if (department != null) {
                                newAddContent.value = curMessage.senderName + "-"
                                        + department.departmentName + ":" + newAddContent.value;
                            } else {
                                newAddContent.value = curMessage.senderName + ":"
                                        + newAddContent.value;
                            }
                        }
                    }

                    // The two properties are exclusive: setting one deletes the other. If both
                    // flags are set, someoneatme wins.
                    if (needSynSomeoneAtMe) {
                        // 列表中对应的属性值 someoneatme
                        ChatDAO.addSessionAddtionalProperty(localSessionId,
                                "someoneatme", newAddContent.value);
                        deleteSessionAddtionalProperty(localSessionId,
                                "someonereplyme");
                    } else if (needSynReplyMe) {
                        // 列表中对应的属性值 someonereplyme
                        ChatDAO.addSessionAddtionalProperty(localSessionId,
                                "someonereplyme", newAddContent.value);
                        deleteSessionAddtionalProperty(localSessionId, "someoneatme");
                    }
                }

                bRet = true; //获得消息数据
            } else {
                Log.error("ChatModule", "消息请求失败 retCode >> " + response.retCode);
            }
        }catch(Exception e){
            Log.error("ChatModule", "请求消息异常", e);
        }

        return bRet;
    }


   /**
    * The whole pull runs under pullSessionMessageLock, so two range pulls never save into sessions
    * at the same time. It returns false when the proxy is missing, retCode is non-zero, the list
    * is empty, or the call throws.
    */
   public boolean getSessionMessagesFromServer(String localSessionId, int fromIndex, int count,
                int serverSessionID, ObjectHolder<Integer> serverRetCodeHolder){
        synchronized (pullSessionMessageLock){
            Log.info("ChatModule", "getSessionMessagesFromServer serverSessionID >> "
                    + serverSessionID + " localSessionId >> " + localSessionId
                    + " fromIndex >> " + fromIndex + " count >> " + count);
            boolean bRet = false;

            GetSessionMessage6eRequest sessionMessageRequest = new GetSessionMessage6eRequest();
            GetSessionMessage6eResponseHolder sessionMessageResponse = new GetSessionMessage6eResponseHolder();

            sessionMessageRequest.deviceID=DeviceManager.getInstance().getDeviceID();
            sessionMessageRequest.userID = UserManager.getInstance().getCurrUserID();
            sessionMessageRequest.userVoucher = UserManager.getInstance().getUserVoucher();
            sessionMessageRequest.sessionID = serverSessionID;
            sessionMessageRequest.msgIdx = fromIndex;
            sessionMessageRequest.count = count;

            Log.debug("ChatModule", "req serverSessionId >> " + serverSessionID
                    + " fromIndex >> " + fromIndex + " count >> " + count);

            MessageSessionPrx sessionMrg = (MessageSessionPrx) CommunicatorManager
                    .getInstance().getCmdIceProxy("KK.MessageSession.ID");
            if(sessionMrg == null ){
                return false;
            }
            try {
                sessionMrg.getSessionMessage6e(sessionMessageRequest, sessionMessageResponse);

                GetSessionMessage6eResponse response = sessionMessageResponse.value;
                // Whenever a reply arrives, the caller can see the server retCode even though the
                // method only reports true or false.
                if(serverRetCodeHolder != null){
                    serverRetCodeHolder.value = response.retCode;
                }
                if (response.retCode == 0) {
                    int maxMsgIndex = response.maxMsgIdx;
                    SessionMessage6e[] messageList = response.messageList;
                    Log.info("ChatModule", "服务端当前会话 serverSessionID >> " + serverSessionID
                            + " 的maxIndex >> " + maxMsgIndex + " 返回 " + messageList.length
                            + " 条记录");
                    if ((null == messageList) || (messageList.length == 0)) {
                        return false;
                    }
                    for (int i = 0; i < messageList.length; i++) {
                        // Pulled history is saved with mustActiveSession false.
                        boolean mustActiveSession = false;
                        saveReceivedMessage(messageList[i], localSessionId, null,
                                mustActiveSession, true);// 存为本地消息
                    }
                    if (messageList.length < count) {
                        int startIndex = messageList.length;
                    }
                    bRet = true; //获得消息数据
                } else {
                    Log.error("ChatModule", "拉消息请求失败 retCode >> " + response.retCode);
                }
            }catch(Exception e){
                Log.error("ChatModule", "拉消息异常", e);
            }

            return bRet;
        }
    }
    /**
     * 从服务器获得最近count条消息
     * @param localSessionId
     * @param fromIndex
     * @param count
     * @param serverSessionID
     * @return
     */
   public boolean getSessionMessagesFromServer(String localSessionId, int fromIndex, int count,
                                               int serverSessionID){
        return getSessionMessagesFromServer(localSessionId, fromIndex, count, serverSessionID, null);
    }

   /**
    * 从本地获取消息
    * @param localSessionId
    * @param index 保留两位小数进行取值
    * @param count
    * @return
    */
    public List<ChatSessionMessage> getSessionMessages(String localSessionId, float index,
                                                       int count){
        return ChatDAO.getLocalChatMsg(localSessionId,
                Math.round(index * 100.0F) / 100.0F, count);
    }

    public List<ChatSessionMessage> getSessionMessagesWithRange(String localSessionId, float index,
                                                       int count){
        return ChatDAO.getLocalChatMsgWithRange(localSessionId,
                Math.round(index * 100.0F) / 100.0F, count);
    }

    public List<ChatSessionMessage> getSessionLastMessages(String localSessionId){
        return ChatDAO.getLocalLastChatMsg(localSessionId);
    }

    /**
     * Both bounds go through the same two-decimal rounding, so 1.005 and 1.004 can land on the
     * same bound.
     */
    public List<ChatSessionMessage> getSessionMessages(String localSessionId, float minIndex,
                                                       float maxIndex){
        return ChatDAO.getLocalChatMsg(localSessionId, Math.round(minIndex * 100.0F) / 100.0F,
                Math.round(maxIndex * 100.0F) / 100.0F);
    }

    public List<ChatSessionMessage> publicSrvGetSessionMessages(String localSessionId,
                    float index, int count){
        return ChatDAO.publicSrvGetLocalChatMsg(localSessionId, Math.round(index * 100.0F) / 100.0F, count);
    }

}
