package com.lorretec.eweixin.portal.chat;
import Ice.StringHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import com.selnotix.kkplus.R;
import com.lorretec.common.json.JSONParser;
import com.lorretec.common.log.Log;
import com.lorretec.common.util.FileUtil;
import com.lorretec.easymi.EasyMIApplication;
import com.lorretec.easymi.engine.modal.user.UserManager;
import com.lorretec.easymi.portal.app.AppModule;
import com.lorretec.eweixin.portal.BitmapUtil;
import com.lorretec.eweixin.portal.chat.emoji.FaceModule;
import com.lorretec.eweixin.portal.contact.ContactModule;
import com.lorretec.eweixin.portal.contact.DeptInfo;
import com.lorretec.eweixin.portal.contact.PersonInfo;
import com.lorretec.eweixin.portal.file.KKFile;
import com.lorretec.eweixin.portal.language.LanguageManager;
import com.lorretec.eweixin.util.ReplyJsonUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class ChatModule {

    Context context;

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
                    formateErr = false;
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

    public Bitmap sendSoundItemMain;
    public Bitmap sendSoundItem1;
    public Bitmap sendSoundItem2;
    public Bitmap sendSoundItem3;
    public Bitmap receiveSoundItem1;
    public Bitmap receiveSoundItem2;
    public Bitmap receiveSoundItem3;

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
        ArrayList<String> picPathList = ChatDAO.getSessionMessageImagePathList(sessionID);
        return picPathList;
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
        ChatSessionMessage message = ChatDAO.getNextUnreadVoiceMsg(sessionID, localMsgID);
        return message;
    }

}
