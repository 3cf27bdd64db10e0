package com.lorretec.eweixin.portal.chat;
import Ice.StringHolder;
import KK.EMessageType;
import KK.SessionMessage6e;
import android.content.Context;
import com.selnotix.kkplus.R;
import com.lorretec.common.json.JSONParser;
import com.lorretec.common.log.Log;
import com.lorretec.common.util.FileUtil;
import com.lorretec.easymi.engine.interfaceLayer.CommunicatorManagerInterface;
import com.lorretec.easymi.engine.interfaceLayer.bean.transfer.FileTaskInfo;
import com.lorretec.easymi.engine.modal.communicator.CommunicatorManager;
import com.lorretec.easymi.engine.modal.device.DeviceManager;
import com.lorretec.easymi.engine.modal.transfer.TransferManager;
import com.lorretec.easymi.engine.modal.user.UserManager;
import com.lorretec.easymi.portal.app.AppModule;
import com.lorretec.eweixin.broadcast.BroadcastSender;
import com.lorretec.eweixin.portal.broadcast.EWeixinBroadcastSender;
import com.lorretec.eweixin.portal.chatGroup.ChatGroup;
import com.lorretec.eweixin.portal.chatGroup.ChatGroupModule;
import com.lorretec.eweixin.portal.contact.ContactModule;
import com.lorretec.eweixin.portal.contact.PersonInfo;
import com.lorretec.eweixin.portal.file.GroupFile;
import com.lorretec.eweixin.portal.file.GroupFileManager;
import com.lorretec.eweixin.portal.file.KKFile;
import com.lorretec.eweixin.portal.language.LanguageManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONException;

public class ChatModule {
    Context context;

    public boolean isSingleSpecialHint = false;//禁言提示是否连续  true 不连续   false 连续
    public boolean isManySpecialHint = false;//禁言提示是否连续  true 连续    false 不连续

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
                MessageRes videoRes = msgVideoRes.videoRes;
                if (msgVideoRes == null) {
                    return -9999;
                }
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
                        previewMessage = context.getResources().getString(R.string.m02_notification_hint_file_report_other) + "\"" + fileName + "'" + "(" + fileSizeString + ")";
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
    
    
}
