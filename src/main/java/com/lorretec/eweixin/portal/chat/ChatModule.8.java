package com.lorretec.eweixin.portal.chat;

import android.content.Context;
import com.selnotix.kkplus.R;
import com.lorretec.common.crypto.Base64;
import com.lorretec.common.json.JSONParser;
import com.lorretec.common.log.Log;
import com.lorretec.common.util.FileUtil;
import com.lorretec.common.util.StringUtil;
import com.lorretec.easymi.Constants;
import com.lorretec.easymi.engine.modal.user.UserManager;
import com.lorretec.eweixin.portal.chatGroup.ChatGroupMember;
import com.lorretec.eweixin.portal.contact.ContactModule;
import com.lorretec.eweixin.portal.file.IMFileHistory;
import com.lorretec.eweixin.portal.file.IMFileManager;
import com.lorretec.eweixin.util.ReplyJsonUtils;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;

public class ChatModule {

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
    Context context;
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
            String replyJson= JSONParser.toJSONStringWithoutFitJson(map);
            return replyJson;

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
}
