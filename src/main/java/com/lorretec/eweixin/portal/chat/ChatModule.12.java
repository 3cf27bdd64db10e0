package com.lorretec.eweixin.portal.chat;
import android.content.Context;
import android.text.TextUtils;
import com.selnotix.kkplus.R;
import com.lorretec.common.crypto.Base64;
import com.lorretec.common.json.JSONParser;
import com.lorretec.common.log.Log;
import com.lorretec.common.util.FileUtil;
import com.lorretec.common.util.StringUtil;
import com.lorretec.easymi.engine.modal.user.UserManager;
import com.lorretec.eweixin.portal.chat.emoticon.EmoticonModule;
import com.lorretec.eweixin.portal.file.GroupFile;
import com.lorretec.eweixin.portal.file.GroupFileManager;
import com.lorretec.eweixin.portal.file.KKFile;
import com.lorretec.eweixin.portalUI.item.LocationItemView;
import com.lorretec.eweixin.portalUI.item.MergeItemBean;
import com.lorretec.eweixin.util.ReplyJsonUtils;
import java.util.List;
import java.util.Map;
import org.json.JSONException;

//聊天模块
public class ChatModule {
    
    Context context;
    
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
                            updateMsgReadStatus(msg.localSessionId, msg.msgID,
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
                            updateMsgReadStatus(msg.localSessionId, msg.msgID, 2);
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
                           updateMsgReadStatus(msg.localSessionId, msg.msgID,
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
        saveLocationResource(msg,"", 0);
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
                            updateMsgReadStatus(msg.localSessionId, msg.msgID, 2);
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
                            updateMsgReadStatus(msg.localSessionId, msg.msgID,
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
    public void updateSessionAtInfo(String sessionId,int msgType,int msgIndex,int jointId){
        ChatDAO.updateChatSessionAtInfo(sessionId,msgType,msgIndex,jointId);
    }
    
}
