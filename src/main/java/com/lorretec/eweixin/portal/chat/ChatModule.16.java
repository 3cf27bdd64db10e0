package com.lorretec.eweixin.portal.chat;
import Ice.StringHolder;
import KK.CopyResourcesRequest;
import KK.CopyResourcesResponse;
import KK.CopyResourcesResponseHolder;
import KK.ResourceTransferPrxHelper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;
import com.selnotix.kkplus.R;
import com.lorretec.common.activity.ActivityManager;
import com.lorretec.common.db.DBHelper;
import com.lorretec.common.log.Log;
import com.lorretec.common.util.FileUtil;
import com.lorretec.common.util.NetworkUtil;
import com.lorretec.easymi.aidl.ShareCardMember;
import com.lorretec.easymi.aidl.ShareCardSessionMessage;
import com.lorretec.easymi.engine.interfaceLayer.CommunicatorManagerInterface;
import com.lorretec.easymi.engine.modal.communicator.CommunicatorManager;
import com.lorretec.easymi.engine.modal.device.DeviceManager;
import com.lorretec.easymi.engine.modal.transfer.TransferManager;
import com.lorretec.easymi.engine.modal.user.UserManager;
import com.lorretec.easymi.portal.app.AppModule;
import com.lorretec.eweixin.portal.broadcast.EWeixinBroadcastSender;
import com.lorretec.eweixin.portal.chatGroup.ChatGroupMember;
import com.lorretec.eweixin.portal.collect.CollectDAO;
import com.lorretec.eweixin.portal.contact.ContactModule;
import com.lorretec.eweixin.portal.file.KKFile;
import com.lorretec.eweixin.portal.file.KKFileDAO;
import com.lorretec.eweixin.portal.user.UserSettingModule;
import com.lorretec.eweixin.portalUI.collection.CollectionMsg;
import com.lorretec.eweixin.portalUI.contact.ChooseUtil;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 聊天模块
 * 
 * 此模块的方法，调用线程由调用者决定
 */
public class ChatModule {

	/** 当前上下文 */
	Context context;

	public boolean isSingleSpecialHint = false;
	public boolean isManySpecialHint = false;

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
						count = (int) receiverChatSession.maxMessageIndex;
					}
					// count is the smaller of maxMessageIndex (cast to int) and 300, and the float
					// argument is count plus 0.99. For example, maxMessageIndex 120 gives count
					// 120 and 120.99; maxMessageIndex 800 gives count 300 and 300.99.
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
					MessageRes msgRes = (MessageRes) ((MessageRes) obj);
					String old_file = msgRes.savePath;

					MessageRes newmsgRes = (MessageRes) ((MessageRes) cacheMsg.contentObj);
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
				count = (int) chatSession.maxMessageIndex;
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



}
