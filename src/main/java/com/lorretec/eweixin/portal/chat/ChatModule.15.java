package com.lorretec.eweixin.portal.chat;

import KK.BroadcastMessagePrx;
import KK.BroadcastReceiver;
import KK.EMsgState;
import KK.GetBroadcastReceiverRequest;
import KK.GetBroadcastReceiverResponse;
import KK.GetBroadcastReceiverResponseHolder;
import KK.GetMessageReportRequest;
import KK.GetMessageReportResponse;
import KK.GetMessageReportResponseHolder;
import KK.KKException;
import KK.MessageReport;
import KK.MessageReport6;
import KK.MessageSessionPrx;
import KK.SearchMessageReportRequest;
import KK.SearchMessageReportResponse;
import KK.SearchMessageReportResponseHolder;
import android.content.Context;
import com.lorretec.common.json.JSONParser;
import com.lorretec.common.log.Log;
import com.lorretec.easymi.engine.modal.communicator.CommunicatorManager;
import com.lorretec.easymi.engine.modal.device.DeviceManager;
import com.lorretec.easymi.engine.modal.user.UserManager;
import com.lorretec.eweixin.portal.broadcast.EWeixinBroadcastSender;
import com.lorretec.eweixin.portal.chat.messageStack.SearchChatMsgReq;
import com.lorretec.eweixin.portal.chat.messageStack.SearchChatMsgRsp;
import com.lorretec.eweixin.portal.file.KKFile;
import com.lorretec.eweixin.portal.messageStack.MessageStack;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONException;

public class ChatModule {
    Context context;
    private Map<String,Boolean> fixFlagMap;


    /**
     * 获取某条消息的已读和未读人列表
     */
    public List<MessageReportInfo> searchReportPersonStateInfo(int msgId ,String keyWord){
        // Returns an empty list, never null, when the proxy is missing, the call throws
        // KKException or the server returns a non-zero retCode, so callers cannot tell a failure
        // from "no matches".
        Log.info("ChatModule","searchReportPersonStateInfo serverMsgId "+msgId+" keyWord "+keyWord);
        List<MessageReportInfo> list = new ArrayList<>();
        MessageSessionPrx p2pPrx = (MessageSessionPrx) CommunicatorManager.getInstance().getCmdIceProxy("KK.MessageSession.ID");
        if(p2pPrx==null) {
            Log.error("ChatModule","p2pPrx==null when searchReportPersonStateInfo()..");
            return list;
        }
        SearchMessageReportRequest searchMessageReportRequest = new SearchMessageReportRequest();
        SearchMessageReportResponseHolder searchMessageReportResponseHolder = new SearchMessageReportResponseHolder();
        searchMessageReportRequest.deviceID = DeviceManager.getInstance().getDeviceID();
        searchMessageReportRequest.userID = UserManager.getInstance().getCurrUserID();
        searchMessageReportRequest.userVoucher = UserManager.getInstance().getUserVoucher();
        searchMessageReportRequest.msgID = msgId;
        searchMessageReportRequest.keyword = keyWord;
        try {
            p2pPrx.searchMessageReport(searchMessageReportRequest, searchMessageReportResponseHolder);
        } catch (KKException e){
            Log.error("ChatModule","", e);
            return list;
        }
        SearchMessageReportResponse rsp = searchMessageReportResponseHolder.value;
        if(rsp.retCode!=0){
            Log.error("ChatModule", "searchReportPersonStateInfo retCode "+rsp.retCode);
            return  list;
        }
        for(MessageReport6 msgReport:rsp.reportList){
            MessageReportInfo info = new MessageReportInfo();
            info.deptId = msgReport.departmentID;
            info.userId = msgReport.userID;
            info.userName = msgReport.userName;
            info.userNameEN=msgReport.userNameEN;
            info.userNameTC=msgReport.userNameTC;
            // Only state 1 counts as read; every other state value is treated as unread.
            info.readFlag = (msgReport.state==1);
            list.add(info);
        }
        return list;
    }
    /**
     * 获取某群消息的未读人员列表
     * -sessionId：  本地会话ID
     * -msgId：      消息ID
     */
    public List<MessageReportInfo> getAllUnReportedInfos(String sessionId,int msgId){
        return ChatDAO.getAllUnReportedInfos(sessionId, msgId);
    }
    /**
     * 从服务器上同步消息report信息，然后存入本地DB
     * return <0表示操作失败
     */
    public int syncMessageReport(int msgId){
        try{
            // The stored version is the starting point for this sync and is raised below to the
            // newest row version seen; with an empty reportList it is written back unchanged.
            long lastVersion = ChatDAO.getBroadcastLastUpdate(msgId);
            int deviceId = DeviceManager.getInstance().getDeviceID();
            GetMessageReportRequest req = new GetMessageReportRequest();
            req.deviceID = deviceId;
            req.userID = UserManager.getInstance().getCurrUserID();
            req.userVoucher = UserManager.getInstance().getUserVoucher();
            req.msgID = msgId;
            req.lastUpdate = lastVersion;

            MessageSessionPrx p2pPrx = (MessageSessionPrx) CommunicatorManager.getInstance().getCmdIceProxy("KK.MessageSession.ID");
            if(p2pPrx==null) {
                Log.error("ChatModule","p2pPrx==null when syncMessageReport()..");
                return -1;
            }
            GetMessageReportResponseHolder rspHolder = new GetMessageReportResponseHolder();
            p2pPrx.getMessageReport(req,rspHolder);
            GetMessageReportResponse rsp = rspHolder.value;
            // A non-zero retCode is returned as is, so failures can come back as positive values
            // as well as the -1 and -2 set in this method.
            if(rsp.retCode==0){
                for(MessageReport v : rsp.reportList){
                    BroadcastReportInfo info=new BroadcastReportInfo();
                    info.msgId=msgId;
                    info.userId=v.userID;
                    info.userName=v.userName;
                    // A null or blank name from the server is stored as "未知用户" so lists never show
                    // an empty name.
                    if(info.userName==null||info.userName.trim().equals("")){
                        info.userName="未知用户";
                    }
                    info.deptId=v.departmentID;
                    info.mobileReport=v.mobileReport;
                    info.pcReport=v.pcReport;
                    ChatDAO.insertBroadcastReportInfo(info);
                    //记录lastUpdate
                    if(lastVersion<v.lastUpdate){
                        lastVersion=v.lastUpdate;
                    }
                }
                // State and version are written only after every row is inserted, and the change
                // broadcast goes out last so listeners read the finished data.
                ChatDAO.insertBroadcastState(msgId, rsp.msgState);
                ChatDAO.insertBroadcastVersion(msgId, lastVersion);
                EWeixinBroadcastSender.getInstance().sendBroadcastReportChange(msgId);
            }
            return rsp.retCode;
        }catch (Exception e){
            Log.error("ChatModule","syncMessageReport failed!",e);
            return -2;
        }
    }
    /**
     * 从数据库中查询某消息所有目标接收人的信息 (已读||已转发手机||已转发PC)
     * msgId 消息ID
     * return
     */
    public List<BroadcastReportInfo> getBroadcastReportInfo(int msgId){
        return ChatDAO.getBroadcastReportInfo(msgId);
    }
    /**
     * 从数据库中查询某广播消息所有目标未读接收人的信息
     * msgId 消息ID
     * return
     */
    public List<BroadcastReportInfo> getBroadcastUnreadReportInfo(int msgId){
        return ChatDAO.getBroadcastUnreadReportInfo(msgId);
    }
    /**
     * 从数据库中查询某广播消息所有目标已读接收人的信息
     * msgId 消息ID
     * return
     */
    public List<BroadcastReportInfo> getBroadcastReadReportInfo(int msgId){
        return ChatDAO.getBroadcastReadReportInfo(msgId);
    }
    /**
     * 从服务器上同步消息接收人信息，然后存入本地DB
     * 只有广播消息才需要调用这个方法来同步接收人列表
     * return <0表示操作失败
     */
    public int syncMessageReceiver(int msgId){
        try{
            int deviceId = DeviceManager.getInstance().getDeviceID();
            GetBroadcastReceiverRequest req = new GetBroadcastReceiverRequest();
            req.deviceID = deviceId;
            req.userID = UserManager.getInstance().getCurrUserID();
            req.userVoucher = UserManager.getInstance().getUserVoucher();
            req.msgID = msgId;

            BroadcastMessagePrx p2pPrx = (BroadcastMessagePrx) CommunicatorManager.getInstance().getCmdIceProxy("KK.BroadcastMessage.ID");
            if(p2pPrx==null) {
                Log.error("ChatModule","p2pPrx==null when syncBroadcastReceiver()..");
                return -1;
            }
            GetBroadcastReceiverResponseHolder rspHolder = new GetBroadcastReceiverResponseHolder();
            p2pPrx.getBroadcastReceiver(req,rspHolder);
            GetBroadcastReceiverResponse rsp = rspHolder.value;
            // Receivers and the receiver state are stored only on retCode 0; on any other code
            // nothing is written locally.
            if(rsp.retCode==0){
                for(BroadcastReceiver v : rsp.receiverList){
                    BroadcastReceiverInfo info = new BroadcastReceiverInfo();
                    info.msgId=msgId;
                    info.receiverId=v.receiverID;
                    info.receiverName=v.receiverName;
                    info.deptId=v.departmentID;
                    info.receiverType=v.reciverType;
                    ChatDAO.insertBroadcastReceiverInfo(info);
                }
                // Written after the loop, so it is recorded even when receiverList is empty.
                ChatDAO.insertBroadcastReceiverState(msgId);
            }
            return rsp.retCode;
        }catch (Exception e){
            Log.error("ChatModule","syncBroadcastReceiver failed!",e);
            return -2;
        }
    }
    /**
     * 获取某消息的接收人列表
     * return
     */
    public List<BroadcastReceiverInfo> getBroadcastReceiverInfo(int msgId){
        return ChatDAO.getBroadcastReceiverInfo(msgId);
    }

    /**
     * 服务器PUSH广播消息已读状态变化的回调
     */
    public void notifyMsgReport(String cJSONString) {
        //数据格式:   {messageReportList:[{sessionID:XXXX,msgID:XXXX,unReadCount:XXXX }]}
        Object[] reportList;

        // If the payload cannot be parsed, or the value is not an array, the whole push is
        // dropped.
        try {
            reportList = (Object[]) JSONParser.parse(cJSONString).get("messageReportList");
        } catch (Exception e) {
            Log.error("ChatModule","",e);
            return;
        }

        for(Object reportObj : reportList) {
            // Each entry has its own try so one malformed entry, or a number that does not come
            // back as Integer, is logged and skipped without losing the rest.
            try {
                Map reportJSON = (Map) reportObj;
                int sessionId = (Integer)reportJSON.get("sessionID");
                ChatSession session = ChatDAO.getChatSession(sessionId);
                // Pushes for sessions not known locally are ignored.
                if(session==null) continue;

                int msgId = (Integer)reportJSON.get("msgID");

                int unReadCount = (Integer)reportJSON.get("unReadCount");
                ChatDAO.updateMessageReportUnreadCount(session.localSessionId, msgId, unReadCount);
                EWeixinBroadcastSender.getInstance().sendMessageReportChange(session.localSessionId, msgId);
            } catch (Exception e) {
                Log.error("ChatModule","",e);
            }
        }
    }

    /**
     * 服务器PUSH广播消息发送状态变化的回调
     */
    public void notifyMsgState(int sessionId, final int msgId,EMsgState state,final int totalCount) {
        final int serverSessionID = sessionId;
        // Runs on a new thread so the database work and the follow-up server sync stay off the
        // caller's thread.
        new Thread(){
            @Override
            public void run() {
                ChatSession session = ChatDAO.getChatSession(serverSessionID);
                if(session==null){
                    Log.error("ChatModule", "notifyMsgState 没找到对应的会话  serverSessionID >> "+serverSessionID);
                    return;
                }
                ChatSessionMessage msg = getChatsesseionMsgServerMsgID(session.localSessionId, msgId);
                if(msg==null){
                    Log.error("ChatModule", "notifyMsgState 没找到对应消息  session.localSessionId "+session.localSessionId+" serverMsgID >> "+msgId);
                    return;
                }
                // Total and unread count are both set to totalCount, so every recipient counts as
                // unread until the sync below brings the real report.
                ChatDAO.updateMessageReportCount(session.localSessionId, msgId, totalCount);
                ChatDAO.updateMessageReportState(session.localSessionId, msgId, ChatSessionMessage.REPORT_STATE.SENDED);
                ChatDAO.updateMessageReportUnreadCount(session.localSessionId, msgId, totalCount);
                EWeixinBroadcastSender.getInstance().sendMessageReportChange(session.localSessionId,msgId);

                syncMessageReport(session.localSessionId,msgId);
            }
        }.start();
    }

    public boolean checkBroadcastSended(ChatSessionMessage msg) {
        // Only broadcast messages have a stored send state; every other session type returns
        // false.
        if(msg.messageSessionType== EMessageSessionType.Broadcast) {
            EMsgState state = ChatDAO.getBroadcastState(msg.msgID);
            return state == EMsgState.Sended;
        }
        return false;
    }

    /**
     * 根据本地消息ID 获取本地资源表中的资源项
     */
    public MessageRes getMessageResByLocalMsgID(String localMsgID,int resID){
        return ChatDAO.getMessageResByLocalMsgID(localMsgID, resID);
    }

    public String filterHtml(String html){
        // 去掉成对的标签及其包裹的内容
        String regEx="\\<.*\\>.*\\<\\/.*\\>";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(html);
        StringBuffer sbf = new StringBuffer();
        boolean result1 = m.find();
        while (result1) {
            m.appendReplacement(sbf, "");
            result1 = m.find();
        }
        m.appendTail(sbf);

        return sbf.toString();
    }

    /**
     * 插入聊天搜索日志
     * @param info
     */
    public void insertChatSearchLog(ChatSearchInfo info){
        ChatDAO.insertChatSearchLog(info);
    }

    /**
     * 获得搜索日志
     * ChatSearchInfo 对象
     * @param type
     * @return
     */
    public List<ChatSearchInfo> getChatSearchLog(int type){
        // Returns at most 10 entries per type.
        return ChatDAO.getChatSearchLog(type, 10);
    }

    /**
     * 清楚聊天搜索日志
     * @param type
     */
    public void clearChatSearchLog(int type){
        ChatDAO.clearChatSearchLog(type);
    }
    public void clearChatSearchLogAll(){
        ChatDAO.clearChatSearchLogAll();
    }
    /**
     * 根据关键字查找最新消息记录（服务器接口）
     * @param keyword
     */
    public List<ChatSessionSearchVO> searchMsgServer(String keyword,int maxSessionCount){
        SearchChatMsgReq req = new SearchChatMsgReq();
        req.setKeyword(keyword);
        req.setCount(maxSessionCount);
        SearchChatMsgRsp rsp = (SearchChatMsgRsp)MessageStack.getInstance().send(req);
        if(rsp.errorCode==0){
            return rsp.sessionList;
        }
        return null;
    }

    /**
     * 根据关键字查找最新消息记录（本地接口）
     * @param keyword
     */
    public List<ChatSessionSearchVO> searchMsgLocal(String keyword,int maxSessionCount){
        List<ChatSessionSearchVO> sessionSearchList = new ArrayList<>();

        // Only the first 200 sessions returned by the DAO are searched.
        List<ChatSession> sessionList = ChatDAO.getChatSession4search(200);
        long t1 = System.currentTimeMillis();
        int count = 0;
        for (ChatSession session : sessionList) {	//遍历会话

            List<ChatSessionMessage> msgList = ChatDAO.searchSessionMsg(session.localSessionId, keyword);
            // count goes up for every session with any hit, and the session is added even when
            // none of its hits is PicText, so its msgList can be empty.
            if(msgList.size()>0){
                count++;
                ChatSessionSearchVO sessionSearchVO = new ChatSessionSearchVO();
                sessionSearchVO.serverSessionID = session.serverSessionId;
                sessionSearchVO.sessionType =session.sessionType;
                sessionSearchVO.typeID = session.typeId;
                sessionSearchVO.typeName = session.typeName;
                List<ChatSessionSearchVO.ChatSessionSearchMsgVO> sessionSearchMsgList = new ArrayList<>();
                for(ChatSessionMessage msg:msgList){
                    // Only PicText messages are put into the result; hits of other content types
                    // are left out.
                    if(msg.contentType==EContentType.PicText){
                        ChatSessionSearchVO.ChatSessionSearchMsgVO m = new ChatSessionSearchVO.ChatSessionSearchMsgVO();
                        m.msgID = msg.msgID;
                        m.msgIndex = msg.msgIndex;
                        m.msgSender = msg.senderId;
                        m.msgSenderName = msg.senderName;
                        m.msgSendTime = msg.sendTime;
                        m.msgType = msg.contentType;
                        m.msgContent = ChatSessionMessage.getContentFromContentObjecList(context, msg.contentObjList);
                        sessionSearchMsgList.add(m);
                    }
                }

                sessionSearchVO.msgList = sessionSearchMsgList;
                sessionSearchList.add(sessionSearchVO);
            }
            // Checked after each session, so with maxSessionCount of zero or less the loop still
            // stops after the first session.
            if(count>=maxSessionCount)
                break;
        }

        long t2 = System.currentTimeMillis();
        return sessionSearchList;
    }

    /**
     * 查找某一聊天会话中消息记录
     * @param sessionId
     * @param keyword
     */
    public List<ChatSessionMessage> searchSessionMsg(String sessionId,String keyword,int size){
        // Fetches three times the requested size because the text filter can drop rows. For size
        // 10, up to 30 rows are read and at most 10 are returned.
        List<ChatSessionMessage> msgList = ChatDAO.searchSessionMsg(sessionId, keyword,size*3);
        msgList = filterSessionMessages(keyword, msgList);
        if(msgList.size()>size){
            // subList keeps the first size entries in DAO order.
            msgList = msgList.subList(0,size);
        }
        return msgList;
    }
    /**
     * 查找会话文件
     * @param sessionId
     * @param keyword
     * @param count
     * @return
     */
    public List<KKFile> searchSessionFile(String sessionId,String keyword,int count){
        // Over-fetches by three for the same reason. The name match below is case-sensitive, so
        // rows the DAO returned can still be dropped.
        List<KKFile> result = ChatDAO.searchSessionFile(sessionId, keyword,count*3);
        List<KKFile> filtedResult = new ArrayList<KKFile>();
        for(KKFile f:result){
            if(f.name.contains(keyword)){
                filtedResult.add(f);
            }
        }


        if(filtedResult.size()>count){
            filtedResult = filtedResult.subList(0, count);
        }
        return filtedResult;
    }
    /**
     * 查找会话文件
     * @param sessionId
     * @param keyword
     * @return
     */
    public List<KKFile> searchSessionFile(String sessionId,String keyword){
        List<KKFile> result = ChatDAO.searchSessionFile(sessionId, keyword);
        List<KKFile> filtedResult = new ArrayList<KKFile>();
        for(KKFile f:result){
            if(f.name.contains(keyword)){
                filtedResult.add(f);
            }
        }
        return filtedResult;
    }
    /**
     * 查找某一聊天会话中消息记录
     * @param sessionId
     * @param keyword
     */
    public List<ChatSessionMessage> searchSessionMsg(String sessionId,String keyword){
        List<ChatSessionMessage> msgList = ChatDAO.searchSessionMsg(sessionId, keyword);
        msgList = filterSessionMessages(keyword, msgList);
        return msgList;
    }

    private List<ChatSessionMessage> filterSessionMessages(String keyword, List<ChatSessionMessage> msgList) {
        List<ChatSessionMessage> fitlterList = new ArrayList<>();
        /** 只保留文本内容包含关键字的消息 */
        if(msgList!=null){
            for(ChatSessionMessage msg:msgList) {
                try {
                    // Expects content to be JSON with a "content" array of maps that each carry an
                    // integer "type". Messages that do not parse this way are dropped, not kept.
                    Object[] cList = (Object[])JSONParser.parse(msg.content).get("content");
                    boolean f = false;
                    for (Object o : cList) {
                        Map co = (Map)o;
                        int type = (Integer)co.get("type");
                        switch (type) {
                            // Only text items (type 0) are compared with the keyword; other item
                            // types never make a message match.
                            case 0://文本
                                String text = (String)co.get("text");
                                if (text.contains(keyword)) {
                                    f = true;
                                }
                                break;
                        }
                    }
                    if (f) {
                        fitlterList.add(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return fitlterList;
    }

    /**
     * 每个会话只修复一次消息状态
     * @param sessionId
     */
    public void fixChatSessionMessageStatus(String sessionId){
        // With no map, no session is ever fixed.
        if(fixFlagMap == null) return;
        if(fixFlagMap.get(sessionId)==null)
            fixFlagMap.put(sessionId, false);
        if(!fixFlagMap.get(sessionId)){
            // The flag is set only after the DAO call returns, so if it throws the session stays
            // unmarked and is tried again on the next call.
            ChatDAO.fixChatSessionMessageStatus(sessionId);
            fixFlagMap.put(sessionId, true);
        }
    }

}
