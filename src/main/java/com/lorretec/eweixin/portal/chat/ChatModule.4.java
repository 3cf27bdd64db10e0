package com.lorretec.eweixin.portal.chat;
import Ice.StringHolder;
import KK.BroadcastMessagePrx;
import KK.EMessageType;
import KK.KKException;
import KK.ReadBroadcastRequest;
import KK.ReadBroadcastResponseHolder;
import KK.ReadSmsMessageRequest;
import KK.ReadSmsMessageResponseHolder;
import KK.SMSMessagePrx;
import KK.SessionMessage6e;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import com.selnotix.kkplus.R;
import com.lorretec.common.json.JSONParser;
import com.lorretec.common.log.Log;
import com.lorretec.easymi.DBManager;
import com.lorretec.easymi.EasyMIApplication;
import com.lorretec.easymi.engine.modal.communicator.CommunicatorManager;
import com.lorretec.easymi.engine.modal.device.DeviceManager;
import com.lorretec.easymi.engine.modal.user.UserManager;
import com.lorretec.easymi.portal.app.App;
import com.lorretec.easymi.portal.app.AppModule;
import com.lorretec.eweixin.portal.broadcast.EWeixinBroadcastSender;
import com.lorretec.eweixin.portal.chatGroup.ChatGroup;
import com.lorretec.eweixin.portal.chatGroup.ChatGroupModule;
import com.lorretec.eweixin.portal.contact.ContactModule;
import com.lorretec.eweixin.portal.contact.DeptInfo;
import com.lorretec.eweixin.portal.contact.PersonInfo;
import com.lorretec.eweixin.portal.notification.NotificationModule;
import com.lorretec.eweixin.portal.publicservice.PublicServiceModule;
import com.lorretec.eweixin.util.ReplyJsonUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONException;

public class ChatModule {


	Context context;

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
				"KK.BroadcastMessage.ID");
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
		message.msgIndex = Math.max(max, msgIndex ) + (float)0.01;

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
					String minProtype = "";
					Object mimeTypeObj = eachContent.get("mimetype");
					if (mimeTypeObj == null) {
						minProtype = "";
					} else {
						minProtype = (String) mimeTypeObj;
					}
					if (isSelfReply) {
						String savePath = repliedMessageResList.get(0).savePath;
						createMessageRes(message.localSessionId, message.localMsgID, resId,
								uri, savePath, repliedMessageResList.get(0).resState, size, EContentType.Picture,
								minProtype);
						repliedMessageResList.remove(0);
					} else {
						String savePath = buildMessageResSavePath(message.localSessionId, message.localMsgID, resId,
								EContentType.PicText, null, false);
						createMessageRes(message.localSessionId, message.localMsgID, resId,
								uri, savePath, size, EContentType.Picture, minProtype);
					}
					resId++;
					// 添加大图
					if (!TextUtils.isEmpty((String) eachContent.get("uri_h"))) {
						if (isSelfReply) {
							String savePath = repliedMessageResList.get(0).savePath;
							createMessageRes(message.localSessionId, message.localMsgID, resId,
									"", savePath, repliedMessageResList.get(0).resState, size, EContentType.Picture,
									minProtype);
							repliedMessageResList.remove(0);
						} else {
							String savePath = buildMessageResSavePath(message.localSessionId, message.localMsgID, resId,
									EContentType.PicText, null, true);
							createMessageRes(message.localSessionId, message.localMsgID, resId,
									"", savePath, size, EContentType.Picture, minProtype);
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
						String minProtype = "";
						Object mimeTypeObj = eachContent.get("mimetype");
						if (mimeTypeObj == null) {
							minProtype = "";
						} else {
							minProtype = (String) mimeTypeObj;
						}
						if (isSelfReply) {
							String savePath = historyMessageResList.get(0).savePath;
							createMessageRes(message.localSessionId, message.localMsgID, resId,
									uri, savePath, historyMessageResList.get(0).resState, size, EContentType.Picture,
									minProtype);
							historyMessageResList.remove(0);
						} else {
							String savePath = buildMessageResSavePath(message.localSessionId, message.localMsgID, resId,
									EContentType.PicText, null, false);
							createMessageRes(message.localSessionId, message.localMsgID, resId,
									uri, savePath, size, EContentType.Picture, minProtype);
						}
						resId++;
						// 添加大图
						if (!TextUtils.isEmpty((String) eachContent.get("uri_h"))) {
							if (isSelfReply) {
								String savePath = historyMessageResList.get(0).savePath;
								createMessageRes(message.localSessionId, message.localMsgID,
										resId, "", savePath, historyMessageResList.get(0).resState, size,
										EContentType.Picture, minProtype);
								historyMessageResList.remove(0);
							} else {
								String savePath = buildMessageResSavePath(message.localSessionId, message.localMsgID,
										resId, EContentType.PicText, null, true);
								createMessageRes(message.localSessionId, message.localMsgID,
										resId, "", savePath, size, EContentType.Picture, minProtype);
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

}
