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
import KK.CancelTopSessionRequest;
import KK.CancelTopSessionResponse;
import KK.CancelTopSessionResponseHolder;
import KK.EState;
import KK.SetSessionConfigRequest;
import KK.SetSessionConfigResponse;
import KK.SetSessionConfigResponseHolder;
import KK.SetTopSessionRequest;
import KK.SetTopSessionResponse;
import KK.SetTopSessionResponseHolder;
import com.lorretec.common.json.JSONParser;
import com.lorretec.common.util.StringUtil;
import com.lorretec.eweixin.portal.publicservice.PublicServiceDAO;
import org.json.JSONException;
import Ice.StringHolder;
import KK.AppMessageManagerPrx;
import KK.GetSessionInfo6eRequest;
import KK.GetSessionInfo6eResponse;
import KK.GetSessionInfo6eResponseHolder;
import KK.GetSessionInfoNew6eRequest;
import KK.GetSessionInfoNew6eResponse;
import KK.GetSessionInfoNew6eResponseHolder;
import KK.GroupMessagePrx;
import KK.KKException;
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
import KK.BroadcastMessagePrx;
import KK.EMessageType;
import KK.ReadBroadcastRequest;
import KK.ReadBroadcastResponseHolder;
import KK.ReadSmsMessageRequest;
import KK.ReadSmsMessageResponseHolder;
import KK.SMSMessagePrx;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import com.selnotix.kkplus.R;
import com.lorretec.easymi.DBManager;
import com.lorretec.easymi.EasyMIApplication;
import com.lorretec.eweixin.portal.chatGroup.ChatGroup;
import com.lorretec.eweixin.portal.chatGroup.ChatGroupModule;
import com.lorretec.eweixin.portal.contact.PersonInfo;
import com.lorretec.eweixin.portal.notification.NotificationModule;
import com.lorretec.eweixin.util.ReplyJsonUtils;
import com.lorretec.common.crypto.Base64;
import com.lorretec.common.util.FileUtil;
import com.lorretec.eweixin.portal.file.KKFile;
import com.lorretec.eweixin.portalUI.item.LocationItemView;
import com.lorretec.eweixin.portalUI.item.MergeItemBean;
import com.lorretec.easymi.engine.interfaceLayer.CommunicatorManagerInterface;
import com.lorretec.easymi.engine.interfaceLayer.bean.transfer.FileTaskInfo;
import com.lorretec.eweixin.broadcast.BroadcastSender;
import com.lorretec.eweixin.portal.file.GroupFile;
import com.lorretec.eweixin.portal.file.GroupFileManager;
import com.lorretec.eweixin.portal.language.LanguageManager;
import Ice.ConnectionLostException;
import Ice.TimeoutException;
import KK.GetMessage6eRequest;
import KK.GetMessage6eResponse;
import KK.GetMessage6eResponseHolder;
import KK.GetSessionMessage6eRequest;
import KK.GetSessionMessage6eResponse;
import KK.GetSessionMessage6eResponseHolder;
import KK.SendGroupMsg6eRequest;
import KK.SendGroupMsg6eResponse;
import KK.SendGroupMsg6eResponseHolder;
import KK.SendServiceMessage6eRequest;
import KK.SendServiceMessage6eResponse;
import KK.SendServiceMessage6eResponseHolder;
import KK.SendUserMessage6eRequest;
import KK.SendUserMessage6eResponse;
import KK.SendUserMessage6eResponseHolder;
import com.lorretec.common.ObjectHolder;
import com.lorretec.easymi.engine.interfaceLayer.bean.user.User;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Set;
import com.lorretec.eweixin.portal.chatGroup.ChatGroupMember;
import com.lorretec.eweixin.portal.file.IMFileHistory;
import com.lorretec.eweixin.portal.file.IMFileManager;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import com.lorretec.eweixin.portal.BitmapUtil;
import com.lorretec.eweixin.portal.avchat.AVChatRoom;
import com.lorretec.eweixin.portal.file.DownloadRecordManager;
import com.lorretec.eweixin.util.TimeUtil;
import java.util.Timer;
import java.util.TimerTask;
import android.media.ExifInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import com.lorretec.eweixin.portal.chat.emoji.FaceModule;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;
import com.lorretec.eweixin.portal.chat.emoticon.EmoticonModule;
import KK.SwitchMessageOffResponse;
import KK.SwitchMessageOnResponse;
import com.jrmf360.rplib.bean.EnvelopeBean;
import java.io.ByteArrayOutputStream;
import KK.CancelMessageRequest;
import KK.CancelMessageResponse;
import KK.CancelMessageResponseHolder;
import KK.GetMessageReportRequest6;
import KK.GetMessageReportResponse6;
import KK.GetMessageReportResponse6Holder;
import KK.GetMsgReportUnReadCountRequest;
import KK.GetMsgReportUnReadCountResponse;
import KK.GetMsgReportUnReadCountResponseHolder;
import KK.MessageReport6;
import KK.MsgReportInfo;
import KK.SendMessageReportRequest;
import KK.SendMessageReportResponse;
import KK.SendMessageReportResponseHolder;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import java.util.Iterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import KK.BroadcastReceiver;
import KK.EMsgState;
import KK.GetBroadcastReceiverRequest;
import KK.GetBroadcastReceiverResponse;
import KK.GetBroadcastReceiverResponseHolder;
import KK.GetMessageReportRequest;
import KK.GetMessageReportResponse;
import KK.GetMessageReportResponseHolder;
import KK.MessageReport;
import KK.SearchMessageReportRequest;
import KK.SearchMessageReportResponse;
import KK.SearchMessageReportResponseHolder;
import com.lorretec.eweixin.portal.chat.messageStack.SearchChatMsgReq;
import com.lorretec.eweixin.portal.chat.messageStack.SearchChatMsgRsp;
import com.lorretec.eweixin.portal.messageStack.MessageStack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import KK.CopyResourcesRequest;
import KK.CopyResourcesResponse;
import KK.CopyResourcesResponseHolder;
import KK.ResourceTransferPrxHelper;
import android.app.Activity;
import android.widget.Toast;
import com.lorretec.common.db.DBHelper;
import com.lorretec.common.util.NetworkUtil;
import com.lorretec.easymi.aidl.ShareCardMember;
import com.lorretec.easymi.aidl.ShareCardSessionMessage;
import com.lorretec.eweixin.portal.collect.CollectDAO;
import com.lorretec.eweixin.portal.file.KKFileDAO;
import com.lorretec.eweixin.portal.user.UserSettingModule;
import com.lorretec.eweixin.portalUI.collection.CollectionMsg;
import com.lorretec.eweixin.portalUI.contact.ChooseUtil;
import KK.BatchCheckResValidRequest;
import KK.BatchCheckResValidResponse;
import KK.BatchCheckResValidResponseHolder;
import KK.ResourceTransferPrx;
import com.lorretec.common.util.AndroidUtil;
import com.lorretec.easymi.engine.interfaceLayer.CommunicatorManagerInterface.ConnState;
import com.lorretec.eweixin.portal.collect.CollectModule;
import com.lorretec.eweixin.portalUI.chatGroup.message.GroupMsgMangerActvity;
import com.lorretec.eweixin.portalUI.item.MergrMsgResUtils;
import java.io.Serializable;

/**
 * Singleton hub for chat sessions: syncs the session list, processes received and outgoing
 * messages on one background thread, and reacts to file transfer callbacks.
 */
/**
 * Sends P2P, group and service messages through Ice proxies. Creates local sessions keyed by
 * "<type>_<typeId>", and saves server messages into local storage through ChatDAO.
 */
//聊天模块
/**
 * 聊天模块
 * 
 * 此模块的方法，调用线程由调用者决定
 */
/**
 * 聊天消息模块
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

    public void gotoSession(ChatSession session) {
        Log.debug(TAG,"gotoSession("+session.typeName+")");
        Intent intent;
        // Activities are started from the current activity.
        Context context = ActivityManager.getInstance().getCurrActivity();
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
            intent = new Intent(context, KKChatMessageActivity.class);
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
                Map<String,Object> messageObj = JSONParser.parse(lastMessageData);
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
            return holder.value.retCode;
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
                Map<String, Object> objMap = JSONParser.parse(commandMsg.data3);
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
                        Map<String, Object> objMap = JSONParser.parse(getMessageContentStr(content));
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

	/**
	 * 批量标记未读广播为已读
	 * 
	 * @param defaultValue
	 * @param maxMsgIdx
	 * @throws KKException
	 */
	void markBroadCastMessageReaded(int defaultValue, int maxMsgIdx) throws KKException {
		ReadBroadcastRequest request = new ReadBroadcastRequest();
		request.deviceID = DeviceManager.getInstance().getDeviceID();
		request.userID = UserManager.getInstance().getCurrUserID();
		request.userVoucher = UserManager.getInstance().getUserVoucher();
		request.maxMsgIdx = maxMsgIdx;
		ReadBroadcastResponseHolder tmp = new ReadBroadcastResponseHolder();
		BroadcastMessagePrx proxy = (BroadcastMessagePrx) CommunicatorManager.getInstance().getCmdIceProxy(
				"KK.BroadcastMessage.ID");
		if (proxy == null) {
			return;
		}
		proxy.readBroadcast(request, tmp);
		Log.error("ChatModule", "标记已读 retCode : " + tmp.value.retCode);
	}

	/**
	 * 批量标记未读短信消息为已读
	 * 
	 * @param defaultValue
	 * @param maxMsgIdx
	 * @throws KKException
	 */
	void markSmsMessageReaded(int defaultValue, int maxMsgIdx) throws KKException {
		ReadSmsMessageRequest request = new ReadSmsMessageRequest();
		request.deviceID = DeviceManager.getInstance().getDeviceID();
		request.userID = UserManager.getInstance().getCurrUserID();
		request.userVoucher = UserManager.getInstance().getUserVoucher();
		request.maxMsgIdx = maxMsgIdx;
		ReadSmsMessageResponseHolder tmp = new ReadSmsMessageResponseHolder();
		SMSMessagePrx proxy = (SMSMessagePrx) CommunicatorManager.getInstance().getCmdIceProxy(
				"KK.SMSMessage.ID");
		if (proxy == null) {
			return;
		}
		proxy.readSmsMessage(request, tmp);
		Log.error("ChatModule", "标记已读 retCode : " + tmp.value.retCode);
	}

	/**
	 * 根据离线消息显示对应的通知栏信息
	 *
	 */
	public void showOffLineMsgNotification(SessionMessage6e message) {
		Log.info("ChatModule", "====================  showOffLineMsgNotification ====================");
		int currUserID = UserManager.getInstance().getCurrUserID();
		// A receiver of 0 is accepted as addressed to the current user; any other non-matching
		// receiver is dropped without a notification.
		if (message.receiver != 0 && message.receiver != currUserID) {
			Log.error("ChatModule", "receiver不是当前用户, currUserID = " + currUserID + "  --  message.receiver = " + message.receiver);
			return ;
		}
		//不处理由自己发送，在别处登录形成的消息
		if (message.sender == DBManager.getInstance().currUserID) {
	    	return ;
	    }
		ChatSession chatSession = ChatDAO.getChatSession(message.sessionID);
		// A null or empty server answer ends processing: the message is neither saved nor
		// notified. Only the first returned session is used.
		if (chatSession == null) {
			//本地没有该会话时, 使用服务端的 SessionID 向服务端查询会话信息
			ArrayList<ChatSession> sessions = getSessionInfoFromServer(new int[]{message.sessionID});
			if(sessions == null || sessions.size() == 0) {
				return ;
			}
			chatSession = sessions.get(0);
		}
		int typeId = chatSession.typeId;
		String typeName = chatSession.typeName;
		EMessageSessionType.valueOf(message.sessionType);
		// The mute flags are copied from the looked-up session so that dealNotification decides on
		// the server-side setting, not on the session object returned here.
		ChatSession chatSessionNotifyState = startChatSession(message.sessionType, typeId, typeName, true);
		chatSessionNotifyState.mobileMsgNotifyOff = chatSession.mobileMsgNotifyOff;
		chatSessionNotifyState.pcMsgNotifyOff = chatSession.pcMsgNotifyOff;
		//处理离线消息重复消息
		if (ChatDAO.isChatSessionMessageExistByMsgID(chatSessionNotifyState.localSessionId, message.msgID)) {
			Log.error("ChatModule", "SessionMessage has already exists[" +
					"ServerSessionID:"+message.sessionID + "," +
					"LocalSessionID:"+chatSessionNotifyState.localSessionId + ","+
					"ServerMsgID"+message.msgID+"]");
			return;
		}
		StringHolder holder =new StringHolder();
		// The holder receives the text that becomes the notification body.
		ChatSessionMessage msg = saveReceivedMessage(message, chatSession.localSessionId, holder, true, false);
		dealNotification(chatSessionNotifyState, msg, holder.value);
	}

	/**
	 * 通知处理
	 * 已屏蔽消息不通知
	 * 公共号已屏蔽时不通知
	 * 系统命令如果是建群，删群等通知
	 * 将最后消息内容显示到通知栏
	 * @param session	会话
	 * @param message	消息对象
	 * @param content	消息内容
	 */
	private void dealNotification(ChatSession session, ChatSessionMessage message, String content) {
		// Falls back to the application context when this module was never given one, because the
		// resource lookups below need a context.
		Context context = this.context;
		if(this.context == null)
			context = EasyMIApplication.getInstance().getApplicationContext();

		if(session.mobileMsgNotifyOff) //已屏蔽消息
			return ;

		// For a public service detail session, muting the parent Service session also suppresses
		// the notification. The notification is then posted under the parent's local session ID,
		// so it groups with the public account.
		if (session.sessionType == EMessageSessionType.SigService) {//公共号明细
			ChatSession pubSession = ChatDAO.getChatSession(getLocalSessionId(EMessageSessionType.Service, session.typeId));
			if(pubSession != null && pubSession.mobileMsgNotifyOff) //已屏蔽公共号消息
				return;
			if(pubSession != null)
				message.localSessionId = pubSession.localSessionId;
		}

		// Messages sent by the current user are not notified, except in App sessions.
		if (message.messageSessionType != EMessageSessionType.App && message.senderId == UserManager.getInstance().getCurrUserID())
			return;
		PersonInfo person;
		int senderId = message.senderId;
		String iconTitle = message.senderName;
		String title = session.typeName;
		Bitmap icon = null;
		person = ContactModule.getInstance().getPerson(senderId);
		// 通知栏显示的内容（红包与事件消息除外）
		String notifyText;
		if (message.messageSessionType == EMessageSessionType.P2P) {
			iconTitle = person == null ? message.senderName : person.getNameN18i();
			title = iconTitle;
			icon = ContactModule.getInstance().getPersonIcon(session.typeId,
                    message.senderName);
			notifyText = title + ":" + content;
		} else if (message.messageSessionType == EMessageSessionType.Broadcast) {
			title = context.getResources().getString(R.string.m02_broadcast_prefix);
			DeptInfo dept = ContactModule.getInstance()
					.getDepartment(message.senderDepartment);
			if(dept != null)
				notifyText = context.getResources().getString(R.string.m02_broadcast_prefix)
						+ "（" + iconTitle + "-"
						+ dept.getDepartmentName() + "）：" + content;
			else
				notifyText = context.getResources().getString(R.string.m02_broadcast_prefix)
						+ "（" + iconTitle + "）：" + content;
		} else if (message.messageSessionType == EMessageSessionType.Discuss
				|| message.messageSessionType == EMessageSessionType.Group){
            // Group and discuss notifications read "name-department:content" when the department
            // is known.
            if (person == null) iconTitle = message.senderName;
            else iconTitle = person.getNameN18i();
            ChatGroup.ChatGroupType chatGroupType = message.messageSessionType == EMessageSessionType.Discuss ? ChatGroup.ChatGroupType.DISCUSS : ChatGroup.ChatGroupType.GROUP;
            icon = ChatGroupModule.getInstance().getChatGroupIcon(session.typeId, chatGroupType);
            DeptInfo dept = ContactModule.getInstance().getDepartment(message.senderDepartment);
            String sender = iconTitle;
            if(dept != null) sender += "-" + dept.departmentName;
            notifyText = sender + ":" + content;
            // When both flags exist, only the @-me prefix is added; "someonereplyme" is checked
            // only if "someoneatme" is absent.
            if(ChatDAO.isSessionAddtionalPropertyExist(session.localSessionId, "someoneatme"))
                notifyText = context.getResources().getString(R.string.str_some_one_at_me) + notifyText;
            else if(ChatDAO.isSessionAddtionalPropertyExist(session.localSessionId, "someonereplyme"))
                notifyText = context.getResources().getString(R.string.str_some_one_reply_me) + notifyText;
        }else if (message.messageSessionType == EMessageSessionType.Service || message.messageSessionType == EMessageSessionType.SigService) {
			icon = PublicServiceModule.getInstance().getPublicServiceIcon(session.typeId);
			notifyText = content;
		} else {
			App app = AppModule.getInstance().getApp(String.valueOf(session.typeId));
			if (app != null) {
				title = app.getAppName();
				icon = BitmapFactory.decodeFile(app.getIconPath());
			}
			notifyText = content;
		}

		// Red packet and event messages keep the raw content and the sender name as title. Every
		// other type shows the composed notifyText under the session title.
		if(message.contentType == EContentType.RedPacket){
			icon = ContactModule.getInstance().getPersonIcon(session.typeId, message.senderName);
		}else if(message.contentType == EContentType.Event){
			// Event messages are notified only for the commands listed in
			// isCommandMessageAllowNotify; all other events end here silently.
			if(!isCommandMessageAllowNotify(message.data3))
				return ;
			icon = ContactModule.getInstance().getPersonIcon(session.typeId, message.senderName);
		}else{
			content = notifyText;
			iconTitle = title;
		}
		NotificationModule.getInstance().postNotification(message.localSessionId, iconTitle
				, content, icon);
		NotificationModule.getInstance().notifyMessageGetEnd();
	}

	/**
	 * 判断例如建群、删群、改群公告、音视频邀请等指令信息是否允许推送
	 * @param data3 命令体信息
	 * @return	是否允许推送
     */
	private boolean isCommandMessageAllowNotify(String data3) {
        // Returns true only when the "event" value is one of the listed command names. Unparsable
        // JSON is logged and yields false.
        String cmdName;
		boolean allowPush = false;
		try {
			Map map= JSONParser.parse(data3);
            cmdName = (String) map.get("event");
			if(cmdName.equals("CreateGroup")||cmdName.equals("DelGroup")
					||cmdName.equals("ModifyGroupBulletin")
					||cmdName.equals("RtcConversationStart")
					||cmdName.equals("RtcConversationOver")
					||cmdName.equals("RtcConversationReject")
					||cmdName.equals("RtcConversationHangUp")
					||cmdName.equals("RtcConversationCancel")
					||cmdName.equals("MessageFileEdited"))
				allowPush = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return allowPush;
	}

	/**
	 * 生成消息对象
	 * 补充消息内容，根据消息类型补充消息资源
	 * 更新会话最后内容
	 * @return 消息对象
	 */
	public ChatSessionMessage createMessage(EMessageSessionType sessionType, int sessionId, EContentType contentType, String content, int messageType) {
		return createMessage(sessionType,sessionId,contentType,content,messageType,null);
	}

	/**
	 * 生成消息对象
	 * 补充消息内容，根据消息类型补充消息资源
	 * 更新会话最后内容
	 * @return 消息对象
	 */
	public ChatSessionMessage createMessage(EMessageSessionType sessionType, int sessionId, EContentType contentType, String content, int messageType, List<ChatSessionMessage> messageList) {
		ChatSessionMessage message = new ChatSessionMessage();
		message.messageSessionType = sessionType;
		message.messageType = EMessageType.Common;
		message.msgFlag = "";
		// Every message created here starts with the same msgID, -100, and with serverSessionId 0;
		// the session's server ID is filled in after insertion.
		message.msgID = -100;
		// Send time is stored in seconds, not milliseconds.
		message.sendTime = System.currentTimeMillis()/1000;
		message.serverSessionId = 0;
		message.Coloration = 0;
		message.localSessionId = getLocalSessionId(sessionType, sessionId);

		// The index is taken from both the stored messages and the session record, so the new
		// message sorts after whichever is larger.
		float max = ChatDAO.getLastestMsgIndex(message.localSessionId);
		float msgIndex = 0;
		boolean needReport = false;
		// Any failure while reading the session, such as a missing session, leaves msgIndex at 0
		// and needReport false.
		try{
			//配置为强制上报时所有消息都需要上报
			if(!ChatConfig.isForceMsgReport()){
				ChatSession session = ChatDAO.getChatSession(message.localSessionId);
				msgIndex = session.maxMessageIndex;
				needReport = session.getReport_flag() == ChatSession.E_REPORT_FLAG.NEED_REPORT?true:false;
			}else{
				needReport = true;
			}
		}catch (Exception e){}

		// Example: a stored maximum of 12.0 and a session maximum of 11.5 give 12.01. The steps
		// are float, so long runs accumulate rounding.
		message.msgIndex = Math.max(max, msgIndex ) + MSG_INDEX_INCREASE;

		message.contentType = contentType;
		message.content = content;
		message.data3 = content;

		message.localSessionId = sessionType.ordinal() + "_" + sessionId;
		message.receiverId = sessionId;
		int currId = UserManager.getInstance().getCurrUserID();
		message.senderId = currId;
		PersonInfo person = ContactModule.getInstance().getPerson(currId);
		message.senderName = person.userName;
		message.localMsgType = messageType;
		message.localReadState = 0;
		message.senderDepartment = person.departmentID;
		//判断是否需要上报
		if(sessionType == EMessageSessionType.P2P && sessionId ==currId){
			needReport = false;
			message.msgFlag = "AA2";
			message.data2 = message.msgFlag;
		}
		// Reported messages get flag "A1" and start in SENDING; P2P messages additionally start
		// with report_count 1.
		if(needReport){
			message.msgFlag = "A1";
			message.reportState = ChatSessionMessage.REPORT_STATE.SENDING ;
			if(sessionType == EMessageSessionType.P2P){
				message.report_count = 1;
			}
		}
		// This runs after the report block, so a red packet always ends as NO_REPORT with flag
		// "AA2", even when reporting was required.
		if(contentType == EContentType.RedPacket){
			message.msgFlag = "AA2";
			message.data2 = message.msgFlag;
			message.reportState = ChatSessionMessage.REPORT_STATE.NO_REPORT;
		}

		// The row must be inserted first, because the build*Res calls key their resources by the
		// localMsgID returned here.
		message.localMsgID = ChatDAO.insertChatSessionMessage(message);
		switch (contentType) {
			case PicText:
				buildPicTextRes(message);
				break;
			case Sound:
				buildSoundRes(message);
				break;
			case Video:
				buildVideoRes(message);
				break;
			case File:
				buildFileRes(message);
				break;
			case UrlCard:
				buildUrlCardRes(message);
				break;
			case Location:
				buildLocationRes(message);
				break;
			case ChatMsgCustomEmoji:
				bulidChatMsgCustomEmojiRes(message);
				break;
			case Reply:
				buildReplyRes(message);
				break;
			case ChatRecord:
				buildMergeRes(message,messageList);
				break;
			case BizMsg:
				buildBizMsgRes(message);
				break;
			default:
				break;
		}

		// The session summary is updated only after the resources are built.
		ChatSession session = getChatSession(message.localSessionId);
		message.serverSessionId = session.serverSessionId;
		String summary = getSesssionLastContent(message.localSessionId, message.messageSessionType, message.contentType,
				message.content, message.senderId, message.senderName, message.senderDepartment);
		ChatDAO.updateSession(message.localSessionId, summary, 0, message.sendTime,
				session.maxMessageIndex, session.userReadIndex, session.serverSessionId);
		// 事件类型消息的内容用会话摘要更新
		if(contentType == EContentType.Event){
			ChatDAO.updateMessageContent(message.localSessionId,message.localMsgID,summary);
		}
		// The broadcast comes last so that listeners read the already updated session and message.
		EWeixinBroadcastSender.getInstance().sendSessionChangeBC(message.localSessionId); // 会话变更广播
		return message;
	}

	/**
	 * 构建业务消息；如果有图片，则用默认的下载规则，去下载图片即可
	 * @param sm
	 */
	private void buildBizMsgRes(ChatSessionMessage sm) {
		// A missing or mistyped field throws a cast error that is only logged. The message then
		// keeps no contentObjList if the failure comes before it is assigned.
		try {
			Map data = JSONParser.parse(sm.content);
			int bizType = (int) data.get("bizType");
			String bizUrl = (String) data.get("bizUrl");
			String title = (String) data.get("title");
			String content = (String) data.get("content");
			Object[] summary = (Object[]) data.get("summary");
			Map attachement = (Map) data.get("attachment");
			String attTitle = "", attUrl = "", attSize = "";
			int attType = 0;
			// Without an attachment, the fields default to empty strings and type 0, so no image
			// is downloaded.
			if (attachement != null) {
				attType = (int) attachement.get("type");
				attTitle = (String) attachement.get("name");
				attUrl = (String) attachement.get("url");
				attSize = (String) attachement.get("size");
			}
			MessageBizInfo info = new MessageBizInfo();
			info.bizType = bizType;
			info.linkUrl = bizUrl;
			info.title = title;
			info.content = content;
			info.summary = summary;
			info.attachmentType = attType;
			info.attachmentName = attTitle;
			info.attachmentUrl = attUrl;
			info.attachmentSize = attSize;
			sm.contentObjList = info;

			// Only attachment type 1 with a non-empty URL creates resource 0 and starts its
			// download.
			if (info.attachmentType == 1 && !TextUtils.isEmpty(info.attachmentUrl)) {
				String savePath = buildMessageResSavePath(sm.localSessionId, sm.localMsgID, 0, sm.contentType, "", false);
				MessageRes messageRes = createMessageRes(sm.localSessionId, sm.localMsgID, 0, info.attachmentUrl,
						savePath, 0, sm.contentType, "*/img");
				sm.contentObj = messageRes;
				downloadMessageRes(messageRes);
			}

		} catch (Exception e) {
			Log.error("ChatModule", "解析Biz 消息失败！", e);
		}
	}

	/**
	 * 生成 构造回复资源
	 * 
	 * @param message
	 */
	private void buildReplyRes(ChatSessionMessage message) {
		buildReplyRes(message, message.content, 0, null);
	}

	/**
	 * 构造回复消息的资源；有被回复消息时复用其已有的资源（本次回复内容及原文内容）
	 * 
	 * @param message
	 * @param content
	 * @param resId
	 * @param replyedMessage
	 * @return 下一个资源ID
	 */
	private int buildReplyRes(ChatSessionMessage message, String content, int resId, ChatSessionMessage replyedMessage) {
		// True whenever a replied-to message is passed. Its stored resources are then reused
		// instead of building new save paths.
		boolean isSelfReply = replyedMessage != null;
		String uri = "";
		try {
			Object[] contents = ReplyJsonUtils.getReplyContentObjArray(content);// 本次的回复内容
			Object[] historys = ReplyJsonUtils.getReplyedContentObjArray(content); // 原文内容
			List<MessageRes> repliedMessageResList = null; // 缓存自己回复的历史数据
			List<MessageRes> historyMessageResList = null;
			if (isSelfReply) {
				// The stored resources are consumed front to back, one per image and one per large
				// image. They must be at least as many as the images in the content, or get(0)
				// throws and the remaining images get no resource.
				repliedMessageResList = ChatDAO.getMessageRes(replyedMessage.localSessionId, replyedMessage.localMsgID);
				// 找到自己所回复的消息
				int chatId = ChatDAO.getChatsesseionMsgServerMsgID(
						String.valueOf(replyedMessage.localSessionId),ReplyJsonUtils.getReplyedMsgID(content)).localMsgID;
				historyMessageResList = ChatDAO.getMessageRes(replyedMessage.localSessionId, chatId);
			}
			// Resource IDs advance by one per image and one more when it has a large version
			// ("uri_h"). Example: starting at 0, two images with one large version use IDs 0, 1
			// and 2, and the method returns 3.
			for (int i = 0; i < contents.length; i++) { // 图片 + 内容
				Map eachContent = (Map) contents[i];
				int type = (int) eachContent.get("type");
				if (type == 1) {// 图片
					uri = (String) eachContent.get("uri");
					int size = (int) eachContent.get("size");
					String mimeType = "";
					Object mimeTypeObj = eachContent.get("mimetype");
					if (mimeTypeObj == null) {
						mimeType = "";
					} else {
						mimeType = (String) mimeTypeObj;
					}
					if (isSelfReply) {
						String savePath = repliedMessageResList.get(0).savePath;
						createMessageRes(message.localSessionId, message.localMsgID, resId,
								uri, savePath, repliedMessageResList.get(0).resState, size, EContentType.Picture,
								mimeType);
						repliedMessageResList.remove(0);
					} else {
						String savePath = buildMessageResSavePath(message.localSessionId, message.localMsgID, resId,
								EContentType.PicText, null, false);
						createMessageRes(message.localSessionId, message.localMsgID, resId,
								uri, savePath, size, EContentType.Picture, mimeType);
					}
					resId++;
					// 添加大图
					if (!TextUtils.isEmpty((String) eachContent.get("uri_h"))) {
						if (isSelfReply) {
							String savePath = repliedMessageResList.get(0).savePath;
							createMessageRes(message.localSessionId, message.localMsgID, resId,
									"", savePath, repliedMessageResList.get(0).resState, size, EContentType.Picture,
									mimeType);
							repliedMessageResList.remove(0);
						} else {
							String savePath = buildMessageResSavePath(message.localSessionId, message.localMsgID, resId,
									EContentType.PicText, null, true);
							createMessageRes(message.localSessionId, message.localMsgID, resId,
									"", savePath, size, EContentType.Picture, mimeType);
						}
						resId++;
					}
				}
			}

			// The original text's images are added only when a replied-to message is given, and
			// their IDs continue after the reply's own images.
			if (isSelfReply) { // 原文信息 图片 + 内容 原文只需要判断是图片即可
				for (int i = 0; i < historys.length; i++) { // 图片 + 内容
					Map eachContent = (Map) historys[i];
					int type = (int) eachContent.get("type");
					if (type == 1) {// 图片
						uri = (String) eachContent.get("uri");
						int size = (int) eachContent.get("size");
						String mimeType = "";
						Object mimeTypeObj = eachContent.get("mimetype");
						if (mimeTypeObj == null) {
							mimeType = "";
						} else {
							mimeType = (String) mimeTypeObj;
						}
						if (isSelfReply) {
							String savePath = historyMessageResList.get(0).savePath;
							createMessageRes(message.localSessionId, message.localMsgID, resId,
									uri, savePath, historyMessageResList.get(0).resState, size, EContentType.Picture,
									mimeType);
							historyMessageResList.remove(0);
						} else {
							String savePath = buildMessageResSavePath(message.localSessionId, message.localMsgID, resId,
									EContentType.PicText, null, false);
							createMessageRes(message.localSessionId, message.localMsgID, resId,
									uri, savePath, size, EContentType.Picture, mimeType);
						}
						resId++;
						// 添加大图
						if (!TextUtils.isEmpty((String) eachContent.get("uri_h"))) {
							if (isSelfReply) {
								String savePath = historyMessageResList.get(0).savePath;
								createMessageRes(message.localSessionId, message.localMsgID,
										resId, "", savePath, historyMessageResList.get(0).resState, size,
										EContentType.Picture, mimeType);
								historyMessageResList.remove(0);
							} else {
								String savePath = buildMessageResSavePath(message.localSessionId, message.localMsgID,
										resId, EContentType.PicText, null, true);
								createMessageRes(message.localSessionId, message.localMsgID,
										resId, "", savePath, size, EContentType.Picture, mimeType);
							}
							resId++;
						}
					}
				}
			}

		} catch (Exception e) {
			// On failure the ID reached so far is still returned, so resources created before the
			// error keep their IDs.
			Log.error("ChatModule", "解析  <回复> 消息失败", e);
		}
		return resId;
	}

	private void buildMergeRes(ChatSessionMessage msgObj,
			List<ChatSessionMessage> subMsgList) {
		String json = msgObj.content;
		try {
			MergeItemBean mergeBean = MergeItemBean.parseJson2Bean(json);
			List<MergeItemBean.SubMsgInfo> msgInfos = mergeBean.msgArray;
			if (subMsgList != null) {
				int resCount = 0;
				for (int index = 0; index < msgInfos.size(); index++) {
					MergeItemBean.SubMsgInfo msgInfo = msgInfos.get(index);
					EContentType type = msgInfo.contentType;
					String content = msgInfo.contentString;
					switch (type) {
					case PicText: // 图文消息
						resCount = buildPicTextRes(msgObj, content, resCount,
								subMsgList.get(index));
						break;
					case ChatMsgCustomEmoji:// 消息类型为表情
						bulidChatMsgCustomEmojiRes(msgObj, content, resCount,
								subMsgList.get(index));
						resCount++;
						break;
					case Location:// 消息类型为地图
						buildLocationRes(msgObj, content, resCount, subMsgList.get(index));
						resCount++;
						break;
					case UrlCard:// 消息类型为urlcard
						buildUrlCardRes(msgObj, content, resCount, subMsgList.get(index));
						resCount++;
						break;
					case File:// 消息类型为文件
						buildFileRes(msgObj, content, resCount, subMsgList.get(index));
						resCount++;
						break;
					case Reply:
						resCount = buildReplyRes(msgObj, content, resCount,
								subMsgList.get(index));
						break;
					default:
						break;
					}
					ChatDAO.getMessageRes(msgObj.localSessionId, msgObj.localMsgID);
				}
			}

		} catch (Exception e) {
			Log.error("ChatModule", "解析  <合并消息> 消息失败", e);
		}
	}

	/**
	 * 视频消息包含附件:视频资源
	 */
	private void buildVideoRes(ChatSessionMessage msgObj) {
		buildVideoRes(msgObj, msgObj.content, 0, null);
	}

	private void buildVideoRes(ChatSessionMessage msgObj, String json,
			int resCount, ChatSessionMessage subMsgObj) {

		Log.error("TAG", "MSGJSON IS " + json);
		try {

			@SuppressWarnings("rawtypes")
			Map map = JSONParser.parse(json);

			@SuppressWarnings("rawtypes")
			Map content = (Map) map.get("content");

			int width = (Integer) content.get("width");
			int height = (Integer) content.get("height");
			int second = (Integer) content.get("second");
			String size = (String) content.get("size");
			String preViewData = (String) content.get("preview_data");
			String videoUri = (String) content.get("video_uri");
			String videoType = (String) content.get("type");

			// 保存视频的连接筛选出视频名称
			String videoName = FileUtil.getFilenameFromUrl(videoUri);
			String mimeType = FileUtil.getMimeTypeByFilename(videoName);
			String savePath = buildMessageResSavePath(msgObj.localSessionId,
					msgObj.localMsgID, resCount, EContentType.Video,
					videoName, false);
			// 创建视频资源
			MessageRes videoRes = createMessageRes(msgObj.localSessionId,
					msgObj.localMsgID, resCount, videoUri, savePath, 0l,
					EContentType.Video, mimeType);

			MessageResVideo resVideo = new MessageResVideo();
			resVideo.videoRes = videoRes;
			resVideo.videoWidth = width;
			resVideo.videoHeight = height;
			resVideo.videoSize = size;
			resVideo.second = second;
			resVideo.videoType = videoType;
			resVideo.previewData = preViewData;

			msgObj.contentObj = resVideo;
			msgObj.contentObjList = getMessageRes(msgObj.localSessionId,
					msgObj.localMsgID);

		} catch (JSONException e) {
			Log.error("ChatModule", "parse Video data failed", e);
		}

	}

	private void bulidChatMsgCustomEmojiRes(ChatSessionMessage localMsg) {
		bulidChatMsgCustomEmojiRes(localMsg, localMsg.content, 0, null);
	}

	private void bulidChatMsgCustomEmojiRes(ChatSessionMessage msgObj, String json,
			int resCount, ChatSessionMessage subMsg) {
		boolean hasExternalRes = false;
		ArrayList<MessageRes> externalRess = null;
		if (subMsg != null) {
			hasExternalRes = true;
			externalRess = ChatDAO.getMessageRes(subMsg.localSessionId,
					subMsg.localMsgID);
		}

		try {
			@SuppressWarnings("rawtypes")
			Map map = JSONParser.parse(json);
			Object[] content = (Object[]) map.get("content");

			Map emotion = (Map) content[0];
			final String identify = (String) emotion.get("identify");
			final String originUrl = (String) emotion.get("uri");
			final int contentType = (Integer) emotion.get("type");
			final int size = (Integer) emotion.get("size");
			final int width = (Integer) emotion.get("width");
			final int height = (Integer) emotion.get("height");
			String path;
			if (hasExternalRes) {
				path = externalRess.get(0).savePath;
				createMessageRes(msgObj.localSessionId, msgObj.localMsgID,
						resCount++, originUrl, path,
						externalRess.get(0).resState, size,
						EContentType.ChatMsgCustomEmoji, null);
			} else {
				path = buildMessageResSavePath(msgObj.localSessionId,
						msgObj.localMsgID, resCount,
						EContentType.ChatMsgCustomEmoji, identify, false);
				createMessageRes(msgObj.localSessionId, msgObj.localMsgID,
						resCount++, originUrl, path, size,
						EContentType.ChatMsgCustomEmoji, null);
			}
			MessageResEmoticon emotionRes = new MessageResEmoticon();
			emotionRes.localSessionId = msgObj.localSessionId;
			emotionRes.localMsgid = msgObj.localMsgID;
			emotionRes.resType = EContentType.ChatMsgCustomEmoji;
			emotionRes.serverURL = originUrl;
			emotionRes.identify = identify;
			emotionRes.savePath = path;
			emotionRes.emoticonType = contentType;
			emotionRes.dataSize = size;
			emotionRes.width = width;
			emotionRes.height = height;
			emotionRes.resState = ResState.SUCCESS;
			msgObj.contentObj = emotionRes;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void buildLocationRes(ChatSessionMessage msgObj) {
		try {
			buildLocationRes(msgObj, msgObj.content, 0, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void buildLocationRes(ChatSessionMessage msgObj, String json,
			int resCount, ChatSessionMessage subMsg) throws JSONException {
		try {
			MessageRes locationRes = null;
			Map<String, Object> reply = JSONParser.parse(json);
			boolean hasExternalRess = false;
			ArrayList<MessageRes> externalRess = null;
			if (subMsg != null) {
				hasExternalRess = true;
				externalRess = ChatDAO.getMessageRes(subMsg.localSessionId,
						subMsg.localMsgID);
			}
			String lat = (String) reply.get("latitude");
			String lon = (String) reply.get("longitude");
			if (hasExternalRess) {
				// 沿用外投消息中已有资源的保存路径与状态
				final String path = externalRess.get(0).savePath;
				locationRes = createMessageRes(msgObj.localSessionId,
						msgObj.localMsgID, resCount++,
						LocationItemView.generateMapImageUrl(lon, lat), path,
						externalRess.get(0).resState, 0,
						EContentType.Location, null);
			} else {
				final String path = buildMessageResSavePath(
						msgObj.localSessionId, msgObj.localMsgID, resCount,
						EContentType.Location, null, false);
				locationRes = createMessageRes(msgObj.localSessionId,
						msgObj.localMsgID, resCount++,
						LocationItemView.generateMapImageUrl(lon, lat), path, 0,
						EContentType.Location, null);
			}
			msgObj.contentObj = locationRes;
		} catch (JSONException e) {
			Log.error("ChatModule", "生成地图资源失败");
			e.printStackTrace();
		}
	}

	private void buildUrlCardRes(ChatSessionMessage msgObj) {
		buildUrlCardRes(msgObj, msgObj.content, 0, null);

	}

	private void buildUrlCardRes(ChatSessionMessage msgObj, String json,
			int resCount, ChatSessionMessage subMsg) {
		try {
			boolean hasExternalRess = false;
			ArrayList<MessageRes> externalRess = null;
			@SuppressWarnings("rawtypes")
			Map map = JSONParser.parse(json);
			if (subMsg != null) {
				hasExternalRess = true;
				externalRess = ChatDAO.getMessageRes(subMsg.localSessionId,
						subMsg.localMsgID);
			}
			MessageRes msgRes;
			// 卡片独有的
			String savePath = (String) map.get("savePath");
			String preViewUrl = (String) map.get("picUrl");

			if (hasExternalRess) {
				final String externalPath = externalRess.get(0).savePath;
				msgRes = createMessageRes(msgObj.localSessionId,
						msgObj.localMsgID, resCount, preViewUrl, externalPath,
						externalRess.get(0).resState, 0, EContentType.UrlCard,
						null);
			} else {
				String path = buildMessageResSavePath(msgObj.localSessionId,
						msgObj.localMsgID, resCount, EContentType.UrlCard,
						null, false);

				msgRes = createMessageRes(msgObj.localSessionId,
						msgObj.localMsgID, resCount++, preViewUrl, path, 0,
						EContentType.UrlCard, null);
			}
			msgObj.contentObj = msgRes;

			/** url-card用于历史消息加载 **/
			FileUtil.copyFile(savePath, msgRes.savePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理文件消息资源：无缩像图
	 */
	private void buildFileRes(ChatSessionMessage msgObj) {
		buildFileRes(msgObj, msgObj.content, 0, null);
	}

	/**
	 * 处理文件消息资源：无缩像图
	 */
	private void buildFileRes(ChatSessionMessage msgObj, String json,
			int resCount, ChatSessionMessage subMsg) {
		try {
			boolean hasExternalRess = false;
			ArrayList<MessageRes> externalRess = null;
			if (subMsg != null) {
				hasExternalRess = true;
				externalRess = ChatDAO.getMessageRes(subMsg.localSessionId,
						subMsg.localMsgID);
			}

			@SuppressWarnings("rawtypes")
			Map file = JSONParser.parse(json);
			String fileUri = (String) file.get("uri");
			if (fileUri.equals("")) {
				fileUri = convertSessionLineToPoint(msgObj.localSessionId)
						+ "_" + msgObj.localMsgID;
			}
			long fileSize = Long.parseLong((String) file.get("size"));
			String fileName = (String) file.get("filename");
			String filePath;
			if (hasExternalRess) {
				KKFile kkFile = KKFileManager.getInstance().getKKFileByURI(
						fileUri);
				if ((kkFile != null)
						&& (FileUtil.exist(kkFile.path))) {
					filePath = kkFile.path;

				} else {
					if (externalRess.get(0).serverURL.equals(fileUri)) {
						filePath = externalRess.get(0).savePath;
					} else {
						filePath = buildMessageResSavePath(
								msgObj.localSessionId, msgObj.localMsgID,
								resCount, EContentType.File, fileName, false);
					}
				}
				createMessageRes(msgObj.localSessionId,
						msgObj.localMsgID, resCount, fileUri, filePath,
						externalRess.get(0).resState, fileSize,
						EContentType.File, "");
			} else {
				filePath = buildMessageResSavePath(msgObj.localSessionId,
						msgObj.localMsgID, resCount, EContentType.File,
						fileName, false);
				createMessageRes(msgObj.localSessionId,
						msgObj.localMsgID, resCount++, fileUri, filePath,
						fileSize, EContentType.File, "");
			}
			MessageResFile resFile = new MessageResFile();
			resFile.localMsgid = msgObj.localMsgID;
			resFile.localSessionId = msgObj.localSessionId;
			resFile.uri = fileUri;
			resFile.filename = fileName;
			resFile.size = fileSize;
			resFile.filepath = filePath;
			resFile.mimetype = FileUtil.getMimeTypeByFilename(resFile.filename);
			// 默认设置为正常状态
			resFile.resState = ResState.NORMAL;
			msgObj.contentObj = resFile;
		} catch (Exception e) {
			Log.error("ChatModule", "解析  <文件> 消息失败", e);
		}

	}

	/**
	 * 处理语音消息资源
	 */
	private void buildSoundRes(ChatSessionMessage msgObj) {
		buildSoundRes(msgObj, msgObj.content, 0);
	}

	/**
	 * 处理语音消息资源
	 */
	private void buildSoundRes(ChatSessionMessage msgObj, String json,
			int resCount) {
		try {
			@SuppressWarnings("rawtypes")
			Map sound = JSONParser.parse(json);
			String soundData = (String) sound.get("data");
			int soundDuration = (Integer) sound.get("duration");

			String savePath = buildMessageResSavePath(msgObj.localSessionId,
					msgObj.localMsgID, resCount, EContentType.Sound, null,
					false);

			MessageRes soundRes = createMessageRes(msgObj.localSessionId,
					msgObj.localMsgID, resCount, "", savePath, soundDuration,
					EContentType.Sound, "");

			FileUtil.checkAndCreateDirs(soundRes.savePath);
			FileUtil.saveFileContent(soundRes.savePath,
					Base64.decode(soundData));
		} catch (Exception e) {
			Log.error("ChatModule", "解析  <语音> 消息失败", e);
		}

	}

	private void buildPicTextRes(ChatSessionMessage msgObj) {
		buildPicTextRes(msgObj, msgObj.content, 0, null);
	}

	/**
	 * 处理图文消息资源
	 */
	private int buildPicTextRes(ChatSessionMessage msgObj, String json,
			int resCount, ChatSessionMessage subMsg) {
		boolean hasExternalRess = false;
		ArrayList<MessageRes> externalRess = null;
		if (subMsg != null) {
			externalRess = ChatDAO.getMessageRes(subMsg.localSessionId,
					subMsg.localMsgID);
			hasExternalRess = true;
		}

		try {
			@SuppressWarnings("rawtypes")
			Map data = JSONParser.parse(json);
			Object[] imageObjs = (Object[]) data.get("content");

			// 外投消息已有资源的读取位置
			int externalIndex = 0;
			for (int i = 0; i < imageObjs.length; i++) {
				@SuppressWarnings("unchecked")
				Map<String, Object> imgObj = (Map<String, Object>) imageObjs[i];
				int type = (Integer) imgObj.get("type");
				if (type == 1) {
					MessageRes imgRes;
					String imgUri = (String) imgObj.get("uri");
					int size = (Integer) imgObj.get("size");
					Object object = imgObj.get("mimetype");
					String mimetype = "";
					if (null != object) {
						mimetype = (String) object;
					}

					String savePath;
					if (hasExternalRess) {
						final String externalPath = externalRess.get(externalIndex).savePath;
						imgRes = createMessageRes(msgObj.localSessionId,
								msgObj.localMsgID, resCount++, imgUri,
								externalPath, externalRess.get(externalIndex).resState,
								size, EContentType.Picture, mimetype);
						externalIndex++;
					} else {
						savePath = buildMessageResSavePath(
								msgObj.localSessionId, msgObj.localMsgID,
								resCount, EContentType.PicText, null, false);
						imgRes = createMessageRes(msgObj.localSessionId,
								msgObj.localMsgID, resCount++, imgUri,
								savePath, size, EContentType.Picture, mimetype);
					}
					msgObj.contentObj = imgRes;

					String uriH = (String) imgObj.get("uri_h");
					if (!TextUtils.isEmpty(uriH)) {
						if (hasExternalRess) {
							final String externalPath = externalRess.get(externalIndex).savePath;
							createMessageRes(msgObj.localSessionId,
									msgObj.localMsgID, resCount++, uriH,
									externalPath, externalRess.get(externalIndex).resState,
									size, EContentType.Picture, mimetype);
							externalIndex++;
						} else {
							savePath = buildMessageResSavePath(
									msgObj.localSessionId, msgObj.localMsgID,
									resCount, EContentType.PicText, null,
									true);
							createMessageRes(msgObj.localSessionId,
									msgObj.localMsgID, resCount++, uriH,
									savePath, size, EContentType.Picture,
									mimetype);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.error("ChatModule", "解析  <图文> 消息失败", e);
		}
		return resCount;
	}

	public MessageRes createMessageRes(String localSessionId, int localMsgid,
			int resId, String serverURL, String savePath, long dataSize,
			EContentType resType, String mimeType) {
		return createMessageRes(localSessionId, localMsgid, resId, serverURL,
				savePath, ResState.DOWNLOADING, dataSize, resType, mimeType);
	}

	public MessageRes createMessageRes(String localSessionId, int localMsgid,
			int resId, String serverURL, String savePath, ResState resState,
			long dataSize, EContentType resType, String mimeType) {
		MessageRes res = new MessageRes();
		res.resId = resId;
		res.serverURL = serverURL;
		res.dataSize = dataSize;
		res.resState = resState;
		res.savePath = savePath;
		res.localSessionId = localSessionId;
		res.localMsgid = localMsgid;
		res.resType = resType;
		res.mimeType = mimeType;

		ChatDAO.insertMessageRes(res);
		return res;
	}

	/**
	 * 发送聊天消息并等待发送结果
	 * 
	 * @param msgObj
	 * 
	 * @return 发送结果码，出错时为0
	 */
	public int sendChatMessage(ChatSessionMessage msgObj) {
		EWeixinBroadcastSender.getInstance().sendAddMessageItemToUI(
				msgObj.localSessionId, msgObj.localMsgID);

		Message mess = messageLooperHandler.obtainMessage();
		mess.what = MESSAGE_LOOPER_SEND;
		mess.obj = msgObj;
		this.messageLooperHandler.sendMessage(mess);

		// 等待发送消息结果
		String sendMsgKey = msgObj.localMsgType + "_" + msgObj.localMsgID;
		int sendResult;
		synchronized (sendMsgLock) {
			try {
				sendMsgLock.wait();
				Integer result = this.sendResultMap.get(sendMsgKey);
				Log.debug("ChatModule", "send msg errorCode = " + result);
				sendResult = result;
				return sendResult;

			} catch (Exception e) {
				Log.error("ChatModule", "-- error !", e);
			}
		}
		return 0;
	}//禁言提示是否连续  true 连续    false 不连续

    public class MessageResponce {
        public int retCode;
        public int msgIndex;
        public int maxIndex;
        public int serverMsgID;
        public long serverTime;
        public int serverSessionId;
    }



    private int sendChatMessageSync(final ChatSessionMessage message) {
        Log.info("ChatModule", "sendChatMessageSync");

        //step1. 封装 SessionMessage6e

        final SessionMessage6e msg6e = new SessionMessage6e();
        msg6e.Coloration = 0;
        msg6e.msgFlag = "";
        msg6e.msgID = 0;
        msg6e.msgIdx = 0;
        msg6e.sendTime = message.sendTime;


        ChatSession chatSession = getSessionInfo(message.localSessionId);
        if (chatSession == null) {
            msg6e.sessionID = 0;
        } else {
            msg6e.sessionID = chatSession.serverSessionId;
        }
        msg6e.deviceID = DeviceManager.getInstance().getDeviceID();
        msg6e.msgType = EMessageType.Common;
        msg6e.receiver = message.receiverId;
        msg6e.sender = message.senderId;
        msg6e.senderName = message.senderName;
        msg6e.senderDepartment = message.senderDepartment;
        msg6e.contentType = message.getContentType_raw();
        msg6e.sessionType = message.getSessionType_raw();


        EMessageSessionType.valueOf(msg6e.sessionType);
        if (message.messageSessionType == EMessageSessionType.P2P && msg6e.receiver == msg6e.sender) {
            msg6e.msgFlag = "AA2";
            message.msgFlag = msg6e.msgFlag;
            message.data2 = message.msgFlag;
        } else if (message.reportState == ChatSessionMessage.REPORT_STATE.SENDING) {
            msg6e.msgFlag = "A1";
        }

        String previewMessage = "";
        switch (message.contentType) {
            case PicText:
                if (message.atState != null) {
                    msg6e.atState = message.atState;
                    msg6e.atMemberIDList = message.atMemberIDList;
                }
                ArrayList<MessageRes> mrList = getMessageRes(message.localSessionId, message.localMsgID);
                if (mrList.size() > 1) {
                    //出现预览图情况
                    boolean isNeedCallback = false;
                    for (MessageRes mr : mrList) {
                        if (mr == null) {
                            return -9999;
                        } else if (mr.resState != ResState.SUCCESS) {
                            StringHolder remotePath = new StringHolder();
                            final String appID = AppModule.getInstance().getDefaultAppID();
                            //发送
                            int retCode = TransferManager.getInstance().uploadAppRes(appID, "0", mr.savePath, true, remotePath, false);
                            if (retCode == 0) {//success
                                mr.serverURL = remotePath.value;
                                Log.info("ChatModule", "上传成功后 返回实际保存的 url >> " + remotePath.value);
                                mr.resState = ResState.SUCCESS;
                                ChatDAO.updateMessageRes(mr);
                                isNeedCallback = true;
                            } else {
                                Log.error("ChatModule", "上传资源失败 retCode >> " + retCode);
                                mr.resState = ResState.FAILED;
                                ChatDAO.updateMessageState(message.localSessionId, message.localMsgID, 2);
                                ChatDAO.updateChatSessionLastMsgState(message.localSessionId, 2);
                                ChatDAO.updateMessageRes(mr);
                                return retCode;
                            }
                        }

                    }

                    if (isNeedCallback) {
                        mrList = getMessageRes(message.localSessionId, message.localMsgID);//重新获取一次
                        String oriServerUrl = mrList.get(0).serverURL;
                        String previewUrl = mrList.get(1).serverURL;
                        message.content = generateSourcePicMsgJson(oriServerUrl,mrList.get(1).dataSize,0,0,previewUrl);
                        ChatDAO.updateMessageContent(message.localSessionId, message.localMsgID, message.content);
                    }
                } else {
                    //没有预览图情况
                    List<MessageResPTMsg> msgList = (List<MessageResPTMsg>) message.contentObjList;
                    if (msgList != null) {
                        for (MessageResPTMsg msg : msgList) {
                            if (msg.type == 1) {
                                MessageRes imageRes = msg.res;
                                if (imageRes == null) {
                                    return -9999;
                                } else if (imageRes.resState != ResState.SUCCESS) {
                                    StringHolder remotePath = new StringHolder();
                                    final String appID = AppModule.getInstance().getDefaultAppID();
                                    //发送
                                    int retCode = TransferManager.getInstance().uploadAppRes(appID, "0", imageRes.savePath, true, remotePath, false);
                                    if (retCode == 0) {//success
                                        String url = remotePath.value;
                                        imageRes.serverURL = url;
                                        Log.info("ChatModule", "上传成功后 返回实际保存的 url >> " + url);
                                        imageRes.resState = ResState.SUCCESS;
                                        ChatDAO.updateMessageRes(imageRes);
                                        message.content = generatePicMsgJson(url, imageRes.dataSize);
                                        ChatDAO.updateMessageContent(message.localSessionId, message.localMsgID, message.content);
                                    } else {
                                        Log.error("ChatModule", "上传资源失败 retCode >> " + retCode);
                                        imageRes.resState = ResState.FAILED;
                                        ChatDAO.updateMessageState(message.localSessionId, message.localMsgID, 2);
                                        ChatDAO.updateChatSessionLastMsgState(message.localSessionId, 2);
                                        ChatDAO.updateMessageRes(imageRes);
                                        return retCode;
                                    }
                                }
                            }

                            if (msg.type == 0) {
                                previewMessage += msg.content.replaceAll("\u0001", "");
                            } else if (msg.type == 1) {
                                previewMessage += context.getResources().getString(R.string.m02_last_msg_hint_pic);
                            } else {
                                previewMessage += msg.content.replaceAll("\u0001", "");
                            }
                        }
                    }

                }
                break;
            case ChatRecord:
                previewMessage += context.getResources().getString(R.string.m02_last_msg_hint_chatrecord);
                copyChatRecordServerUrl(message);
                break;
            case Sound:
                previewMessage += context.getResources().getString(R.string.m02_notification_hint_sound);
                break;
            case File:
                previewMessage += context.getResources().getString(R.string.m02_notification_hint_file);
                MessageResFile msgFileRes = (MessageResFile) message.contentObj;
                if (msgFileRes == null) {
                    return -9999;
                } else if (msgFileRes.resState != ResState.SUCCESS) {
                    if (CommunicatorManager.getInstance().getCmdConnectState() == CommunicatorManagerInterface.ConnState.CONNECT) {
                        //发送
                        TransferManager.getInstance().uploadAppRes(AppModule.getInstance().getPlatformInnerAppID(), msgFileRes.uri, msgFileRes.filepath, FileTaskInfo.ExecuteTaskType.IMPORTANT.ordinal() + 1, fileCallBack);
                    } else {
                        MessageRes res = ChatDAO.getMessageRes(message.localSessionId, message.localMsgID, 0);
                        res.resState = ResState.FAILED;
                        ChatDAO.updateMessageRes(res);
                        ChatDAO.updateMessageState(message.localSessionId, message.localMsgID, 2);
                        return -1;
                    }
                    return 0;
                }
                break;
            case Location:
                previewMessage += context.getResources().getString(R.string.m02_p2p_last_msg_hint_location);
                break;
            case Video:
                previewMessage = "";
                previewMessage += context.getResources().getString(R.string.m02_last_msg_hint_video);
                MessageResVideo msgVideoRes = (MessageResVideo) message.contentObj;
                if (msgVideoRes == null) {
                    return -9999;
                }
                MessageRes videoRes = msgVideoRes.videoRes;
                int uploadRetCode;
                if (videoRes.resState != ResState.SUCCESS) {
                    uploadRetCode = uploadVideoRes(message, videoRes, false);
                } else {
                    uploadRetCode = 0;
                }
                if (uploadRetCode == 0) {
                    Log.debug("ChatModule", " upload succ!");
                    message.content = generateVideoMsgJson(videoRes.serverURL, "",
                            msgVideoRes.previewData, msgVideoRes.videoWidth, msgVideoRes.videoHeight, msgVideoRes.videoSize, msgVideoRes.second, msgVideoRes.videoType);

                    ChatDAO.updateMessageContent(message.localSessionId, message.localMsgID, message.content);
                } else {//上传失败
                    return uploadRetCode;
                }
                break;
            case GroupInfoShare:
                previewMessage += context.getString(R.string.m02_notification_hint_groupshare);
                break;
            case Reply:
                StringBuilder replyContentBuilder = new StringBuilder();
                List<MessageResPTMsg> replayMsgList = (List<MessageResPTMsg>) message.contentObjList;
                if (replayMsgList != null) {
                    for (MessageResPTMsg msg : replayMsgList) {
                        if (msg.type == 0) {
                            replyContentBuilder.append(msg.content.replaceAll("\u0001", ""));
                        } else if (msg.type == 1) {
                            replyContentBuilder.append(context.getResources().getString(R.string.m02_last_msg_hint_pic));
                        } else {
                            replyContentBuilder.append(msg.content.replaceAll("\u0001", ""));
                        }
                    }
                }
                previewMessage = replyContentBuilder.toString();
                msg6e.atState = message.atState;
                msg6e.atMemberIDList = message.atMemberIDList;
                break;
            case ChatMsgCustomEmoji:
                MessageRes emojiRes = (MessageRes) message.contentObj;
                emojiRes.resState = ResState.SUCCESS;
                ChatDAO.updateMessageRes(emojiRes);
                previewMessage += context.getResources().getString(R.string.m02_notification_hint_emoticon);
                break;
            case RedPacket:
                if (LanguageManager.getInstance().getCurrLanguage() == LanguageManager.Language.en) {
                    previewMessage = "You’ve got a message";
                }else{
                    if (message.messageSessionType == EMessageSessionType.P2P) {
                        previewMessage += msg6e.senderName + "发来一个红包";
                    } else {
                        ChatSession groupSession = getSessionInfo(message.localSessionId);
                        previewMessage += msg6e.senderName + "(" + groupSession.typeName + ")发来一个红包";
                    }
                }
                break;
            case Event:
                String type = null;
                try {
                    Map eventBody = JSONParser.parse(message.content);
                    StringBuilder new_raw = new StringBuilder();
                    type = (String) eventBody.get("event");
                    if (type != null && type.equals("CatchRedPacket")) {
                        Map eventDataMap = (Map) eventBody.get("data");
                        String redSender = (String) eventDataMap.get("red_packet_sender");
                        String redSenderName = (String) eventDataMap.get("red_packet_sender_name");
                        String empytFlag = (String) eventDataMap.get("empty_flag");
                        if (Integer.valueOf(redSender) == UserManager.getInstance().getCurrUserID()) {
                            if (empytFlag != null && "Y".equals(empytFlag)) {
                                new_raw.append(context.getResources().getString(R.string.m02_notification_hint_redpacket_you_get_it_finish));
                            } else {
                                new_raw.append(context.getResources().getString(R.string.m02_notification_hint_redpacket_you_get_it));
                            }
                        } else {
                            new_raw.append(String.format(context.getResources().getString(R.string.m02_notification_hint_redpacket_someone_get_someone), context.getResources().getString(R.string.m02_notification_hint_redpacket_you), redSenderName));
                        }


                        if (message.messageSessionType == EMessageSessionType.P2P) {
                            previewMessage += String.format(context.getResources().getString(R.string.m02_notification_hint_redpacket_you_notify_get_it), UserManager.getInstance().getCurrUser().getUserRealName());
                        } else {
                            previewMessage += String.format(context.getResources().getString(R.string.m02_notification_hint_redpacket_someone_get_someone), UserManager.getInstance().getCurrUser().getUserRealName(), redSenderName);
                        }

                        //更新事件消息内容
                        ChatDAO.updateMessageContent(message.localSessionId, message.localMsgID, new_raw.toString());
                    } else {
                        Map fileData = (Map) eventBody.get("data");
                        String fileName = (String) fileData.get("name");
                        String fileSizeString = (String) fileData.get("size");
                        long fileSize = 0;
                        try {
                            fileSize = Long.parseLong(fileSizeString);
                            fileSizeString = com.lorretec.common.log.FileUtil.formetFileSize(fileSize);
                        } catch (Exception e) {
                        }
                        previewMessage = context.getResources().getString(R.string.m02_notification_hint_file_report_other) + "\"" + fileName + "\"(" + fileSizeString + ")";
                        String newContent = context.getResources().getString(R.string.m02_notification_hint_file_report) + "\"" + fileName + "\"(" + fileSizeString + ")";
                        //更新事件消息内容
                        ChatDAO.updateMessageContent(message.localSessionId, message.localMsgID, newContent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (type != null && type.equals("CatchRedPacket")) {
                        previewMessage = "红包命令消息";
                    } else {
                        previewMessage = context.getResources().getString(R.string.m02_notification_hint_file_report_other);
                    }

                }

                break;
            case UrlCard:
                String url = "";
                try {
                    Map<String, String> urlCardMap = (Map) JSONParser.parse(message.content);
                    url = urlCardMap.get("title");
                    if (url.length() > 20) {
                        url = url.substring(0, 19) + "...";
                    }

                    MessageRes mr = (MessageRes) message.contentObj;
                    if (mr == null) {
                        return -9999;
                    } else if (mr.resState != ResState.SUCCESS) {
                        StringHolder remotePath = new StringHolder();
                        final String appID = AppModule.getInstance().getDefaultAppID();

                        String path = mr.savePath;
                        if (FileUtil.exist(path)) {
                            int retCode = TransferManager.getInstance().uploadAppRes(appID, "0", mr.savePath, true, remotePath, false);
                            if (retCode == 0) {//success
                                mr.serverURL = remotePath.value;
                                Log.info("ChatModule", "上传成功后 返回实际保存的 url >> " + remotePath.value);
                                Log.error("ChatModule", "上传成功后 返回实际保存的 url >> " + message.content);
                                mr.resState = ResState.SUCCESS;
                                ChatDAO.updateMessageRes(mr);
                                JSONParser.parse(message.content);
                                message.content = generateCardMsgJson(message.content, remotePath.value);
                                Log.info("ChatModule", "上传成功后 返回实际保存的 url >> " + message.content);
                                ChatDAO.updateMessageContent(message.localSessionId, message.localMsgID, message.content);
                            } else {
                                Log.error("ChatModule", "上传资源失败 retCode >> " + retCode);
                                mr.resState = ResState.FAILED;
                                ChatDAO.updateMessageState(message.localSessionId, message.localMsgID, 2);
                                ChatDAO.updateChatSessionLastMsgState(message.localSessionId, 2);
                                ChatDAO.updateMessageRes(mr);
                                return retCode;
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                previewMessage += context.getResources().getString(R.string.m02_notification_hint_urlcard) + url;
                break;
            case BizMsg:
                MessageBizInfo bizinfo = (MessageBizInfo) message.contentObjList;
                if (bizinfo.bizType == 1) {
                    previewMessage += context.getResources().getString(R.string.m02_last_msg_hint_biz_task);
                } else if (bizinfo.bizType == 2) {
                    previewMessage += context.getResources().getString(R.string.m02_last_msg_hint_biz_calendar);
                }
                break;
            default:
                break;
        }


        String preFix = "";
        try {
            switch (message.messageSessionType) {
                case P2P:
                    PersonInfo person = ContactModule.getInstance().getPerson(message.senderId);
                    if (person == null) break;
                    String userName = person.userName;
                    break;
                case Service:
                    break;
                case Group:
                case Discuss:
                    PersonInfo pi = ContactModule.getInstance().getPerson(message.senderId);
                    if (pi != null) {
                        userName = pi.userName;
                    }
                    ChatGroup groupInfo = ChatGroupModule.getInstance().getChatGroupInfo(message.receiverId);
                    if (groupInfo == null) {
                        String unkownString = context.getResources().getString(R.string.m02_unknow_resource);
                        preFix = unkownString;
                        break;
                    } else {
                        preFix = groupInfo.name;

                    }


                    break;
                default:
                    break;

            }
        } catch (Exception e) {
            Log.error("ChatModule", "make preFix error ", e);
        }
        MessageResponce rsp = null;

        try {
            msg6e.content = message.content.getBytes("utf-8");

            switch (message.messageSessionType) {
                case P2P:
                    rsp = sendP2PMessage(msg6e, previewMessage);
                    break;
                case Group:
                case Discuss:
                    rsp = sendGroupMessage(msg6e, previewMessage);
                    break;
                case Service:
                case SigService:
                    rsp = sendPublicSrvMessage(msg6e, previewMessage);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.error("ChatModule", "", e);
        }

        if (rsp == null) {
            Log.error("ChatModule", "发送消息失败  rsp == null ");
            ChatDAO.updateMessageState(message.localSessionId, message.localMsgID, 2);
            if (message.contentType == EContentType.Event) {
                ChatDAO.updateChatSessionLastMsgState(message.localSessionId, 1);
            } else {
                ChatDAO.updateChatSessionLastMsgState(message.localSessionId, 2);
            }

            EWeixinBroadcastSender.getInstance().sendMessageChangeBC(message.localSessionId, message.localMsgID);
            return -9999;
        }
        boolean sendState = false;
        if (message.messageSessionType == EMessageSessionType.P2P && rsp.retCode == 617) {
            sendState = true;
        }
        if (rsp.retCode != 0 && !sendState) {
            Log.error("ChatModule", "发送失败  >> " + rsp.retCode);
            ChatDAO.updateMessageState(message.localSessionId, message.localMsgID, 2);
            if (message.contentType == EContentType.Event) {
                ChatDAO.updateChatSessionLastMsgState(message.localSessionId, 1);
            } else {
                ChatDAO.updateChatSessionLastMsgState(message.localSessionId, 2);
            }

        } else {
            int maxIndex = rsp.maxIndex;
            int msgIndex = rsp.msgIndex;
            int serverMsgID = rsp.serverMsgID;
            long serverTime = rsp.serverTime;
            int serverSessionId = rsp.serverSessionId;
            Log.debug("ChatModule", "success maxIndex >> " + maxIndex + " msgIndex >> " + msgIndex + " serverMsgID >> " + serverMsgID + " serverSessionId >> " + serverSessionId);
            if (chatSession != null) {
                Log.debug("TAG", "maxIndex >> " + chatSession.maxMessageIndex + " msgIndex >> " + message.msgIndex);
            }
            ChatDAO.updateMessageWithServerData(message.localSessionId, message.localMsgID, serverMsgID, msgIndex, serverSessionId, serverTime, 1);
            if (message.messageSessionType == EMessageSessionType.Service) {
                ChatSession session = ChatDAO.getChatSession(message.localSessionId);
                maxIndex = session.maxMessageIndex;
                msgIndex = session.userReadIndex;
            }

            String typeName = getSesssionLastContent(message.localSessionId, message.messageSessionType, message.contentType, message.content, message.senderId, message.senderName, message.senderDepartment);
            showChatSession(message.localSessionId);
            ChatDAO.updateSession(message.localSessionId, typeName, 1, serverTime, maxIndex, msgIndex, serverSessionId);

            //群文件处理
            if (message.contentType == EContentType.File && message.messageSessionType == EMessageSessionType.Group) {
                MessageResFile fileRes = (MessageResFile) message.contentObj;
                ChatSession chatSession1 = ChatDAO.getChatSession(message.localSessionId);
                GroupFile file = new GroupFile();
                file.localId = chatSession1.typeId + "_" + msgIndex;
                file.actionType = KKFile.ACTION_TYPE.RECEIVER;
                file.createTime = msg6e.sendTime * 1000L;
                file.groupId = chatSession1.typeId;
                file.senderId = message.senderId;
                file.name = fileRes.filename;
                file.path = fileRes.filepath;
                file.mimeType = KKFile.getMineTypeFromName(fileRes.filename);
                file.size = fileRes.size;
                file.url = fileRes.uri;
                GroupFileManager.getInstance().saveGroupFile(file);
            }
        }

        //发送会话变更广播
        EWeixinBroadcastSender.getInstance().sendSessionChangeBC(message.localSessionId);
        EWeixinBroadcastSender.getInstance().sendMessageChangeBC(message.localSessionId, message.localMsgID);

        if (message.messageSessionType == EMessageSessionType.P2P && rsp.retCode == 611) {
            EWeixinBroadcastSender.getInstance().sendUserLeaveJob();
        } else if (rsp.retCode == 611) {
            EWeixinBroadcastSender.getInstance().sendUserSessionKickOff(message.receiverId, message.messageSessionType);
        } else if (rsp.retCode == 614) {
            if (isManySpecialHint) {
                isManySpecialHint = false;
                isSingleSpecialHint = true;
                BroadcastSender.getInstance().sendIMSpecialHintBC(context.getResources().getString(R.string.m02_sensitive_word_deny));
            }

            if (!isSingleSpecialHint) {
                isManySpecialHint = false;
                BroadcastSender.getInstance().sendIMSpecialHintBC(context.getResources().getString(R.string.m02_sensitive_word_deny));

            }
        } else if (rsp.retCode == 616) {
            BroadcastSender.getInstance().sendIMSpecialHintBC(context.getResources().getString(R.string.m02_sender_forbidden_speech));
        } else if (message.messageSessionType == EMessageSessionType.P2P && rsp.retCode == 617) {
            if (isManySpecialHint) {
                isManySpecialHint = false;
                isSingleSpecialHint = true;
                BroadcastSender.getInstance().sendIMSpecialHintBC(context.getResources().getString(R.string.m02_receiver_forbidden_speech));
            }

            if (!isSingleSpecialHint) {
                isManySpecialHint = false;
                BroadcastSender.getInstance().sendIMSpecialHintBC(context.getResources().getString(R.string.m02_receiver_forbidden_speech));

            }
            rsp.retCode = 0;
        }

        return rsp.retCode;
    }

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
    * @param typeId
    * @return
    */
    public String getLocalSessionId(EMessageSessionType type, int typeId){
         return getLocalSessionId(type, String.valueOf(typeId));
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

    class TextMessageObj{
        public String content = "";//发送的消息
        public int type = 0; //0：普通消息 ，1：@消息 ,2：回复消息
        public int replyType = 0;//回复人类型
        public int replyMemberId = -1000;//被回复的联系人id
        public String replyMemberName = "";//被回复人名字
        public int replyMsgId = -1000;//被回复消息的消息id
        public float replyMsgIndex = -1000;//被回复消息的索引
        public String replyMsgLocalSessionId = "";//被回复消息本地会话id
        public int replyMsgLocalId = -1000;
    }
    public void saveDraft(String sessionId,String draft){
        ChatDAO.saveDraft(sessionId, draft);
        if( draft.equals("") ){
            //如果新的草稿是空字符串，那么就要乘最后一条消息的时间为默认排名字
            String lastMsgTime = ChatDAO.getLastestMsgSendTime(sessionId);
            ChatDAO.updateChatSessionLastMsgSendTime(sessionId, lastMsgTime);
        }
    }

    /**
     * 获取消息草稿
     * @param sessionId
     * @return
     */
    public String getDraft(String sessionId){
        return ChatDAO.getDraft(sessionId);
    }

    /**
     * 根据会话id，vioiceFileName生成文件名
     * @param sessionId
     * @param voiceFileName
     * @return
     */
   public String getVoiceRealPath( String sessionId,String voiceFileName ){
        String saveDir = Constants.ROOTDIR + "files/";
        FileUtil.checkAndCreateDirs(saveDir);
        return saveDir + sessionId + "_" + voiceFileName;
    }

  public boolean isWouldReadPermission(Context ctx, String sessionId, String voiceFileName){
       String fileName = sessionId + "_" + voiceFileName;
       FileOutputStream fos = null;
       try {
           fos = ctx.openFileOutput(fileName,Context.MODE_PRIVATE);
       } catch (FileNotFoundException e) {
           e.printStackTrace();
           return false;
       }finally{
           if(fos != null){
               try {
                   fos.close();
               } catch (IOException e) {
                   e.printStackTrace();
               }
           }
       }
       return true;
   }

    /**
    获取用户界面显示的草稿
     */
    public String getSessionContentFromDraft(String draft){
        String  re = "";
        String content = draft;
        int replyEndIdex = content.indexOf("\u0003");
        String replymember="";
        while (replyEndIdex > 0) {
            String tempString = content.substring(0, replyEndIdex);

            int replyPreffixIndex = tempString.lastIndexOf("\u0002");
            int firstIndex=tempString.indexOf("|");
            if(replyPreffixIndex>-1 && firstIndex>replyPreffixIndex ){
                String tempString1=content.substring(0, firstIndex);
                replymember+=tempString1+"\u0003" ;
            }
            content = content.substring( replyEndIdex + 1);
            draft = draft.substring(replyEndIdex,draft.length());
            replyEndIdex = content.indexOf("\u0003");
            replymember=context.getText(R.string.m02_msg_control_reply).toString()+replymember+":" ;
        }
        //1 提取@信息并转换成会话能识别的文字列表
        int tokenEndIdex = draft.indexOf( "\u0001" );

        while (tokenEndIdex > 0) {
            String tempString =draft.substring(0, tokenEndIdex);
            int tokenPreffixIndex = tempString.lastIndexOf( "@" );
            int lastIndex=tempString.lastIndexOf("|");
            if( tokenPreffixIndex > -1 && lastIndex>tokenPreffixIndex ){
                String tempString1=draft.substring(0, lastIndex);
                re += tempString1 + "\u0001";
            }

            draft  =draft.substring( tokenEndIdex + 1);
            tokenEndIdex = draft.indexOf( "\u0001" );
        }
        return replymember+re+draft;
    }

    /**
     * 取消息草稿里的@人员列表 主要用于发送消息
     * @param content
     * @return 草稿对应消息中的@ 列表 去除 @ 标记
     */
    public ArrayList<ChatGroupMember> getAtMemberList(String content ){
        ArrayList<ChatGroupMember> re = new ArrayList<ChatGroupMember>();

        int tokenEndIdex = content.indexOf( "\u0001" );
        while( tokenEndIdex > 0 ){
            String tempString = content.substring( 0 ,tokenEndIdex ) ;
            int tokenPreffixIndex = tempString.lastIndexOf( "@" );
            int lastSplit = tempString.lastIndexOf("|");
            if( tokenPreffixIndex > -1 && lastSplit > tokenPreffixIndex ){
                ChatGroupMember member = new ChatGroupMember();
                String member_id = tempString.substring(lastSplit+1);
                member.memberID = Integer.valueOf(member_id);
                String member_name = tempString.substring(tokenPreffixIndex+1, lastSplit);
                member.name = member_name;
                member.type = ChatGroupMember.ChatGroupMemberType.PERSON;
                re.add(member);
            }
            content  =content.substring( tokenEndIdex + 1 );
            tokenEndIdex = content.indexOf( "\u0001" );
        }
        return re;
    }

    /***
     * 解析消息中的@用户ID
     */
    public int[] getAtMemberIDList(String content ){
        List<Integer> a= new ArrayList<Integer>();
        int tokenEndIdex = content.indexOf( "\u0001" );
        while( tokenEndIdex > 0 ){
            String tempString = content.substring( 0 ,tokenEndIdex ) ;

            int tokenPreffixIndex = tempString.lastIndexOf( "@" );
            int lastSplit = tempString.lastIndexOf("|");
            if( tokenPreffixIndex > -1 && lastSplit> tokenPreffixIndex ){
                String member_id = tempString.substring( lastSplit + 1 );
                a.add(Integer.valueOf(member_id));

            }
            content  =content.substring( tokenEndIdex + 1 );

            tokenEndIdex = content.indexOf( "\u0001" );
        }

        int[] b = new int[a.size()];
        for(int i=0; i < a.size(); i++)
        {
            b[i] = a.get(i);
            if(b[i]==-1){
                int val=b[0];
                b[0]=b[i];
                b[i]=val;

            }
        }


        return b;
    }
    /**
     * 解析消息中的多回复对象ID列表
     */
    public int[] getReplyIDList(String content ){
        List<Integer> a= new ArrayList<Integer>();

        if(content.contains("\u0002") && content.contains("|")){
            int first=content.indexOf("|")+1;
            String temsp=content.substring(first);
            if(temsp.contains("|")){
                String temsp1=content.substring(first,temsp.indexOf("|")+first);
                a.add(Integer.valueOf(temsp1));
            }
        }

        int[] b = new int[a.size()];
        for(int i=0; i < a.size(); i++)
        {
            b[i] = a.get(i);

        }
        return b;
    }

    /**
     * 生成用户失效事件的json
     * @param tipText
     */
    public String generateEventJson(String tipText){
        Map<String,Object> map = new HashMap<String,Object>() ;
        map.put( "event" , "UserInvalid" ) ;
        map.put("data",tipText);
        return JSONParser.toJSONString( map )  ;
    }
    //消息中是否含有回复的特殊标记字符串，如果有就需要构建回复的json
    public String generateTextMsgJson( String content ){
        if( content == null ) return null ;

        char[] sp= content.toCharArray();
        List<int[] > atSplits = new ArrayList<int[] >();
        char tem;
        boolean repeat=false;
        for (int i=0;i<sp.length;i++)
        {
            tem=sp[i];
            String index=tem + "";
            if(index.equals("\u0001")){
                int[] item = new int[2];
                item[1] = i;
                int lastPreffixIndex = i-1;
                repeat = false;
                while (lastPreffixIndex >= 0) {
                    try {
                        String tem1 = sp[lastPreffixIndex] + "";
                        if (tem1.equals("|")) {
                            repeat = true;
                        }
                        if (tem1.equals("@") && repeat) {
                            item[0] = lastPreffixIndex;
                            atSplits.add(item);
                            break;
                        }
                        lastPreffixIndex--;
                    } catch (Exception e) {
                        Log.error("ChatModule", "处理@操作失败", e);
                        break;
                    }
                }
            }
        }
        char[] sp1= content.toCharArray();
        List<int[] > endSplits = new ArrayList<int[] >();
        char temc;
        for (int i=0;i<sp1.length;i++)
        {
            temc=sp1[i];
            String index=temc + "";
            if(index.equals("\u0003")){
                int[] item = new int[2];
                item[1] = i;
                int lastPreffixIndex = i-1;
                repeat = false;

                while (lastPreffixIndex >= 0) {
                    try {
                        String tem2 = sp1[lastPreffixIndex] + "";
                        if (tem2.equals("|")) {
                            repeat = true;
                        }
                        if (tem2.equals("\u0002") && repeat) {
                            item[0] = lastPreffixIndex;
                            endSplits.add(item);
                            break;
                        }
                        lastPreffixIndex--;
                    } catch (Exception e) {
                        Log.error("ChatModule", "处理回复操作失败", e);
                        break;
                    }
                }
            }
        }
    try {

        if( atSplits.size() == 0 && endSplits.size()==0) return generatePureTextJson( content ) ;

        Map<String,Object> re = new HashMap<String,Object>() ;

        if(atSplits.size()!=0){
        List<TextMessageObj> itemList = new ArrayList<TextMessageObj>();
        int lastBegin = 0 ;
        for( int[] item : atSplits ) {
            int begin = item[0];
            int end = item[1];

            String beforeStr = content.substring(lastBegin, begin);
            if (!beforeStr.equals("")) {
                TextMessageObj mObj = new TextMessageObj();
                mObj.type = 0;
                mObj.content = beforeStr;
                itemList.add(mObj);
            }

            String atStr = content.substring(begin + 1, end);
            int member_id = Integer.valueOf(atStr.substring(atStr.indexOf("|") + 1));
            String member_name = atStr.substring(0, atStr.indexOf("|"));

            TextMessageObj mObj = new TextMessageObj();
            mObj.type = 1;
            mObj.replyMemberId = member_id;
            mObj.replyMemberName = member_name;
            itemList.add(mObj);

            lastBegin = end + 1;
        }

        if (lastBegin < content.length()) {
            String lastString = content.substring(lastBegin);
            TextMessageObj mObj = new TextMessageObj();
            mObj.type = 0;
            mObj.content = lastString;
            itemList.add(mObj);
        }

        Object[] contentItems = new Object[itemList.size()];
        for (int i = 0; i < itemList.size(); i++) {
            TextMessageObj mObj = itemList.get(i);
            Map<String, Object> map = new HashMap<String, Object>();
            if (mObj.type == 0) {
                map.put("type", 0);
                map.put("text", mObj.content);
            } else {
                map.put("type", 2);
                map.put("replyMemberID", mObj.replyMemberId);
                map.put("replyMemberType", mObj.replyType);
                map.put("replyMemberName", mObj.replyMemberName);
            }
            contentItems[i] = map;
        }

        re.put("content", contentItems);
    }
        if(endSplits.size()!=0){
            List<TextMessageObj> itemList = new ArrayList<TextMessageObj>();
            int lastBegin = 0;
            boolean repeat1 = false;
            for (int[] rep : endSplits) {
                int begin = rep[0];
                int end = rep[1];

            String replyStr= content.substring(begin + 1, end);
            String[] data = replyStr.split("\\|");

            TextMessageObj mObj = new TextMessageObj();
            mObj.type = 2;
            mObj.replyMemberName = data[0];
            mObj.replyMemberId = Integer.valueOf(data[1]);
            mObj.replyMsgId = Integer.valueOf(data[2]);
            mObj.replyMsgIndex = Float.valueOf(data[3]);
            mObj.replyMsgLocalSessionId = data[4];
            mObj.replyMsgLocalId = Integer.valueOf(data[5]);
            itemList.add(mObj);

             /*被回复的消息不存在或类型为11时
               不能回复消息*/
                lastBegin = end + 1;
                ChatSessionMessage message=(ChatSessionMessage) ChatDAO.getChatSessionMessage(mObj.replyMsgLocalSessionId,mObj.replyMsgLocalId).get(0);
                if(message==null || message.localMsgType == 11){
                    repeat1=true;
                }
                
            }
            if (lastBegin < content.length()) {
                String lastString = content.substring(lastBegin);
                TextMessageObj mObj = new TextMessageObj();
                mObj.type = 0;
                mObj.content = lastString;
                itemList.add(mObj);
            }

            Map<String, Object> map = new HashMap<String, Object>();
            if(!repeat1){

            for (int i = 0; i < itemList.size(); i++) {
                TextMessageObj mObj = itemList.get(i);
                if (mObj.type == 0) {
                   String newcontent=generateTextMsgJson(mObj.content);
                    Map<String, Object> revoImap = JSONParser.parse(newcontent);

                    if (revoImap.containsKey("content")) {
                        Object[] temobj = (Object[]) revoImap.get("content");
                        if(temobj.length==1){
                            Map<String, Object> temobj1=(Map<String, Object>)temobj[0];
                            if(temobj1.containsKey("text")){
                                String temstr=(String)temobj1.get("text");
                                if(!StringUtil.isEmpty(temstr)){
                                    if(temstr.trim().equals("")){
                                        return "replymsg null content";
                                    }
                                }
                            }
                        }
                    }
                    map.put("replyContent", newcontent);
                }
                else{
                     map.put("replyedID",mObj.replyMemberId);
                     map.put("replyedName","\"" + mObj.replyMemberName + "\"");
                    map.put("replyedMsgId",mObj.replyMsgId);
                    map.put("replyedMsgIndex",mObj.replyMsgIndex);
                    String temString=ChatDAO.getChatSessionMessageJsonString(mObj.replyMsgLocalSessionId,mObj.replyMsgLocalId);
                    ChatSessionMessage message=(ChatSessionMessage) ChatDAO.getChatSessionMessage(mObj.replyMsgLocalSessionId,mObj.replyMsgLocalId).get(0);
                    map.put("replyedContentType",message.contentType.value());
                    if(message.contentType== EContentType.Reply){
                       temString=ReplyJsonUtils.getReplyContentString(temString);
                    }
                    map.put("replyedContent",temString);

                }
            }
            }else{
             
           for (int i = 0; i < itemList.size(); i++) {
                TextMessageObj mObj = itemList.get(i);
                if (mObj.type == 0) {
                   String replytobj=generatePureTextJson(mObj.content.trim());
                   map=JSONParser.parse(replytobj);
            }
            }
            }
            return JSONParser.toJSONStringWithoutFitJson(map);

        }
         return JSONParser.toJSONString(re);

    }catch(Exception e){
        //出现异常直接发文本消息
        Log.error("ChatModule", "", e);
        return generatePureTextJson( content ) ;
    }

    }

    /**
     * 生成纯文本消息内容
     * @param content
     */
    private String generatePureTextJson( String content ){
        Map<String,Object> map = new HashMap<String,Object>() ;

        Object[] contentList = new Object[1];
        Map<String,Object> item = new HashMap<String,Object>() ;
        item.put( "type" , 0 ) ;
        item.put("text",content);
        contentList[0] = item;
        map.put( "content" , contentList ) ;

        return JSONParser.toJSONString( map ) ;
    }
    /***
     * 生成gif图片消息json
     * @param uri uri
     * @param size
     * @param mimetype
     * @return
     */
    public String generateGifPicJson(String uri , long size, String mimetype){
        if( uri == null ) return null ;
        Map<String,Object> map = new HashMap<String,Object>() ;

        Object[] contentList = new Object[1];
        Map<String,Object> item = new HashMap<String,Object>() ;
        item.put( "type" , 1 ) ;
        item.put( "uri" , uri ) ;
        item.put( "size" , size ) ;
        item.put( "mimetype" , mimetype ) ;
        contentList[0] = item;
        map.put( "content" , contentList ) ;

        return JSONParser.toJSONString( map ) ;
    }
    /**
     * 生成图片消息内容
     * @param uri uri
     * @param size
     * @return
     */
    public String generatePicMsgJson(String uri, long size){
        if( uri == null ) return null ;
        Map<String,Object> map = new HashMap<String,Object>() ;
        Object[] contentList = new Object[1];

        Map<String,Object> item = new HashMap<String,Object>() ;
        item.put( "type" , 1 ) ;
        item.put( "uri" , uri ) ;
        item.put( "size" , size ) ;
        contentList[0] = item;
        map.put( "content" , contentList ) ;
        return JSONParser.toJSONString( map ) ;
    }
    /**
     * 生成原图消息内容
     * @param uri uri
     * @param size
     * @return
     */
    public String generateSourcePicMsgJson(String uri, long size, int width, int height, String uri_h) {
        if( uri == null ) return null ;
        Map<String,Object> map = new HashMap<String,Object>() ;
        Object[] contentList = new Object[1];

        Map<String,Object> item = new HashMap<String,Object>() ;
        item.put( "type", 1);
        item.put( "uri", uri);
        item.put( "size", size);
        item.put("width", width);
        item.put("height", height);
        item.put("uri_h", uri_h);
        contentList[0] = item;
        map.put( "content" , contentList ) ;
        return JSONParser.toJSONString( map ) ;
    }

    /**
     * 生成人员选中的文件消息内容
     * @param name
     * @param uri
     * @param size
     * @return
     */
    public String generateFileMsgJson(String name, String uri, long size ){
        if( uri == null ) return null ;
        Map<String,Object> map = new HashMap<String,Object>() ;
        map.put( "filename" , name ) ;
        map.put( "uri" , uri ) ;
        map.put( "size" , String.valueOf( size ) )  ;
        return JSONParser.toJSONString( map ) ;
    }

    /**
     * 生成语音消息内容
     * @param filePath
     * @param duration
     * @return
     */
    public String generateSoundMsgJson(String filePath, int duration ){
        String data ;
        try {
            byte[] temp = FileUtil.readFileContent(filePath);
            data = Base64.encodeBytes(temp);
        } catch (IOException e) {
           Log.error("ChatModule", "", e);
            //TODO输入文件错误处理
            return null ;
        }
        Map<String,Object> map = new HashMap<String,Object>() ;
        map.put( "data" , data ) ;
        map.put( "duration" , duration ) ;
        //mimetype只传固定值amr_nb
        map.put( "mimetype" , "amr_nb" ) ;
        return JSONParser.toJSONString( map ) ;
    }
    /**返回卡片消息所以字段的json*/
    public String generateCardMsgJson(MessageCardInfo item){
        Map<String,Object> map = new HashMap<String,Object>() ;
        map.put( "title" , item.title);
        map.put( "summary" , item.summary ) ;
        map.put( "picUrl" , item.picUrl ) ;
        map.put( "linkUrl" , item.linkUrl ) ;
        map.put("savePath",item.savePath);
        map.put("dataSize",item.dataSize);
        return JSONParser.toJSONString(map);
    }

    /**替换卡片json中的picUrl*/
    public String generateCardMsgJson(String cardjson,String picurl){
        Map<String,Object> map = null;
        try {
            map = JSONParser.parse(cardjson);
            map.put("picUrl",picurl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JSONParser.toJSONString(map);
    }
    /**返回群分享消息所以字段的json*/
    public String generateGroupshareMsgJson(int groupId, int ownerId, String ownerName, String groupName){
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("groupId", groupId);
        map.put("ownerId", ownerId);
        map.put("ownerName", ownerName);
        map.put("groupName", groupName);
        return JSONParser.toJSONString(map);
    }
    public String generateMergeMsgJson(int typeId, String typeName, ChatSession session, List<ChatSessionMessage> msgList) {
        UserManager um = UserManager.getInstance();
        int senderID = um.getCurrUserID();
        String senderName = ContactModule.getInstance().getPerson(senderID).getNameN18i();
        HashMap<String, Object>[] msgArray = new HashMap[msgList.size()];
        if(msgList != null && msgList.size() > 0) {
            for (int i=0; i<msgList.size(); i++) {
                try {
                    ChatSessionMessage msg = msgList.get(i);
                    int contentType = msg.contentType.value();
                    String content = msg.content;
                    Map<String, Object> contentMap = JSONParser.parse(msg.content);
                    if(msg.contentType == EContentType.File){
                        IMFileHistory fileHis = IMFileManager.getInstance().getIMFileHis(msg.msgID) ;

                        if(fileHis!=null){
                            Log.error("ZZZ", "替换前  contentMap:"+ contentMap);
                            contentMap.put("uri",fileHis.getFileUri()) ;
                        }
                    }
                    Log.error("ZZZ", " contentMap:"+ contentMap +"msg.msgID:"+msg.msgID);
                    int msgIdx = msg.localMsgID;
                    int sendID = msg.senderId;
                    String sendName = msg.senderName;
                    String sendTime = msg.sendTime + "";
                    msgArray[i] = new HashMap<>();
                    msgArray[i].put("contentType", contentType);
                    msgArray[i].put("content", contentMap);
                    msgArray[i].put("msgIdx", msgIdx);
                    msgArray[i].put("senderID", sendID);
                    msgArray[i].put("senderName", sendName);
                    msgArray[i].put("sendTime", sendTime);
                } catch(JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        Map<String, Object> map = new HashMap<>();
        map.put("sessionType", session.sessionType.value());
        map.put("sessionID", session.serverSessionId);
        map.put("senderID", senderID);
        map.put("senderName", senderName);
        map.put("typeID", typeId);
        map.put("typeName", typeName);
        map.put("msgArray", msgArray);
        return JSONParser.toJSONString(map);
    }

    /**替换本地卡片保存的路径*/
    public String generateCardMsgRelpaceJson(String onlyKey,String saveFilePath){
        Map<String,Object> map = null;
        try {
            map = JSONParser.parse(onlyKey);
            map.put("savePath",saveFilePath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JSONParser.toJSONString(map);
    }

    /**
     * 生成视频消息内容
     * @param uri
     * @param length
     * @return
     */
    public String generateVideoMsgJson(String uri,String viewUri,
                                       String dataUrl, int width, int height, String length, int second , String type ){
        Map<String,Object> map = new HashMap<String,Object>() ;

        Map<String,Object> item = new HashMap<String,Object>() ;
        item.put("width",width);
        item.put("height",height);
        item.put("size",length);
        item.put("second",second);
        item.put("preview_data",dataUrl);
        item.put("preview_uri",viewUri);
        item.put("video_uri",uri);
        item.put("type",type);
        map.put( "content" , item ) ;
        return JSONParser.toJSONString( map ) ;
    }



    /**
     * 查询重复的文件名
     * @param sessionId
     * @param sessionType
     * @param filePath
     * @return
     */
    private String checkFileNameExist(String sessionId,int sessionType, String filePath) {

        String exterDir = context.getExternalFilesDir(null).getAbsolutePath() + "/";
        String existFileName=exterDir+sessionId+"/"+filePath;
        File file=new File(existFileName);
        List<String> fileList=ChatDAO.queryFilePathInMessageRes(sessionId,file.getAbsolutePath());
        if(fileList.size()==0){
            return null;
        }

        int index = filePath.lastIndexOf(".");
        String filePathNew;
        String fileName = "";
        ArrayList<String> reFileArr = new ArrayList<String>();
        if(index != -1){
            fileName = filePath.substring(0, index);
        }else{
            fileName = filePath.substring(0, filePath.length());
        }
        for (String mFilePath : fileList) {
            int index1 = mFilePath.lastIndexOf("/");
            String dbfileName = mFilePath.substring(index1+1);
            if(dbfileName.startsWith(fileName)){
                reFileArr.add(dbfileName);
            }
        }
        if (reFileArr.size() == 0) {
            return null;
        } else if (reFileArr.size() == 1) {
            index = filePath.lastIndexOf(".");
            if(index == -1){
                filePathNew = exterDir + filePath+" (1)" ;
            }else{
                filePathNew = exterDir + filePath.substring(0, index) + " (1)"+ filePath.substring(index);
            }
        } else {
            ArrayList<Integer> a = new ArrayList<Integer>();
            for (String item : reFileArr) {
                int left = item.indexOf(" (");
                int right = item.lastIndexOf(")");
                if (left != -1 && right != -1) {
                    a.add(Integer.parseInt(item.substring(left+2, right)));
                }
            }
            Collections.sort(a);
            int lastIndex = a.get(a.size() - 1) + 1;
            int index_ = filePath.lastIndexOf(".");
            if(index_ == -1){
                filePathNew = exterDir + filePath+" ("+lastIndex+")";
            }else{
                filePathNew = exterDir + filePath.substring(0, index_) + " ("+lastIndex+")"+ filePath.substring(index_);
            }

        }
        return filePathNew;
    } // checkFileNameExist

	/**
	 * 根据消息的具体情况构建资源存放路径
	 * 
	 * @param sessionID
	 *            会话ID
	 * @param msgID
	 *            消息ID
	 * @param index
	 *            资源所在消息体中的位置
	 * @param contentType
	 *            消息类型
	 * @param fileName
	 *            文件名称
	 * @param isSource
	 *            是否原图（原图、压缩图）
	 * @return 资源存放路径，消息类型不支持时为 null
	 */
	public String buildMessageResSavePath(String sessionID, int msgID,
			int index, EContentType contentType, String fileName, boolean isSource) {
		StringBuilder path = new StringBuilder();
		int userID = UserManager.getInstance().getCurrUserID();
		// Both names are reduced to one path segment before any branch puts them into a path.
		sessionID = pathSegment(sessionID);
		fileName = pathSegment(fileName);

		if (contentType == EContentType.Picture || contentType == EContentType.PicText || contentType == EContentType.Reply) {// 图片和图文消息
			if (isSource)
				path.append(Constants.ROOTDIR + "messageRes/" + userID + "/"
						+ sessionID + "/img_source/" + msgID + "_" + index
						+ ".png");
			else
				path.append(Constants.ROOTDIR + "messageRes/" + userID + "/"
						+ sessionID + "/img/" + msgID + "_" + index + ".png");
		} else if (contentType == EContentType.Sound) {// 语音
			path.append(Constants.ROOTDIR + "messageRes/" + userID + "/"
					+ sessionID + "/sound/" + msgID + "_" + index + ".amr");
		} else if (contentType == EContentType.File) {// 文件
			// The millisecond prefix keeps two saves of the same file name in one session apart.
			String saveFileName = System.currentTimeMillis() + "_" + fileName;
			path.append(context.getExternalFilesDir(null).getAbsolutePath()
					+ "/imFiles/" + sessionID + "/");
			// Without a dot, the folder alone is created before the name is appended; otherwise
			// the full path including the name is passed.
			if (fileName.lastIndexOf(".") == -1) {
				FileUtil.checkAndCreateDirs(path.toString());
				path.append(saveFileName);
			} else {
				path.append(saveFileName);
				FileUtil.checkAndCreateDirs(path.toString());
			}

		} else if (contentType == EContentType.SrvPicText) {// 公众号或应用号的图文消息
			path.append(Constants.ROOTDIR + "messageRes/" + userID + "/"
					+ sessionID + "/publicSrvImg/" + msgID + "_" + index
					+ ".png");
		} else if (contentType == EContentType.Location) {// 位置消息

			path.append(Constants.ROOTDIR + "messageRes/" + userID + "/"
					+ sessionID + "/location/" + msgID + "_" + index + ".png");
		} else if (contentType == EContentType.UrlCard) {// urlcard消息
			path.append(Constants.ROOTDIR + "messageRes/" + userID + "/"
					+ sessionID + "/urlcard/" + msgID + "_" + index + ".png");
		} else if (contentType == EContentType.ChatMsgCustomEmoji) {// 自定义表情
			// Emoticons are keyed by file name only and shared across all of the user's sessions.
			path.append(Constants.ROOTDIR + "messageRes/" + userID
					+ "/emoticon/" + fileName + ".emoticon");
		} else if (contentType == EContentType.ChatRecord) {// 聊天记录
			path.append(Constants.ROOTDIR + "messageRes/" + userID + "/"
					+ sessionID + "/record_img/" + msgID + "_" + index + ".png");
		} else if (contentType == EContentType.BizMsg) {// 业务消息

			path.append(Constants.ROOTDIR + "bizRes/" + userID + "/" + sessionID
					+ "/" + msgID + "_" + index + ".png");
		} else if(contentType == EContentType.Video){//视频
			String ext = fileName;

			String saveFileName = msgID + "_" + index;
			String type = FileUtil.getMimeTypeByFilename(ext);

			// A picture sent under the video type gets "_image", so msgID 5, index 0 gives
			// "5_0_image.<ext>" rather than "5_0.<ext>".
			if ("image/*".equals(type)) {
				// 是图片
				saveFileName += "_image";
			}

			saveFileName += "." + FileUtil.getFileExtFromFilename(ext);

			String tmp = Constants.ROOTDIR + "messageRes/" + userID + "/"
					+ sessionID + "/video/";
			path.append(tmp + saveFileName);
		}
		// 未匹配任何消息类型时路径为空，返回 null
		String result = path.length() > 0 ? path.toString() : null;
		FileUtil.checkAndCreateDirs(result);
		return result;
	}

	/**
	 * Keeps only the text after the last '/' or '\\', so a name cannot add directory levels;
	 * "a/b\\c.png" gives "c.png", and a bare "." or ".." gives "_". Null stays null.
	 */
	private static String pathSegment(String name) {
		if (name == null) {
			return null;
		}
		int sep = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		String segment = name.substring(sep + 1);
		if (".".equals(segment) || "..".equals(segment)) {
			return "_";
		}
		return segment;
	}

	/**
	 * 处理命令消息
	 *
	 * @param localSessionId     会话ID
	 * @param sessionType
	 * @param commandData
	 * @param commandType
	 * @param messageContentType
	 * @param isSource
	 * @return 处理后的消息内容
	 */
	public String dealCommandMessage(String localSessionId,
			EMessageSessionType sessionType, String commandData, int commandType,
			  String messageContentType, boolean isSource)
			throws Exception {
		// Passes null as the first argument of the fuller overload.
		return dealCommandMessage(null, localSessionId, sessionType, commandData, commandType, messageContentType, isSource);
	}

	/**
	 * 拷贝表情包中的文件到真实目录
	 *
	 * @param sourcePath   源路径
	 * @param realFilePath 真实文件路径
	 * @return 拷贝后的文件路径（扩展名取自源图片）
	 * @throws IOException
	 */
	public String getEmoticonResRealPath(String sourcePath, String realFilePath)
			throws IOException {
		String fileExt = BitmapUtil.getBitmapFileExt(sourcePath);
		
		// Only the last dot is cut, so "x/a.b.tmp" with a gif source becomes "x/a.b.gif". A name
		// with no dot keeps its whole text.
		int index = realFilePath.lastIndexOf(".");
		String fileNameWithoutExt = realFilePath;
		if(index!=-1){
			fileNameWithoutExt = realFilePath.substring(0,index);
		}
		
		String realPath = fileNameWithoutExt + "." + fileExt;
		
		FileUtil.copyFile(sourcePath, realPath);
		
		return realPath;
	}

    /**
     * Turns a command message into the text shown for it and, unless ignoreNotify is set, applies
     * its group side effects. The recall path writes to the store and broadcasts even when
     * ignoreNotify is set. Missing or mistyped payload fields throw, because values are cast
     * directly and the method declares Exception.
     */
    public String dealCommandMessage(ChatSessionMessage chatSessionMessage,String sessionID,EMessageSessionType sessionType,
                                     String content,int senderID,String senderName, boolean ignoreNotify) throws Exception {
        Log.info("ChatModule","dealCommandMessage");
        int personID = senderID;
        String newSenderName = senderName;
        PersonInfo p = ContactModule.getInstance().getPerson(personID);
        if(p != null){
            newSenderName = p.getNameN18i();
        }
        // The field may be unset, so the application context stands in for string lookups.
        Context context = this.context;
        if(context == null){
            context = EasyMIApplication.getInstance().getApplicationContext();
        }
        int currUserID = UserManager.getInstance().getCurrUserID();
        // A zero user ID means no current user is known, so the device user ID is tried instead.
        // If that is not a number, the method returns an empty string before the content is
        // parsed, so nothing is written or broadcast.
        if(currUserID == 0){
            try{
                currUserID = Integer.parseInt(DeviceManager.getInstance().getDeviceUserId());
            }catch (Exception e){
                e.printStackTrace();
                Log.info("ChatModule","获取当前用户ID失败");
                return "";
            }
        }
        String retStr = "";
        // The recall path and every group event read fields of this session directly, so for them
        // it must exist.
        ChatSession chatSession = getChatSession(sessionID);

        // Whether a data key is present splits the events into two families. Numbers are cast with
        // (int), so the parser must deliver them as Integer; an absent key fails on unboxing.
        Map cmdInfo = (Map) JSONParser.parse(content);
        if(!cmdInfo.containsKey("data")) {
            // 无data字段：音视频通话事件及消息撤回
            String cmd = (String) cmdInfo.get("event");
            if (cmd.equals("RtcConversationStart")) {
                int roomId = (int) cmdInfo.get("roomId");
                int mediaType = (int) cmdInfo.get("mediaType");
                int creater = (int) cmdInfo.get("creater");
                PersonInfo createrInfo = ContactModule.getInstance().getPerson(creater);
                String createrName = createrInfo == null ? "" : createrInfo.getNameN18i();
                // Any media type other than the audio value is shown as video.
                String mediaTypeStr = context.getString(mediaType == AVChatRoom.ROOM_MEDIA_TYPE.AUDIO.value()
                        ? R.string.m02_rtc_media_type_audio : R.string.m02_rtc_media_type_video);
                retStr = String.format(context.getString(R.string.m02_notification_hint_rtc_conversation_start), createrName, mediaTypeStr);
            } else if (cmd.equals("RtcConversationOver")) {
                int roomId = (int) cmdInfo.get("roomId");
                int mediaType = (int) cmdInfo.get("mediaType");
                int creater = (int) cmdInfo.get("creater");
                int duration = (int) cmdInfo.get("duration");
                PersonInfo createrInfo = ContactModule.getInstance().getPerson(creater);
                String createrName = createrInfo == null ? "" : createrInfo.getNameN18i();
                String mediaTypeStr = context.getString(mediaType == AVChatRoom.ROOM_MEDIA_TYPE.AUDIO.value()
                        ? R.string.m02_rtc_media_type_audio : R.string.m02_rtc_media_type_video);
                // Duration arrives in seconds and is converted to milliseconds, e.g. 95 becomes
                // 95000. Above 2,147,483 seconds the int product overflows.
                String durationStr = TimeUtil.getElapseTimeForShow(context, duration * 1000);
                retStr = String.format(context.getString(R.string.m02_notification_hint_rtc_conversation_over), createrName, mediaTypeStr, durationStr);
                // One-to-one chats replace the group wording with a shorter line that has no
                // creator name.
                if (sessionType == EMessageSessionType.P2P) {
                    String chatTypeStr = mediaType == AVChatRoom.ROOM_MEDIA_TYPE.AUDIO.value()
                            ? context.getString(R.string.m02_last_msg_hint_audio_chat)
                            : context.getString(R.string.m02_last_msg_hint_video_chat);
                    retStr = String.format(context.getString(R.string.m02_rtc_p2p_msg_over), chatTypeStr, durationStr);
                }
            } else if (cmd.equals("RtcConversationReject")) {
                int roomId = (int) cmdInfo.get("roomId");
                int creater = (int) cmdInfo.get("creater");
                int mediaType = (int) cmdInfo.get("mediaType");
                int actionUserId = (int) cmdInfo.get("actionUserId");
                PersonInfo actionUserInfo = ContactModule.getInstance().getPerson(actionUserId);
                String actionUserName = actionUserInfo == null ? "" : actionUserInfo.getNameN18i();
                retStr = String.format(context.getString(R.string.m02_notification_hint_rtc_conversation_reject), actionUserName);
                if (sessionType == EMessageSessionType.P2P) {
                    // The wording depends on whether the current user is the one who rejected. The
                    // result is the media label followed directly by the action text, with no
                    // separator.
                    String actionStr = context.getString(actionUserId == currUserID ? R.string.m02_rtc_p2p_msg_reject
                            : R.string.m02_rtc_p2p_msg_other_side_reject);
                    retStr = context.getString(mediaType == AVChatRoom.ROOM_MEDIA_TYPE.AUDIO.value()
                            ? R.string.m02_last_msg_hint_audio_chat : R.string.m02_last_msg_hint_video_chat) + actionStr;
                }
            } else if (cmd.equals("RtcConversationHangUp")) {
                int roomId = (int) cmdInfo.get("roomId");
                int mediaType = (int) cmdInfo.get("mediaType");
                int actionUserId = (int) cmdInfo.get("actionUserId");
                PersonInfo actionUserInfo = ContactModule.getInstance().getPerson(actionUserId);
                String actionUserName = actionUserInfo == null ? "" : actionUserInfo.getNameN18i();
                retStr = String.format(context.getString(R.string.m02_notification_hint_rtc_conversation_hangup), actionUserName);
                if (sessionType == EMessageSessionType.P2P) {
                    // As with reject, the current user hanging up and the other side hanging up
                    // get different action texts.
                    String actionStr = context.getString(actionUserId == currUserID ? R.string.m02_rtc_p2p_msg_cancel
                            : R.string.m02_rtc_p2p_msg_other_side_cancel);
                    retStr = context.getString(mediaType == AVChatRoom.ROOM_MEDIA_TYPE.AUDIO.value()
                            ? R.string.m02_last_msg_hint_audio_chat : R.string.m02_last_msg_hint_video_chat) + actionStr;
                }
            } else if (cmd.equals("RtcConversationCancel")) {
                int roomId = (int) cmdInfo.get("roomId");
                int creater = (int) cmdInfo.get("creater");
                int mediaType = (int) cmdInfo.get("mediaType");
                int actionUserId = (int) cmdInfo.get("actionUserId");
                // When the current user created the call, the other-side no-answer text is used;
                // otherwise the plain no-answer text is used. Outside one-to-one chats a cancel
                // produces no text.
                if (sessionType == EMessageSessionType.P2P) {
                    String actionStr = context.getString(creater == currUserID
                            ? R.string.m02_rtc_p2p_msg_other_side_no_answer : R.string.m02_rtc_p2p_msg_no_answer);
                    retStr = context.getString(mediaType == AVChatRoom.ROOM_MEDIA_TYPE.AUDIO.value()
                            ? R.string.m02_last_msg_hint_audio_chat : R.string.m02_last_msg_hint_video_chat) + actionStr;
                } else {
                    retStr = "";
                }
            } else {
                // 消息撤回
                int msgID = (int) cmdInfo.get("msgID");
                // The index is read from the key msgIdex, exactly as spelled here.
                int msgIndex = (int) cmdInfo.get("msgIdex");
                int byAdmin;
                // A missing byAdmin counts as 0; only the value 1 selects the administrator
                // wording.
                if (cmdInfo.containsKey("byAdmin")) {
                    byAdmin = (int) cmdInfo.get("byAdmin");
                    if (1 == byAdmin) {
                        if (senderID == currUserID) {
                            retStr = context.getResources().getString(R.string.m02_cancel_a_message_by_admin);
                        } else {
                            retStr = String.format(context.getResources().getString(R.string.m02_cancel_a_message_by_admin_for), newSenderName);
                        }
                    } else {
                        retStr = (senderID == currUserID ? context.getResources().getString(R.string.m02_you_alias) : newSenderName)
                                + " " + context.getResources().getString(R.string.m02_cancel_a_message);
                    }
                } else {
                    retStr = (senderID == currUserID ? context.getResources().getString(R.string.m02_you_alias) : newSenderName)
                            + " " + context.getResources().getString(R.string.m02_cancel_a_message);
                    byAdmin = 0;
                }
                Log.info("ChatModule", "消息撤回:" + msgID + "msgidx:" + msgIndex);
                // The at-me or reply-me marker is cleared only when it points at the recalled
                // message. State 1 maps to someoneatme, state 2 to someonereplyme.
                if (chatSession.atState == 1 && chatSession.atMsgId == msgID) {
                    deleteSessionAddtionalProperty(chatSession.localSessionId, "someoneatme");
                } else if (chatSession.atState == 2 && chatSession.atMsgId == msgID) {
                    deleteSessionAddtionalProperty(chatSession.localSessionId, "someonereplyme");
                }
                // When the recalled message is not stored locally, a blank one is built so the
                // recall text can still be written under its server IDs.
                ChatSessionMessage recallMsg = getInstance().getChatsesseionMsgServerMsgID(sessionID, msgID);
                if (recallMsg == null) {
                    recallMsg = new ChatSessionMessage();
                }
                // A stored message that already has local type 16 is left as it is. The incoming
                // command message is marked 16 instead, and the method returns before any
                // broadcast or file cleanup.
                if (recallMsg.localMsgType == 16) {
                    if (chatSessionMessage != null) {
                        chatSessionMessage.localMsgType = 16;
                        ChatDAO.updateChatSessionMessageLocalMsgType(chatSessionMessage);
                    }
                    return retStr;
                }
                recallMsg.msgID = msgID;
                recallMsg.msgIndex = msgIndex;
                recallMsg.localSessionId = sessionID;
                // The recalled message's content is replaced by the recall text wrapped as a text
                // message.
                recallMsg.content = getInstance().generateTextMsgJson(retStr);
                // Type 13 marks an administrator recall and 11 an ordinary one.
                if (1 == byAdmin) {
                    recallMsg.localMsgType = 13;
                } else {
                    recallMsg.localMsgType = 11;
                }
                ChatDAO.updateChatSessionMessageLocalMsgType(recallMsg);
                if (recallMsg != null) {
                    getInstance().getLastestVisibleMsgIndex(recallMsg.localSessionId);
                    EWeixinBroadcastSender.getInstance().sendMessageRecallBC(recallMsg.localSessionId, recallMsg.localMsgID);
                }
                // The message is read again after the update. File cleanup runs only when a stored
                // message with File content is found under this server ID.
                ChatSessionMessage recalledMsg = getInstance().getChatsesseionMsgServerMsgID(sessionID, msgID);
                if (recalledMsg != null && recalledMsg.contentType == EContentType.File) {
                    if (recalledMsg.messageSessionType == EMessageSessionType.Group) {
                        // The group file key joins the session's typeId and the message index,
                        // e.g. typeId 42 and index 7 give "42_7".
                        String groupFileId = chatSession.typeId + "_" + (int) recalledMsg.msgIndex;
                        GroupFileManager.getInstance().deleteGroupFile(groupFileId);
                    }
                    MessageRes messageRes = getInstance().getMessageResByLocalMsgID(sessionID, recalledMsg.localMsgID);
                    if (messageRes != null) {
                        // The download record is matched by server msgID and URL, while the recall
                        // broadcast carries the local save path.
                        DownloadRecordManager.getInstance().deleteRecordFileId(msgID, AppModule.getInstance().getPlatformInnerAppID(),
                                messageRes.serverURL, true);
                        EWeixinBroadcastSender.getInstance().sendFileRecallBC(messageRes.savePath, msgID);
                    }
                }
            }
        }else{
            String cmd = (String) cmdInfo.get("event");
            if (cmd.equals("CatchRedPacket")) {
                Map data = (Map) cmdInfo.get("data");

                // IDs arrive as strings; a non-numeric value throws NumberFormatException out of
                // the method.
                int red_packet_sender = Integer.valueOf((String) data.get("red_packet_sender"));//抢红包  发红包的人的id
                int red_packet_catcher = Integer.valueOf((String) data.get("red_packet_catcher"));//抢红包
                String red_packet_sender_name = (String) data.get("red_packet_sender_name");// 发红包人的名字
                String red_packet_catcher_name = (String) data.get("red_packet_catcher_name");// 抢红包人的名字
                String empty_flag = (String) data.get("empty_flag");// 领完
                int userid = UserManager.getInstance().getCurrUserID();

                String text = context.getResources().getString(R.string.m02_notification_hint_redpacket_someone_get_someone);

                // Four cases follow from who caught and who sent. The shared template takes the
                // catcher first and the sender second, and the current user is shown through the
                // you-string.
                if (red_packet_catcher == currUserID) {

                    if (red_packet_sender == currUserID) {
                        // Only the exact value "Y" counts as all taken; an absent or any other
                        // value gives the ordinary text.
                        if(empty_flag != null && "Y".equals(empty_flag)){
                            retStr = context.getResources().getString(R.string.m02_notification_hint_redpacket_you_get_it_finish);
                        }else{
                            retStr = context.getResources().getString(R.string.m02_notification_hint_redpacket_you_get_it);
                        }

                    } else {
                        retStr = String.format(context.getResources().getString(R.string.m02_notification_hint_redpacket_someone_get_someone),context.getResources().getString(R.string.m02_notification_hint_redpacket_you) , red_packet_sender_name);
                    }
                } else {
                    if (red_packet_sender == currUserID) {

                        if (empty_flag != null && "Y".equals(empty_flag)) {
                            retStr = String.format(context.getResources().getString(R.string.m02_notification_hint_redpacket_brought_up), red_packet_catcher_name);
                        } else {
                            retStr = String.format(context.getResources().getString(R.string.m02_notification_hint_redpacket_someone_get_someone),red_packet_catcher_name, context.getResources().getString(R.string.m02_notification_hint_redpacket_you));
                        }
                    } else {

                        retStr = String.format(context.getResources().getString(R.string.m02_notification_hint_redpacket_someone_get_someone), red_packet_catcher_name, red_packet_sender_name);

                    }
                }

            }else if(cmd.equals("MessageFileEdited")) {
                Log.info("ChatModule", "dealCommandMessage MessageFileEdited eventCmd: " + cmdInfo);
                Map data = (Map) cmdInfo.get("data");
                int fileID = (int) data.get("fileID");
                String fileName = (String) data.get("name");
                int senderId = (int) data.get("senderId");
                String senderName1 = (String) data.get("senderName");
                // The sender name comes from the contact lookup above, not from the payload, and
                // the parts are joined with no separator.
                retStr = newSenderName + context.getResources().getString(R.string.m07_file_updated_tip) + fileName;
            }else{
                // Every remaining data event is a group event, and the session's typeId serves as
                // the group ID. Any session type other than Group is labelled as a temporary
                // group.
                int groupID = (chatSession.typeId);
                String strSessionType = "";
                if (EMessageSessionType.Group == chatSession.sessionType) {
                    strSessionType = context.getResources().getString(R.string.m02_type_name_group);
                } else {
                    strSessionType = context.getResources().getString(R.string.m02_type_name_temp_group);
                }

                Log.info("ChatModule", "groupID >> " + groupID +" eventName >> "+cmd );

                if (cmd.equals("CreateGroup")) {
                    Map data = (Map) cmdInfo.get("data");
                    int count = (int)data.get("count");//组信息中的群成员个数

                    Object[] members = (Object[]) data.get("members");//组信息中的群成员数组
                    String memberStr = null;

                    // Members are joined with commas and no spaces. The current user is skipped
                    // only as a person (type 0); a department with the same ID is still listed. If
                    // nothing gets listed, memberStr stays null and is formatted as the text null.
                    for (Object m : members) {
                        Map memberInfo = (Map) m;
                        int type = (int)memberInfo.get("type");
                        int ID = (int)memberInfo.get("id");
                        if(ID != currUserID || type != 0) {
                            String prefix = "";
                            if (memberStr != null) {
                                prefix = memberStr + ",";
                            }

                            String name;
                            if(type == 0){
                                PersonInfo personInfo=ContactModule.getInstance().getPerson(ID);
                                if(personInfo!=null){
                                    name = personInfo.getNameN18i();
                                }else{
                                    name = (String) memberInfo.get("name");
                                }
                                // A non-null result from PersonNameManager overrides both the
                                // contact name and the payload name.
                                if(PersonNameManager.getInstance().asyncPersoninfo(ID)!=null){
                                    name = PersonNameManager.getInstance().asyncPersoninfo(ID).getNameN18i();
                                }
                            }else {
                                DeptInfo de=ContactModule.getInstance().getDepartment(ID);
                                if(de!=null){
                                    name = de.getDepartmentName();
                                }else{
                                    // An unknown department contributes an empty name, still
                                    // preceded by its comma.
                                    name = "";
                                }
                            }
                            memberStr = prefix + name;
                        }
                    }
                    if (senderID == currUserID) {
                        // count is the full member total. When it exceeds the listed entries, e.g.
                        // 12 against 10, the and-string suffix marks the list as partial. The two
                        // templates take their arguments in different orders.
                        String dotStr = count > members.length? context.getString(R.string.m02_command_hint_and_str):"";
                        retStr = String.format(context.getResources().getString(R.string.m02_command_hint_create_group),memberStr,dotStr,strSessionType);
                    }else {
                        String dotStr = count > members.length? context.getString(R.string.m02_command_hint_and_str):"";
                        retStr = String.format(context.getResources().getString(R.string.m02_command_hint_create_group_2),newSenderName,strSessionType,memberStr,dotStr);
                    }

                    // ignoreNotify suppresses only the notifications; the text is still built.
                    if(!ignoreNotify){
                        ObjectHolder failReason = new ObjectHolder();
                        ChatGroupModule.getInstance().notifyChatGroupCreate(groupID, failReason);
                    }

                }else if (cmd.equals("ModifyGroupName")) {
                    // Here data is the new name as a plain string, not a map.
                    String name = (String) cmdInfo.get("data");
                    retStr = String.format(context.getResources().getString(R.string.m02_command_hint_modify_group_name),newSenderName,strSessionType, name);
                    if(!ignoreNotify){
                        // Both this module and ChatGroupModule are told of the new name. Any
                        // session type other than Group counts as DISCUSS.
                        ChatGroup.ChatGroupType chatGroupType = chatSession.sessionType == EMessageSessionType.Group ? ChatGroup.ChatGroupType.GROUP: ChatGroup.ChatGroupType.DISCUSS;
                        notifyChatGroupNameChange(groupID, chatGroupType, name);
                        ChatGroupModule.getInstance().notifyChatGroupNameChange(groupID,name);
                    }
                }else if(cmd.equals("ModifyGroupDesc")){
                    String desc = (String)cmdInfo.get("data");
                    retStr = String.format(context.getResources().getString(R.string.m02_command_hint_modify_group_desc),newSenderName,strSessionType,desc);
                    if(!ignoreNotify){
                        ChatGroupModule.getInstance().notifyChatGroupDescChange(groupID,desc);
                    }
                }else if(cmd.equals("ModifyGroupBulletin")){
                    String bulletin = (String)cmdInfo.get("data");
                    retStr = String.format(context.getResources().getString(R.string.m02_command_hint_modify_group_bulletin),newSenderName,strSessionType,bulletin);
                    // A change by the current user replaces the text above with the you-alias
                    // version.
                    if(senderID == currUserID){
                        retStr = String.format(context.getResources().getString(R.string.m02_command_hint_modify_group_bulletin),context.getResources().getString(R.string.m02_you_alias),strSessionType,bulletin);
                    }
                    if(!ignoreNotify){
                        ChatGroupModule.getInstance().notifyChatGroupBulletinChange(groupID,bulletin);
                    }
                }else if(cmd.equals("AddMember")){
                    Map data = (Map)cmdInfo.get("data");
                    int count = (int)data.get("count");
                    Object[] members = (Object[])data.get("members");
                    List<ChatGroupMember> _members = new ArrayList<>();
                    String  memberStr = null;
                    boolean isIncludeMine = false;//判断自己是否被添加

                    for(Object m : members){
                        String prefix = "";
                        if(memberStr != null){
                            prefix = memberStr + ",";
                        }
                        Map memberInfo = (Map)m;

                        int memberID = (int)memberInfo.get("id");
                        PersonInfo chatMemberInfo =ContactModule.getInstance().getPerson(memberID);
                        String name;
                        if(chatMemberInfo!=null){
                            name=chatMemberInfo.getNameN18i();
                        }else{
                            name=(String)memberInfo.get("name");
                        }
                        ChatGroupMember member = new ChatGroupMember();
                        member.name = name;
                        member.memberID = memberID;
                        member.type = (int)memberInfo.get("type")== 0? ChatGroupMember.ChatGroupMemberType.PERSON:ChatGroupMember.ChatGroupMemberType.DEPARTMENT;
                        _members.add(member);
                        // The you-alias goes only into the display text; member.name keeps the
                        // real name passed to ChatGroupModule.
                        if(memberID==UserManager.getInstance().getCurrUserID()){
                            name = context.getResources().getString(R.string.m02_you_alias);
                        }
                        if((int)memberInfo.get("type") == 0) {//人员

                            member.type = ChatGroupMember.ChatGroupMemberType.PERSON;
                            if(member.memberID == UserManager.getInstance().getCurrUserID()){
                                isIncludeMine = true;
                            }
                        }else{

                            member.type = ChatGroupMember.ChatGroupMemberType.DEPARTMENT;
                            // Any department entry counts as including the current user, so adding
                            // a department always triggers the read-index refresh below.
                            isIncludeMine = true;
                            DeptInfo deptInfo = ContactModule.getInstance().getDepartment(memberID);
                            if(deptInfo != null){
                                // The department name is used only in the display text.
                                name = deptInfo.getDepartmentName();
                            }
                        }
                        memberStr = prefix + name;
                    }
                    String atCountStr = count > members.length ? context.getString(R.string.m02_command_hint_and_str) : "";
                    retStr = String.format(context.getResources().getString(R.string.m02_command_hint_add_group_member),senderID == currUserID? context.getResources().getString(R.string.m02_you_alias):newSenderName,memberStr,atCountStr,strSessionType);
                    // The history hint is added only for a positive readBeforeMsgCount; an absent
                    // key or zero adds nothing.
                    if(data.containsKey("readBeforeMsgCount")){
                        int count2=(int)data.get("readBeforeMsgCount");
                        if(count2 > 0){
                            retStr += String.format(context.getResources().getString(R.string.m02_command_hint_add_group_member_new_member_history),count2);
                        }
                    }
                    if(!ignoreNotify){
                        if(isIncludeMine){
                            try {
                                // This runs 500 ms later on a new Timer thread, after this method
                                // has returned. It reloads the session, queries the server by
                                // serverSessionId, and only updates userReadIndex and broadcasts
                                // when a non-empty result comes back.
                                new Timer().schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        ChatSession session = ChatDAO.getChatSession(sessionID);
                                        ArrayList<ChatSession> result = getSessionInfoFromServer(new int[]{session.serverSessionId});
                                        if (result != null && result.size() != 0) {
                                            ChatSession sessionInfoFromServer = result.get(0);
                                            ChatDAO.updateChatSessionUserReadIndex(sessionID,sessionInfoFromServer.userReadIndex);
                                            EWeixinBroadcastSender.getInstance().sendSessionChangeBC(sessionID);
                                        }
                                    }
                                }, 500);
                            }catch (Exception e){

                            }
                        }
                        // The kickoff property is reset on every member add that is not ignored,
                        // whoever was added.
                        ChatDAO.updateSessionAddtionalProperty(sessionID,"kickoff","false");
                        ChatGroupModule.getInstance().notifyChatGroupMemberAdd(groupID,_members);
                    }
                }else if(cmd.equals("DelMember")){
                    Map data = (Map)cmdInfo.get("data");
                    int count = (int)data.get("count");
                    Object[] members = (Object[])data.get("members");
                    String  memberStr = null;

                    List<ChatGroupMember> _members = new ArrayList<>();
                    // Unlike AddMember, removed members get no you-alias, and department names are
                    // not looked up. The payload name is used when no person matches.
                    for(Object m : members){
                        String prefix = "";
                        if(memberStr != null){
                            prefix = memberStr + ",";
                        }
                        Map memberInfo = (Map)m;

                        int memberID = (int)memberInfo.get("id");
                        PersonInfo chatMemberInfo =ContactModule.getInstance().getPerson(memberID);
                        String name;
                        if(chatMemberInfo != null)
                            name = chatMemberInfo.getNameN18i();
                        else
                            name = (String)memberInfo.get("name");
                        memberStr = prefix + name;
                        ChatGroupMember member = new ChatGroupMember();
                        member.name = name;
                        member.memberID = memberID;
                        member.type = (int)memberInfo.get("type")== 0? ChatGroupMember.ChatGroupMemberType.PERSON:ChatGroupMember.ChatGroupMemberType.DEPARTMENT;
                        _members.add(member);
                    }
                    String dotStr = count > members.length ? context.getString(R.string.m02_command_hint_and_str) : "";
                    retStr = String.format(context.getResources().getString(R.string.m02_command_hint_delete_group_member),senderID == currUserID? context.getResources().getString(R.string.m02_you_alias):newSenderName,memberStr,dotStr,strSessionType);
                    if(!ignoreNotify){
                        ChatGroupModule.getInstance().notifyChatGroupMemberRemove(groupID,_members);
                    }
                }else if(cmd.equals("DelGroup")){

                    retStr = String.format(context.getResources().getString(R.string.m02_command_hint_delete_group),strSessionType);
                    if(!ignoreNotify){
                        ChatGroup.ChatGroupType groupType;
                        if(chatSession.sessionType == EMessageSessionType.Group){
                            groupType = ChatGroup.ChatGroupType.GROUP;
                        }else{
                            groupType = ChatGroup.ChatGroupType.DISCUSS;
                        }
                        // This module drops its membership state before ChatGroupModule deletes
                        // the group.
                        getInstance().notifyUserNotMemberOfChatGroup(groupID,groupType);
                        ChatGroupModule.getInstance().notifyChatGroupDelete(groupID);
                    }

                }else if(cmd.equals("UserQuit")){
                    retStr = String.format(context.getResources().getString(R.string.m02_command_hint_user_quit),senderID == currUserID? context.getResources().getString(R.string.m02_you_alias):newSenderName,strSessionType);
                    if(!ignoreNotify){
                        // Local membership is dropped only when the current user is the one
                        // quitting; ChatGroupModule is told of every quit.
                        if(senderID == currUserID){
                            ChatGroup.ChatGroupType groupType;
                            if(chatSession.sessionType == EMessageSessionType.Group){
                                groupType = ChatGroup.ChatGroupType.GROUP;
                            }else{
                                groupType = ChatGroup.ChatGroupType.DISCUSS;
                            }
                            getInstance().notifyUserNotMemberOfChatGroup(groupID,groupType);
                        }
                        ChatGroupModule.getInstance().notifyUserQuitChatGroup(groupID,senderID);
                    }
                }else if(cmd.equals("UserKickoff")){
                    // The text names the message sender.
                    retStr = String.format(context.getResources().getString(R.string.m02_command_hint_user_kick_off),newSenderName,strSessionType);
                    if(!ignoreNotify){
                        ChatGroup.ChatGroupType groupType;
                        if(chatSession.sessionType == EMessageSessionType.Group){
                            groupType = ChatGroup.ChatGroupType.GROUP;
                        }else{
                            groupType = ChatGroup.ChatGroupType.DISCUSS;
                        }
                        notifyUserKickOffChatGroup(groupID,groupType);
                        ChatGroupModule.getInstance().notifyUserKickoffChatGroup(groupID);
                    }
                }else if(cmd.equals("AdminChange")){
                    Map data = (Map)cmdInfo.get("data");
                    int memberID = (int)data.get("id");
                    String memberName = "";
                    PersonInfo chatMemberInfo =ContactModule.getInstance().getPerson(memberID);
                    if(chatMemberInfo != null)
                        memberName = chatMemberInfo.getNameN18i();
                    else
                        memberName = (String)data.get("name");
                    ChatGroup chatGroup = ChatGroupModule.getInstance().getChatGroupInfo(groupID);
                    String messageFormat;
                    // Owner wording is used only when the group is cached locally as GROUP. An
                    // uncached group or a DISCUSS group gets the admin wording.
                    if(null != chatGroup && chatGroup.type == ChatGroup.ChatGroupType.GROUP){
                        messageFormat = context.getResources().getString(R.string.m02_command_hint_owner_change);
                    }else{
                        messageFormat = context.getResources().getString(R.string.m02_command_hint_admin_change);
                    }
                    retStr = String.format(messageFormat,strSessionType,memberName);
                    if(!ignoreNotify){
                        ChatGroupModule.getInstance().notifyChatGroupAdminChange(groupID,memberID,memberName);
                    }
                }else if(cmd.equals("UserJoinGroup")){
                    // In this event data is an array of members, not a map.
                    Object[] data = (Object[])cmdInfo.get("data");
                    boolean isIncludeMine = false;
                    String  memberStr = "";
                    int memberCount = 0;

                    for (Object obj : data) {
                        Map memberInfo = (Map)obj;
                        int memberID = (int)memberInfo.get("id");
                        String name ="";
                        PersonInfo chatMemberInfo =ContactModule.getInstance().getPerson(memberID);
                        if(chatMemberInfo != null)
                            name = chatMemberInfo.getNameN18i();
                        else
                            name = (String)memberInfo.get("name");

                        memberStr += memberStr.length()==0?"":",";
                        memberStr += name;

                        if(memberID == UserManager.getInstance().getCurrUserID()){
                            isIncludeMine = true;
                        }

                        if (memberInfo.containsKey("readBeforeMsgCount")) {
                            // The last entry that carries readBeforeMsgCount wins. The history
                            // hint is added only when the current user is among those who joined.
                            memberCount = (int) memberInfo.get("readBeforeMsgCount");
                        }
                    }

                    retStr = String.format(context.getResources().getString(R.string.m02_command_hint_user_join_group),memberStr,strSessionType);

                    if(isIncludeMine) {
                        if (memberCount > 0) {
                            retStr += String.format(context.getResources().getString(R.string.m02_command_hint_add_group_member_new_member_history), memberCount);
                        }
                    }

                    if(!ignoreNotify){
                        ChatGroupModule.getInstance().notifyChatGroupMemberChange(groupID);
                    }

                }else if(cmd.equals("UserInvalid")){
                    // The data string is shown as it is.
                    retStr = (String)cmdInfo.get("data");
                }else if(cmd.equals("MessageFileDownloaded")){
                    Map data = (Map)cmdInfo.get("data");
                    String fileName = (String)data.get("name");
                    // size is a byte count sent as a string. If it does not parse, the raw string
                    // is shown unchanged.
                    String fileSize = (String)data.get("size");
                    String fFileSize = fileSize;
                    try{
                        fFileSize = com.lorretec.common.log.FileUtil.formetFileSize(Long.parseLong(fileSize));
                    }catch (Exception e){
                    }
                    retStr = senderID == currUserID? context.getResources().getString(R.string.m02_notification_hint_file_report)+"\""+fileName+"\"("+fFileSize+")"
                            :context.getResources().getString(R.string.m02_notification_hint_file_report_other)+"\""+fileName+"\"("+fFileSize+")";
                }
            }
        }

        // This is empty for a cancel outside one-to-one chats and for any data event not matched
        // above.
        return retStr;

    }

    private String getAppID(KKFile file) {
        String currAppID = AppModule.getInstance().getPlatformInnerAppID();
        if (file != null && file.formType == KKFile.FROM_TYPE.APP) {
            currAppID = file.fromValue + "";
        }

        return currAppID;
    }

    //***********************format content*************************//
    /**
     * 获取会话的最后一条消息内容
     */
    public String getSesssionLastContent(String localSessionId, EMessageSessionType sessionType, EContentType contentType,
                                         String content,
                                         int senderId,
                                         String senderName, int sysTime) {
        PersonInfo contact = ContactModule.getInstance().getPerson(senderId);
        if (contact != null) {
            senderName = contact.getNameN18i();
        }

        if (sessionType == EMessageSessionType.Broadcast) {
            //广播消息
            if (senderId == UserManager.getInstance().getCurrUserID()) {
                return context.getResources().getString(R.string.m02_last_msg_hint_broadcast);
            } else {
                DeptInfo deptInfo = ContactModule.getInstance().getDepartment(sysTime);
                if (deptInfo != null) {
                    senderName = senderName + "-" + deptInfo.departmentName;
                }

                return String.format(context.getResources().getString(R.string.m02_last_msg_hint_broadcast2), senderName);
            }
        }

        String lastJson = content;
        boolean formateErr = false;
        String sessionContent = "";
        switch (contentType) {
            case Sound:
                sessionContent = context.getResources().getString(R.string.m02_last_msg_hint_sound);
                break;
            case File:
                try {
                    String filename = (String) JSONParser.parse(lastJson).get("filename");
                    sessionContent = context.getResources().getString(R.string.m02_last_msg_hint_file) + filename;
                } catch (Exception e) {
                    e.printStackTrace();
                    formateErr = true;
                }
                break;
            case Location:
                sessionContent = context.getResources().getString(R.string.m02_last_msg_hint_location);
                break;

            case PicText:
                try {
                    Object[] items = (Object[]) JSONParser.parse(lastJson).get("content");

                    for (Object itemObj : items) {
                        Map<String, Object> itemMap = (Map<String, Object>) itemObj;
                        int type = (int) itemMap.get("type");
                        if (type == 0) {
                            sessionContent += (String) itemMap.get("text");
                        } else if (type == 2) {
                            int replyMemberID = (int) itemMap.get("replyMemberID");
                            String replyMemberName = (String) itemMap.get("replyMemberName");
                            if (replyMemberID == -1) {
                                replyMemberName = context.getString(R.string.m02_group_select_all);
                            }
                            PersonInfo replyContact = ContactModule.getInstance().getPerson(replyMemberID);
                            if (replyContact != null) {
                                replyMemberName = replyContact.getNameN18i();
                            }
                            sessionContent += "@" + replyMemberName + "\u0001";
                        } else if (type == 1) {
                            sessionContent += context.getResources().getString(R.string.m02_last_msg_hint_pic);
                        }

                    }
                } catch (Exception e) {
                    Log.error("ChatModule", "解析  <图文> 消息失败", e);
                    formateErr = true;
                }
                break;
            case UrlCard:
                try {
                    String title = (String) JSONParser.parse(lastJson).get("title");
                    if (title.length() > 20)
                        title = title.substring(0, 19) + "...";
                    sessionContent = context.getResources().getString(R.string.m02_notification_hint_urlcard) + title;
                } catch (JSONException e) {
                    e.printStackTrace();
                    formateErr = true;
                }
                break;
            case ChatMsgCustomEmoji:
                sessionContent = context.getResources().getString(R.string.m02_last_msg_hint_emoticon);
                break;
            case Reply:
                sessionContent = ReplyJsonUtils.getReplyContentTextString(lastJson, context);
                if (sessionContent == null || sessionContent.equals("")) {
                    formateErr = true;
                    Log.error("ChatModule", "解析  <回复信息> 消息失败");
                }
                break;
            case ChatRecord:
                sessionContent = context.getString(R.string.m02_last_msg_hint_chatrecord);
                break;
            case Video:
                sessionContent = context.getResources().getString(R.string.m02_last_msg_hint_video);
                break;

            case Event:
                try {
                    sessionContent = dealCommandMessage(localSessionId, sessionType,
                            content,
                            senderId,
                            senderName, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    formateErr = true;
                }
                break;
            case GroupInfoShare:
                sessionContent = context.getString(R.string.m02_notification_hint_groupshare);
                if (sessionContent == null || sessionContent.equals("")) {
                    formateErr = true;
                    Log.error("ChatModule", "解析  <群分享信息> 消息失败");
                }
                break;
            case BizMsg:
                try {
                    int bizType = (int) JSONParser.parse(content).get("bizType");
                    if (bizType == 1) {
                        sessionContent = context.getResources().getString(R.string.m02_last_msg_hint_biz_task);
                    } else if (bizType == 2) {
                        sessionContent = context.getResources().getString(R.string.m02_last_msg_hint_biz_calendar);
                    }
                } catch (Exception e) {
                    Log.error("ChatModule", "lastJson 解析失败", e);
                    formateErr = true;
                }
                break;
            case RedPacket:
                try {
                    String redTip = (String) JSONParser.parse(lastJson).get("message");
                    sessionContent = context.getResources().getString(R.string.m02_notification_hint_redpacket_tip) + redTip;
                } catch (JSONException e) {
                    e.printStackTrace();
                    formateErr = true;
                    sessionContent = context.getResources().getString(R.string.m02_notification_hint_redpacket_tip);
                }
                break;
            case AppMsg:
                try {
                    String title = (String) JSONParser.parse(lastJson).get("title");
                    sessionContent = title;
                } catch (Exception e) {
                    Log.error("ChatModule", "解析  <图文> 消息失败", e);
                    formateErr = true;
                }
                break;
            case SrvPicText:
                try {
                    Object[] items = (Object[]) JSONParser.parse2(lastJson);
                    HashMap<String, Object> itemMap = (HashMap<String, Object>) items[0];
                    String title = (String) itemMap.get("title");
                    sessionContent = title;
                } catch (JSONException e) {
                    e.printStackTrace();
                    formateErr = true;
                }
                break;
            default:
                sessionContent = "不支持的消息类型";
        }

        if (formateErr) {
            sessionContent = "_k_k_error_";
        } else {
            if (sessionType == EMessageSessionType.Discuss || sessionType == EMessageSessionType.Group) {
                if (senderId != UserManager.getInstance().getCurrUserID() && contentType != EContentType.Event) {
                    DeptInfo deptInfo = ContactModule.getInstance().getDepartment(sysTime);
                    if (deptInfo != null) {
                        senderName = senderName + "-" + deptInfo.departmentName;
                    }
                    sessionContent = senderName + ":" + sessionContent;
                }

            }
        }

        return sessionContent;
    }

    public MessageCardInfo getUrlInfo(String url, String userAgent) {
        MessageCardInfo cardInfo = new MessageCardInfo();

        url = FaceModule.fitWWW(url);
        try {
            Document doc = Jsoup.connect(url)
                    .userAgent(userAgent)
                    .timeout(5 * 1000)
                    .get();

            String title = doc.head().select("title").text();

            String summary = doc.head().select("meta[name=description]").attr("content");
            if (summary == null || summary.length() == 0) {
                summary = filterHtml(doc.body().text().trim());
            }
            if (summary == null || summary.length() == 0)
                summary = title;
            if (summary.length() > 50) {
                summary = summary.substring(0, 49) + "...";
            }

            String img = "";
            Elements imgElements = doc.getElementsByTag("img");
            if (imgElements != null && imgElements.size() > 0) {
                img = imgElements.get(0).attr("src");
            }

            if (img == null || img.length() == 0)
                img = doc.head().select("link[rel=shortcut icon]").attr("href");
            if (img == null || img.length() == 0) {
                img = url;
            }

            cardInfo.title = title;
            cardInfo.summary = summary;
            cardInfo.picUrl = FaceModule.fitHttp(img);
            cardInfo.linkUrl = url;
        } catch (Exception e) {
            e.printStackTrace();
            cardInfo.linkUrl = url;
        }
        return cardInfo;
    }

    public String getWebUserAgent(Context context) {
        WebView view = new WebView(context);
        view.layout(0, 0, 0, 0);
        WebSettings settings = view.getSettings();
        String userAgent = settings.getUserAgentString();
        Log.debug("ChatModule", userAgent);
        return userAgent;
    }

    // 按消息类型解析内容并保存资源，生成的提示文本写入 dataHolder
    private void parseMessageContentAndResource(ChatSessionMessage message, StringHolder dataHolder, boolean notify, boolean fromSync) {
        Log.debug("ChatModule", "parseMessageContentAndResource >> " + message.content);
        Context ctx = context == null ? EasyMIApplication.getInstance().getApplicationContext() : context;
        String languageString = "";
        switch (message.contentType) {
            case PicText:
                languageString = savePicTextResource(message, notify, ctx, "", message.content);
                break;
            case Sound:
                saveSoundResource(message, notify, ctx);
                languageString = ctx.getResources().getString(R.string.m02_last_msg_hint_sound);
                break;
            case File:
                languageString = saveFileResource(message, ctx,
                        ctx.getResources().getString(R.string.m02_last_msg_hint_file));
                break;
            case UrlCard:
                saveUrlCardResource(message, ctx);
                languageString = ctx.getResources().getString(R.string.m02_notification_hint_urlcard);
                break;
            case RedPacket:
                try {
                    String redTip = (String) JSONParser.parse(message.content).get("message");
                    ctx.getResources().getString(R.string.m02_notification_hint_redpacket_tip);
                    if (LanguageManager.getInstance().getCurrLanguage() == LanguageManager.Language.en) {
                        languageString = "You\u2019ve got a message";
                    } else if (message.messageSessionType == EMessageSessionType.P2P) {
                        languageString = message.senderName + "发来一个红包";
                    } else {
                        ChatSession session = getSessionInfo(message.localSessionId);
                        languageString = message.senderName + "(" + session.typeName + ")发来一个红包";
                    }
                } catch (JSONException e) {
                    Log.error("ChatModule", "parse Location data failed", e);
                    languageString = ctx.getResources().getString(R.string.m02_last_msg_hint_error_msg);
                }
                break;
            case Location:
                saveLocationResource(message);
                languageString = ctx.getResources().getString(R.string.m02_p2p_last_msg_hint_location);
                break;
            case ChatMsgCustomEmoji:
                languageString = saveChatMsgCustomEmoji(message, ctx);
                break;
            case Reply:
                languageString = saveReplyResource(message, notify, ctx, "");
                break;
            case GroupInfoShare:
                languageString = ctx.getResources().getString(R.string.m02_notification_hint_groupshare);
                break;
            case ChatRecord:
                languageString = ctx.getResources().getString(R.string.m02_last_msg_hint_chatrecord);
                saveMergeResource(message, notify);
                break;
            case BizMsg:
                languageString = saveBizMsgResource(message, ctx);
                break;
            case Video:
                languageString = saveVideoResource(message, notify, ctx);
                break;
            case Event:
                try {
                    languageString = dealCommandMessage(message, message.localSessionId, message.messageSessionType,
                            message.content, message.senderId, message.senderName, fromSync || notify);
                } catch (Exception e) {
                    Log.error("ChatModule", "", e);
                    languageString = "_k_k_error_";
                }
                if (!notify) {
                    // 原始命令内容移到 data3，content 改为解析后的文本
                    ChatDAO.updateMessageContent(message.localSessionId, message.localMsgID, languageString);
                    message.data3 = message.content;
                    message.content = languageString;
                }
                break;
            case AppMsg:
                if (!notify) {
                    try {
                        languageString = (String) JSONParser.parse(message.content).get("title");
                    } catch (Exception e) {
                        Log.error("ChatModule", "解析  <应用> 消息失败", e);
                        languageString = ctx.getResources().getString(R.string.m02_last_msg_hint_error_msg);
                    }
                } else {
                    languageString = ctx.getResources().getString(R.string.m02_last_msg_hint_app_msg);
                }
                break;
            case SrvPicText:
                if (!notify) {
                    try {
                        Object[] items = (Object[]) JSONParser.parse2(message.content);
                        languageString = "";
                        int index = 0;
                        for (Object itemObj : items) {
                            HashMap<String, Object> itemMap = (HashMap<String, Object>) itemObj;
                            String title = (String) itemMap.get("title");
                            String picUrl = (String) itemMap.get("picurl");
                            String url = (String) itemMap.get("url");
                            if (index == 0) {
                                languageString = title;
                            }
                            if (itemMap.get("content") != null) {
                                String itemContent = (String) itemMap.get("content");
                            }
                            if (itemMap.get("time") != null) {
                                String time = (String) itemMap.get("time");
                            }
                            String savePath = buildMessageResSavePath(message.localSessionId, message.localMsgID, index,
                                    EContentType.SrvPicText, null, false);
                            downloadMessageRes(createMessageRes(message.localSessionId, message.localMsgID, index, picUrl,
                                    savePath, 0L, EContentType.SrvPicText, ""));
                            index++;
                        }
                    } catch (Exception e) {
                        Log.error("ChatModule", "", e);
                        languageString = ctx.getResources().getString(R.string.m02_last_msg_hint_error_msg);
                    }
                }
                break;
            default:
                break;
        }
        if (dataHolder != null) {
            dataHolder.value = languageString;
        }
    }

    // 解析业务消息，附件为图片时下载附件
    private String saveBizMsgResource(ChatSessionMessage message, Context context) {
        try {
            Map<String, Object> jsonData = JSONParser.parse(message.content);
            int bizType = (int) jsonData.get("bizType");
            String bizUrl = (String) jsonData.get("bizUrl");
            String title = (String) jsonData.get("title");
            String content = (String) jsonData.get("content");
            Object[] summary = (Object[]) jsonData.get("summary");
            Object attachment = jsonData.get("attachment");
            int attachmentType = 0;
            String languageString = "";
            String attachmentName;
            String attachmentUrl;
            String attachmentSize;
            if (attachment != null) {
                Map<String, Object> attachmentMap = (Map<String, Object>) attachment;
                attachmentType = (int) attachmentMap.get("type");
                attachmentName = (String) attachmentMap.get("name");
                attachmentUrl = (String) attachmentMap.get("url");
                attachmentSize = (String) attachmentMap.get("size");
            } else {
                attachmentSize = "";
                attachmentName = "";
                attachmentUrl = "";
            }
            MessageBizInfo bizInfo = new MessageBizInfo();
            bizInfo.bizType = bizType;
            bizInfo.linkUrl = bizUrl;
            bizInfo.title = title;
            bizInfo.content = content;
            bizInfo.summary = summary;
            bizInfo.attachmentType = attachmentType;
            bizInfo.attachmentName = attachmentName;
            bizInfo.attachmentUrl = attachmentUrl;
            bizInfo.attachmentSize = attachmentSize;
            message.contentObjList = bizInfo;
            if (bizInfo.attachmentType == 1 && !TextUtils.isEmpty(bizInfo.attachmentUrl)) {
                String savePath = buildMessageResSavePath(message.localSessionId, message.localMsgID, 0,
                        message.contentType, "", false);
                MessageRes res = createMessageRes(message.localSessionId, message.localMsgID, 0, bizInfo.attachmentUrl,
                        savePath, 0L, message.contentType, "*/img");
                message.contentObj = res;
                downloadMessageRes(res);
            }
            if (bizType == 1) {
                languageString = context.getResources().getString(R.string.m02_last_msg_hint_biz_task);
            } else if (bizType == 2) {
                languageString = context.getResources().getString(R.string.m02_last_msg_hint_biz_calendar);
            }
            return languageString;
        } catch (Exception e) {
            Log.error("ChatModule", "parse BizMsg data failed", e);
            return context.getResources().getString(R.string.m02_last_msg_hint_error_msg);
        }
    }

    public void initImageCache(Context context) {
        if (sendSoundItemMain != null)
            return;
        sendSoundItemMain = BitmapFactory.decodeResource(context.getResources(), R.drawable.send_sound_item_main);
        sendSoundItem1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.send_sound_item1);
        sendSoundItem2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.send_sound_item2);
        sendSoundItem3 = BitmapFactory.decodeResource(context.getResources(), R.drawable.send_sound_item3);
        receiveSoundItem1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.receive_sound_item_1);
        receiveSoundItem2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.receive_sound_item_2);
        receiveSoundItem3 = BitmapFactory.decodeResource(context.getResources(), R.drawable.receive_sound_item_3);
    }

    public void initImageCache() {
        sendSoundItemMain = BitmapFactory.decodeResource(context.getResources(), R.drawable.send_sound_item_main);
        sendSoundItem1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.send_sound_item1);
        sendSoundItem2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.send_sound_item2);
        sendSoundItem3 = BitmapFactory.decodeResource(context.getResources(), R.drawable.send_sound_item3);
        receiveSoundItem1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.receive_sound_item_1);
        receiveSoundItem2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.receive_sound_item_2);
        receiveSoundItem3 = BitmapFactory.decodeResource(context.getResources(), R.drawable.receive_sound_item_3);
    }

    public void releaseImageCache() {
        sendSoundItemMain.recycle();
        sendSoundItemMain = null;
        sendSoundItem1.recycle();
        sendSoundItem1 = null;
        sendSoundItem2.recycle();
        sendSoundItem2 = null;
        sendSoundItem3.recycle();
        sendSoundItem3 = null;

        receiveSoundItem1.recycle();
        receiveSoundItem1 = null;
        receiveSoundItem2.recycle();
        receiveSoundItem2 = null;
        receiveSoundItem3.recycle();
        receiveSoundItem3 = null;
    }

    public int getPicOritation(String file) {
        int rotaion = 0;
        try {
            ExifInterface exif = new ExifInterface(file);
            rotaion = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (Exception e) {
            rotaion = 0;
        }

        switch (rotaion) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    public byte[] getScaledBitmap(String path, int maxW, int maxH) {
        return BitmapUtil.getScaledBitmap(path, maxW, maxH);
    }

    /**
     * 根据消息ID获取消息
     */
    public ChatSessionMessage getSessionMessageByMsgID(String sessionID, int localMsgID) {
        return ChatDAO.getChatsesseionMsgByID(sessionID, localMsgID);
    }

    /**
     * 获取指定session的历史图片消息图片的路径列表
     */
    public ArrayList<String> getSessionPicPaths(String sessionID) {
        return ChatDAO.getSessionMessageImagePathList(sessionID);
    }

    /**获取按照排序后的聊天图片
     * @param sessionID
     */
    public ArrayList<String> getSessionPicPathsOrderByIndex(String sessionID) {
        ArrayList<String> picPathList = new ArrayList<>();
        final ArrayList<ChatSessionMessage> messageList = ChatDAO.getAllTextPicAndRelpyMessage(sessionID);
        for (ChatSessionMessage message : messageList) {
            ArrayList<MessageRes> msgResList = ChatDAO.getMessageRes(sessionID, message.localMsgID);
            for (MessageRes msgRes : msgResList) {
                if (msgRes.savePath.contains("/img/")) { //过滤图文中原始图
                    if (FileUtil.exist(msgRes.savePath)) { //判断原始图是否存在
                        picPathList.add(msgRes.savePath);
                    }
                }
            }
        }
        return picPathList;
    }

    /**
     * 获取消息资源，如图片，音频
     */
    public MessageRes getMessageRes(String sessionID, int localMsgID, int index) {
        return ChatDAO.getMessageRes(sessionID, localMsgID, index);
    }

    public void deleteMessageRes(String sessionID, String savePath) {
        ChatDAO.deleteMessageRes(sessionID, savePath);
    }

    /**
     * 更新消息读取状态
     */
    public void updateMsgReadStatus(String sessionID, int localMsgID, int readStatus) {
        ChatDAO.updateMsgReadStatus(sessionID, localMsgID, readStatus);
    }

    public void updateMsgContent(String sessionID, int localMsgID, String content) {
        ChatDAO.updateMessageContent(sessionID, localMsgID, content);
    }

    public void updateMsgRes(MessageRes messageRes) {
        ChatDAO.updateMessageRes(messageRes);
    }

    /**
     * 根据当前语音信息localMsgID 找到再往下遍历找到未读的下一条语音消息
     */
    public ChatSessionMessage getNextUnReadMessage(String sessionID, int localMsgID) {
        return ChatDAO.getNextUnreadVoiceMsg(sessionID, localMsgID);
    }
    
    //解析合并  信息
    private void saveMergeResource(ChatSessionMessage msg,boolean localInsert){
        String json = msg.content;
        Context context = this.context;
        List<MergeItemBean.SubMsgInfo> msgInfoList = MergeItemBean.parseJson2Bean(json).msgArray;
        int resId = 0;
        try{
            for (int i = 0; i < msgInfoList.size();i++){
                MergeItemBean.SubMsgInfo subMsgInfo = msgInfoList.get(i);
                EContentType type = subMsgInfo.contentType;
                String subJson = subMsgInfo.contentString;
                switch (type){
                    case PicText:
                        resId = savePicTextResourceInMerge(msg,localInsert,subJson,resId);
                        break;
                    case File:
                        saveFileResource(msg,context,"",subJson,resId);
                        resId += 1;
                        break;
                    case UrlCard:
                        saveUrlCardResource(msg,context,subJson,resId);
                        resId += 1;
                        break;
                    case Location:
                        saveLocationResource(msg,subJson,resId);
                        resId += 1;
                        break;
                    case ChatMsgCustomEmoji:
                        saveChatMsgCustomEmoji(msg,context,subJson,resId);
                        resId += 1;
                        break;
                    case Reply:
                        resId = saveReplyResourceInMerge(msg,subJson,localInsert,resId);
                        break;
                }
            }
        }catch (Exception e){
            Log.error("ChatModule","解析  <合并> 消息失败",e);
        }
    }
    
    /**
     * 保存视频消息的相关信息.
     * 
     * @param msg
     * @param context
     */
    private String saveVideoResource(ChatSessionMessage msg, boolean localInsert, Context context){
        return saveVideoResource(msg, localInsert, context, 0);
    }

    /**
     * 保存视频消息的相关信息.
     * 
     * @param msg
     * @param context
     */
    @SuppressWarnings("unchecked")
    private String saveVideoResource(ChatSessionMessage msg, boolean localInsert, Context context, int resId){
        String hint = "";
        try{
            Map<String,Object> temp = (Map<String,Object>) JSONParser.parse(msg.content).get("content");
            int width = (Integer) temp.get("width");
            int height = (Integer) temp.get("height");
            int second = (Integer) temp.get("second");
            String size = (String) temp.get("size");
            String preview_data = (String) temp.get("preview_data");
            String video_uri = (String) temp.get("video_uri");
            String type = (String) temp.get("type");
            
            String filename = "video"+".mp4";
            String mimetype = FileUtil.getMimeTypeByFilename(filename);
            String savePath = buildMessageResSavePath(msg.localSessionId,msg.localMsgID,resId,EContentType.Video,filename,false);
            MessageRes videObj = createMessageRes(msg.localSessionId, msg.localMsgID, resId,  video_uri,
                    savePath, 0, EContentType.Video, mimetype);
            
            MessageResVideo messageResVideo = new MessageResVideo();
            messageResVideo.videoRes = videObj;
            messageResVideo.videoWidth = width;
            messageResVideo.videoHeight = height;
            messageResVideo.videoSize = size;
            messageResVideo.second = second;
            messageResVideo.videoType = type;
            messageResVideo.previewData = preview_data;
            
            videObj.resState = ResState.NORMAL;
            updateMsgRes(videObj);
            
            messageResVideo.videoRes = videObj;
            msg.contentObj = messageResVideo;
            msg.contentObjList = getMessageRes(msg.localSessionId, msg.localMsgID);
            hint = context.getResources().getString(R.string.m02_last_msg_hint_video);
        }catch(Exception e){
            hint = context.getResources().getString(R.string.m02_last_msg_hint_error_msg);
            Log.error("ChatModule", "parse Video data failed",e);
        }
        
        return hint;
    }
    
    //保存自定义表情
    private String saveChatMsgCustomEmoji(ChatSessionMessage msg,Context context){
        return saveChatMsgCustomEmoji(msg,  context, "", 0);
    }
    
    @SuppressWarnings("unchecked")
    private String saveChatMsgCustomEmoji(ChatSessionMessage msg,Context context, String json, int resId){
        
        String hint = "";
        try{
            Map<String,Object> temp;
            if (StringUtil.isEmpty(json)){
                temp = JSONParser.parse(msg.content);
            }else{
                temp = JSONParser.parse(json);
            }
            temp = (Map<String,Object>) ((Object[]) temp.get("content"))[0];
            String identify = (String) temp.get("identify");
            String picUrl = (String) temp.get("uri");
            int dataSize = (Integer) temp.get("size");
            int type = (Integer) temp.get("type");
            int width = (Integer) temp.get("width");
            int height = (Integer) temp.get("height");
            //自定义表情原图的存储路径
            String savePath = buildMessageResSavePath(msg.localSessionId,msg.localMsgID,resId, EContentType.ChatMsgCustomEmoji,getBaseFileName(identify),false);
            //下载图片
            MessageRes messageRes = createMessageRes(msg.localSessionId, msg.localMsgID, resId, picUrl, savePath,dataSize, EContentType.ChatMsgCustomEmoji, null);
            downloadMessageRes(messageRes);
            
            MessageResEmoticon emoticon = new MessageResEmoticon();
            emoticon.localSessionId = msg.localSessionId;
            emoticon.localMsgid = msg.localMsgID;
            emoticon.resType = EContentType.ChatMsgCustomEmoji;
            emoticon.serverURL = picUrl;
            emoticon.identify = identify;
            emoticon.savePath = savePath;
            emoticon.emoticonType = type;
            emoticon.dataSize = dataSize;
            emoticon.width = width;
            emoticon.height = height;
            
            msg.contentObj = emoticon;
            
            EmoticonModule.getInstance().addCustomFace(emoticon);
            hint = context.getResources().getString(R.string.m02_last_msg_hint_emoticon);
        }catch (JSONException e){
            Log.error("ChatModule", "parse Emoticon data failed",e);
            hint =context.getResources().getString(R.string.m02_last_msg_hint_error_msg);
        }
        return hint;
    }
    
    // 处理回复
    @SuppressWarnings("unchecked")
    private int saveReplyResourceInMerge(ChatSessionMessage msg,String jsonString,boolean localInsert, int resId){
        
        try{
            Object[] contentObjs = ReplyJsonUtils.getReplyContentObjArray(jsonString);
            
            for (Object contentObj : contentObjs){
                Map<String,Object> attr = (Map<String,Object>) contentObj;
                int type = (Integer) attr.get("type");
                if (type == 1) {
                    if (!localInsert) {
                        String uri = (String) attr.get("uri");
                        if (uri == null) {
                            uri = "";
                        }
                        String mimetype = (String) attr.get("mimetype");
                        //发送者为当前用户时更新消息阅读状态
                        if (msg.senderId == UserManager.getInstance().getCurrUserID()) {
                            updateMsgReadStatus(msg.localSessionId, msg.localMsgID,
                                    2);
                        }

                        //回复中图片的存储路径
                        String savePath = buildMessageResSavePath(
                                msg.localSessionId, msg.localMsgID, resId,
                                EContentType.ChatRecord, null, false);
                        MessageRes picObj = createMessageRes(msg.localSessionId,
                                msg.localMsgID, resId, uri, savePath, 0,
                                EContentType.Reply, mimetype);
                        
                        //下载缩略图
                        downloadMessageRes(picObj);
                        
                        String uri_h = (String) attr.get("uri_h");
                        if (!TextUtils.isEmpty(uri_h)){
                            resId += 1;
                            //高清图片存储路径
                            savePath = buildMessageResSavePath(msg.localSessionId,msg.localMsgID, resId, EContentType.Reply,null,true);
                            picObj = createMessageRes(msg.localSessionId, msg.localMsgID,  resId, uri_h, savePath, 0, EContentType.Reply, mimetype);
                        }
                    }
                    resId += 1;
                }
            }
            
            for (Object contentObj : ReplyJsonUtils.getReplyedContentObjArray(jsonString)){
                Map<String,Object> attr = (Map<String,Object>) contentObj;
                int type =  (Integer) attr.get("type");
                if (type == 1){
                    if (!localInsert){
                        String uri = (String) attr.get("uri");
                        if (uri == null){uri = "";}
                        String mimetype = (String) attr.get("mimetype");
                        //发送者为当前用户时更新消息阅读状态
                        if (msg.senderId == UserManager.getInstance().getCurrUserID()){
                            updateMsgReadStatus(msg.localSessionId, msg.localMsgID, 2);
                        }
                        
                      //被回复中图片的存储路径
                        String savePath = buildMessageResSavePath(msg.localSessionId,msg.localMsgID,resId, EContentType.ChatRecord,null,false);
                        MessageRes picObj = createMessageRes(msg.localSessionId, msg.localMsgID,
                                 resId,  uri, savePath, 0, EContentType.Reply, mimetype);
                        //先下载缩略图
                        downloadMessageRes(picObj);
                        
                        String uri_h = (String) attr.get("uri_h");
                        if (!TextUtils.isEmpty(uri_h)){
                            resId += 1;
                            //高清图片存储路径，不下载
                            savePath = buildMessageResSavePath(msg.localSessionId,msg.localMsgID, resId, EContentType.Reply,null,true);
                            picObj = createMessageRes(msg.localSessionId, msg.localMsgID, resId, uri_h, savePath, 0, EContentType.Reply, mimetype);
                        }
                    }
                    
                    resId += 1;
                }
            }
        }catch(Exception e){
            Log.error("ChatModule","解析  <回复> 消息失败",e);
        }
        return resId;
    }
    
    // 处理回复
   @SuppressWarnings("unchecked")
   private String saveReplyResource(ChatSessionMessage msg,boolean localInsert,Context context,String hint){
       int resCount = 0;
       try{
           Object[] contentObjs = ReplyJsonUtils.getReplyContentObjArray(msg.content);
           
           for (Object contentObj : contentObjs){
               Map<String,Object> attr = (Map<String,Object>) contentObj;
               int type = (Integer) attr.get("type");
               if (type == 1) {
                   if (!localInsert) {
                       String uri = (String) attr.get("uri");
                       if (uri == null) {
                           uri = "";
                       }
                       String mimetype = (String) attr.get("mimetype");
                       // 发送者为当前用户时更新消息阅读状态
                       if (msg.senderId == UserManager.getInstance()
                               .getCurrUserID()) {
                           updateMsgReadStatus(msg.localSessionId, msg.localMsgID,
                                   2);
                       }

                       // 回复中图片的存储路径
                       String savePath = buildMessageResSavePath(
                               msg.localSessionId, msg.localMsgID, resCount,
                               EContentType.Reply, null, false);
                       MessageRes picObj = createMessageRes(msg.localSessionId,
                               msg.localMsgID, resCount, uri, savePath, 0,
                               EContentType.Reply, mimetype);
                       // 下载缩略图
                       downloadMessageRes(picObj);

                       String uri_h = (String) attr.get("uri_h");
                       if (!TextUtils.isEmpty(uri_h)) {
                           resCount += 1;
                           // 高清图片存储路径
                           savePath = buildMessageResSavePath(msg.localSessionId,
                                   msg.localMsgID, resCount, EContentType.Reply,
                                   null, true);
                           picObj = createMessageRes(msg.localSessionId,
                                   msg.localMsgID, resCount, uri_h, savePath, 0,
                                   EContentType.Reply, mimetype);
                       }
                   }
                   resCount += 1;
                   hint += context.getResources().getString(R.string.m02_last_msg_hint_pic);
               }else if (type == 0){              //文本的处理
                   String text = (String) attr.get("text");
                   hint+=text;
               }
               else if (type == 2) {
                   int replyMemberId = (Integer) attr.get("replyMemberID");
                   String replyMemberName = (String) attr.get("replyMemberName");
                   hint = hint+"@"+replyMemberName+"\u0001";
               }
           }
       }catch(Exception e){
           Log.error("ChatModule","解析  <回复> 消息失败",e);
           hint = context.getResources().getString(R.string.m02_last_msg_hint_error_msg);
       }
       return hint;
   }
    
    //存储 位置信息
    private void saveLocationResource(ChatSessionMessage msg){
        saveLocationResource(msg, msg.content, 0);
    }
    private void saveLocationResource(ChatSessionMessage msg,String json, int resId){
       try{
           Map<String,Object> jsonObj = null;
           String latitude = "";//纬度
           String longitude =""; //经度
           if (!StringUtil.isEmpty(json)){
               jsonObj = JSONParser.parse(json);
               latitude = (String) jsonObj.get("latitude");
               longitude = (String) jsonObj.get("longitude");
           }
           
           String savePath = buildMessageResSavePath(msg.localSessionId,msg.localMsgID,resId,EContentType.Location,null,false);
           
           //未传入json时创建空地址的资源
           MessageRes locationObj = null;
           if (jsonObj == null){
               locationObj = createMessageRes(msg.localSessionId, msg.localMsgID, resId, "", savePath, 0, EContentType.Location, "");
           }else{
              //根据经纬度生成地图图片地址
               locationObj = createMessageRes(msg.localSessionId, msg.localMsgID,resId, LocationItemView.generateMapImageUrl(longitude,latitude), savePath, 0, EContentType.Location, "");
           }
           
           msg.contentObj = locationObj;
       }catch (JSONException e){
           e.printStackTrace();
       }
    }
    
    // 解析Url消息内容
    private void saveUrlCardResource(ChatSessionMessage msg,Context context){
        saveUrlCardResource(msg,context,"",0);
    }
    private void saveUrlCardResource(ChatSessionMessage msg,Context context,String json,int resId){
        try{
            Map<String,Object> temp ;
            if (StringUtil.isEmpty(json)){
                temp = JSONParser.parse(msg.content);
            }else{
                temp = JSONParser.parse(json);
            }
            String title = (String) temp.get("title");
            String summary = (String) temp.get("summary");
            String picUrl = (String) temp.get("picUrl");
            String linkUrl = (String) temp.get("linkUrl");
            String content = temp.get("content") == null ? "" : (String) temp.get("content");
            String time = temp.get("time") == null ? "" : (String) temp.get("time");
            //下载图片
            String savePath = buildMessageResSavePath(msg.localSessionId, msg.localMsgID, resId,EContentType.UrlCard,null,false);
            MessageRes urlCard = createMessageRes(msg.localSessionId, msg.localMsgID,  resId, picUrl, savePath, 0, EContentType.UrlCard, "");
            downloadMessageRes(urlCard);
            
            summary = summary == null ? "" : summary;
            content = content == null || content.equals("") ? null : content;
            content = content == null ? null : content.replaceAll("<br>", "\n");
        }catch (JSONException e){
            Log.error("ChatModule","parse UrlCard data failed",e);
            context.getResources().getString(R.string.m02_last_msg_hint_error_msg);
        }
        return;
    }
    
    // 解析文件消息内容
    private String saveFileResource(ChatSessionMessage msg,Context context,String hint){
        return saveFileResource(msg, context, hint, "", 0);
    }
    private String saveFileResource(ChatSessionMessage msg,Context context,String hint,String json,int resId){
        try{
            Map<String,Object> temp;
            if (StringUtil.isEmpty(json)){
                temp = JSONParser.parse(msg.content);
            }else{
                temp = JSONParser.parse(json);
            }
            String uri = (String) temp.get("uri");
            long size = Long.parseLong((String) temp.get("size"));
            String filename = (String) temp.get("filename");
            
            //去掉路径部分，只保留文件名
            filename = getBaseFileName(filename);
            //限制文件名长度
            filename = ensureFileNameLength(filename);
            
            String savePath = buildMessageResSavePath(msg.localSessionId, msg.localMsgID, resId,EContentType.File,filename,false);
            MessageRes fileObj = createMessageRes(msg.localSessionId, msg.localMsgID, resId, uri, savePath, size, EContentType.File, "");
            if (msg.senderId == UserManager.getInstance().getCurrUserID()){
                fileObj.resState = ResState.NORMAL;
                ChatDAO.updateMessageRes(fileObj);
            }
            MessageResFile messageResFile = new MessageResFile();
            messageResFile.localMsgid = msg.localMsgID;
            messageResFile.localSessionId = msg.localSessionId;
            messageResFile.uri = uri;
            messageResFile.filename = filename;
            messageResFile.size = size;
            messageResFile.filepath = savePath;
            messageResFile.mimetype =  FileUtil.getMimeTypeByFilename(messageResFile.filename);
            messageResFile.resState = ResState.NORMAL;
            
            msg.contentObj = messageResFile;
            
            if (msg.messageSessionType == EMessageSessionType.Group){
                ChatSession session = getChatSession(msg.localSessionId);
                GroupFile groupFile = new GroupFile();
                groupFile.localId = session.typeId+"_"+(int) msg.msgIndex;
                groupFile.actionType = KKFile.ACTION_TYPE.RECEIVER;
                groupFile.createTime = msg.sendTime*1000L;
                groupFile.groupId = session.typeId;
                groupFile.senderId =msg.senderId;
                groupFile.name = filename;
                groupFile.path = savePath;
                groupFile.mimeType = KKFile.getMineTypeFromName(filename);
                groupFile.size = size;
                groupFile.url = uri;
                GroupFileManager.getInstance().saveGroupFile(groupFile);
            }
        }catch(Exception e){
            Log.error("ChatModule","解析  <文件> 消息失败",e);
            hint = context.getResources().getString(R.string.m02_last_msg_hint_error_msg);
        }
        return hint;
    }
    //去掉文件名中的目录部分
    private String getBaseFileName(String filename){
        if (filename == null){
            return null;
        }
        String name = filename.substring(Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\')) + 1);
        if (name.equals(".") || name.equals("..")){
            name = name.replace('.', '_');
        }
        return name;
    }
    //文件名超过50个字符时截断，并保留扩展名
    private String ensureFileNameLength(String filename){
        int mFileNameLength = 50;
        if (filename.length() > mFileNameLength){
            String ext = FileUtil.getFileExtFromFilename(filename);
            filename = filename.substring(0, mFileNameLength)+"."+ext;
        }
        return filename;
    }
    
  //保存语音消息
    private void saveSoundResource(ChatSessionMessage msg,boolean localInsert,Context context){
        if (localInsert){
            return;
        }
        
        try{
            Map<String,Object> temp = JSONParser.parse(msg.content);
            String data = (String) temp.get("data");
            int duration = ((Integer) temp.get("duration")).intValue();
            String savePath = buildMessageResSavePath(msg.localSessionId, msg.localMsgID, 0,EContentType.Sound,null,false);
            createMessageRes(msg.localSessionId, msg.localMsgID, 0, "", savePath, duration, EContentType.Sound, "");
              
            FileUtil.checkAndCreateDirs(savePath);
            FileUtil.saveFileContent(savePath, Base64.decode(data));
        }catch(Exception e){
            Log.error("ChatModule","解析  <语音> 消息失败",e);
            context.getResources().getString(R.string.m02_last_msg_hint_error_msg);
        }
    }
    
    // 解析图文消息内容
    @SuppressWarnings("unchecked")
    private String savePicTextResource(ChatSessionMessage msg,boolean localInsert,Context context,String hint,String json){
        int resCount = 0;
        try{
            Map<String,Object> temp = JSONParser.parse(json);
            Object[] contentObjs = (Object[]) temp.get("content");
            
            for (Object contentObj : contentObjs){
                Map<String,Object> attr = (Map<String,Object>) contentObj;
                int type = (Integer) attr.get("type");
                if (type == 1){
                    
                    if (!localInsert){
                        String uri = (String) attr.get("uri");
                        if (uri == null){uri = "";}
                        String mimetype = (String) attr.get("mimetype");
                        //发送者为当前用户时更新消息阅读状态
                        if (msg.senderId == UserManager.getInstance().getCurrUserID()){
                            updateMsgReadStatus(msg.localSessionId, msg.localMsgID, 2);
                        }
                        
                        //图文消息中图片的存储路径
                        String savePath = buildMessageResSavePath(msg.localSessionId,msg.localMsgID, resCount,EContentType.PicText,null,false);
                        MessageRes picObj = createMessageRes(msg.localSessionId, msg.localMsgID,  resCount, uri, savePath,  0, EContentType.Picture, mimetype);
                        //先下载缩略图
                        downloadMessageRes(picObj);
                        
                        uri = (String) attr.get("uri_h");
                        if (!TextUtils.isEmpty(uri)){
                            resCount += 1;
                            //高清图片存储路径
                            savePath = buildMessageResSavePath(msg.localSessionId,msg.localMsgID,  resCount, EContentType.PicText,null,true);
                            picObj = createMessageRes(msg.localSessionId, msg.localMsgID, resCount, uri, savePath, 0, EContentType.Picture, mimetype);
                        }
                    }
                    
                    resCount += 1;
                    hint += context.getResources().getString(R.string.m02_last_msg_hint_pic);
                }else if (type == 0){ //文本的处理
                    String text = (String) attr.get("text");
                    hint+=text;
                }
                //@成员的处理
                else if (type == 2) {
                    int replyMemberId = (Integer) attr.get("replyMemberID");
                    String replyMemberName = (String) attr.get("replyMemberName");
                    hint = hint+"@"+replyMemberName+"\u0001";
                }
            }
        }catch(Exception e){
            Log.error("ChatModule","解析  <图文> 消息失败",e);
            hint = context.getResources().getString(R.string.m02_last_msg_hint_error_msg);
        }
        return hint;
    }
    
    // 解析图文消息内容
    @SuppressWarnings("unchecked")
    private int savePicTextResourceInMerge(ChatSessionMessage msg,
            boolean localInsert, String json,int resId) {
        int resCount = resId;
        try {
            Map<String, Object> temp = JSONParser.parse(json);
            Object[] contentObjs = (Object[]) temp.get("content");

            for (Object contentObj : contentObjs) {
                Map<String, Object> attr = (Map<String, Object>) contentObj;
                int type = (Integer) attr.get("type");
                if (type == 1) {

                    if (!localInsert) {
                        String uri = (String) attr.get("uri");
                        if (uri == null) {
                            uri = "";
                        }
                        String mimetype = (String) attr.get("mimetype");
                        // 发送者为当前用户时更新消息阅读状态
                        if (msg.senderId == UserManager.getInstance()
                                .getCurrUserID()) {
                            updateMsgReadStatus(msg.localSessionId, msg.localMsgID,
                                    2);
                        }

                        // 图文消息中图片的存储路径
                        String savePath = buildMessageResSavePath(
                                msg.localSessionId, msg.localMsgID, resCount,
                                EContentType.ChatRecord, null, false);
                        MessageRes picObj = createMessageRes(msg.localSessionId,
                                msg.localMsgID, resCount, uri, savePath, 0,
                                EContentType.Picture, mimetype);
                        // 先下载缩略图
                        downloadMessageRes(picObj);

                        uri = (String) attr.get("uri_h");
                        if (!TextUtils.isEmpty(uri)) {
                            resCount += 1;
                            // 高清图片存储路径
                            savePath = buildMessageResSavePath(msg.localSessionId,
                                    msg.localMsgID, resCount, EContentType.PicText,
                                    null, true);
                            picObj = createMessageRes(msg.localSessionId,
                                    msg.localMsgID, resCount, uri, savePath, 0,
                                    EContentType.Picture, mimetype);
                        }
                    }

                    resCount += 1;
                }
            }
        } catch (Exception e) {
            Log.error("ChatModule", "解析  <图文> 消息失败", e);
        }
        return resCount;
    }
    
    //更新会话@信息
    public void updateSessionAtInfo(String sessionId,int atState,int atMsgIndex,int atMsgId){
        ChatDAO.updateChatSessionAtInfo(sessionId,atState,atMsgIndex,atMsgId);
    }

	/**
	 * The local read index and the change broadcast happen first, so the UI updates without
	 * waiting. The server report runs on its own thread, and its result is only logged. Session
	 * types other than P2P, Discuss, Group and App are not reported.
	 */
	public  void updateChatSessionUserReadIndex(String sLocalSessionID, int nServerSessionID, EMessageSessionType nSessionType, int nReaderIndex) {
		ChatDAO.updateChatSessionUserReadIndex(sLocalSessionID, nReaderIndex);
		EWeixinBroadcastSender.getInstance().sendSessionChangeBC(sLocalSessionID);
		(new Thread() {

			@Override
			public void run() {
				if (nSessionType == EMessageSessionType.P2P) {
					Log.info("ChatModule", (new StringBuilder("readP2PMessage resp:")).append(ChatServerComm.readP2PMessage(nServerSessionID, nReaderIndex).retCode).toString());
				} else if (nSessionType == EMessageSessionType.Discuss || nSessionType == EMessageSessionType.Group) {
					Log.info("ChatModule", (new StringBuilder("readGroupMessage resp:")).append(ChatServerComm.readGroupMessage(nServerSessionID, nReaderIndex).retCode).toString());
				} else if (nSessionType == EMessageSessionType.App) {
					Log.info("ChatModule", (new StringBuilder("readMessage resp:")).append(ChatServerComm.readAppMessage(nServerSessionID, nReaderIndex).retCode).toString());
				}
			}
		}).start();
	}

	public  void notifyChatSessionUserReadIndex(int nServerSessionID, int nReaderIndex) {
		Log.info("ChatModule", (new StringBuilder("notifyChatSessionUserReadIndex(")).append(nServerSessionID).append(",").append(nReaderIndex).append(")").toString());
		ChatSession chatSession = ChatDAO.getChatSession(nServerSessionID);
		if (chatSession != null) {
			// The stored read index only moves forward. A lower incoming index is dropped, and an
			// equal one is rewritten and broadcast again.
			if (chatSession.userReadIndex <= nReaderIndex) {
				ChatDAO.updateChatSessionUserReadIndex(chatSession.localSessionId, nReaderIndex);
				EWeixinBroadcastSender.getInstance().sendSessionChangeBC(chatSession.localSessionId);
			}
		} else {
			Log.error("ChatModule", (new StringBuilder("Session[")).append(nServerSessionID).append("] not exists.").toString());
		}
	}

	/**
	 * Kick-off, quit, dismiss and not-member all set the same "kickoff" property.
	 * saveReceivedMessage reads it to stop applying recall flags in that session.
	 */
	public void notifyUserKickOffChatGroup(int nChatGroupID, com.lorretec.eweixin.portal.chatGroup.ChatGroup.ChatGroupType nType) {
		String sSessionID = getLocalSessionId(nType ==  com.lorretec.eweixin.portal.chatGroup.ChatGroup.ChatGroupType.DISCUSS ? EMessageSessionType.Discuss : EMessageSessionType.Group, nChatGroupID);
		ChatDAO.addSessionAddtionalProperty(sSessionID, "kickoff", "true");
	
		EWeixinBroadcastSender.getInstance().sendSessionChangeBC(sSessionID);
	}

	public void notifyUserQuitChatGroup(int nChatGroupID, com.lorretec.eweixin.portal.chatGroup.ChatGroup.ChatGroupType nType) {
		String sSessionID = getLocalSessionId(nType ==  com.lorretec.eweixin.portal.chatGroup.ChatGroup.ChatGroupType.DISCUSS ? EMessageSessionType.Discuss : EMessageSessionType.Group, nChatGroupID);
		ChatDAO.addSessionAddtionalProperty(sSessionID, "kickoff", "true");
		EWeixinBroadcastSender.getInstance().sendSessionChangeBC(sSessionID);
	}

	public void notifyUserDismissChatGroup(int nChatGroupID, com.lorretec.eweixin.portal.chatGroup.ChatGroup.ChatGroupType nType) {
		String sSessionID = getLocalSessionId(nType ==  com.lorretec.eweixin.portal.chatGroup.ChatGroup.ChatGroupType.DISCUSS ? EMessageSessionType.Discuss : EMessageSessionType.Group, nChatGroupID);
		ChatDAO.addSessionAddtionalProperty(sSessionID, "kickoff", "true");
	
		EWeixinBroadcastSender.getInstance().sendSessionChangeBC(sSessionID);
	}

	public void notifyUserNotMemberOfChatGroup(int nChatGroupID, com.lorretec.eweixin.portal.chatGroup.ChatGroup.ChatGroupType nType) {
		String sSessionID = getLocalSessionId(nType ==  com.lorretec.eweixin.portal.chatGroup.ChatGroup.ChatGroupType.DISCUSS ? EMessageSessionType.Discuss : EMessageSessionType.Group, nChatGroupID);
		ChatDAO.addSessionAddtionalProperty(sSessionID, "kickoff", "true");
	
		EWeixinBroadcastSender.getInstance().sendSessionChangeBC(sSessionID);
	}

	public  void notifyChatGroupNameChange(int nChatGroupID, com.lorretec.eweixin.portal.chatGroup.ChatGroup.ChatGroupType nType, String sNewName) {
		String sSessionID = getLocalSessionId(((nType ==  com.lorretec.eweixin.portal.chatGroup.ChatGroup.ChatGroupType.DISCUSS) ? EMessageSessionType.Discuss : EMessageSessionType.Group), nChatGroupID);
		ChatDAO.updateChatSessionTypeName(sSessionID, sNewName);
		com.lorretec.easymi.engine.broadcast.BroadcastSender.getInstance().sendSessionChangeBC(sSessionID);
	}

	/**
	 * Messages are de-duplicated by server msgID within the local session. An existing message is
	 * returned as it is stored, and only a flag starting with "C" or "D" can still change its localMsgType. Only
	 * a new message is built, saved and parsed.
	 */
	public  ChatSessionMessage saveReceivedMessage(SessionMessage6e sessionMessage6e, String sLocalSessionID, StringHolder sContent, boolean bIsPrivateMsg, boolean newtworkIn) {
		//check msg exists
		boolean bExists = ChatDAO.isChatSessionMessageExistByMsgID(sLocalSessionID, sessionMessage6e.msgID);
		EMessageSessionType type = EMessageSessionType.valueOf(sessionMessage6e.sessionType);
	
		String sKickOff = null;
		if (type == EMessageSessionType.Discuss || type == EMessageSessionType.Group) {
			sKickOff = ChatModule.getInstance().getSessionAddtionalProperty(sLocalSessionID, "kickoff");
		}
	
		ChatSessionMessage sessionMessage = null;
		if (bExists) {
			sessionMessage = ChatDAO.getChatsesseionMsgServerMsgID(sLocalSessionID, sessionMessage6e.msgID);
			if (sessionMessage6e.msgFlag.startsWith("C") || sessionMessage6e.msgFlag.startsWith("D")) {
				// While the session carries the "kickoff" property set by the notifyUser...
				// methods, recall flags are ignored, so the message keeps its current type.
				if (sKickOff == null || sKickOff.equals("false")) {
					if (sessionMessage6e.msgFlag.startsWith("D")) {
						sessionMessage.localMsgType = 13;
					} else {
						// A "C" flag never overwrites type 16. Only "D" forces 13 regardless of
						// the current type.
						if (sessionMessage.localMsgType != 16) {
							sessionMessage.localMsgType = 11;
						}
					}
		
					ChatDAO.updateChatSessionMessageLocalMsgType(sessionMessage);
		
					ChatSession session = getChatSession(sLocalSessionID);
					// The @ or reply marker is cleared only when it points at this same message.
					// State 1 owns "someoneatme" and state 2 owns "someonereplyme".
					if (session.atState == 1 && session.atMsgId == sessionMessage6e.msgID) {
						deleteSessionAddtionalProperty(session.localSessionId, "someoneatme");
					}
		
					if (session.atState == 2 && session.atMsgId == sessionMessage6e.msgID) {
						deleteSessionAddtionalProperty(session.localSessionId, "someonereplyme");
					}
				}
			}
			return sessionMessage;
		}
	
		int nMyUserID = UserManager.getInstance().getCurrUserID();
		sessionMessage = new ChatSessionMessage();
		sessionMessage.msgID = sessionMessage6e.msgID;
		sessionMessage.messageType = sessionMessage6e.msgType;
		sessionMessage.senderId = sessionMessage6e.sender;
		sessionMessage.senderName = sessionMessage6e.senderName;
		sessionMessage.senderDepartment = sessionMessage6e.senderDepartment;
		sessionMessage.receiverId = sessionMessage6e.receiver;
		sessionMessage.sendTime = sessionMessage6e.sendTime;
		sessionMessage.content = getMessageContentStr(sessionMessage6e.content);
		sessionMessage.data3 = sessionMessage.content;

		sessionMessage.msgIndex = sessionMessage6e.msgIdx;
		sessionMessage.msgFlag = sessionMessage6e.msgFlag;
		sessionMessage.Coloration = sessionMessage6e.Coloration;
		sessionMessage.serverSessionId = sessionMessage6e.sessionID;
		sessionMessage.messageSessionType = type;
		sessionMessage.msgStats = 1;
		sessionMessage.localSessionId = sLocalSessionID;
		sessionMessage.setContentType_raw(sessionMessage6e.contentType);

		// msgFlag is read by position. The first character is the cancel flag and the second is
		// the report flag, so "C1" gives cancelFlag "C" and report flag "1". An empty flag leaves
		// cancelFlag empty and skips both checks.
		String cancelFlag = "";
		if (sessionMessage.msgFlag.length() >= 1) {
			cancelFlag = sessionMessage.msgFlag.substring(0, 1);
		}
	
		if ("C".equals(cancelFlag) || "D".equals(cancelFlag)) {
			if (sKickOff == null || sKickOff.equals("false")) {
				if ("D".equals(cancelFlag)) {
					sessionMessage.localMsgType = 13;
				} else {
					sessionMessage.localMsgType = 11;
				}
			}
		} else if (sessionMessage6e.sender == nMyUserID && !sessionMessage.contentType.equals(EContentType.Event)) {
			// In SigService sessions a matching sender ID is not enough. The sender name must also
			// equal the user's name or real name, or the message is stored as incoming and already
			// read.
			if (type == EMessageSessionType.SigService) {
				User user = UserManager.getInstance().getCurrUser();

				if (user.getUserName().equals(sessionMessage6e.senderName)|| user.getUserRealName().equals(sessionMessage6e.senderName)) {
					sessionMessage.localMsgType = 0;
				} else {
					sessionMessage.localMsgType = 1;
					sessionMessage.localReadState = 1;
				}
			} else {
				sessionMessage.localMsgType = 0;
			}
		} else if (sessionMessage.contentType.equals(EContentType.Event)) {
			try {
				// A parse failure is only printed. The message is still stored, with whatever
				// localMsgType it already had.
				Map<String, Object> map = JSONParser.parse(sessionMessage.content);
				if (!map.containsKey("data")) {
					if (map.containsKey("event")) {
						String eventName = (String) map.get("event");
						if (eventName.equals("CancelMessage")) {
							sessionMessage.localMsgType = 12;
						} else if (eventName.equals("RtcConversationStart") || eventName.equals("RtcConversationOver")
								|| eventName.equals("RtcConversationReject") || eventName.equals("RtcConversationHangUp")
								|| eventName.equals("RtcConversationCancel")) {
							if (sessionMessage.messageSessionType == EMessageSessionType.P2P) {
								sessionMessage.localMsgType = 14;
							} else if (sessionMessage.messageSessionType == EMessageSessionType.Discuss
									|| sessionMessage.messageSessionType == EMessageSessionType.Group) {
								sessionMessage.localMsgType = 9;
							}

							// In P2P, RtcConversationStart ends as type 12, replacing the 14 set
							// just above. Other RTC events stay 14. In groups every RTC event
							// stays 9.
							if (eventName.equals("RtcConversationStart")) {
								if (sessionMessage.messageSessionType == EMessageSessionType.P2P) {
									sessionMessage.localMsgType = 12;
								}
							}
						}
					}
				} else {
					// Any event carrying a "data" key is type 9, except MessageFileEdited, which
					// is type 15.
					sessionMessage.localMsgType = 9;
					if (map.containsKey("event")) {
						String eventName = (String) map.get("event");
						if (eventName.equals("MessageFileEdited")) {
							sessionMessage.localMsgType = 15;
						}
					}
				}
			} catch (JSONException jSONException) {
				jSONException.printStackTrace();
			}

	
		} else {
			sessionMessage.localMsgType = 1;
			sessionMessage.localReadState = 1;
		}
	
		// Event messages never take the report state from the flag. Broadcast messages always take
		// SENDING, whatever the flag says.
		if (!sessionMessage.contentType.equals(EContentType.Event)) {
			if (sessionMessage.msgFlag.length() >= 2) {
				String flag = sessionMessage.msgFlag.substring(1, 2);
				if (flag.equals("1")) {
					sessionMessage.reportState = ChatSessionMessage.REPORT_STATE.SENDING;
				}
			}
		}
	
		if (type == EMessageSessionType.Broadcast) {
			sessionMessage.reportState = ChatSessionMessage.REPORT_STATE.SENDING;
		}
	
		// Private messages are never written to the message table, so localMsgID is not assigned
		// from the database. They are still parsed below.
		if (!bIsPrivateMsg) {
			sessionMessage.localMsgID = ChatDAO.insertChatSessionMessageFromServer(sessionMessage);
		}

		parseMessageContentAndResource(sessionMessage, sContent, bIsPrivateMsg, newtworkIn);
		return sessionMessage;
	}
	
	public ChatSessionMessage getMessageByLocaMsgIDX(String sLocalSessionID,int localMsgID) {
		 return ChatDAO.getChatsesseionMsgByID(sLocalSessionID,localMsgID);
	}

	/**
	 * The local mute flag changes only when the server returns 0. The server code is returned
	 * unchanged.
	 */
	public int setSessionMsgNotifyOff(String sLocalSessionID, int sSessionID, boolean bOff) {
		int resp = 0;
		if (bOff) {
			SwitchMessageOffResponse response = ChatServerComm.switchSessionMsgNotifyOff(sSessionID);
			resp = response.retCode;
			Log.info("ChatModule", "SwitchMessageOffResponse retCode:" + response.retCode);
		} else {
			SwitchMessageOnResponse response = ChatServerComm.switchSessionMsgNotifyOn(sSessionID);
			resp = response.retCode;
			Log.info("ChatModule", "SwitchMessageOnResponse retCode:" + response.retCode);
		}
	
		if (resp == 0) {
			ChatDAO.updateChatSessionMobileMsgNotifyOff(sLocalSessionID, bOff);
		}
		return resp;
	}
	
	
	/**
	 * Returns -1 when no proxy is available, -3 when the call throws, otherwise the server
	 * retCode. The local flag is stored only on 0. The config covers positions 1 to 2 with the
	 * single character "1" or "0".
	 */
	public int setSessionMessageReportFlag(String sLocalSessionID, int nServerSessionID, ChatSession.E_REPORT_FLAG b) {
		int respCode = 0;

		Log.error("===", (new StringBuilder("setSessionMessageReportFlag(")).append(b.name()).append(")").toString());
		MessageSessionPrx iceProxy = (MessageSessionPrx) CommunicatorManager.getInstance().getCmdIceProxy("KK.MessageSession.ID");
		if (iceProxy == null) {
			return -1;
		}
	
		SetSessionConfigRequest request = new SetSessionConfigRequest();
		request.deviceID = DeviceManager.getInstance().getDeviceID();
		request.userID = UserManager.getInstance().getCurrUserID();
		request.userVoucher = UserManager.getInstance().getUserVoucher();
		request.sessionID = nServerSessionID;
		request.posBegin = 1;
		request.posEnd = 2;
		request.sessionConfig = (b ==  ChatSession.E_REPORT_FLAG.NEED_REPORT ? "1" : "0");
	
		SetSessionConfigResponseHolder responseHolder = new SetSessionConfigResponseHolder();
		try {
			iceProxy.setSessionConfig(request, responseHolder);
			SetSessionConfigResponse response = responseHolder.value;
			if (response.retCode == 0) {
				ChatDAO.updateSessionReportFlag(sLocalSessionID, b);
			}
			return response.retCode;
		} catch (Exception e) {
			Log.error("ChatModule", "deleteChatSessionOnServer failed!", e);
			respCode =  -3;
		}
	
		return respCode;
	}
	
	public  ArrayList<ChatSessionMessage> getChatsesseionMSG(String sLocalSessionID, int nLastCount) {
		return ChatDAO.getChatsesseionMSG(sLocalSessionID, nLastCount);
	}
	
	public  ChatSessionMessage getChatsesseionMsgServerMsgID(String sLocalSessionID, int nRemoteMsgID) {
		return ChatDAO.getChatsesseionMsgServerMsgID(sLocalSessionID, nRemoteMsgID);
	}
	
	
	public boolean sessionMessageIsNull(String sessionID){
		return ChatDAO.sessionMessageIsNull(sessionID);
	}
	
	/**
	 * The first decode reads only the dimensions. An image with either side over 1000 is scaled
	 * through getScaledBitmap with limit 1000. A smaller one is re-encoded as JPEG at quality 100,
	 * after rotation if one is given.
	 */
	public  boolean compressImage(String sLocalSessionID, int msgID, String sSrcFilePath, String sDstFilePath, int rotation) {
		boolean success = true;
	
		try {
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(sSrcFilePath, option);
			int h = option.outHeight;
			int w = option.outWidth;
			byte data[] = null;
			if (h > 1000 || w > 1000) {
				data = getScaledBitmap(sSrcFilePath, 1000, 1000);
			} else {
				Bitmap bitmap = BitmapFactory.decodeFile(sSrcFilePath);
				if (rotation != 0) {
					bitmap = BitmapUtil.fixBitmapRotate(bitmap, rotation);
				}
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, baos);
				data = baos.toByteArray();
				baos.close();
			}
			if (data == null) {
				Log.error("ChatModule", "BitmapBytes is Null , Decode Must Be Failed ..");
				Log.info("Camera", "scaled Bitmap \u4e3a null");
				// A null result is turned into an exception so the failure path below marks the
				// message and the session's last message with state 2.
				throw new Exception();
			}
			FileUtil.saveFileContent(sDstFilePath, data);
	
		} catch (Exception e) {
			success = false;
			Log.error("ChatModule", "\u538B\u7F29\u56FE\u7247\u51FA\u9519 .. ", e);
			Log.error("Camera", "\u538B\u7F29\u56FE\u7247\u51FA\u9519 .. ", e);
	
			ChatDAO.updateMessageState(sLocalSessionID, msgID, 2);
			ChatDAO.updateChatSessionLastMsgState(sLocalSessionID, 2);
		}
	
		return success;
	}
	
	public boolean isMsgAtMe(String sContent) {
		if (sContent == null) {
			return false;
		}
		char chs[] = sContent.toCharArray();
		for (int i = 0; i < chs.length; i++) {
			String ch = chs[i] + "";
			// "\001" ends an @mention; the name starts after the nearest preceding '@'
			if (ch.equals("\001")) {
				for (int j = i - 1; j >= 0; j--) {
					try {
						String ch2 = chs[j] + "";
						if (ch2.equals("@")) {
							String name = sContent.substring(j + 1, i);
							if (name.equals(UserManager.getInstance().getCurrUser().getUserRealName())) {
								return true;
							} else {
								break;
							}
						}
					} catch (Exception e) {
						Log.error("ChatModule", "\u5904\u7406@\u64CD\u4f5c\u5931\u8D25", e);
						break;
					}
				}
			}
		}
		return false;
	}
	
	public  ArrayList<ChatSession> getRecentSessionList(int begin, int len) {
		return ChatDAO.getRecentChatSessions(begin, len);
	}

	/**
	 * A null ID makes replace throw. The exception is swallowed and null is returned.
	 */
	private String convertSessionPointToLine(String sessionID) {
		String taskId = sessionID;
		try {
			taskId = sessionID.replace(".", "_");
		} catch (Exception e) {
		}
		return taskId;
	}

	public String convertSessionLineToPoint(String taskId) {
		String sessionID = taskId;
		try {
			sessionID = taskId.replace("_", ".");
		} catch (Exception e) {
		}
		return sessionID;
	}

	/**
	 * The ID is split on "_". With fewer than two parts, indexing throws, and the failure is
	 * logged; the unconverted split array is then returned. A null ID returns null.
	 */
	public String[] splitTaskId(String taskID) {
		String result[] = null;
		try {
			result = taskID.split("_");
			result[1] = convertSessionPointToLine(result[1]);
		} catch (Exception e) {
			Log.error("ChatModule", "", e);
		}
		return result;
	}

	/**
	 * A feature-plugin session is keyed by the creator ID string. createTime is in milliseconds
	 * and is stored in seconds, so 5000 becomes 5.
	 */
	public  void sendFeaturePluginMsg(String createrID, String typeName, String lastMsgContent, int msgIdx, long createTime) {
		String localSessionID = getLocalSessionId(EMessageSessionType.FeaturePlugin, createrID);
		ChatSession session = ChatDAO.getChatSession(localSessionID);
		if (session == null) {
			session = new ChatSession();
			session.createrId = 0;
			session.createrName = createrID;
			session.lastActiveTime = createTime / 1000L;
			session.setSessionTopTime = 0L;
			session.lastMsgContent = lastMsgContent;
			session.lastMsgSenderId = 0;
			session.lastMsgSenderName = "";
			session.lastMsgStats = 3;
			session.localSessionId = localSessionID;
			// A new plugin session gets server ID -1000. Its message, resource and report tables
			// are created right after the session row.
			session.serverSessionId = -1000;
			session.sessionType = EMessageSessionType.FeaturePlugin;
			session.typeId = 0;
			session.typeName = typeName;
			session.userConfig = "";
			session.maxMessageIndex = msgIdx;
			session.userReadIndex = 0;
			session.pcMsgNotifyOff = false;
			session.mobileMsgNotifyOff = false;
			ChatDAO.addChatSession(session);
	
			ChatDAO.addChatSessionMessageTable(localSessionID);
			ChatDAO.addMessageResTable(localSessionID);
			ChatDAO.addMessageReportTable(localSessionID);
		} else {
			session.lastActiveTime = createTime / 1000L;
			session.lastMsgContent = lastMsgContent;
			session.maxMessageIndex = msgIdx;
			// Each new plugin message resets the read index to 0 and makes the session visible
			// again through showChatSession.
			session.userReadIndex = 0;
			ChatDAO.updateChatSession(session);
			showChatSession(localSessionID);
		}
	
		EWeixinBroadcastSender.getInstance().sendSessionChangeBC(localSessionID);
	}
	
	public  int sendFileDownloadSuccessReport(String sLocalSessionID, int fileID, String fileName, String fileUrl) {
		String msg = generateFileReportJson(fileID, fileName, fileUrl);
		ChatSession session = getChatSession(sLocalSessionID);
		// The report always goes out as a P2P message addressed to the session's typeId, whatever
		// type the session has.
		return sendChatMessage(
		createMessage(EMessageSessionType.P2P, session.typeId, EContentType.Event, msg, 9));

	}
	
	public  int sendFileUpdateSuccessReport(String sLocalSessionID, int fileID, String fileName, int newversion) {
		String msg = generateFileUpdateReportJson(fileID, fileName, newversion);
		Log.error("chatModule", (new StringBuilder(" sendFileUpdateSuccessReport:")).append(msg).toString());
		Log.error("chatModule", (new StringBuilder(" localSessionID:")).append(sLocalSessionID).toString());
		ChatSession session = getChatSession(sLocalSessionID);
		return sendChatMessage(
		createMessage(session.sessionType, session.typeId, EContentType.Event, msg, 15));
	}
	
	/**
	 * The sender ID and name come from the stored message with this local ID. The catcher is
	 * always the current user.
	 */
	public  int sendRedPacketSuccessEvent(String sLocalSessionID, int msgID, EnvelopeBean redPacket, String isEmpty) {
		ChatSessionMessage sendMsg = getMessageByLocaMsgIDX(sLocalSessionID,msgID);
		Map<String, Object> map = new HashMap<>();
		map.put("event", "CatchRedPacket");
		Map<String, Object> data = new HashMap<>();
		data.put("red_packet_id", redPacket.getEnvelopesID());
		data.put("red_packet_sender", String.valueOf(sendMsg.senderId));
		data.put("red_packet_catcher", String.valueOf(UserManager.getInstance().getCurrUserID()));
		data.put("red_packet_sender_name", sendMsg.senderName);
		data.put("red_packet_catcher_name", UserManager.getInstance().getCurrUser().getUserRealName());
		data.put("empty_flag", isEmpty);
		map.put("data", data);
		Log.debug("ChatModule", "sendRedPacketSuccessEvent"+map.toString());
	
		String msg = JSONParser.toJSONString(map);
		ChatSession session = getChatSession(sLocalSessionID);
		return sendChatMessage(
		createMessage(session.sessionType, session.typeId, EContentType.Event, msg, 9));
	}

	public String generateFileUpdateReportJson(int fileID, String name, int senderId){

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("event", "MessageFileEdited");
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("fileID", fileID);
		data.put("name", name);
		data.put("senderId", senderId);
		map.put("data", data);
		return JSONParser.toJSONString(map);

	}

	public String generateFileReportJson(int msgID, String name, String size){

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("event", "MessageFileDownloaded");
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("msgID", msgID);
		data.put("name", name);
		data.put("size", size);
		map.put("data", data);
		return JSONParser.toJSONString(map);

	}

	/**
	 * Sends the recall to the server. On retCode 0 it then updates local state: the session
	 * preview, the message type, any group file, and the pic-text resources.
	 */
	public int reCallMessage(final ChatSessionMessage message){

		Log.info("ChatModule", "reCallMessage  sessionID>> " + message.serverSessionId + " msgID >> " + message.msgID
				+ " msgIdx >> " + message.msgIndex);
		CancelMessageRequest param = new CancelMessageRequest();
		CancelMessageResponseHolder ret = new CancelMessageResponseHolder();
		param.deviceID = DeviceManager.getInstance().getDeviceID();
		param.userID = UserManager.getInstance().getCurrUserID();
		param.userVoucher = UserManager.getInstance().getUserVoucher();
		param.sessionID = message.serverSessionId;
		param.msgID = message.msgID;
		// The cast drops any fractional part of the local index before it goes to the server.
		param.msgIdx = (int) message.msgIndex;

		MessageSessionPrx p2pPrx = (MessageSessionPrx) CommunicatorManager.getInstance().getCmdIceProxy("KK.MessageSession.ID");
		if (p2pPrx == null) {
			// -9999 means there was no proxy or the call threw. Otherwise the server retCode is
			// returned as is.
			return -9999;
		}

		try {
			p2pPrx.cancelMessage(param, ret);

			CancelMessageResponse rsp = ret.value;
			if(rsp.retCode == 0){
				// Only a recall of the message at the latest visible index rewrites the session
				// preview and its state.
				float latestVisibleMsgIndex = ChatModule.getInstance().getLastestVisibleMsgIndex(message.localSessionId);
				if(message.msgIndex == latestVisibleMsgIndex){
					// update session last message when recall last message
					String str = context.getResources().getString(R.string.m02_you_alias) + context.getResources().getString(R.string.m02_cancel_a_message);
					ChatDAO.updateChatSessionLastMsgContent(message.localSessionId,  str);
					ChatDAO.updateChatSessionLastMsgState(message.localSessionId, 1);
				}

				// The recalled message is marked locally with type 11. Recall event rows use 12.
				message.localMsgType = 11;
				ChatDAO.updateChatSessionMessageLocalMsgType(message);

				if(message.contentType == EContentType.File
						&& message.messageSessionType == EMessageSessionType.Group){

					ChatSession chatSession = getChatSession(message.localSessionId);
					// The group file key is "typeId_index". For example, typeId 12 and msgIndex
					// 34.0 give "12_34".
					String fileUid = chatSession.typeId+"_"+(int)message.msgIndex;
					GroupFileManager.getInstance().deleteGroupFile(fileUid);
				}

				if(message.contentType == EContentType.PicText){

					ChatSession session = getChatSession(message.localSessionId);
					for (MessageRes res : ChatDAO.getMessageRes(session.localSessionId, message.localMsgID)) {
						ChatModule.getInstance().deleteMessageRes(String.valueOf(session.localSessionId), res.savePath);
					}

				}

			}
			return rsp.retCode;

		} catch (Exception e) {
			e.printStackTrace();
			Log.error("ChatModule", "recallmessage failed!", e);
		}
		return -9999;
	}

	public String generatereCallMessageJson( int msgID, int msgIdx){

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("event", "CancelMessage");
		map.put("msgID", msgID);
		// byAdmin is always 0 from this builder.
		map.put("msgIdex", msgIdx);
		map.put("byAdmin", 0);
		return JSONParser.toJSONString(map);

	}
	/**
	 * Appends the current user to the caller's list, so that list grows by one on each call.
	 * Members are written as a JSON array, and "phone" appears only for members found in contacts.
	 */
	public String generaterePhoneMeetingJson(List<ChatGroupMember> users){
		Map<String, Object> map = new HashMap<String, Object>();

		ChatGroupMember item = new ChatGroupMember();
		item.memberID = UserManager.getInstance().getCurrUser().getUserId();
		item.name = UserManager.getInstance().getCurrUser().getUserRealName();
		users.add(item);

		Object[] objects = new Object[users.size()];
		for(int i=0;i<users.size();i++){

			ChatGroupMember user = users.get(i);
			Map<String, Object> map2 = new HashMap<String, Object>();
			map2.put("user_id", user.memberID+"");

			PersonInfo person = ContactModule.getInstance().getPerson(user.memberID);
			if (person!=null){
				map2.put("phone", person.phone);
			}

			map2.put("name", user.name);

			objects[i] = map2;

		}

		return JSONParser.toJSONString(objects);
	}
	public String generatereRedPacketMsgJson(EnvelopeBean envelopeBean ){

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("red_packet_id", envelopeBean.getEnvelopesID());
		map.put("name", envelopeBean.getEnvelopeName());
		map.put("message", envelopeBean.getEnvelopeMessage());
		return JSONParser.toJSONString(map);

	}
	public String generatereLocationMsgJson( PoiInfo info){

		Map<String, Object> map = new HashMap<String, Object>();
		LatLng latLng = info.location;
		String longitude = String.valueOf(latLng.longitude);
		String latitude = String.valueOf(latLng.latitude);

		map.put("longitude", longitude);
		map.put("latitude",latitude);
		map.put("address",String.valueOf(info.address));
		map.put("title", info.name);
		return JSONParser.toJSONString(map);

	}
	/**
	 * Returns null when the content is not valid JSON.
	 */
	public EnvelopeBean getRedPacketEnvelopeBean(String content){
		//将服务端的字符串转换成Json对象
		try {
			Map<String, Object> json = JSONParser.parse(content);
			EnvelopeBean envelopeBean = new EnvelopeBean();
			envelopeBean.setEnvelopesID((String)json.get("red_packet_id"));
			envelopeBean.setEnvelopeName((String)json.get("name"));
			envelopeBean.setEnvelopeMessage((String) json.get("message"));
			return envelopeBean;
		} catch (JSONException e) {
			Log.error("ChatModule", "红包消息解析成红包结构体失败");
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Each token key is passed to CookieManager as the cookie URL and its value as the cookie,
	 * with a sync after each one. The cookie for mUrl is then read back and sent as the header.
	 */
	public String call(String mUrl, String content) {
		Log.debug("ChatModule", "injectUserToken2Cookie()");
		// The result stays "" when the response has no entity or the request throws.
		String retStr = "";
		Map<String, String> tokens = UserManager.getInstance().getUserTokens();
		for (Iterator iterator = tokens.keySet().iterator(); iterator.hasNext();) {
			String key = (String) iterator.next();
			String val = tokens.get(key);
			CookieManager.getInstance().setCookie(key, val);
			CookieSyncManager.getInstance().sync();

		}
		HttpClient client = new DefaultHttpClient();
		String cookie = CookieManager.getInstance().getCookie(mUrl);
		HttpPost post = new HttpPost(mUrl);
		List<NameValuePair> nl = null;
		nl = new ArrayList<NameValuePair>();

		post.addHeader(new BasicHeader("Cookie", cookie));
		nl.add(new BasicNameValuePair("content", content));

		try {
			post.setEntity(new UrlEncodedFormEntity(nl, "utf-8"));
			HttpResponse response = client.execute(post);
			HttpEntity entityResponse = response.getEntity();
			if (entityResponse != null) {
				retStr = EntityUtils.toString(entityResponse, "utf-8");
			} else {
				Log.debug("ChatModule", "电话会议请求失败!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		return retStr;
	}
	public int sendReCallMessageEvent(ChatSessionMessage reCallMessage, EMessageSessionType type,boolean isNotice) {
		final ChatSessionMessage message = new ChatSessionMessage();
		String event = ChatModule.getInstance().generatereCallMessageJson(
				reCallMessage.msgID,(int) reCallMessage.msgIndex);

		message.messageSessionType = type;
		message.messageType = EMessageType.System;
		message.msgFlag = "";
		message.msgID = reCallMessage.msgID;

		// Seconds, not milliseconds.
		message.sendTime = System.currentTimeMillis() / 1000;
		message.serverSessionId = reCallMessage.serverSessionId;
		message.Coloration = 0;
		message.localSessionId = reCallMessage.localSessionId;
		message.contentType = EContentType.Event;
		message.content = event;
		message.receiverId = reCallMessage.receiverId;
		message.senderId = UserManager.getInstance().getCurrUserID();
		PersonInfo person = ContactModule.getInstance().getPerson(message.senderId);
		message.senderName = person.userName;
		//标记消息是事件型
		message.localMsgType = 12;

		// The event row is inserted before sending so that its localMsgID exists and the failure
		// and success paths below can update it.
		message.localMsgID = ChatDAO.insertChatSessionMessage(message);

		SessionMessage6e i_msg = new SessionMessage6e();
		i_msg.Coloration = 0;
		i_msg.msgFlag = "";
		i_msg.msgID = reCallMessage.msgID;
		i_msg.msgIdx = (int) reCallMessage.msgIndex;
		i_msg.sendTime = message.sendTime;
		ChatSession chatSession = getSessionInfo(message.localSessionId);
		// With no local session the request goes out with sessionID 0.
		if (chatSession == null) {
			i_msg.sessionID = 0;
		} else {
			i_msg.sessionID = chatSession.serverSessionId;
		}
		i_msg.deviceID = DeviceManager.getInstance().getDeviceID();
		i_msg.msgType = EMessageType.System;
		i_msg.receiver = message.receiverId;
		i_msg.sender = message.senderId;
		i_msg.senderName = message.senderName;
		i_msg.senderDepartment = message.senderDepartment;
		i_msg.contentType = message.getContentType_raw();
		i_msg.sessionType = message.getSessionType_raw();
		String content = context.getResources().getString(R.string.m02_cancel_a_message);
		String preFix = "";
		// A failure while building the prefix is only logged. The send still goes ahead with
		// whatever prefix was built, possibly an empty one.
		try {
			switch (reCallMessage.messageSessionType) {
				case P2P:
					PersonInfo person1 = ContactModule.getInstance().getPerson(reCallMessage.senderId);
					if(person1 != null){
						preFix = person1.userName + " : ";
					}
					break;
				case Group:
				case Discuss:
					String senderName = "";
					PersonInfo person2 = ContactModule.getInstance().getPerson(reCallMessage.senderId);
					if(person2 != null){
						senderName = person2.userName;
					}
					String messageSessionName = "";
					ChatGroup chatGroup = ChatGroupModule.getInstance().getChatGroupInfo(reCallMessage.receiverId);
					if(chatGroup != null){
						messageSessionName = chatGroup.name;
					}else{
						messageSessionName = context.getResources().getString(R.string.m02_unknow_resource);
					}

					// The result takes the form "sender[group] : ". An unknown sender gives
					// "[group] : ", and an unknown group uses the unknown-resource string.
					preFix = senderName+"["+messageSessionName+"] : ";
					break;
				case Service:
					break;
				default:
					break;

			}
		}catch (Exception e){
			Log.error("ChatModule", "make preFix error ",e);
		}

		content = preFix + content;
		MessageResponce rsp = null;
		try {
			// The payload on the wire is the event JSON in UTF-8. The readable "prefix + cancel"
			// text travels separately as the second argument of each send method.
			i_msg.content = message.content.getBytes("utf-8");
			switch (reCallMessage.messageSessionType) {
				case P2P:
					rsp = sendP2PMessage(i_msg, content);
					break;
				case Discuss:
				case Group:
					rsp = sendGroupMessage(i_msg, content);
					break;
				case Service:
					rsp = sendPublicSrvMessage(i_msg, content);
					break;
			}

		} catch (Exception e) {
			Log.error("ChatModule", "", e);
		}
		// If no send call returned a response (unmatched session type or an exception), the event
		// row and the session's last-message state are set to 2. Only the session-change broadcast
		// is sent before returning.
		if (rsp == null) {
			Log.error("ChatModule", "发送消息失败  rsp == null ");
			ChatDAO.updateMessageState(message.localSessionId,
					message.localMsgID,
					2);
			ChatDAO.updateChatSessionLastMsgState(message.localSessionId, 2);
			EWeixinBroadcastSender.getInstance().sendSessionChangeBC(message.localSessionId);
			return -9999;
		} else {
			if (rsp.retCode == 0) {
				int maxIndex = rsp.maxIndex;
				int msgIndex = rsp.msgIndex;
				int serverMsgID = rsp.serverMsgID;
				long sendTime = rsp.serverTime;
				int serverSessionId = rsp.serverSessionId;
				Log.debug("ChatModule", "success maxIndex >> "+ maxIndex+
						" msgIndex >> " + msgIndex +
						" serverMsgID >> " + serverMsgID +
						" serverSessionId >> " + serverSessionId);
				// Server data is written into the local event row only when both maxIndex and
				// msgIndex are non-zero. Otherwise the else branch updates the original recalled
				// message instead.
				if (maxIndex != 0 && msgIndex != 0) {
					//更新消息
					ChatDAO.updateMessageWithServerData(message.localSessionId, message.localMsgID,
							serverMsgID, msgIndex, serverSessionId, sendTime,
							1);

					Log.debug("TAG","maxIndex >> "+ (chatSession == null ? 0 : chatSession.maxMessageIndex)+
							" msgIndex >> " + reCallMessage.msgIndex);

					// isNotice decides whether the session preview shows "you + cancel" text or is
					// cleared to an empty string.
					if (isNotice){
						String str = context.getResources().getString(R.string.m02_you_alias) + context.getResources().getString(R.string.m02_cancel_a_message);
						ChatDAO.updateSession(reCallMessage.localSessionId, str,
								1,
								sendTime, maxIndex, msgIndex, serverSessionId);

					}else {
						//更新session最后消息
						ChatDAO.updateSession(reCallMessage.localSessionId, "",
								1,
								sendTime, maxIndex, msgIndex, serverSessionId);
					}

				} else {
					ChatDAO.updateMessageServerMsgID(
							reCallMessage.localSessionId,
							reCallMessage.localMsgID,
							(int) System.currentTimeMillis());

					ChatDAO.updateMessageState(
							reCallMessage.localSessionId,
							reCallMessage.localMsgID,
							1);
				}
			} else {

				Log.error("ChatModule", "发送失败  >> "+ rsp.retCode);

				//发送失败
				ChatDAO.updateMessageState(
						message.localSessionId,
						message.localMsgID,
						2);

			}
		}

		// The session-change and recall broadcasts are sent on every path that got a response,
		// whether it succeeded or not.
		EWeixinBroadcastSender.getInstance().sendSessionChangeBC(reCallMessage.localSessionId);

		EWeixinBroadcastSender.getInstance().sendMessageRecallBC(reCallMessage.localSessionId, reCallMessage.localMsgID);
		// rsp cannot be null here, because the null case already returned -9999 above. Only a P2P
		// recall answered with 611 sends the user-leave broadcast.
		if (reCallMessage.messageSessionType== EMessageSessionType.P2P&&rsp.retCode==611){
			EWeixinBroadcastSender.getInstance().sendUserLeaveJob();
		}
		return rsp.retCode;}


	//获取隐藏消息
	public int getSessionCommandMessages(String sessionId, float localMsgID){

		int i = ChatDAO.getLocalHideCommandChatMsg(sessionId,localMsgID);

		return i;
	}

	/**
	 * Returns -1 with no proxy, -2 on an exception, and otherwise the server retCode. Only on 0
	 * does each ID get state 4, report state SENDED and its own broadcast.
	 */
	public int sendMessageReport(String sessionId, int[] messageIDs){

		Log.info("ChatModule", "sendMessageReport ");

		try {
			int deviceID = DeviceManager.getInstance().getDeviceID();
			SendMessageReportRequest param = new SendMessageReportRequest();
			param.deviceID = deviceID;
			param.userID = UserManager.getInstance().getCurrUserID();
			param.userVoucher = UserManager.getInstance().getUserVoucher();
			param.msgIDList = messageIDs;
			MessageSessionPrx p2pPrx = (MessageSessionPrx) CommunicatorManager.getInstance().getCmdIceProxy("KK.MessageSession.ID");
			if (p2pPrx == null) {
				return -1;
			}
			SendMessageReportResponseHolder ret = new SendMessageReportResponseHolder();
			p2pPrx.sendMessageReport(param, ret);
			SendMessageReportResponse rsp = ret.value;
			Log.info("ChatModule", "sendMessageReport retCode >> "+ rsp.retCode);
			if(rsp.retCode == 0){
				for (int i=0; i<messageIDs.length; i++){

					// Each server ID is mapped back to its local message to find the localMsgID
					// for the state update.
					ChatSessionMessage chatSessionMessage = ChatModule.getInstance().getChatsesseionMsgServerMsgID(sessionId, messageIDs[i]);
					ChatDAO.updateMessageState(sessionId, chatSessionMessage.localMsgID, 4);
					ChatDAO.updateMessageReportState(sessionId, messageIDs[i], ChatSessionMessage.REPORT_STATE.SENDED);
					EWeixinBroadcastSender.getInstance().sendMessageReportChange(sessionId, messageIDs[i]);

				}
			}
			return rsp.retCode;
		} catch (Exception e) {
			Log.error("ChatModule", "sendReadMessageReport failed!", e);
		}
		return -2;
	}
	public int syncMessageReport(String sessionId, int messageID) {

		try {
			// -100 returns -1 at once, without calling the server.
			if(messageID == -100){
				Log.info("ChatModule", "syncMessageReport -100");
				return -1;
			}
			ChatDAO.getChatsesseionMsgServerMsgID(sessionId, messageID);
			int deviceID = DeviceManager.getInstance().getDeviceID();
			GetMsgReportUnReadCountRequest param = new GetMsgReportUnReadCountRequest();
			param.deviceID = deviceID;
			param.userID = UserManager.getInstance().getCurrUserID();
			param.userVoucher = UserManager.getInstance().getUserVoucher();
			param.msgIDList = new int[]{messageID};
			MessageSessionPrx p2pPrx = (MessageSessionPrx) CommunicatorManager
					.getInstance().getCmdIceProxy("KK.MessageSession.ID");
			if (p2pPrx == null) {
				Log.error("ChatModule", "p2pPrx==null when syncMessageReport()..");
				return -1;
			}

			GetMsgReportUnReadCountResponseHolder ret = new GetMsgReportUnReadCountResponseHolder();
			p2pPrx.getMsgReportUnReadCount(param, ret);


			GetMsgReportUnReadCountResponse rsp = ret.value;
			Log.error("ChatModule", "syncMessageReport retCode >> "+ rsp.retCode);

			// 605 is handled like 0, but only when exactly one report entry comes back for the
			// single ID requested.
			if((rsp.retCode==0 || rsp.retCode == 605)
					&& rsp.reportInfoList != null && rsp.reportInfoList.length==1){
				MsgReportInfo reportInfo = rsp.reportInfoList[0];
				MsgReportInfo reportInfo2 = reportInfo;
				Log.info("ChatModule", "serverMsgId " + messageID + " report_total_count " + reportInfo2.total + " report_unread_count " + reportInfo2.unRead);
				// Counts are stored before the state check, so they are updated even when state is
				// 0.
				ChatDAO.updateMessageReportCount(sessionId, messageID, reportInfo2.total);
				ChatDAO.updateMessageReportUnreadCount(sessionId, messageID, reportInfo2.unRead);


				if (reportInfo2.state==0){
					//未发送,不处理
				}else if (reportInfo2.state==1){
					//已发送
					ChatDAO.updateMessageReportState(sessionId, messageID, ChatSessionMessage.REPORT_STATE.SENDED);
				}else if (reportInfo2.state==2){
					//已过期
					ChatDAO.updateMessageReportState(sessionId, messageID, ChatSessionMessage.REPORT_STATE.EXPIRED);
				}

				EWeixinBroadcastSender.getInstance().sendMessageReportChange(sessionId, messageID);

			}else if (rsp.retCode == 613) {//已过期
				ChatDAO.updateMessageReportState(sessionId, messageID, ChatSessionMessage.REPORT_STATE.EXPIRED);
				EWeixinBroadcastSender.getInstance().sendMessageReportChange(sessionId, messageID);
			}
			return rsp.retCode;
		} catch (Exception e) {
			Log.error("ChatModule", "syncMessageReport failed!", e);

		}
		return -2;
	}

	//message 6 的获取消息回执接口
	public List<MessageReportInfo> getReportInfos(String sessionId,int serverMessageId,boolean state,int offset,int count){

		List<MessageReportInfo> reportInfos = new ArrayList<MessageReportInfo>();

		MessageSessionPrx p2pPrx = (MessageSessionPrx) CommunicatorManager
				.getInstance().getCmdIceProxy("KK.MessageSession.ID");
		if (p2pPrx == null) {
			Log.error("ChatModule", "p2pPrx==null when getAllReportInfos()..");
			return null;
		}
		GetMessageReportRequest6 param = new GetMessageReportRequest6();
		param.deviceID = DeviceManager.getInstance().getDeviceID();
		param.userID = UserManager.getInstance().getCurrUserID();
		param.userVoucher = UserManager.getInstance().getUserVoucher();
		param.msgID = serverMessageId;
		param.readFlag = state ? 1 : 0;
		param.offset = offset;
		param.count = count;
		GetMessageReportResponse6Holder ret = new GetMessageReportResponse6Holder();
		try {
			p2pPrx.getMessageReport6(param, ret);
		} catch (KKException e) {
			e.printStackTrace();
			return null;
		}
		GetMessageReportResponse6 rsp = ret.value;
		if (rsp.retCode == 0) {
			for (MessageReport6 msgreport : rsp.reportList) {
				MessageReportInfo reportInfo = new MessageReportInfo();
				reportInfo.deptId = (msgreport.departmentID);
				reportInfo.userId = (msgreport.userID);
				reportInfo.userName = (msgreport.userName);
				reportInfo.userNameEN = (msgreport.userNameEN);
				// The TC name falls back to userName when it is empty.
				reportInfo.userNameTC = TextUtils.isEmpty(msgreport.userNameTC)?msgreport.userName:msgreport.userNameTC;
				// Only state 1 counts as read.
				reportInfo.readFlag = msgreport.state==1;
				reportInfos.add(reportInfo);
			}
			return reportInfos;
		}
		return null;
	}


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
    public MessageRes getMessageResByLocalMsgID(String localSessionId,int localMsgID){
        return ChatDAO.getMessageResByLocalMsgID(localSessionId, localMsgID);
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

	/**
	 * 转发消息给选中的成员，在单独线程中发送
	 */
	public void sendMsgForward(List<ChatGroupMember> members, final List<ChatSessionMessage> msgs) {

		EMessageSessionType type = null;
		// 本地msgs
		final List<ChatSessionMessage> MSGList = new ArrayList<>();
		for (ChatSessionMessage msg : msgs) {
			String json = null;
			Object obj = msg.contentObj;

			if (obj instanceof String) {
				json = ChatModule.getInstance().generateTextMsgJson((String) obj);

			} else if (obj instanceof MessageRes && msg.contentType != EContentType.UrlCard && msg.contentType != EContentType.BizMsg) {//媒体类型
				MessageRes res = (MessageRes) obj;

				if (res.mimeType != null && res.mimeType.equals("image/gif")) {
					json = ChatModule.getInstance().generateGifPicJson(res.savePath, res.dataSize,
							res.mimeType);
				} else{
					json = ChatModule.getInstance().generatePicMsgJson(res.savePath, res.dataSize);
				}

			} else if (msg.contentType == EContentType.File) {
			    KKFile kkFile = (KKFile) obj;
            } else if (msg.contentType == EContentType.UrlCard) {
				json = msg.content;
			} else if (msg.contentType == EContentType.BizMsg) {
				json = msg.content;
			}

			for (int i = 0; i < members.size(); i++) {
				ChatGroupMember member = members.get(i);

				ChatSessionMessage newMsg = null;

				// P2P is the default when the member type matches none of the three cases.
				type = EMessageSessionType.P2P;
				if (member.type == ChatGroupMember.ChatGroupMemberType.PERSON) {
					type = EMessageSessionType.P2P;
				} else if (member.type == ChatGroupMember.ChatGroupMemberType.GROUP) {
					type = EMessageSessionType.Group;
				} else if (member.type == ChatGroupMember.ChatGroupMemberType.DISCUSS) {
					type = EMessageSessionType.Discuss;
				}
			
				ChatModule.getInstance().startChatSession(type, member.memberID, member.name, false);

				boolean isResType = obj instanceof MessageRes;
				if (isResType) {
					//拷贝资源
					newMsg = ChatModule.getInstance().createMessage(type, member.memberID, msg.contentType, json, 0);
					// The new resource reuses the source's serverURL and is stored as SUCCESS
					// before the content JSON is rebuilt from that URL.
					MessageRes res = (MessageRes) newMsg.contentObj;
					res.serverURL = ((MessageRes) obj).serverURL;
					res.resState = ResState.SUCCESS;
					ChatDAO.updateMessageRes(res);

					//维护Msg
					if (msg.contentType != EContentType.UrlCard && msg.contentType != EContentType.BizMsg) {//媒体类型

						// Any non-empty mimeType goes through generateGifPicJson with that type;
						// only a null or empty mimeType uses the plain picture JSON.
						if(res != null && res.mimeType != null && !res.mimeType.equals("")) {
							newMsg.content = ChatModule.getInstance().generateGifPicJson(res.serverURL,
									res.dataSize, res.mimeType);
						}else{
							newMsg.content = ChatModule.getInstance().generatePicMsgJson(res.serverURL, res.dataSize);
						}

						ChatDAO.updateMessageContent(newMsg.localSessionId, newMsg.localMsgID, newMsg.content);
					}
				} else if (obj instanceof KKFile) {

					KKFile kkFile = (KKFile) obj;

					String receiverLocalSessionId = ChatModule.getInstance().getLocalSessionId(type, member.memberID);
					//根据receiverLocalSessionId 查询接受者最近300条消息的所有名称，如果出现包含的名称，给转发文件添加后缀
					Log.error("ChatModule", "receiverLocalSessionId :" + receiverLocalSessionId);
					List<ChatSessionMessage> messageList;
					// The session was started above for this member, and the result of
					// getChatSession is dereferenced without a null check.
					ChatSession receiverChatSession = ChatDAO.getChatSession(receiverLocalSessionId);
					int count = 300;
					if(receiverChatSession.maxMessageIndex > 300){
						count = 300;
					}else {
						count = receiverChatSession.maxMessageIndex;
					}
					// The latest count messages: count is the smaller of maxMessageIndex and 300,
					// read down from maxMessageIndex plus 0.99.
					messageList = ChatModule.getInstance().getSessionMessages(receiverLocalSessionId, receiverChatSession.maxMessageIndex + 0.99f, count);
					Log.error("ChatModule", "count: "+count+"  messageList:"+messageList.size());



					List<String> receiverAllName = new ArrayList<String>();
					for (ChatSessionMessage chatSessionMessage : messageList) {
						if(chatSessionMessage.contentType == EContentType.File){
							MessageResFile m = (MessageResFile)chatSessionMessage.contentObj;
							receiverAllName.add(m.filename);
						}
					}


					Log.info("ChatModule", " 修改前的文件名 kkFile.name:" + kkFile.name );
					if(receiverAllName.size() != 0){
						// kkFile is the same object for every member in this loop, so the renamed
						// name, and the copied url set below, carry over to the next member and to
						// the source message.
						kkFile.name = com.lorretec.eweixin.util.FileUtil.checkFileName((ArrayList)receiverAllName,kkFile.name,1);
					}
					Log.error("ChatModule", "修改后的文件名 kkFile.name:"+kkFile.name);


					json = ChatModule.getInstance().generateFileMsgJson(kkFile.name,kkFile.url, kkFile.size);

					//创建MSG
					newMsg = ChatModule.getInstance().createMessage(type, member.memberID, msg.contentType, json, 0);
					//拷贝RES

					MessageRes messageRes = ChatDAO.getMessageRes(newMsg.localSessionId, newMsg.localMsgID, 0);
					//1. 资源拷贝
					if (!TextUtils.isEmpty(kkFile.url)) {
						Map<String, String> copy_uri_map = ChatModule.getInstance()
								.copyResources(new String[]{kkFile.url});

						Log.error("ChatModule", " copy_uri_map: " + copy_uri_map);
						// A null or empty map means the copy failed; kkFile.url then keeps its old
						// value and the resource state is left unchanged.
						if (copy_uri_map != null && copy_uri_map.size() != 0) {
							Log.error("ChatModule", " 拷贝成功 : " + kkFile.url);
							//2. 更新RES表
							kkFile.url = copy_uri_map.get(kkFile.url);

							newMsg.content = ChatModule.getInstance().generateFileMsgJson(kkFile.name,kkFile.url, kkFile.size);

							//3. 更新MSG表
							messageRes.resState = ResState.SUCCESS;
							messageRes.serverURL = kkFile.url;
							ChatDAO.updateMessageContent(newMsg.localSessionId, newMsg.localMsgID, newMsg.content);
						}
					}
					// savePath is set only when the local file exists, so a message forwarded from
					// a file that is not on disk keeps whatever path createMessage gave it.
					if(FileUtil.exist(kkFile.path)){
						messageRes.savePath = kkFile.path;
					}
					//4.更新对应Res表
					ChatDAO.updateMessageRes(messageRes);

					//=== 第四步 更新MSG 表
					newMsg.content = ChatModule.getInstance().generateFileMsgJson(kkFile.name,kkFile.url, kkFile.size);
					ChatDAO.updateMessageContent(newMsg.localSessionId, newMsg.localMsgID, newMsg.content);
					//更新newMsg 所有字段
					MessageResFile o = (MessageResFile)newMsg.contentObj;
					o.uri = kkFile.url;
					o.filepath = kkFile.path;
					newMsg.contentObj = o;

				} else {
					newMsg = ChatModule.getInstance().createMessage(type, member.memberID, msg.contentType, json, 0);
				}
				
				ChatSessionMessage cacheMsg = ChatModule.getInstance().getMessageByLocaMsgIDX(newMsg.localSessionId, newMsg.localMsgID);
				if (isResType) {
					MessageRes msgRes = (MessageRes) obj;
					String old_file = msgRes.savePath;

					MessageRes newmsgRes = (MessageRes) cacheMsg.contentObj;
					String new_file = newmsgRes.savePath;


					// A failed local copy is only printed; the message is still added to MSGList
					// and sent.
					try {
						//拷贝资源
						FileUtil.copyFile(old_file, new_file);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else if(obj instanceof MessageResFile){
					//文件类型消息的转发
				}
				MSGList.add(cacheMsg);

			}
		}

		//开启单独线程发送消息
		new Thread(new Runnable() {
			@Override
			public void run() {

				for (int j = 0; j < MSGList.size(); j++) {
					ChatSessionMessage cacheMsg = MSGList.get(j);
					
					ChatModule.getInstance().sendChatMessage(cacheMsg);

				}

				EWeixinBroadcastSender.getInstance().sendMsgForwardComplete();

			}
		}).start();
	}
    
    /**
     * 转发URL消输
     * 
     * @param links
     *            接受者列表
     * @param msgs
     *            要转发的消息
     * @return
     */
    public boolean sendUrlMsgForward(List<ShareCardMember> links, final List<ShareCardSessionMessage> msgs) {

		EMessageSessionType type = null;
		//本地msgs
		final List<ChatSessionMessage> MSGList = new ArrayList<>();
		for (ShareCardSessionMessage msg : msgs) {
			final String json = msg.content;

			for (int i = 0; i < links.size(); i++) {
				ShareCardMember member = links.get(i);

				// member.type is rebuilt from the int field before it is read below.
				member.type = member.getChatGroupMemberType(member.iChatGroupMemberType);

				ChatSessionMessage newMsg = null;

				type = EMessageSessionType.P2P;
				if (member.type == ChatGroupMember.ChatGroupMemberType.PERSON) {
					type = EMessageSessionType.P2P;
				} else if (member.type == ChatGroupMember.ChatGroupMemberType.GROUP) {
					type = EMessageSessionType.Group;
				} else if (member.type == ChatGroupMember.ChatGroupMemberType.DISCUSS) {
					type = EMessageSessionType.Discuss;
				}

				ChatModule.getInstance().startChatSession(type, member.memberID, member.name, false);
				// Every receiver gets the same content string; only the session and type differ.
				newMsg = ChatModule.getInstance().createMessage(type, member.memberID, msg.getEContentType(msg.iEContentType), json, 0);

				ChatSessionMessage cacheMsg = ChatModule.getInstance().getMessageByLocaMsgIDX(newMsg.localSessionId, newMsg.localMsgID);
				MSGList.add(cacheMsg);
			}
		}

		//开启单独线程发送消息
		new Thread(new Runnable() {
			@Override
			public void run() {
				ChatModule.getInstance().isManySpecialHint = true;
				for (int j = 0; j < MSGList.size(); j++) {
					ChatSessionMessage safeMsg = MSGList.get(j);

					int result = ChatModule.getInstance().sendChatMessage(safeMsg);
					Log.error("ChatModule", "result = " + result);
				}
				ChatModule.getInstance().isSingleSpecialHint = false;
				ChatModule.getInstance().isManySpecialHint = false;
				return;
			}
		}).start();

		// This returns true as soon as the sending thread starts, before any message is sent.
		return true;
    }
    
    
	/**
	 * 
	 * FUNC: 拷贝资源
	 *
	 * @return 原uri到拷贝后uri的映射，失败时为null
	 */
	public Map<String, String> copyResources(String[] uris) {
		// Stays null unless the server answers with retCode 0; any exception also yields null.
		Map<String, String> result = null;

		ResourceTransferPrxHelper mResourceTransferProxy = (ResourceTransferPrxHelper) CommunicatorManager.getInstance()
				.getCmdIceProxy("KK.ResourceTransfer.ID");

		CopyResourcesRequest req = new CopyResourcesRequest();
		req.deviceID = DeviceManager.getInstance().getDeviceID();
		req.userID = UserManager.getInstance().getCurrUserID();
		req.userVoucher = UserManager.getInstance().getUserVoucher();
		req.uris = uris;
		req.ext = null;
		CopyResourcesResponseHolder resrsp = new CopyResourcesResponseHolder();
		try {
			mResourceTransferProxy.copyResources(req, resrsp);
			CopyResourcesResponse rsp = resrsp.value;
			Log.error("ChatModule", "CopyResourcesResponse result:" + rsp.retCode);
			// Only retCode 0 counts as success; rsp.uriMap maps each original uri to its copy.
			if (rsp.retCode == 0) {
				result = rsp.uriMap;
			}
		} catch (Exception e) {
			Log.error("ChatModule", "", e);
			result = null;
		}
		return result;

	}

	//可选联系人和群界面
    public void forwardFileMessage(final KKFile kkFile, final ForwardResultCallBack callBack) {
        Activity act = ActivityManager.getInstance().getCurrActivity();
        // The command connection must be CONNECT and the network must be up; otherwise only a
        // toast is shown and callBack is never called.
        if (CommunicatorManager.getInstance().getCmdConnectState() != CommunicatorManagerInterface.ConnState.CONNECT || !NetworkUtil.CheckNetWork2(context)) {
            Toast.makeText(act, act.getResources().getString(R.string.m02_kk_chat_non_network), Toast.LENGTH_SHORT).show();
            return;
        }
		//判断是否可发送文件
		if (!UserSettingModule.getInstance().getSendFileConfig()) {
			Toast.makeText(act, act.getResources().getString(R.string.m07_send_file_no_permisson), Toast.LENGTH_SHORT).show();
			return;
		}
        ChooseUtil.getInstance().toChooseForward(act);
        // At most 3 receivers can be picked in the forward chooser.
        ChooseUtil.getInstance().setMaxAmount(3, "");
        ChooseUtil.getInstance().addCallback(new ChooseUtil.ChooseCallback() {
            @Override
            public void onChooseResult(List<ChatGroupMember> members) {
                // The callback is removed first so it handles a single choose result.
                ChooseUtil.getInstance().removeCallBack(this);
                if(members == null || members.size() == 0) {
                    if (callBack!= null) {
                        callBack.onForwardResult(-1, "没选任何人");
                    }
                    return;
                }
                String error = ContactModule.getInstance().commonUserLevelLogic(members);
                // members is checked again after commonUserLevelLogic; -2 is reported only when
                // the list ends up empty and an error text exists.
                if (members.size() == 0 && !TextUtils.isEmpty(error)) {
                    if (callBack!= null) {
                        callBack.onForwardResult(-2,error);
                    }
                    return;
                }
                // sendFileMsg does network and database work, so it runs off the calling thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sendFileMsg(kkFile, members, callBack);
                    }
                }).start();

            }
        });
    }

    /**
     * This method blocks on uploads, copies and sends, so it must be called off the UI thread.
     */
    public void sendFileMsg(KKFile kkFile, List<ChatGroupMember> links, ForwardResultCallBack callBack) {
		//判断source 有效性
		if (ChatModule.getInstance().checkResValid(kkFile.url)) {
			//正常情况
		} else {
			//异常的时候，本地存在文件则重新上传
			KKFile tmpKKFile = KKFileDAO.getUrlKKFile(kkFile.url);
			// An invalid url with no local copy yields -3; with a null callBack this branch does
			// not return, and sending continues with the unchanged url.
			if (tmpKKFile != null && FileUtil.exist(tmpKKFile.path)) {
				StringHolder holder = new StringHolder();
				String appID = AppModule.getInstance().getDefaultAppID();
				int result = TransferManager.getInstance().uploadAppRes(appID, "0", tmpKKFile.path, false, holder, false);
				// On upload failure kkFile.url keeps the invalid url and is still copied below.
				if (result == 0) {
					kkFile.url = holder.value;
					Log.info("ChatModule", "在线编辑转发 上传成功后 返回实际保存的 url >> "+ kkFile.url);
				}
			}else {
				if(callBack!=null) {
					callBack.onForwardResult(-3, "");
					return ;
				}
			}
		}
		List<ChatSessionMessage> MSGList = new ArrayList<ChatSessionMessage>();
		for(int i=0;i<links.size();i++)
		{
			ChatGroupMember  cgm = links.get(i);
			EMessageSessionType type = EMessageSessionType.P2P;
			if (cgm.type == ChatGroupMember.ChatGroupMemberType.PERSON) {
				type = EMessageSessionType.P2P;
			} else if (cgm.type == ChatGroupMember.ChatGroupMemberType.GROUP) {
				type = EMessageSessionType.Group;
			} else if (cgm.type == ChatGroupMember.ChatGroupMemberType.DISCUSS) {
				type = EMessageSessionType.Discuss;
			}

			ChatModule.getInstance().startChatSession(type,cgm.memberID,cgm.name,false);

			String receiverLocalSessionId = ChatModule.getInstance().getLocalSessionId(type, cgm.memberID);
			//根据receiverLocalSessionId 查询接受者消息的所有名称，如果出现包含的名称，给转发文件添加后缀
			Log.error("ChatModule", "receiverLocalSessionId :" + receiverLocalSessionId);
			List<ChatSessionMessage> messageList;
			// The result is dereferenced without a null check, so startChatSession has to run
			// first for this member.
			ChatSession chatSession = ChatDAO.getChatSession(receiverLocalSessionId);
			int count = 300;
			// Here count is never below 300: maxMessageIndex 800 gives 800 and 800.99, while
			// maxMessageIndex 120 gives 300 and 300.99.
			if(chatSession.maxMessageIndex >= 300){
				count = chatSession.maxMessageIndex;
			}else {
				count = 300;
			}
			messageList = ChatModule.getInstance().getSessionMessages(receiverLocalSessionId, count+0.99f, count);
			Log.error("ChatModule", "count: "+count+"  messageList:"+messageList.size());



			List<String> receiverAllName = new ArrayList<String>();
			for (ChatSessionMessage chatSessionMessage : messageList) {
				if(chatSessionMessage.contentType == EContentType.File){
					MessageResFile m = (MessageResFile)chatSessionMessage.contentObj;
					receiverAllName.add(m.filename);
				}
			}


			Log.info("ChatModule", " 修改前的文件名 kkFile.name:" + kkFile.name );
			if(receiverAllName.size() != 0){
				// kkFile.name is overwritten on the shared object, so each later receiver starts
				// from the name chosen for the previous one.
				kkFile.name = com.lorretec.eweixin.util.FileUtil.checkFileName((ArrayList)receiverAllName,kkFile.name,1);
			}
			Log.error("ChatModule", "修改后的文件名 kkFile.name:"+kkFile.name);
			// The url is left empty here and filled in at the rewrite after the resource copy.
			String json = ChatModule.getInstance().generateFileMsgJson(kkFile.name, "", kkFile.size);
			ChatSessionMessage newMsg = ChatModule.getInstance().createMessage(type, cgm.memberID, EContentType.File, json, 0);

			MessageRes messageRes = ChatModule.getInstance().getMessageRes(newMsg.localSessionId, newMsg.localMsgID , 0);

			Log.error("ChatModule", "  res: " + messageRes.toString());
			//1.拷贝资源
			Map<String, String> copy_uri_map = ChatModule.getInstance()
					.copyResources(new String[]{kkFile.url});
			
			Log.error("ChatModule", " copy_uri_map: " + copy_uri_map);
			Log.error("ChatModule", "msg.localSessionId: " + newMsg.localSessionId +
					" msg.localMsgID:" + newMsg.localMsgID);
			// On a failed copy, serverURL and resState are untouched, but the content JSON is
			// still rewritten below with the current url.
			if(copy_uri_map != null && copy_uri_map.size() != 0 )
			{
				//2. 更新RES表
				kkFile.url = copy_uri_map.get(kkFile.url);
				messageRes.serverURL = kkFile.url;
				messageRes.resState = ResState.SUCCESS;
				Log.error("ChatModule"," 拷贝成功 : "+ kkFile.url);
			}
			json = ChatModule.getInstance().generateFileMsgJson(kkFile.name, kkFile.url, kkFile.size);
			newMsg.content = json;
			ChatDAO.updateMessageContent(newMsg.localSessionId, newMsg.localMsgID, json);

			Log.error("ChatModule", " 更新前的  res : " + messageRes.toString());

			if(FileUtil.exist(kkFile.path)){
				messageRes.savePath = kkFile.path;
			}

			Log.error("ChatModule"," 更新后的 res : "+ messageRes.toString());

			//4更新对象
			ChatModule.getInstance().updateMsgRes(messageRes);

			// The message is reread so the send uses the stored content and resource rather than
			// the local newMsg.
			ChatSessionMessage cacheMsg = ChatModule.getInstance()
					.getMessageByLocaMsgIDX(newMsg.localSessionId, newMsg.localMsgID);
			MSGList.add(cacheMsg);
			
		}
		//正常发送
		for (int j = 0; j < MSGList.size(); j++)
		{
			ChatSessionMessage safeMsg = MSGList.get(j);

			ChatModule.getInstance().sendChatMessage(safeMsg);
		}
	}

    /**
     * 获取当前聊天的 指定的消息的资源
     * @param localSessionId
     * @return
     */
    public ArrayList<MessageRes> getMessageRes(String localSessionId, int msgId) {
        return ChatDAO.getMessageRes(localSessionId,msgId);
    }

    /*获得本地数据库中最大的可见消息*/
	public float getLastestVisibleMsgIndex(String localSessionId) {
		return ChatDAO.getLastestVisibleMsgIndex(localSessionId);
	}

	/** 用户数据库是否仍然可用 */
	public boolean isDBStillThere() {
		// The user database counts as gone when getDB returns null for "portaluser".
		return DBHelper.getInstance().getDB("portaluser") != null;
	}

	/** 删除本地的消息*/
	public void deleteLocalChatMessage(ChatSessionMessage msg){
		ChatDAO.deleteLocalChatSessionMessage(msg);
	}

	/** 获取本地聊天会话最新的消息 */
	public int getLastestMsgLocalMsgId(String localSessionId) {
		return  ChatDAO.getLastestMsgLocalMsgId(localSessionId);
	}

	/** 更新自己本地的数据库的会话内容 */
	public void updateChatSessionLastMsgContent(String localSessionId, String content) {
		ChatDAO.updateChatSessionLastMsgContent(localSessionId, content);
	}

	/** 更新自己本地的数据库的会话状态 */
    public void updateChatSessionLastMsgState(String localSessionId, int state) {
		ChatDAO.updateChatSessionLastMsgState(localSessionId, state);
	}


	/** 更新本地会话的最近消息时间 */
	public void updateChatSessionLastMsgSendTime(String localSessionId, long sendTime) {
		ChatDAO.updateChatSessionLastMsgSendTime(localSessionId, sendTime);
	}

	/** 重发前的状态更新 */
    public void updateChatSessionLastMsg(String localSessionId, String msg,int resultState,long sendTime) {
		// All three fields of the session's last message are updated, in this order.
		ChatDAO.updateChatSessionLastMsgContent(localSessionId, msg);
		ChatDAO.updateChatSessionLastMsgState(localSessionId, resultState);
		ChatDAO.updateChatSessionLastMsgSendTime(localSessionId, sendTime);
	}

	/*重编辑收藏记录*/
	public ChatSessionMessage getCollectForwordMsg(CollectionMsg msg, EMessageSessionType type, int messageContext) {
		EContentType contentType = msg.getContentType();
		String content = msg.getContent();
		// Newlines are stripped from the stored content before it becomes a new message.
		content = content.replace("\n","");
		ChatSessionMessage o;
		CollectDAO.getAllCollectionResByMsgID(msg.getMsgId());
		if(contentType == EContentType.ChatRecord){
			o = ChatModule.getInstance().createMessage(type, messageContext, contentType, content, 0);
		}else{
			o = ChatModule.getInstance().createMessage(type, messageContext, contentType, content, 0);
		}
		ChatSessionMessage o1 = ChatModule.getInstance().getMessageByLocaMsgIDX(o.localSessionId, o.localMsgID);

		if(contentType == EContentType.PicText || contentType == EContentType.Text ||
				contentType == EContentType.Picture){
			handlePicTextCollectForwordRes(msg,o1);

		}else if(contentType == EContentType.File){
			// The file handler gets the created message o, and the cached copy is reread
			// afterwards; the picture and text path above works on o1 and does not reread it.
			handleFileCollectForwordRes(msg,o);
			o1 = ChatModule.getInstance().getMessageByLocaMsgIDX(o.localSessionId, o.localMsgID);

		}else if(contentType == EContentType.UrlCard){
			o1 = ChatModule.getInstance().getMessageByLocaMsgIDX(o.localSessionId, o.localMsgID);
		}else if(contentType == EContentType.Location){
			handleLocationCollectForwordRes(msg,o);
			o1 = ChatModule.getInstance().getMessageByLocaMsgIDX(o.localSessionId, o.localMsgID);

		}else if(contentType == EContentType.ChatMsgCustomEmoji){
			handleEmojiCollectForwordRes(msg,o);
			o1 = ChatModule.getInstance().getMessageByLocaMsgIDX(o.localSessionId, o.localMsgID);
		}else if(contentType == EContentType.ChatRecord){
			handleChatrecordCollectForwordRes(msg,o);
			o1 = ChatModule.getInstance().getMessageByLocaMsgIDX(o.localSessionId, o.localMsgID);
		}

		// This returns the cached message for the new local id, reread after the handler for the
		// file, location, emoji and chat record types.
		return o1;
	}

	/**
	 * This is a field-by-field copy, and null input returns null; any new MessageRes field needs a
	 * line here or the copy drops it.
	 */
	private MessageRes copyMessageRes(MessageRes messageRes) {
		if(messageRes == null) return null;
		MessageRes newMsgRes = new MessageRes();
		newMsgRes.resId = messageRes.resId;
		newMsgRes.resType = messageRes.resType;
		newMsgRes.savePath = messageRes.savePath;
		newMsgRes.localSessionId = messageRes.localSessionId;
		newMsgRes.localMsgid = messageRes.localMsgid;
		newMsgRes.resState = messageRes.resState;
		newMsgRes.dataSize = messageRes.dataSize;
		newMsgRes.mimeType = messageRes.mimeType;
		newMsgRes.serverURL = messageRes.serverURL;
		return newMsgRes;

	}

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
            tempSize = session.maxMessageIndex;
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
                            // handed to messageLooperHandler as MESSAGE_LOOPER_RECEIVE, so the actual processing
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
                        handlerMsg.what = MESSAGE_LOOPER_RECEIVE;
                        handlerMsg.obj = msg;
                        messageLooperHandler.sendMessage(handlerMsg);
                    }
                }
            }
        }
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
                int state = CONN_STATE_UN_CONNECTED;
                // Connection state is mapped for the broadcast as UN_CONNECT → CONN_STATE_UN_CONNECTED,
                // CONNECTING → CONN_STATE_CONNECTING and any other value → CONN_STATE_CONNECTED.
                if(cmdState == ConnState.CONNECTING){
                    state = CONN_STATE_CONNECTING;
                }else if(cmdState == ConnState.UN_CONNECT){
                    state = CONN_STATE_UN_CONNECTED;
                }else{
                    state = CONN_STATE_CONNECTED;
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
