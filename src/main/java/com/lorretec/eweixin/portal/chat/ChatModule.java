package com.lorretec.eweixin.portal.chat;
import KK.GetSessionList6eRequestNew;
import KK.GetSessionList6eResponse;
import KK.GetSessionList6eResponseHolder;
import KK.MessageSessionPrx;
import KK.SessionInfo6e;
import KK.SessionMessage6e;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import com.lorretec.common.activity.ActivityManager;
import com.lorretec.common.log.Log;
import com.lorretec.common.util.ListUtil;
import com.lorretec.easymi.Constants;
import com.lorretec.easymi.engine.interfaceLayer.TransferCallBack;
import com.lorretec.easymi.engine.modal.communicator.CommunicatorManager;
import com.lorretec.easymi.engine.modal.device.DeviceManager;
import com.lorretec.easymi.engine.modal.transfer.TransferManager;
import com.lorretec.easymi.engine.modal.user.UserManager;
import com.lorretec.easymi.portal.PortalInitor;
import com.lorretec.easymi.portal.app.App;
import com.lorretec.easymi.portal.app.AppModule;
import com.lorretec.easymi.was.webruntime.Was;
import com.lorretec.eweixin.portal.broadcast.EWeixinBroadcastSender;
import com.lorretec.eweixin.portal.contact.ContactModule;
import com.lorretec.eweixin.portal.contact.DeptInfo;
import com.lorretec.eweixin.portal.file.KKFileManager;
import com.lorretec.eweixin.portal.publicservice.PublicServiceModule;
import com.lorretec.eweixin.portal.publicservice.PublicSrv;
import com.lorretec.eweixin.portal.rtc.RtcModule;
import com.lorretec.eweixin.portalUI.chat.KKChatMessageActivity;
import com.lorretec.eweixin.portalUI.publicservice.KKPublicChatActivity;
import com.lorretec.eweixin.portalUI.todo.ToDoMainActivity;
import com.lorretec.eweixin.portalUI.utils.CustemToast;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton hub for chat sessions: syncs the session list, processes received and outgoing
 * messages on one background thread, and reacts to file transfer callbacks.
 */
public class ChatModule {
    public static final String TAG = "ChatModule";
    /** 正在接收离线消息*/
    boolean receivingFlag;
    /** 同步会话数 */
    public static final int SYNC_SESSION_COUNT = 200;
    /** 当前本地会话编号 */
    private String currentLocalSessionId = "";
    /** 第一个处理的具体动作间隔开始时间 */
    long lastMessageDealingStartTime;
    private ReceiveMessageThread receiveMessageThread;
    private MessageResDownloadThread resDownloadThread;
    private Handler innerHandler = new Handler(Looper.getMainLooper());
    Context context;
    InnerReceiver innerReceiver;
    boolean publicSrvReceivingFlag;
    private static final int MESSAGE_LOOPER_RECEIVE = 21;
    private static final int MESSAGE_LOOPER_SEND = 22;
    public static final float MSG_INDEX_INCREASE = 0.01f;

    //单独的消息处理线程，将耗时和IO操作放到这里来
    private HandlerThread messageThread;		//消息处理
    private Handler messageLooperHandler;

    public static final int OTHER_ERROR_CODE = -9999;

    public static final String SESSION_ADDTIONAL_PROPERTY_KEY_ATME = "someoneatme";
    public static final String SESSION_ADDTIONAL_PROPERTY_KEY_REPLY_ME = "someonereplyme";
    public static final String SESSION_ADDTIONAL_PROPERTY_KEY_KICKOFF = "kickoff";

    public Bitmap receiveSoundItem1;
    public Bitmap receiveSoundItem2;
    public Bitmap receiveSoundItem3;
    public Bitmap sendSoundItem1;
    public Bitmap sendSoundItem2;
    public Bitmap sendSoundItem3;
    public Bitmap sendSoundItemMain;

    private Object pullSessionMessageLock = new Object();

    /**
     * Created when the class loads; init(Context) must still run before use, since it sets the
     * context, receiver, threads and maps.
     */
    private static ChatModule instance = new ChatModule();

    private ChatModule() {
        Log.error(TAG, "ChatModule():" + Thread.currentThread().getName());
    }

    public static ChatModule getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        // Created here and only cleared in destory(), so destory() depends on init() having run
        // first.
        this.fixFlagMap = new HashMap<String, Boolean>();
        this.innerReceiver = new InnerReceiver();
        IntentFilter bcFilter = new IntentFilter();
        bcFilter.addAction("EWeixin.KK.download_success");
        bcFilter.addAction("EWeixin.KK.specialHint");
        bcFilter.addAction("EWeixin.KK.offline_push_action");
        bcFilter.addAction("EWeixin.KK.easyMI.cmdConnStateChange");
        // Only broadcasters holding the KK_BC_SECURE permission can reach this receiver.
        context.registerReceiver(this.innerReceiver, bcFilter,Constants.KK_BC_SECURE, null);
        DeptInfo dept = ContactModule.getInstance().getPersonDefaultDepartment(UserManager.getInstance().getCurrUserID());
        if (dept != null)
            myDeptId = dept.departmentID;
        // Any earlier receive thread is killed first, so calling init again leaves only one
        // running.
        if (this.receiveMessageThread != null) {
            this.receiveMessageThread.kill();
            this.receiveMessageThread = null;
        }
        this.receiveMessageThread = new ReceiveMessageThread();
        this.receiveMessageThread.start();

        this.messageThread = new HandlerThread("MessageThread");
        this.messageThread.start();
        // The handler runs on messageThread, so received and sent messages are handled one at a
        // time, in queue order, off the main thread.
        messageLooperHandler = new Handler(this.messageThread.getLooper(),new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                int messageType = msg.what;
                try {
                    //每隔1s进行一次对回调的处理
                    long now = System.currentTimeMillis();
                    // Throttle: if the previous message started under 1 s ago, this one sleeps a
                    // full 1000 ms rather than the remaining gap, which delays every message still
                    // queued behind it.
                    if(now - lastMessageDealingStartTime < 1000){
                        Thread.sleep(1000);
                    }
                    lastMessageDealingStartTime = System.currentTimeMillis();
                    if (messageType == MESSAGE_LOOPER_RECEIVE) {
                        SessionMessage6e sessionMessage = (SessionMessage6e) msg.obj;
                        dealReceivedChatMessage(sessionMessage);
                    } else if (messageType == MESSAGE_LOOPER_SEND) {
                        ChatSessionMessage messageObj = (ChatSessionMessage) msg.obj;
                        int retCode = sendChatMessageSync(messageObj);
                        // Result is keyed by type and local id, e.g. "1_57", so a caller waiting
                        // on sendMsgLock can look up its own message's code.
                        String messageFlag = messageObj.localMsgType + "_" + messageObj.localMsgID;
                        sendResultMap.put(messageFlag, retCode);
                        Log.debug(TAG, "MESSAGE_LOOPER_SEND --");
                        // notify() wakes only one thread waiting on sendMsgLock, and the result
                        // must be stored before it.
                        synchronized(sendMsgLock){
                            sendMsgLock.notify();
                        }
                        Log.debug(TAG, "MESSAGE_LOOPER_SEND --2");
                    }
                } catch (Exception e) {
                    Log.error(TAG, "ChatMessage Looper failed!", e);
                }
                // Returning false lets the Handler's own handleMessage run after this callback.
                return false;
            }
        });


        if (this.resDownloadThread != null) {
            this.resDownloadThread.kill();
            this.resDownloadThread = null;
        }
        this.resDownloadThread = new MessageResDownloadThread();
        this.resDownloadThread.start();
        sendResultMap.clear();
    }

    public void destory() {
        this.fixFlagMap.clear();
        if (this.innerReceiver != null)
            context.unregisterReceiver(this.innerReceiver);
        if (this.receiveMessageThread != null) {
            this.receiveMessageThread.kill();
            this.receiveMessageThread = null;
        }
        if (this.resDownloadThread != null) {
            this.resDownloadThread.kill();
            this.resDownloadThread = null;
        }
        sendResultMap.clear();
    }

    public boolean getReceivingFlag() {
        return receivingFlag;
    }

    /**
     * 会话完整同步，会话列表有多少页，就循环分页同步多少次
     */
    public List<Integer> syncSessionList() {
        Log.info(TAG, "syncSessionList");
        // Set for the whole sync and reported by getReceivingFlag().
        receivingFlag = true;
        EWeixinBroadcastSender.getInstance().sendConnStateChangeBC(CONN_STATE_RECEIVING);
        long localVersion = ChatDAO.getUserSessionInfoVersion();
        List<Integer> needUpdateInfoUserIdList = new ArrayList<Integer>();
        // Pages of 200 sessions. For 450 sessions the offsets are 0, 200 and 400, and the third
        // page holds 50 (< 200), so the loop stops there.
        int offset = 0;
        int count = SYNC_SESSION_COUNT;
        long max_version = 0;
        boolean loop = true;
        while (loop) {
            GetSessionList6eRequestNew req = new GetSessionList6eRequestNew();
            GetSessionList6eResponseHolder rsp_holder = new GetSessionList6eResponseHolder();
            req.deviceID = DeviceManager.getInstance().getDeviceID();
            req.userID = UserManager.getInstance().getCurrUserID();
            req.userVoucher = UserManager.getInstance().getUserVoucher();
            // Every page uses the same stored version. The new version is only written after the
            // last page.
            req.lastUpdate = localVersion;
            req.count = count;
            req.offset = offset;
            MessageSessionPrx prx = (MessageSessionPrx) CommunicatorManager.getInstance().getCmdIceProxy("KK.MessageSession.ID");
            if (prx == null)
                return null;
            try {
                prx.getSessionListNew6e(req, rsp_holder);
                GetSessionList6eResponse rsp = rsp_holder.value;
                if (rsp.retCode != 0) {
                    Log.error(TAG, "获取会话列表失败 retCode : " + rsp.retCode);
                    loop = false;
                    receivingFlag = false;
                    PortalInitor.getInstance().sessionSyncing = false;
                    EWeixinBroadcastSender.getInstance().sendConnStateChangeBC(CONN_STATE_RECEIVING_FINISH);
                    EWeixinBroadcastSender.getInstance().sendSessionSyncCompleteBC();
                } else {
                    SessionInfo6e[] sessionList = rsp.sessionList;
                    // An empty page ends the sync with null instead of the collected list, and the
                    // stored version is not advanced. This also happens when the total is an exact
                    // multiple of 200.
                    if (sessionList.length == 0) {
                        PortalInitor.getInstance().sessionSyncing = false;
                        EWeixinBroadcastSender.getInstance().sendSessionSyncCompleteBC();
                        return null;
                    }
                    List<Long> versionList = new ArrayList<Long>();
                    for (SessionInfo6e sInfo : sessionList) {
                        versionList.add(sInfo.activeTime);
                        int typeID = sInfo.typeID;
                        EMessageSessionType type = EMessageSessionType.valueOf(sInfo.sessionType);
                        if (type == EMessageSessionType.P2P) {
                            // In a P2P session, typeID can be the current user. The creator is
                            // then the other party, and the local session id is built from that
                            // user.
                            if (sInfo.typeID == UserManager.getInstance().getCurrUserID()) {
                                typeID = sInfo.creater;
                            }
                            if (!needUpdateInfoUserIdList.contains(typeID)) {
                                needUpdateInfoUserIdList.add(typeID);
                            }
                        } else if (type == EMessageSessionType.Group || type == EMessageSessionType.Discuss) {
                            if (!needUpdateInfoUserIdList.contains(sInfo.lastSender)) {
                                needUpdateInfoUserIdList.add(sInfo.lastSender);
                            }
                            if (EContentType.valueOf(sInfo.contentType) == EContentType.Event) {
                                List<Integer> toUpdate = parseEventIds(sInfo);
                                for (int i = 0; i < toUpdate.size(); i++) {
                                    if(!needUpdateInfoUserIdList.contains(toUpdate.get(i)))
                                        needUpdateInfoUserIdList.add(toUpdate.get(i));
                                }
                            }
                        }
                        // Sessions are written locally before their last message is checked below.
                        updateChatSessionWithServerData(sInfo);
                        // Errors are caught for each session, so one bad session does not stop the
                        // rest of the page.
                        try {
                            // The + 0.99 raises the upper bound to just below the next whole index
                            // (37 -> 37.99). Only when nothing is found locally is one message
                            // fetched from the server.
                            List<ChatSessionMessage> lastMessage = getSessionMessagesWithRange(getLocalSessionId(type, typeID), sInfo.maxMessageIndex + 0.99F, 1);
                            if(ListUtil.isEmpty(lastMessage)){
                                boolean get_last_message = getSessionMessagesFromServer(getLocalSessionId(type, typeID), sInfo.maxMessageIndex, 1,sInfo.sessionID);
                                Log.debug(TAG, "get lastMessage succeed = " + get_last_message);
                            }
                        } catch (Exception e) {
                            Log.debug(TAG, "", e);
                        }
                    }
                    if (sessionList.length != 0) {
                        // Highest activeTime on this page. The maximum over all pages becomes the
                        // new stored version, and it is saved only if greater than 0.
                        long current_page_max = Collections.max(versionList);
                        if (current_page_max > max_version)
                            max_version = current_page_max;
                        versionList.clear();
                    }
                    if (sessionList.length < count) {
                        loop = false;
                        if (max_version > 0) {
                            ChatDAO.updateUserSessionInfoVersion(max_version);
                        }
                        receivingFlag = false;
                        PortalInitor.getInstance().sessionSyncing = false;
                        EWeixinBroadcastSender.getInstance().sendConnStateChangeBC(CONN_STATE_RECEIVING_FINISH);
                        EWeixinBroadcastSender.getInstance().sendSessionSyncCompleteBC();
                    } else {
                        offset = offset + count;
                    }
                }
            } catch (Exception e) {
                loop = false;
                Log.error(TAG, "获取会话列表失败", e);
                receivingFlag = false;
                PortalInitor.getInstance().sessionSyncing = false;
                EWeixinBroadcastSender.getInstance().sendConnStateChangeBC(CONN_STATE_RECEIVING_FINISH);
                EWeixinBroadcastSender.getInstance().sendSessionSyncCompleteBC();
            }
        }
        Log.info(TAG, "同步会话逻辑结束");
        return needUpdateInfoUserIdList;
    }


    private Map<String, Boolean> fixFlagMap;

    public static final int CONN_STATE_UN_CONNECTED = 0;
    public static final int CONN_STATE_CONNECTING = 1;
    public static final int CONN_STATE_CONNECTED = 2;
    public static final int CONN_STATE_RECEIVING = 3;
    public static final int CONN_STATE_RECEIVING_FINISH = 4;
    public boolean isSingleSpecialHint = false;
    public boolean isManySpecialHint = false;

    private Map<String, Integer> tempMsgOriMap = new HashMap<String, Integer>();

    private void gotoSession(ChatSession session) {
        Log.debug(TAG,"gotoSession("+session.typeName+")");
        Intent intent;
        // Activities are started from the current activity, and this also replaces the context
        // field.
        context = ActivityManager.getInstance().getCurrActivity();
        if(session.sessionType == EMessageSessionType.App){
            App app = AppModule.getInstance().getApp(session.typeId + "");
            // A receiver app is replaced by the app it receives for, if one exists.
            if (app != null && app.getAppCode().startsWith("KK_AppMessage_Receiver")) {
                App targetApp = AppModule.getInstance().getAppByReciver(app.getAppCode());
                if (targetApp != null)
                    app = targetApp;
            }
            if(app != null){
                if(App.AppMode.TODO_LIST == app.getAppMode()){
                    Intent intent2 = new Intent(context, ToDoMainActivity.class);
                    intent2.putExtra("localSessionId", session.localSessionId);
                    // Throws NumberFormatException if the app id is not numeric.
                    intent2.putExtra("appId", Integer.parseInt(app.getAppId()));
                    context.startActivity(intent2);
                }else if(App.AppMode.TODO_URL == app.getAppMode()){
					Was.getInstance().loadApp(app.getAppId(), app.getTodoListUrl());
                }
                // A known App session returns here and skips the last-message fix-up. Modes other
                // than the two handled above open nothing.
                RtcModule.getInstance().setWaitFlag(false);
                return;
            }
        }

        //修复会话的最后消息内容
        List<ChatSessionMessage> messageList = getSessionMessages(session.localSessionId,session.maxMessageIndex + 0.99F,1);
        if(!ListUtil.isEmpty(messageList)){
            ChatSessionMessage messageLast = messageList.get(0);
            // The stored last-message text is rebuilt only when the newest local message sits
            // exactly at the session's max index.
            if(session.maxMessageIndex == messageLast.msgIndex){
                String content = ChatModule.getInstance().getSesssionLastContent(session.localSessionId,session.sessionType,messageLast.contentType,messageLast.data3,
                        messageLast.senderId,messageLast.senderName,messageLast.senderDepartment);
                Log.info(TAG, "fixSessionLastMsgContent >> " + content);
                ChatModule.getInstance().updateChatSessionLastMsgContent(session.localSessionId,content);
            }
        }

        if(session.sessionType == EMessageSessionType.Service){
            intent = new Intent(context, KKPublicChatActivity.class);
            intent.putExtra("sessionID", session.localSessionId);
            PublicSrv publicSrv = PublicServiceModule.getInstance().getPublicSrv(session.typeId);
            if (publicSrv == null) {
                CustemToast.showToast(context, "会话对应的工作号不存在 公众号 id : " + session.typeId);
                return;
            }
            intent.putExtra("SID", publicSrv.sid);
            intent.putExtra("NAME", publicSrv.name);
            intent.putExtra("DESCS", publicSrv.descs);
            intent.putExtra("sessionType", 3);
            intent.putExtra("typeId",publicSrv.sid);
        }else{
            intent = new Intent(this.context, KKChatMessageActivity.class);
            intent.putExtra("sessionID", session.localSessionId);
            // Unread count is the max index minus the read index, e.g. 42 - 40 = 2.
            intent.putExtra("unreadMsgCount", session.maxMessageIndex-session.userReadIndex);
            intent.putExtra("userReadIndex", session.userReadIndex);
        }
        context.startActivity(intent);
        RtcModule.getInstance().setWaitFlag(false);
    }


    long lastFileMsgRefreshTime = 0L;
    long minRefreshGape = 1200L;

    /**
     * Task ids are split into [0] uid, [1] session id and [2] local message id. A non-numeric id
     * part makes Integer.parseInt throw.
     */
    private TransferCallBack fileCallBack = new TransferCallBack() {

        @Override
        public void onStop(String taskID) {
        }

        @Override
        public void onPause(String taskID) {
            Log.error(TAG, "onPause taskID >> " + taskID);
            String[] resultArray = splitTaskId(taskID);
            String uid = resultArray[0];
            String sessionID = resultArray[1];
            String localMsgID = resultArray[2];
            String localPartID = convertSessionLineToPoint(sessionID) + "_" + localMsgID;
            TransferManager.getInstance().pauseUploadAppRes(uid, localPartID, null);
            // State 2 is written for the message. The session's last-message state changes only if
            // this message is the latest in that session.
            ChatDAO.updateMessageState(sessionID, Integer.parseInt(localMsgID), 2);
            EWeixinBroadcastSender.getInstance().sendMessageChangeBC(sessionID, Integer.parseInt(localMsgID));
            int lastMsgId = ChatDAO.getLastestMsgLocalMsgId(sessionID);
            if(lastMsgId == Integer.parseInt(localMsgID)){
                ChatDAO.updateChatSessionLastMsgState(sessionID, 2);
                EWeixinBroadcastSender.getInstance().sendSessionChangeBC(sessionID);
            }
        }

        @Override
        public void onProgress(String taskID, int percent) {
            // Progress broadcasts are limited to one per 1200 ms. The first call always passes
            // because the time starts at 0. The timer is shared by all tasks, so one upload's
            // progress can suppress another's.
            if(System.currentTimeMillis() - lastFileMsgRefreshTime < minRefreshGape && lastFileMsgRefreshTime != 0)
                return;
            lastFileMsgRefreshTime = System.currentTimeMillis();
            String[] resultArray = splitTaskId(taskID);
            String sessionID = resultArray[1];
            EWeixinBroadcastSender.getInstance().sendFileMessageProgressChangeBC(
                    sessionID);
        }

        @Override
        public void onFinish(String taskID, String fileid) {
            String[] resultArray = splitTaskId(taskID);
            String sessionID = resultArray[1];
            String localMsgID = resultArray[2];
            int localMsgID2 = Integer.parseInt(localMsgID);
            // Takes resource part 0, records the server file id, and rewrites the message content
            // before sending, so the resent message carries the uploaded file's id.
            MessageRes messageRes = ChatDAO.getMessageRes(sessionID,localMsgID2,0);
            messageRes.serverURL = fileid;
            messageRes.resState = ResState.SUCCESS;
            ChatDAO.updateMessageRes(messageRes);
            ChatSessionMessage message = ChatDAO.getChatsesseionMsgByID(sessionID,localMsgID2);
            MessageResFile messageResFile = (MessageResFile)message.contentObj;
            KKFileManager.getInstance().updateKKFileURI(messageResFile.filepath,messageResFile.uri);
            message.content = generateFileMsgJson(messageResFile.filename,fileid,messageResFile.size);
            ChatDAO.updateMessageContent(message.localSessionId,message.localMsgID,message.content);
            // 发送消息
            ChatModule.getInstance().sendChatMessage(message);
        }


        @Override
        public void onFailed(String taskID, int retCode, String detailInfo) {
            Log.error(TAG, "上传资源失败 taskId >>" + taskID + "  retCode >> " + retCode);
            String[] resultArray = splitTaskId(taskID);
            String sessionID = resultArray[1];
            String localMsgID = resultArray[2];
            ChatDAO.updateMessageState(sessionID, Integer.parseInt(localMsgID), 2);
            // Unlike onPause, this sets the session's last-message state whether or not the failed
            // message is the latest.
            ChatDAO.updateChatSessionLastMsgState(sessionID, 2);
        }
    };


    /**
     * Shared by the send looper and callers waiting for a send result stored in sendResultMap.
     */
    private Object sendMsgLock = new Object();
    private Map<String, Integer> sendResultMap = new HashMap<String, Integer>();


    private int myDeptId;


    private static final int MAX_STR_LENGTH = 20;
    private static final int MAX_CONTENT = 50;

}
