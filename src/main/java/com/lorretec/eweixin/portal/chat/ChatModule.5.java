package com.lorretec.eweixin.portal.chat;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import com.lorretec.common.crypto.Base64;
import com.lorretec.common.json.JSONParser;
import com.lorretec.common.log.Log;
import com.lorretec.common.util.FileUtil;
import com.lorretec.eweixin.portal.broadcast.EWeixinBroadcastSender;
import com.lorretec.eweixin.portal.file.KKFile;
import com.lorretec.eweixin.portal.file.KKFileManager;
import com.lorretec.eweixin.portalUI.item.LocationItemView;
import com.lorretec.eweixin.portalUI.item.MergeItemBean;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;

public class ChatModule 
{
	private Handler messageLooperHandler;

	private Object sendMsgLock = new Object();

	private Map<String, Integer> sendResultMap = new HashMap<String, Integer>();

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
									msgObj.localMsgID, resCount++, imgUri,
									externalPath, externalRess.get(externalIndex).resState,
									size, EContentType.Picture, mimetype);
							externalIndex++;
						} else {
							savePath = buildMessageResSavePath(
									msgObj.localSessionId, msgObj.localMsgID,
									resCount, EContentType.PicText, null,
									true);
							createMessageRes(msgObj.localSessionId,
									msgObj.localMsgID, resCount++, imgUri,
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
		mess.what = 22;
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
	}

}
