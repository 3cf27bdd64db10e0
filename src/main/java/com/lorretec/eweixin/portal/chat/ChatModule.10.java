package com.lorretec.eweixin.portal.chat;
import android.content.Context;
import com.selnotix.kkplus.R;
import com.lorretec.common.ObjectHolder;
import com.lorretec.common.json.JSONParser;
import com.lorretec.common.log.Log;
import com.lorretec.easymi.EasyMIApplication;
import com.lorretec.easymi.engine.modal.device.DeviceManager;
import com.lorretec.easymi.engine.modal.user.UserManager;
import com.lorretec.easymi.portal.app.AppModule;
import com.lorretec.eweixin.portal.avchat.AVChatRoom;
import com.lorretec.eweixin.portal.broadcast.EWeixinBroadcastSender;
import com.lorretec.eweixin.portal.chatGroup.ChatGroup;
import com.lorretec.eweixin.portal.chatGroup.ChatGroupMember;
import com.lorretec.eweixin.portal.chatGroup.ChatGroupModule;
import com.lorretec.eweixin.portal.contact.ContactModule;
import com.lorretec.eweixin.portal.contact.DeptInfo;
import com.lorretec.eweixin.portal.contact.PersonInfo;
import com.lorretec.eweixin.portal.file.DownloadRecordManager;
import com.lorretec.eweixin.portal.file.GroupFileManager;
import com.lorretec.eweixin.util.TimeUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ChatModule {

    Context context;

    /**
     * Turns a command message into the text shown for it and, unless ignoreNotify is set, applies
     * its group side effects. The recall path writes to the store and broadcasts even when
     * ignoreNotify is set. Missing or mistyped payload fields throw, because values are cast
     * directly and the method declares Exception.
     */
    public String dealCommandMessage(ChatSessionMessage chatSessionMessage,String sessionID,EMessageSessionType sessionType,
                                     String content,int senderID,String senderName, boolean ignoreNotify) throws Exception {
        Log.info("ChatModule","dealCommandMessage");
        int personID = senderID;
        String newSenderName = senderName;
        PersonInfo p = ContactModule.getInstance().getPerson(personID);
        if(p != null){
            newSenderName = p.getNameN18i();
        }
        // The field may be unset, so the application context stands in for string lookups.
        Context context = this.context;
        if(context == null){
            context = EasyMIApplication.getInstance().getApplicationContext();
        }
        int currUserID = UserManager.getInstance().getCurrUserID();
        // A zero user ID means no current user is known, so the device user ID is tried instead.
        // If that is not a number, the method returns an empty string before the content is
        // parsed, so nothing is written or broadcast.
        if(currUserID == 0){
            try{
                currUserID = Integer.parseInt(DeviceManager.getInstance().getDeviceUserId());
            }catch (Exception e){
                e.printStackTrace();
                Log.info("ChatModule","获取当前用户ID失败");
                return "";
            }
        }
        String retStr = "";
        // The recall path and every group event read fields of this session directly, so for them
        // it must exist.
        ChatSession chatSession = getChatSession(sessionID);

        // Whether a data key is present splits the events into two families. Numbers are cast with
        // (int), so the parser must deliver them as Integer; an absent key fails on unboxing.
        Map cmdInfo = (Map) JSONParser.parse(content);
        if(!cmdInfo.containsKey("data")) {
            // 无data字段：音视频通话事件及消息撤回
            String cmd = (String) cmdInfo.get("event");
            if (cmd.equals("RtcConversationStart")) {
                int roomId = (int) cmdInfo.get("roomId");
                int mediaType = (int) cmdInfo.get("mediaType");
                int creater = (int) cmdInfo.get("creater");
                PersonInfo createrInfo = ContactModule.getInstance().getPerson(creater);
                String createrName = createrInfo == null ? "" : createrInfo.getNameN18i();
                // Any media type other than the audio value is shown as video.
                String mediaTypeStr = context.getString(mediaType == AVChatRoom.ROOM_MEDIA_TYPE.AUDIO.value()
                        ? R.string.m02_rtc_media_type_audio : R.string.m02_rtc_media_type_video);
                retStr = String.format(context.getString(R.string.m02_notification_hint_rtc_conversation_start), createrName, mediaTypeStr);
            } else if (cmd.equals("RtcConversationOver")) {
                int roomId = (int) cmdInfo.get("roomId");
                int mediaType = (int) cmdInfo.get("mediaType");
                int creater = (int) cmdInfo.get("creater");
                int duration = (int) cmdInfo.get("duration");
                PersonInfo createrInfo = ContactModule.getInstance().getPerson(creater);
                String createrName = createrInfo == null ? "" : createrInfo.getNameN18i();
                String mediaTypeStr = context.getString(mediaType == AVChatRoom.ROOM_MEDIA_TYPE.AUDIO.value()
                        ? R.string.m02_rtc_media_type_audio : R.string.m02_rtc_media_type_video);
                // Duration arrives in seconds and is converted to milliseconds, e.g. 95 becomes
                // 95000. Above 2,147,483 seconds the int product overflows.
                String durationStr = TimeUtil.getElapseTimeForShow(context, duration * 1000);
                retStr = String.format(context.getString(R.string.m02_notification_hint_rtc_conversation_over), createrName, mediaTypeStr, durationStr);
                // One-to-one chats replace the group wording with a shorter line that has no
                // creator name.
                if (sessionType == EMessageSessionType.P2P) {
                    String chatTypeStr = mediaType == AVChatRoom.ROOM_MEDIA_TYPE.AUDIO.value()
                            ? context.getString(R.string.m02_last_msg_hint_audio_chat)
                            : context.getString(R.string.m02_last_msg_hint_video_chat);
                    retStr = String.format(context.getString(R.string.m02_rtc_p2p_msg_over), chatTypeStr, durationStr);
                }
            } else if (cmd.equals("RtcConversationReject")) {
                int roomId = (int) cmdInfo.get("roomId");
                int creater = (int) cmdInfo.get("creater");
                int mediaType = (int) cmdInfo.get("mediaType");
                int actionUserId = (int) cmdInfo.get("actionUserId");
                PersonInfo actionUserInfo = ContactModule.getInstance().getPerson(actionUserId);
                String actionUserName = actionUserInfo == null ? "" : actionUserInfo.getNameN18i();
                retStr = String.format(context.getString(R.string.m02_notification_hint_rtc_conversation_reject), actionUserName);
                if (sessionType == EMessageSessionType.P2P) {
                    // The wording depends on whether the current user is the one who rejected. The
                    // result is the media label followed directly by the action text, with no
                    // separator.
                    String actionStr = context.getString(actionUserId == currUserID ? R.string.m02_rtc_p2p_msg_reject
                            : R.string.m02_rtc_p2p_msg_other_side_reject);
                    retStr = context.getString(mediaType == AVChatRoom.ROOM_MEDIA_TYPE.AUDIO.value()
                            ? R.string.m02_last_msg_hint_audio_chat : R.string.m02_last_msg_hint_video_chat) + actionStr;
                }
            } else if (cmd.equals("RtcConversationHangUp")) {
                int roomId = (int) cmdInfo.get("roomId");
                int mediaType = (int) cmdInfo.get("mediaType");
                int actionUserId = (int) cmdInfo.get("actionUserId");
                PersonInfo actionUserInfo = ContactModule.getInstance().getPerson(actionUserId);
                String actionUserName = actionUserInfo == null ? "" : actionUserInfo.getNameN18i();
                retStr = String.format(context.getString(R.string.m02_notification_hint_rtc_conversation_hangup), actionUserName);
                if (sessionType == EMessageSessionType.P2P) {
                    // As with reject, the current user hanging up and the other side hanging up
                    // get different action texts.
                    String actionStr = context.getString(actionUserId == currUserID ? R.string.m02_rtc_p2p_msg_cancel
                            : R.string.m02_rtc_p2p_msg_other_side_cancel);
                    retStr = context.getString(mediaType == AVChatRoom.ROOM_MEDIA_TYPE.AUDIO.value()
                            ? R.string.m02_last_msg_hint_audio_chat : R.string.m02_last_msg_hint_video_chat) + actionStr;
                }
            } else if (cmd.equals("RtcConversationCancel")) {
                int roomId = (int) cmdInfo.get("roomId");
                int creater = (int) cmdInfo.get("creater");
                int mediaType = (int) cmdInfo.get("mediaType");
                int actionUserId = (int) cmdInfo.get("actionUserId");
                // When the current user created the call, the other-side no-answer text is used;
                // otherwise the plain no-answer text is used. Outside one-to-one chats a cancel
                // produces no text.
                if (sessionType == EMessageSessionType.P2P) {
                    String actionStr = context.getString(creater == currUserID
                            ? R.string.m02_rtc_p2p_msg_other_side_no_answer : R.string.m02_rtc_p2p_msg_no_answer);
                    retStr = context.getString(mediaType == AVChatRoom.ROOM_MEDIA_TYPE.AUDIO.value()
                            ? R.string.m02_last_msg_hint_audio_chat : R.string.m02_last_msg_hint_video_chat) + actionStr;
                } else {
                    retStr = "";
                }
            } else {
                // 消息撤回
                int msgID = (int) cmdInfo.get("msgID");
                // The index is read from the key msgIdex, exactly as spelled here.
                int msgIndex = (int) cmdInfo.get("msgIdex");
                int byAdmin;
                // A missing byAdmin counts as 0; only the value 1 selects the administrator
                // wording.
                if (cmdInfo.containsKey("byAdmin")) {
                    byAdmin = (int) cmdInfo.get("byAdmin");
                    if (1 == byAdmin) {
                        if (senderID == currUserID) {
                            retStr = context.getResources().getString(R.string.m02_cancel_a_message_by_admin);
                        } else {
                            retStr = String.format(context.getResources().getString(R.string.m02_cancel_a_message_by_admin_for), newSenderName);
                        }
                    } else {
                        retStr = (senderID == currUserID ? context.getResources().getString(R.string.m02_you_alias) : newSenderName)
                                + " " + context.getResources().getString(R.string.m02_cancel_a_message);
                    }
                } else {
                    retStr = (senderID == currUserID ? context.getResources().getString(R.string.m02_you_alias) : newSenderName)
                            + " " + context.getResources().getString(R.string.m02_cancel_a_message);
                    byAdmin = 0;
                }
                Log.info("ChatModule", "消息撤回:" + msgID + "msgidx:" + msgIndex);
                // The at-me or reply-me marker is cleared only when it points at the recalled
                // message. State 1 maps to someoneatme, state 2 to someonereplyme.
                if (chatSession.atState == 1 && chatSession.atMsgId == msgID) {
                    deleteSessionAddtionalProperty(chatSession.localSessionId, "someoneatme");
                } else if (chatSession.atState == 2 && chatSession.atMsgId == msgID) {
                    deleteSessionAddtionalProperty(chatSession.localSessionId, "someonereplyme");
                }
                // When the recalled message is not stored locally, a blank one is built so the
                // recall text can still be written under its server IDs.
                ChatSessionMessage recallMsg = getInstance().getChatsesseionMsgServerMsgID(sessionID, msgID);
                if (recallMsg == null) {
                    recallMsg = new ChatSessionMessage();
                }
                // A stored message that already has local type 16 is left as it is. The incoming
                // command message is marked 16 instead, and the method returns before any
                // broadcast or file cleanup.
                if (recallMsg.localMsgType == 16) {
                    if (chatSessionMessage != null) {
                        chatSessionMessage.localMsgType = 16;
                        ChatDAO.updateChatSessionMessageLocalMsgType(chatSessionMessage);
                    }
                    return retStr;
                }
                recallMsg.msgID = msgID;
                recallMsg.msgIndex = msgIndex;
                recallMsg.localSessionId = sessionID;
                // The recalled message's content is replaced by the recall text wrapped as a text
                // message.
                recallMsg.content = getInstance().generateTextMsgJson(retStr);
                // Type 13 marks an administrator recall and 11 an ordinary one.
                if (1 == byAdmin) {
                    recallMsg.localMsgType = 13;
                } else {
                    recallMsg.localMsgType = 11;
                }
                ChatDAO.updateChatSessionMessageLocalMsgType(recallMsg);
                if (recallMsg != null) {
                    getInstance().getLastestVisibleMsgIndex(recallMsg.localSessionId);
                    EWeixinBroadcastSender.getInstance().sendMessageRecallBC(recallMsg.localSessionId, recallMsg.localMsgID);
                }
                // The message is read again after the update. File cleanup runs only when a stored
                // message with File content is found under this server ID.
                ChatSessionMessage recalledMsg = getInstance().getChatsesseionMsgServerMsgID(sessionID, msgID);
                if (recalledMsg != null && recalledMsg.contentType == EContentType.File) {
                    if (recalledMsg.messageSessionType == EMessageSessionType.Group) {
                        // The group file key joins the session's typeId and the message index,
                        // e.g. typeId 42 and index 7 give "42_7".
                        String groupFileId = chatSession.typeId + "_" + (int) recalledMsg.msgIndex;
                        GroupFileManager.getInstance().deleteGroupFile(groupFileId);
                    }
                    MessageRes messageRes = getInstance().getMessageResByLocalMsgID(sessionID, recalledMsg.localMsgID);
                    if (messageRes != null) {
                        // The download record is matched by server msgID and URL, while the recall
                        // broadcast carries the local save path.
                        DownloadRecordManager.getInstance().deleteRecordFileId(msgID, AppModule.getInstance().getPlatformInnerAppID(),
                                messageRes.serverURL, true);
                        EWeixinBroadcastSender.getInstance().sendFileRecallBC(messageRes.savePath, msgID);
                    }
                }
            }
        }else{
            String cmd = (String) cmdInfo.get("event");
            if (cmd.equals("CatchRedPacket")) {
                Map data = (Map) cmdInfo.get("data");

                // IDs arrive as strings; a non-numeric value throws NumberFormatException out of
                // the method.
                int red_packet_sender = Integer.valueOf((String) data.get("red_packet_sender"));//抢红包  发红包的人的id
                int red_packet_catcher = Integer.valueOf((String) data.get("red_packet_catcher"));//抢红包
                String red_packet_sender_name = (String) data.get("red_packet_sender_name");// 发红包人的名字
                String red_packet_catcher_name = (String) data.get("red_packet_catcher_name");// 抢红包人的名字
                String empty_flag = (String) data.get("empty_flag");// 领完
                int userid = UserManager.getInstance().getCurrUserID();

                String text = context.getResources().getString(R.string.m02_notification_hint_redpacket_someone_get_someone);

                // Four cases follow from who caught and who sent. The shared template takes the
                // catcher first and the sender second, and the current user is shown through the
                // you-string.
                if (red_packet_catcher == currUserID) {

                    if (red_packet_sender == currUserID) {
                        // Only the exact value "Y" counts as all taken; an absent or any other
                        // value gives the ordinary text.
                        if(empty_flag != null && "Y".equals(empty_flag)){
                            retStr = context.getResources().getString(R.string.m02_notification_hint_redpacket_you_get_it_finish);
                        }else{
                            retStr = context.getResources().getString(R.string.m02_notification_hint_redpacket_you_get_it);
                        }

                    } else {
                        retStr = String.format(context.getResources().getString(R.string.m02_notification_hint_redpacket_someone_get_someone),context.getResources().getString(R.string.m02_notification_hint_redpacket_you) , red_packet_sender_name);
                    }
                } else {
                    if (red_packet_sender == currUserID) {

                        if (empty_flag != null && "Y".equals(empty_flag)) {
                            retStr = String.format(context.getResources().getString(R.string.m02_notification_hint_redpacket_brought_up), red_packet_catcher_name);
                        } else {
                            retStr = String.format(context.getResources().getString(R.string.m02_notification_hint_redpacket_someone_get_someone),red_packet_catcher_name, context.getResources().getString(R.string.m02_notification_hint_redpacket_you));
                        }
                    } else {

                        retStr = String.format(context.getResources().getString(R.string.m02_notification_hint_redpacket_someone_get_someone), red_packet_catcher_name, red_packet_sender_name);

                    }
                }

            }else if(cmd.equals("MessageFileEdited")) {
                Log.info("ChatModule", "dealCommandMessage MessageFileEdited eventCmd: " + cmdInfo);
                Map data = (Map) cmdInfo.get("data");
                int fileID = (int) data.get("fileID");
                String fileName = (String) data.get("name");
                int senderId = (int) data.get("senderId");
                String senderName1 = (String) data.get("senderName");
                // The sender name comes from the contact lookup above, not from the payload, and
                // the parts are joined with no separator.
                retStr = newSenderName + context.getResources().getString(R.string.m07_file_updated_tip) + fileName;
            }else{
                // Every remaining data event is a group event, and the session's typeId serves as
                // the group ID. Any session type other than Group is labelled as a temporary
                // group.
                int groupID = (chatSession.typeId);
                String strSessionType = "";
                if (EMessageSessionType.Group == chatSession.sessionType) {
                    strSessionType = context.getResources().getString(R.string.m02_type_name_group);
                } else {
                    strSessionType = context.getResources().getString(R.string.m02_type_name_temp_group);
                }

                Log.info("ChatModule", "groupID >> " + groupID +" eventName >> "+cmd );

                if (cmd.equals("CreateGroup")) {
                    Map data = (Map) cmdInfo.get("data");
                    int count = (int)data.get("count");//组信息中的群成员个数

                    Object[] members = (Object[]) data.get("members");//组信息中的群成员数组
                    String memberStr = null;

                    // Members are joined with commas and no spaces. The current user is skipped
                    // only as a person (type 0); a department with the same ID is still listed. If
                    // nothing gets listed, memberStr stays null and is formatted as the text null.
                    for (Object m : members) {
                        Map memberInfo = (Map) m;
                        int type = (int)memberInfo.get("type");
                        int ID = (int)memberInfo.get("id");
                        if(ID != currUserID || type != 0) {
                            String prefix = "";
                            if (memberStr != null) {
                                prefix = memberStr + ",";
                            }

                            String name;
                            if(type == 0){
                                PersonInfo personInfo=ContactModule.getInstance().getPerson(ID);
                                if(personInfo!=null){
                                    name = personInfo.getNameN18i();
                                }else{
                                    name = (String) memberInfo.get("name");
                                }
                                // A non-null result from PersonNameManager overrides both the
                                // contact name and the payload name.
                                if(PersonNameManager.getInstance().asyncPersoninfo(ID)!=null){
                                    name = PersonNameManager.getInstance().asyncPersoninfo(ID).getNameN18i();
                                }
                            }else {
                                DeptInfo de=ContactModule.getInstance().getDepartment(ID);
                                if(de!=null){
                                    name = de.getDepartmentName();
                                }else{
                                    // An unknown department contributes an empty name, still
                                    // preceded by its comma.
                                    name = "";
                                }
                            }
                            memberStr = prefix + name;
                        }
                    }
                    if (senderID == currUserID) {
                        // count is the full member total. When it exceeds the listed entries, e.g.
                        // 12 against 10, the and-string suffix marks the list as partial. The two
                        // templates take their arguments in different orders.
                        String dotStr = count > members.length? context.getString(R.string.m02_command_hint_and_str):"";
                        retStr = String.format(context.getResources().getString(R.string.m02_command_hint_create_group),memberStr,dotStr,strSessionType);
                    }else {
                        String dotStr = count > members.length? context.getString(R.string.m02_command_hint_and_str):"";
                        retStr = String.format(context.getResources().getString(R.string.m02_command_hint_create_group_2),newSenderName,strSessionType,memberStr,dotStr);
                    }

                    // ignoreNotify suppresses only the notifications; the text is still built.
                    if(!ignoreNotify){
                        ObjectHolder failReason = new ObjectHolder();
                        ChatGroupModule.getInstance().notifyChatGroupCreate(groupID, failReason);
                    }

                }else if (cmd.equals("ModifyGroupName")) {
                    // Here data is the new name as a plain string, not a map.
                    String name = (String) cmdInfo.get("data");
                    retStr = String.format(context.getResources().getString(R.string.m02_command_hint_modify_group_name),newSenderName,strSessionType, name);
                    if(!ignoreNotify){
                        // Both this module and ChatGroupModule are told of the new name. Any
                        // session type other than Group counts as DISCUSS.
                        ChatGroup.ChatGroupType chatGroupType = chatSession.sessionType == EMessageSessionType.Group ? ChatGroup.ChatGroupType.GROUP: ChatGroup.ChatGroupType.DISCUSS;
                        notifyChatGroupNameChange(groupID, chatGroupType, name);
                        ChatGroupModule.getInstance().notifyChatGroupNameChange(groupID,name);
                    }
                }else if(cmd.equals("ModifyGroupDesc")){
                    String desc = (String)cmdInfo.get("data");
                    retStr = String.format(context.getResources().getString(R.string.m02_command_hint_modify_group_desc),newSenderName,strSessionType,desc);
                    if(!ignoreNotify){
                        ChatGroupModule.getInstance().notifyChatGroupDescChange(groupID,desc);
                    }
                }else if(cmd.equals("ModifyGroupBulletin")){
                    String bulletin = (String)cmdInfo.get("data");
                    retStr = String.format(context.getResources().getString(R.string.m02_command_hint_modify_group_bulletin),newSenderName,strSessionType,bulletin);
                    // A change by the current user replaces the text above with the you-alias
                    // version.
                    if(senderID == currUserID){
                        retStr = String.format(context.getResources().getString(R.string.m02_command_hint_modify_group_bulletin),context.getResources().getString(R.string.m02_you_alias),strSessionType,bulletin);
                    }
                    if(!ignoreNotify){
                        ChatGroupModule.getInstance().notifyChatGroupBulletinChange(groupID,bulletin);
                    }
                }else if(cmd.equals("AddMember")){
                    Map data = (Map)cmdInfo.get("data");
                    int count = (int)data.get("count");
                    Object[] members = (Object[])data.get("members");
                    List<ChatGroupMember> _members = new ArrayList<>();
                    String  memberStr = null;
                    boolean isIncludeMine = false;//判断自己是否被添加

                    for(Object m : members){
                        String prefix = "";
                        if(memberStr != null){
                            prefix = memberStr + ",";
                        }
                        Map memberInfo = (Map)m;

                        int memberID = (int)memberInfo.get("id");
                        PersonInfo chatMemberInfo =ContactModule.getInstance().getPerson(memberID);
                        String name;
                        if(chatMemberInfo!=null){
                            name=chatMemberInfo.getNameN18i();
                        }else{
                            name=(String)memberInfo.get("name");
                        }
                        ChatGroupMember member = new ChatGroupMember();
                        member.name = name;
                        member.memberID = memberID;
                        member.type = (int)memberInfo.get("type")== 0? ChatGroupMember.ChatGroupMemberType.PERSON:ChatGroupMember.ChatGroupMemberType.DEPARTMENT;
                        _members.add(member);
                        // The you-alias goes only into the display text; member.name keeps the
                        // real name passed to ChatGroupModule.
                        if(memberID==UserManager.getInstance().getCurrUserID()){
                            name = context.getResources().getString(R.string.m02_you_alias);
                        }
                        if((int)memberInfo.get("type") == 0) {//人员

                            member.type = ChatGroupMember.ChatGroupMemberType.PERSON;
                            if(member.memberID == UserManager.getInstance().getCurrUserID()){
                                isIncludeMine = true;
                            }
                        }else{

                            member.type = ChatGroupMember.ChatGroupMemberType.DEPARTMENT;
                            // Any department entry counts as including the current user, so adding
                            // a department always triggers the read-index refresh below.
                            isIncludeMine = true;
                            DeptInfo deptInfo = ContactModule.getInstance().getDepartment(memberID);
                            if(deptInfo != null){
                                // The department name is used only in the display text.
                                name = deptInfo.getDepartmentName();
                            }
                        }
                        memberStr = prefix + name;
                    }
                    String atCountStr = count > members.length ? context.getString(R.string.m02_command_hint_and_str) : "";
                    retStr = String.format(context.getResources().getString(R.string.m02_command_hint_add_group_member),senderID == currUserID? context.getResources().getString(R.string.m02_you_alias):newSenderName,memberStr,atCountStr,strSessionType);
                    // The history hint is added only for a positive readBeforeMsgCount; an absent
                    // key or zero adds nothing.
                    if(data.containsKey("readBeforeMsgCount")){
                        int count2=(int)data.get("readBeforeMsgCount");
                        if(count2 > 0){
                            retStr += String.format(context.getResources().getString(R.string.m02_command_hint_add_group_member_new_member_history),count2);
                        }
                    }
                    if(!ignoreNotify){
                        if(isIncludeMine){
                            try {
                                // This runs 500 ms later on a new Timer thread, after this method
                                // has returned. It reloads the session, queries the server by
                                // serverSessionId, and only updates userReadIndex and broadcasts
                                // when a non-empty result comes back.
                                new Timer().schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        ChatSession session = ChatDAO.getChatSession(sessionID);
                                        ArrayList<ChatSession> result = getSessionInfoFromServer(new int[]{session.serverSessionId});
                                        if (result != null && result.size() != 0) {
                                            ChatSession sessionInfoFromServer = result.get(0);
                                            ChatDAO.updateChatSessionUserReadIndex(sessionID,sessionInfoFromServer.userReadIndex);
                                            EWeixinBroadcastSender.getInstance().sendSessionChangeBC(sessionID);
                                        }
                                    }
                                }, 500);
                            }catch (Exception e){

                            }
                        }
                        // The kickoff property is reset on every member add that is not ignored,
                        // whoever was added.
                        ChatDAO.updateSessionAddtionalProperty(sessionID,"kickoff","false");
                        ChatGroupModule.getInstance().notifyChatGroupMemberAdd(groupID,_members);
                    }
                }else if(cmd.equals("DelMember")){
                    Map data = (Map)cmdInfo.get("data");
                    int count = (int)data.get("count");
                    Object[] members = (Object[])data.get("members");
                    String  memberStr = null;

                    List<ChatGroupMember> _members = new ArrayList<>();
                    // Unlike AddMember, removed members get no you-alias, and department names are
                    // not looked up. The payload name is used when no person matches.
                    for(Object m : members){
                        String prefix = "";
                        if(memberStr != null){
                            prefix = memberStr + ",";
                        }
                        Map memberInfo = (Map)m;

                        int memberID = (int)memberInfo.get("id");
                        PersonInfo chatMemberInfo =ContactModule.getInstance().getPerson(memberID);
                        String name;
                        if(chatMemberInfo != null)
                            name = chatMemberInfo.getNameN18i();
                        else
                            name = (String)memberInfo.get("name");
                        memberStr = prefix + name;
                        ChatGroupMember member = new ChatGroupMember();
                        member.name = name;
                        member.memberID = memberID;
                        member.type = (int)memberInfo.get("type")== 0? ChatGroupMember.ChatGroupMemberType.PERSON:ChatGroupMember.ChatGroupMemberType.DEPARTMENT;
                        _members.add(member);
                    }
                    String dotStr = count > members.length ? context.getString(R.string.m02_command_hint_and_str) : "";
                    retStr = String.format(context.getResources().getString(R.string.m02_command_hint_delete_group_member),senderID == currUserID? context.getResources().getString(R.string.m02_you_alias):newSenderName,memberStr,dotStr,strSessionType);
                    if(!ignoreNotify){
                        ChatGroupModule.getInstance().notifyChatGroupMemberRemove(groupID,_members);
                    }
                }else if(cmd.equals("DelGroup")){

                    retStr = String.format(context.getResources().getString(R.string.m02_command_hint_delete_group),strSessionType);
                    if(!ignoreNotify){
                        ChatGroup.ChatGroupType groupType;
                        if(chatSession.sessionType == EMessageSessionType.Group){
                            groupType = ChatGroup.ChatGroupType.GROUP;
                        }else{
                            groupType = ChatGroup.ChatGroupType.DISCUSS;
                        }
                        // This module drops its membership state before ChatGroupModule deletes
                        // the group.
                        getInstance().notifyUserNotMemberOfChatGroup(groupID,groupType);
                        ChatGroupModule.getInstance().notifyChatGroupDelete(groupID);
                    }

                }else if(cmd.equals("UserQuit")){
                    retStr = String.format(context.getResources().getString(R.string.m02_command_hint_user_quit),senderID == currUserID? context.getResources().getString(R.string.m02_you_alias):newSenderName,strSessionType);
                    if(!ignoreNotify){
                        // Local membership is dropped only when the current user is the one
                        // quitting; ChatGroupModule is told of every quit.
                        if(senderID == currUserID){
                            ChatGroup.ChatGroupType groupType;
                            if(chatSession.sessionType == EMessageSessionType.Group){
                                groupType = ChatGroup.ChatGroupType.GROUP;
                            }else{
                                groupType = ChatGroup.ChatGroupType.DISCUSS;
                            }
                            getInstance().notifyUserNotMemberOfChatGroup(groupID,groupType);
                        }
                        ChatGroupModule.getInstance().notifyUserQuitChatGroup(groupID,senderID);
                    }
                }else if(cmd.equals("UserKickoff")){
                    // The text names the message sender.
                    retStr = String.format(context.getResources().getString(R.string.m02_command_hint_user_kick_off),newSenderName,strSessionType);
                    if(!ignoreNotify){
                        ChatGroup.ChatGroupType groupType;
                        if(chatSession.sessionType == EMessageSessionType.Group){
                            groupType = ChatGroup.ChatGroupType.GROUP;
                        }else{
                            groupType = ChatGroup.ChatGroupType.DISCUSS;
                        }
                        notifyUserKickOffChatGroup(groupID,groupType);
                        ChatGroupModule.getInstance().notifyUserKickoffChatGroup(groupID);
                    }
                }else if(cmd.equals("AdminChange")){
                    Map data = (Map)cmdInfo.get("data");
                    int memberID = (int)data.get("id");
                    String memberName = "";
                    PersonInfo chatMemberInfo =ContactModule.getInstance().getPerson(memberID);
                    if(chatMemberInfo != null)
                        memberName = chatMemberInfo.getNameN18i();
                    else
                        memberName = (String)data.get("name");
                    ChatGroup chatGroup = ChatGroupModule.getInstance().getChatGroupInfo(groupID);
                    String messageFormat;
                    // Owner wording is used only when the group is cached locally as GROUP. An
                    // uncached group or a DISCUSS group gets the admin wording.
                    if(null != chatGroup && chatGroup.type == ChatGroup.ChatGroupType.GROUP){
                        messageFormat = context.getResources().getString(R.string.m02_command_hint_owner_change);
                    }else{
                        messageFormat = context.getResources().getString(R.string.m02_command_hint_admin_change);
                    }
                    retStr = String.format(messageFormat,strSessionType,memberName);
                    if(!ignoreNotify){
                        ChatGroupModule.getInstance().notifyChatGroupAdminChange(groupID,memberID,memberName);
                    }
                }else if(cmd.equals("UserJoinGroup")){
                    // In this event data is an array of members, not a map.
                    Object[] data = (Object[])cmdInfo.get("data");
                    boolean isIncludeMine = false;
                    String  memberStr = "";
                    int memberCount = 0;

                    for (Object obj : data) {
                        Map memberInfo = (Map)obj;
                        int memberID = (int)memberInfo.get("id");
                        String name ="";
                        PersonInfo chatMemberInfo =ContactModule.getInstance().getPerson(memberID);
                        if(chatMemberInfo != null)
                            name = chatMemberInfo.getNameN18i();
                        else
                            name = (String)memberInfo.get("name");

                        memberStr += memberStr.length()==0?"":",";
                        memberStr += name;

                        if(memberID == UserManager.getInstance().getCurrUserID()){
                            isIncludeMine = true;
                        }

                        if (memberInfo.containsKey("readBeforeMsgCount")) {
                            // The last entry that carries readBeforeMsgCount wins. The history
                            // hint is added only when the current user is among those who joined.
                            memberCount = (int) memberInfo.get("readBeforeMsgCount");
                        }
                    }

                    retStr = String.format(context.getResources().getString(R.string.m02_command_hint_user_join_group),memberStr,strSessionType);

                    if(isIncludeMine) {
                        if (memberCount > 0) {
                            retStr += String.format(context.getResources().getString(R.string.m02_command_hint_add_group_member_new_member_history), memberCount);
                        }
                    }

                    if(!ignoreNotify){
                        ChatGroupModule.getInstance().notifyChatGroupMemberChange(groupID);
                    }

                }else if(cmd.equals("UserInvalid")){
                    // The data string is shown as it is.
                    retStr = (String)cmdInfo.get("data");
                }else if(cmd.equals("MessageFileDownloaded")){
                    Map data = (Map)cmdInfo.get("data");
                    String fileName = (String)data.get("name");
                    // size is a byte count sent as a string. If it does not parse, the raw string
                    // is shown unchanged.
                    String fileSize = (String)data.get("size");
                    String fFileSize = fileSize;
                    try{
                        fFileSize = com.lorretec.common.log.FileUtil.formetFileSize(Long.parseLong(fileSize));
                    }catch (Exception e){
                    }
                    retStr = senderID == currUserID? context.getResources().getString(R.string.m02_notification_hint_file_report)+"\""+fileName+"\"("+fFileSize+")"
                            :context.getResources().getString(R.string.m02_notification_hint_file_report_other)+"\""+fileName+"\"("+fFileSize+")";
                }
            }
        }

        // This is empty for a cancel outside one-to-one chats and for any data event not matched
        // above.
        return retStr;

    }
}
