package com.lorretec.eweixin.portal.chat;
import KK.BatchCheckResValidRequest;
import KK.BatchCheckResValidResponse;
import KK.BatchCheckResValidResponseHolder;
import KK.KKException;
import KK.ResourceTransferPrx;
import KK.SessionMessage6e;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import com.lorretec.common.json.JSONParser;
import com.lorretec.common.log.Log;
import com.lorretec.common.util.AndroidUtil;
import com.lorretec.common.util.FileUtil;
import com.lorretec.easymi.engine.interfaceLayer.CommunicatorManagerInterface.ConnState;
import com.lorretec.easymi.engine.modal.communicator.CommunicatorManager;
import com.lorretec.easymi.engine.modal.device.DeviceManager;
import com.lorretec.easymi.engine.modal.user.UserManager;
import com.lorretec.easymi.portal.PortalInitor;
import com.lorretec.eweixin.portal.broadcast.EWeixinBroadcastSender;
import com.lorretec.eweixin.portal.collect.CollectDAO;
import com.lorretec.eweixin.portal.collect.CollectModule;
import com.lorretec.eweixin.portal.file.DownloadRecordManager;
import com.lorretec.eweixin.portal.file.KKFile;
import com.lorretec.eweixin.portal.file.KKFileManager;
import com.lorretec.eweixin.portal.rtc.RtcModule;
import com.lorretec.eweixin.portalUI.chatGroup.message.GroupMsgMangerActvity;
import com.lorretec.eweixin.portalUI.collection.CollectionMsg;
import com.lorretec.eweixin.portalUI.item.MergeItemBean;
import com.lorretec.eweixin.portalUI.item.MergrMsgResUtils;
import com.lorretec.eweixin.portalUI.utils.CustemToast;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONException;

/**
 * 聊天消息模块
 */
public class ChatModule{
    Context context;
    private Handler messageLooperHandler;
    private ReceiveMessageThread receiveMessageThread;
    private MessageResDownloadThread resDownloadThread;
    private Handler innerHandler = new Handler(Looper.getMainLooper());

    void handlePicTextCollectForwordRes(CollectionMsg msg ,ChatSessionMessage chatMsg)
    {
        ArrayList<MessageRes> listAllPic = CollectDAO.getAllCollectionResByMsgID(msg.getMsgId());
        ArrayList<MessageRes> listAllPic2 = getInstance().getMessageRes(chatMsg.localSessionId ,chatMsg.localMsgID);

        // Collected and chat resources are paired by position, so the chat message must hold at
        // least as many resource rows as the collection, or get(i) throws
        // IndexOutOfBoundsException.
        int i = 0;
        for (MessageRes res : listAllPic){
            MessageRes res2 = listAllPic2.get(i);
            forwardPicList(res, res2);
            ++i;
        }

    }

    /**
     * Copies a collected resource onto a forwarded one. The row is saved as SUCCESS with the
     * source URL before the file is copied, so a failed copy is only logged and the row stays
     * SUCCESS.
     */
    private void forwardPicList(MessageRes res, MessageRes res2) {
        res2.serverURL = res.serverURL;
        res2.resState = ResState.SUCCESS;
        ChatDAO.updateMessageRes(res2);
        String fileName = res.savePath;
        String forwardName = res2.savePath;
        try {
        FileUtil.copyFile(fileName ,forwardName);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void handleFileCollectForwordRes(CollectionMsg msg ,ChatSessionMessage chatMsg)
    {
        String strUri = "";
        try {
            Map<String, Object> jObj = JSONParser.parse(chatMsg.content);
            strUri = (String)jObj.get("uri");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URI comes from the message's JSON content. If parsing fails it stays "", and that
        // empty URI is written into the content and the resource row.
        MessageResFile resFile = (MessageResFile)chatMsg.contentObj;
        resFile.uri = strUri;
        String fileInfo = getInstance().generateFileMsgJson(resFile.filename ,resFile.uri ,resFile.size);
        ChatDAO.updateMessageContent(chatMsg.localSessionId ,chatMsg.localMsgID ,fileInfo );
        MessageRes res2 = ChatDAO.getMessageRes(chatMsg.localSessionId, chatMsg.localMsgID ,0);
        res2.serverURL = resFile.uri;
        res2.resState = ResState.SUCCESS;
        try {
            MessageRes res = (MessageRes) msg.getContentObjList();
            File file = new File(res.savePath);
            // The collected file is copied only when it is a regular file. The resource row is
            // still saved as SUCCESS whether or not the copy happened.
            if (file.isFile()) {
                if (file.exists()) {
                    FileUtil.copyFile(res.savePath, res2.savePath);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The row is updated after the copy attempt, so the saved path and state do not depend on
        // the copy succeeding.
        ChatDAO.updateMessageRes(res2);

    }

    void handleLocationCollectForwordRes(CollectionMsg msg ,ChatSessionMessage chatMsg)
    {

        MessageRes res2 = CollectModule.getInstance().getCollectionResByMsgID(msg.getMsgId() ,0);
        // A new resource row is created at index 0 for the forwarded location. Its file is filled
        // only when the collected resource had finished as SUCCESS.
        String localPath = buildMessageResSavePath(chatMsg.localSessionId,
                chatMsg.localMsgID, 0, EContentType.Location,null,false);
        MessageRes res =  createMessageRes
                (chatMsg.localSessionId ,chatMsg.localMsgID, 0, "", localPath,0, EContentType.Location,"");

        if(res2.resState == ResState.SUCCESS)
        {
            forwardPicList(res2, res);
        }

    }

    void handleEmojiCollectForwordRes(CollectionMsg msg ,ChatSessionMessage chatMsg)
    {
        MessageRes res2 = (MessageRes) msg.getContentObjList();
        MessageResEmoticon resEmoticon = (MessageResEmoticon)chatMsg.contentObj;
        resEmoticon.savePath = res2.savePath;
        resEmoticon.mimeType = res2.mimeType;
        MessageRes res = ChatDAO.getMessageRes(chatMsg.localSessionId, chatMsg.localMsgID ,0);
        String strPath2 = FileUtil.getFilenameFromUrl(res2.savePath);
        String strMime = "image/*";
        if("gif".equalsIgnoreCase(FileUtil.getFileExtFromFilename(strPath2))) {
            strMime = "image/gif";
        }
        // The save path keeps the source file name so that the extension survives the copy.
        res.savePath = buildMessageResSavePath(chatMsg.localSessionId,
                chatMsg.localMsgID, 0, EContentType.ChatMsgCustomEmoji, strPath2, false);
        res.resState = ResState.SUCCESS;
        res.mimeType = strMime;
        try {
            File file = new File(res2.savePath);
            if (file.isFile()) {
                if (file.exists()) {
                    FileUtil.copyFile(res2.savePath, res.savePath);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        chatMsg.contentObj = resEmoticon;
        ChatDAO.updateMessageRes(res);
    }


    void handleChatrecordCollectForwordRes(CollectionMsg msg ,ChatSessionMessage chatMsg){

        ArrayList<MessageRes> listAllPic2 = CollectDAO.getAllCollectionResByMsgID(msg.getMsgId());
        ChatDAO.getMessageRes(chatMsg.localSessionId ,chatMsg.localMsgID);
        // The running resource index spans all sub-messages, so every copied resource gets its own
        // index and save path. For example, two pictures followed by one location get indexes 0, 1
        // and 2.
        int i = 0;
        for (MergeItemBean.SubMsgInfo subMsgInfo : MergeItemBean.parseJson2Bean(msg.getContent()).msgArray) {
            switch (subMsgInfo.contentType) {
                // URL-card resources are saved under the ChatRecord content type, while PicText
                // and Reply share the PicText path scheme.
                case UrlCard:
                    ArrayList<MessageRes> listAllPic3 = MergrMsgResUtils.getInstance()
                            .getMessageResList(subMsgInfo.contentType
                                    , subMsgInfo.contentString, listAllPic2);
                    for (MessageRes res2 : listAllPic3) {
                        String localPath = buildMessageResSavePath(chatMsg.localSessionId,
                                chatMsg.localMsgID, i, EContentType.ChatRecord, null, false);
                        ++i;
                        MessageRes res = copyMessageRes(res2);
                        res.localSessionId = chatMsg.localSessionId;
                        res.localMsgid = chatMsg.localMsgID;
                        res.savePath = localPath;
                        ChatDAO.insertMessageRes(res);
                        forwardPicList(res2, res);
                    }
                    break;
                case PicText:
                case Reply:
                    ArrayList<MessageRes> listAllPic = MergrMsgResUtils.getInstance()
                            .getMessageResList(subMsgInfo.contentType
                                    , subMsgInfo.contentString, listAllPic2);
                    for (MessageRes res2 : listAllPic) {
                        String localPath = buildMessageResSavePath(chatMsg.localSessionId,
                                chatMsg.localMsgID, i, EContentType.PicText, null, false);
                        ++i;
                        MessageRes res = copyMessageRes(res2);
                        res.localSessionId = chatMsg.localSessionId;
                        res.localMsgid = chatMsg.localMsgID;
                        res.savePath = localPath;
                        ChatDAO.insertMessageRes(res);
                        forwardPicList(res2, res);
                    }
                    break;
                case ChatMsgCustomEmoji:
                    try {
                        ArrayList<MessageRes> listAllPic0 = MergrMsgResUtils.getInstance()
                                .getMessageResList(subMsgInfo.contentType, subMsgInfo.contentString,
                                        listAllPic2);
                        for (MessageRes res2 : listAllPic0) {
                            String strPath = FileUtil.getFilenameFromUrl(res2.savePath);
                            String localPath = buildMessageResSavePath(chatMsg.localSessionId,
                                    chatMsg.localMsgID, i, EContentType.ChatMsgCustomEmoji, strPath, false);
                            ++i;
                            MessageRes res = copyMessageRes(res2);
                            res.localSessionId = chatMsg.localSessionId;
                            res.localMsgid = chatMsg.localMsgID;
                            res.savePath = localPath;
                            // Emoji rows are stored as SUCCESS before the file copy, unlike
                            // locations, which copy only from a SUCCESS source.
                            res.resState = ResState.SUCCESS;
                            ChatDAO.insertMessageRes(res);
                            File file = new File(res2.savePath);
                            if (file.isFile()) {
                                if (file.exists()) {
                                    FileUtil.copyFile(res2.savePath, res.savePath);
                                }
                            }

                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case Location:
                    ArrayList<MessageRes> listAllPic5 = MergrMsgResUtils.getInstance()
                            .getMessageResList(subMsgInfo.contentType
                                    , subMsgInfo.contentString, listAllPic2);
                    for (MessageRes res2 : listAllPic5) {
                        String localPath = buildMessageResSavePath(chatMsg.localSessionId,
                                chatMsg.localMsgID, i, EContentType.Location, null,false);
                        ++i;
                        MessageRes res = copyMessageRes(res2);
                        res.localSessionId = chatMsg.localSessionId;
                        res.localMsgid = chatMsg.localMsgID;
                        res.savePath = localPath;
                        ChatDAO.insertMessageRes(res);
                        // A location is copied only if the collected resource itself finished
                        // downloading. Otherwise the new row is inserted without a file.
                        if(res2.resState == ResState.SUCCESS) {
                            forwardPicList(res2, res);
                        }
                    }
                    break;
                case File:
                    try {
                        Map<String, Object> jObj = JSONParser.parse(subMsgInfo.contentString);
                        String strUri = (String) jObj.get("uri");
                        String sSize = (String)jObj.get("size");
                        // Size is read from the JSON as a string, so a non-numeric value throws
                        // NumberFormatException, which neither catch here handles.
                        long fileSize = Long.parseLong(sSize);
                        String fileName = (String) jObj.get("filename");
                        ArrayList<MessageRes> listAllPic2_6 = MergrMsgResUtils.getInstance()
                                .getMessageResList(subMsgInfo.contentType
                                        , subMsgInfo.contentString, listAllPic2);

                        for (MessageRes res2 : listAllPic2_6) {
                            String localPath = buildMessageResSavePath(chatMsg.localSessionId,
                                    chatMsg.localMsgID, i, EContentType.File, fileName,false);
                            ++i;
                            MessageRes res = copyMessageRes(res2);
                            res.localSessionId = chatMsg.localSessionId;
                            res.localMsgid = chatMsg.localMsgID;
                            res.savePath = localPath;
                            ChatDAO.insertMessageRes(res);
                            File file = new File(res2.savePath);
                            if (file.isFile()) {
                                if (file.exists()) {
                                    FileUtil.copyFile(res2.savePath, res.savePath);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public String generateEmoticonJson( int type
            , String uri
            , String remark
            , String identify
            , long timestamp
            , int size
            , int width
            , int height ){
        Map inputMap = new HashMap();
        List<Map> list = new ArrayList();
        Map bodyMap = new HashMap();
        bodyMap.put("type", type);
        bodyMap.put("uri", uri);
        bodyMap.put("identify", identify);
        bodyMap.put("timestamp", timestamp);
        bodyMap.put("size", size);
        bodyMap.put("width", width);
        bodyMap.put("height", height);
        list.add(bodyMap);
        // The body is wrapped in a one-element array, giving {"content":[{...}]}.
        inputMap.put("content",list.toArray());
        return JSONParser.toJSONString(inputMap);
    }

    /**
     * Public API :检查该资源是否有效
     *
     * @param resUrls 资源路径
     */
    public boolean checkResValid(String...resUrls){
        ResourceTransferPrx prx = (ResourceTransferPrx)CommunicatorManager
                .getInstance().getDataIceProxy("KK.ResourceTransfer.ID") ;
        BatchCheckResValidRequest request = new BatchCheckResValidRequest();
        request.deviceID = DeviceManager.getInstance().getDeviceID();
        request.userID = UserManager.getInstance().getCurrUserID() ;
        request.userVoucher = UserManager.getInstance().getUserVoucher();

        request.uris = resUrls ;
        BatchCheckResValidResponseHolder holder = new BatchCheckResValidResponseHolder();
        try {
            prx.batchCheckResValid(request, holder);
            BatchCheckResValidResponse response = holder.value ;
            if(response.retCode == 0){
                for(String uri : resUrls){
                    Integer resultCode = response.resExistMap.get(uri) ;
                    if(resultCode != 0){
                        Log.error("ChatModule" ," 资源可能无效! resultCode : "+resultCode);
                        return false ;
                    }
                }
                return true ;
            }else{
                Log.error("ChatModule" ," 检查资源有效性失败 ! ErrorCode : "+response.retCode);
            }
        } catch (KKException e) {
            Log.error("ChatModule" ," 检查资源有效性失败 ",e);
        }
        return false ;
    }

    /**
     * 把消息内容中的@分隔符(0x01)替换为空格
     * @param cmsg
     * @return
     */

    public ChatSessionMessage replaceAtChat(final  ChatSessionMessage cmsg){
        // Only String content is touched. Any other content object is returned unchanged.
        if (cmsg.contentObj instanceof String) {
            String content = (String) cmsg.contentObj;

            // "\1" is the character U+0001. Every occurrence becomes a single space, and the same
            // message object is changed in place and returned.
            if (!TextUtils.isEmpty(content) && content.contains("\1")) {
                Log.debug("ChatModule" ,"is @");
                Pattern p = Pattern.compile("\1");
                Matcher m = p.matcher(content);
                content = m.replaceAll(" ");
                cmsg.contentObj = content;
            }
        }
        return cmsg ;
    }

    /**
     * Public API : 生成biz消息体
     * <msg>
     *     <content>
     *         <item name="bizUrl">  模板地址</item>
     *         <item name="bizType">  模板类型</item>
     *         <item name="title">消息标题</item>
     *         <item name="content"> 消息内容</item>
     *         <item name="summary">消息摘要</item>
     *         <attachment>
     *             <item name="type"> 附件类型</item>
     *             <item name="name"> 附件名称</item>
     *             <item name="url">附件地址</item>
     *             <item name="size">附件大小</item>
     *         </attachment>
     *     </content>
     * </msg>
     *
     * @param bizMsg 生成biz文件对象
     * @return bizMsgJson
     */
    public String generateBizMsgJson(final MessageBizInfo bizMsg){
        Map inputMap = new HashMap();
        inputMap.put("bizUrl", bizMsg.linkUrl);
        inputMap.put("bizType", bizMsg.bizType);//模版id
        inputMap.put("title", bizMsg.title);//消息标题
        inputMap.put("content", bizMsg.content);//消息内容
        inputMap.put("summary", bizMsg.summary);//消息摘要
        // The attachment block is added only when attachmentType is non-zero. Type 0 means the
        // JSON has no "attachment" key.
        if(bizMsg.attachmentType != 0)
        {
            Map attachmentMap = new HashMap();
            attachmentMap.put("type", bizMsg.attachmentType);//附件类型
            attachmentMap.put("name", bizMsg.attachmentName);//附件名称
            attachmentMap.put("url", bizMsg.attachmentUrl);//附件url
            attachmentMap.put("size", bizMsg.attachmentSize);//附件size
            inputMap.put("attachment", attachmentMap);//添加附件map
        }
        return JSONParser.toJSONString(inputMap);
    }

    public void clearSessionData() {
        ChatDAO.clearSessionData();
    }

    public List<String> getAllFileName(String localSessionId)
    {
        ChatSession session = ChatDAO.getChatSession(localSessionId);
        // Reads at least 300 messages, or maxMessageIndex messages when that is larger. With
        // maxMessageIndex 450 the read starts at index 450.99 and takes 450 messages.
        int tempSize = 300;
        if(session.maxMessageIndex >= tempSize)
        {
            tempSize = (int)session.maxMessageIndex;
        }
        List<ChatSessionMessage> msgList = ChatModule.getInstance().getSessionMessages(localSessionId, (tempSize + 0.99f), tempSize);
        Log.error("MessageItem"," msgList:" + msgList.size());
        List<String> nameList = new ArrayList<String>();
        // Only File messages whose content object is present contribute a name. Duplicates are
        // kept.
        for(ChatSessionMessage message : msgList)
        {
            if(message.contentType == EContentType.File)
            {
                MessageResFile resFile = (MessageResFile)message.contentObj;
                if(resFile != null)
                {
                    nameList.add(resFile.filename);
                }
            }
        }
        return nameList;
    }

    public void deleteChatMessage(ChatSessionMessage chatMessage){
        Log.debug("ChatModule","deleteChatMessage");
        // Only File messages pass this test, and their download record is removed under the key
        // "<appID>_<uri>".
        if(chatMessage.contentType!=EContentType.Picture
                && chatMessage.contentType!=EContentType.PicText
                && chatMessage.contentType == EContentType.File) {
            MessageResFile file = (MessageResFile) chatMessage.contentObj;
            String fromID = getAppID(null);
            String key = fromID + "_" + file.uri;
            DownloadRecordManager.getInstance().deleteRecord(key, true);
        }
        // Deletion is soft: 16 marks the row as deleted, and isMessageDeleted relies on the same
        // value.
        chatMessage.localMsgType = 16;
        ChatDAO.updateChatSessionMessageLocalMsgType(chatMessage);
        // When no visible message is left, the session's max index is reset to the first message
        // index, truncated to int. For example, 3.5 becomes 3.
        if(ChatDAO.getLastestVisibleMsgIndex(chatMessage.localSessionId)==0f){
            float maxIndex = ChatDAO.getFirstMsgIndex(chatMessage.localSessionId);
            Log.debug("ChatModule" ,"firstMsgIndex="+maxIndex);
            ChatDAO.updateChatSessionMaxIndex(chatMessage.localSessionId ,(int)maxIndex);
        }
    }

    /**
     * Returns false when the message is not found, so a missing row counts as not deleted.
     */
    private boolean isMessageDeleted(String localSessionId, int localIndex) {
        ChatSessionMessage msg = ChatDAO.getMessageFromIndex(localSessionId,localIndex);
        if(msg != null) {
            if(msg.localMsgType == 16) {
                return true ;
            }
        }
        return false;
    }


    private boolean isAllDeleted(String localSessionId) {
        return ChatDAO.sessionMessageIsNull(localSessionId);
    }

    class PushActionTask implements Runnable{
        private  String sessionID = "";

        PushActionTask(String sessionID){
            this.sessionID = sessionID;
        }
        @Override
        public void run() {
            Log.debug("ChatModule","sessionSyncing = "+PortalInitor.getInstance().sessionSyncing);
            // While session sync is running, the task reposts itself every 1000 ms on the main
            // looper and opens the session only after sync ends.
            if(PortalInitor.getInstance().sessionSyncing){
                innerHandler.postDelayed(this,1000);
            }else {

                int serverSessionId = 0;
                // A non-numeric session ID falls back to 0. If no session is found, nothing is
                // opened.
                if(AndroidUtil.isNumeric(sessionID)){
                    serverSessionId = Integer.parseInt(sessionID);
                }
                Log.debug("ChatModule","serverSessionId= "+serverSessionId);
                ChatSession data = ChatDAO.getChatSession(serverSessionId);
                if (data != null) gotoSession(data);
            }
        }
    }

    /**
     * 消息接收线程
     */
    public class ReceiveMessageThread extends Thread{
        /**
         * The queue is guarded by its own monitor, and lockObj is only used for waiting. The
         * producer therefore never holds the lock the consumer sleeps on while it appends.
         */
        private Object lockObj = new Object() ;
        private List<SessionMessage6e> receiveMessageList = new ArrayList<>();
        private volatile boolean executeFlag = true ;
        public void notifyToWork(){
            synchronized (lockObj){
                lockObj.notifyAll();
            }
        }
        /**
         * 接收到消息，唤醒该线程消费一个消息
         * @param msg
         */
        public void notifyNewMessage(SessionMessage6e msg){
            synchronized (receiveMessageList){
                receiveMessageList.add(msg);
            }
            synchronized (lockObj){
                lockObj.notifyAll();
            }
        }

        public void kill(){
            // The flag is volatile and is set before the notify, so a thread woken from wait sees
            // false and leaves the loop.
            executeFlag = false ;
            synchronized (lockObj){
                lockObj.notifyAll();
            }
        }

        @Override
        public void run() {
            // The worker only takes messages while the command connection is CONNECT. Otherwise it
            // waits on lockObj until notifyToWork, notifyNewMessage or kill wakes it, then checks
            // again.
            while(executeFlag ) {
                //检查是否有消息可以处理
                if(CommunicatorManager.getInstance().getCmdConnectState() != ConnState.CONNECT){
                    //等待
                    synchronized (lockObj){
                        try {
                            Log.debug("ChatModule" ,"ReceiveMessageThread Wait..");
                            lockObj.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }else {
                    //取出消息来处理一次
                    SessionMessage6e msg = null ;
                    synchronized (receiveMessageList){
                        if(receiveMessageList.size()>0){
                            // Taking from the head keeps messages in arrival order. Each one is
                            // handed to messageLooperHandler as what=21, so the actual processing
                            // runs on that handler's thread.
                            msg = receiveMessageList.remove(0);
                        }
                    }

                    if(msg == null){
                        //等待
                        synchronized (lockObj){
                            try {
                                Log.debug("ChatModule" ,"ReceiveMessageThread Wait..");
                                lockObj.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }else {
                        Message handlerMsg = messageLooperHandler.obtainMessage();
                        handlerMsg.what = 21;
                        handlerMsg.obj = msg;
                        messageLooperHandler.sendMessage(handlerMsg);
                    }
                }
            }
        }
    }

    class TextMessageObj{
        //消息内容
        public String content = "" ;
        //@类型
        public int type = 0 ;
        //消息类型
        public int replyType = 0 ;
        //回复某条消息情况下的 原消息发送人
        public int replyMemberId = -1000 ;
        public String replyMemberName = "" ;
        //回复消息id
        public int replyMsgId = -1000;
        public float replyMsgIndex = -1000f;
        public String replyMsgLocalSessionId = "";
        public int replyMsgLocalId = -1000;
    }

    public class MessageResponce{
        public int retCode ; /**< 错误代码*/
        public int serverSessionId;/**< 会话标识*/
        public int msgIndex ;/**< 消息索引*/
        public int maxIndex;/**< 会话消息最大索引*/
        public long serverTime;/**< 服务器时间*/
        public int serverMsgID;
    }

    public class InnerReceiver extends android.content.BroadcastReceiver{
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent.getAction().equals("EWeixin.KK.download_success")) {
                String path = intent.getStringExtra("EWeixin.KK.download_success_path");
                KKFile file = KKFileManager.getInstance().getKKFile(path);
                if (file == null) {
                    return;
                }
                // A report is sent only for files from a person other than the current user, and
                // it goes to the P2P session with that sender.
                if (file.formType == KKFile.FROM_TYPE.PERSON ) {
                    int fromID = (int) file.fromValue;
                    if(UserManager.getInstance().getCurrUserID()!=fromID) {
                        String localSessionID = ChatModule.this.getLocalSessionId(EMessageSessionType.P2P, fromID);
                        String fileName = file.name;
                        long fileSize = file.size;
                        int resultCode = getInstance().sendFileDownloadSuccessReport(localSessionID, 0, fileName, "" + fileSize);
                    }
                }
            } else if (intent.getAction().equals("EWeixin.KK.specialHint")) {
                //在这里进行提示交互
                String msg = intent.getStringExtra("EWeixin.KK.specialHint_str");
                CustemToast.showToast(context,msg);
            }else if(intent.getAction().equals("EWeixin.KK.easyMI.cmdConnStateChange")){
                Serializable pList = intent.getSerializableExtra("easyMI.cmdConnState");
                final ConnState cmdState = (ConnState)pList;
                int state = 0;
                // Connection state is mapped for the broadcast as UN_CONNECT → 0, CONNECTING → 1
                // and any other value → 2.
                if(cmdState == ConnState.CONNECTING){
                    state = 1;
                }else if(cmdState == ConnState.UN_CONNECT){
                    state = 0;
                }else{
                    state = 2;
                    // On a connected state both worker threads are woken so that they recheck the
                    // connection and resume work.
                    if(receiveMessageThread != null){
                        receiveMessageThread.notifyToWork();
                    }
                    if( resDownloadThread !=null ){
                        resDownloadThread.notifyToWork();
                    }
                }
                EWeixinBroadcastSender.getInstance().sendConnStateChangeBC(state);
            }else if(intent.getAction().equals("EWeixin.KK.offline_push_action")){
                Log.debug("ChatModule" ,"ACTION_OFFLINE_PUSH_CLICK_ACTION");
                String action = intent.getStringExtra("action");
                if("openSession".equals(action)){
                    // An offline-push click is ignored unless the command connection is up. The
                    // session is then opened from the main looper.
                    if (CommunicatorManager.getInstance().getCmdConnectState() != ConnState.CONNECT) {
                        return;
                    }
                    String sessionID = intent.getStringExtra("sessionID");
                    PushActionTask pushActionTask = new PushActionTask(sessionID);
                    innerHandler.post(pushActionTask);
                }else if("goGroupReq".equals(action)){
                    Intent intent1 = new Intent(context ,GroupMsgMangerActvity.class);
                    // The receiver's context is not an Activity, so starting an activity from it
                    // requires FLAG_ACTIVITY_NEW_TASK.
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                    RtcModule.getInstance().setWaitFlag(false);

                }
            }
        }
    }



}
