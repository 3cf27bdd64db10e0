package com.lorretec.eweixin.portal.chat;

import KK.CancelMessageRequest;
import KK.CancelMessageResponse;
import KK.CancelMessageResponseHolder;
import KK.EMessageType;
import KK.GetMessageReportRequest6;
import KK.GetMessageReportResponse6;
import KK.GetMessageReportResponse6Holder;
import KK.GetMsgReportUnReadCountRequest;
import KK.GetMsgReportUnReadCountResponse;
import KK.GetMsgReportUnReadCountResponseHolder;
import KK.KKException;
import KK.MessageReport6;
import KK.MessageSessionPrx;
import KK.MsgReportInfo;
import KK.SendMessageReportRequest;
import KK.SendMessageReportResponse;
import KK.SendMessageReportResponseHolder;
import KK.SessionMessage6e;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.jrmf360.rplib.bean.EnvelopeBean;
import com.selnotix.kkplus.R;
import com.lorretec.common.json.JSONParser;
import com.lorretec.common.log.Log;
import com.lorretec.easymi.engine.modal.communicator.CommunicatorManager;
import com.lorretec.easymi.engine.modal.device.DeviceManager;
import com.lorretec.easymi.engine.modal.user.UserManager;
import com.lorretec.eweixin.portal.broadcast.EWeixinBroadcastSender;
import com.lorretec.eweixin.portal.chatGroup.ChatGroup;
import com.lorretec.eweixin.portal.chatGroup.ChatGroupMember;
import com.lorretec.eweixin.portal.chatGroup.ChatGroupModule;
import com.lorretec.eweixin.portal.contact.ContactModule;
import com.lorretec.eweixin.portal.contact.PersonInfo;
import com.lorretec.eweixin.portal.file.GroupFileManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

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
import org.json.JSONException;

public class ChatModule {
	Context context;

	// result of sending a message to the server
	public class MessageResponce {
		public int maxIndex;
		public int msgIndex;
		public int retCode;
		public int serverMsgID;
		public int serverSessionId;
		public long serverTime;
	}

	public String generateFileUpdateReportJson(int fileID, String name, int senderId){

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("event", "MessageFileEdited");
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("fileID", fileID);
		data.put("name", name);
		data.put("senderId", senderId);
		map.put("data", data);
		String json = JSONParser.toJSONString(map);
		return json;

	}

	public String generateFileReportJson(int msgID, String name, String size){

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("event", "MessageFileDownloaded");
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("msgID", msgID);
		data.put("name", name);
		data.put("size", size);
		map.put("data", data);
		String json = JSONParser.toJSONString(map);
		return json;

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
					ChatModule.getInstance().deleteMessageRes(String.valueOf(session.localSessionId), String.valueOf(message.localMsgID));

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
		String json = JSONParser.toJSONString(map);
		return json;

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
		String json = JSONParser.toJSONString(map);
		return json;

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
		String json = JSONParser.toJSONString(map);
		return json;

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

}
