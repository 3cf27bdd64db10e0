package com.lorretec.eweixin.portal.chat;
import Ice.StringHolder;
import KK.MessageSessionPrx;
import KK.SessionMessage6e;
import KK.SetSessionConfigRequest;
import KK.SetSessionConfigResponse;
import KK.SetSessionConfigResponseHolder;
import KK.SwitchMessageOffResponse;
import KK.SwitchMessageOnResponse;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.jrmf360.rplib.bean.EnvelopeBean;
import com.lorretec.common.json.JSONParser;
import com.lorretec.common.log.Log;
import com.lorretec.common.util.FileUtil;
import com.lorretec.easymi.engine.interfaceLayer.bean.user.User;
import com.lorretec.easymi.engine.modal.communicator.CommunicatorManager;
import com.lorretec.easymi.engine.modal.device.DeviceManager;
import com.lorretec.easymi.engine.modal.user.UserManager;
import com.lorretec.eweixin.portal.BitmapUtil;
import com.lorretec.eweixin.portal.broadcast.EWeixinBroadcastSender;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;

public class ChatModule {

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
	 * returned as it is stored, and only a "C" or "D" flag can still change its localMsgType. Only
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
			if ("C".equals(sessionMessage6e.msgFlag) || "D".equals(sessionMessage6e.msgFlag)) {
				// While the session carries the "kickoff" property set by the notifyUser...
				// methods, recall flags are ignored, so the message keeps its current type.
				if (sKickOff == null || sKickOff.equals("false")) {
					if ("D".equals(sessionMessage6e.msgFlag)) {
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
				if ("D".equals(sessionMessage6e.msgFlag)) {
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
				Map<String, Object> map = (Map<String, Object>) JSONParser.parse(sessionMessage.content);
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
				data = getScaledBitmap(sSrcFilePath, 1000, rotation);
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
}
