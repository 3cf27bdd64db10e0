package com.lorretec.eweixin.portal.chat;
import android.content.Context;
import com.lorretec.common.util.FileUtil;
import com.lorretec.easymi.Constants;
import com.lorretec.easymi.engine.modal.user.UserManager;
import com.lorretec.eweixin.portal.BitmapUtil;
import java.io.IOException;

public class ChatModule {

	Context context;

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

}
