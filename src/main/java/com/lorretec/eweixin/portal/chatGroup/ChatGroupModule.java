/*
 * Rebuilds group and discussion state from what is stored locally. A group id is looked up first
 * as a Group chat session, then as a Discuss one. members() replays that session's stored event
 * messages in order to get the member list and roles, and the person list, the searches and the
 * power checks all build on it. The notify methods keep no state: each one broadcasts the change
 * locally (create first checks that a session exists), so listeners re-read the replayed state.
 * Icons are cached per kind.
 */
package com.lorretec.eweixin.portal.chatGroup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;

import com.lorretec.common.ObjectHolder;
import com.lorretec.common.json.JSONParser;
import com.lorretec.common.log.Log;
import com.lorretec.easymi.EasyMIApplication;
import com.lorretec.eweixin.portal.chat.ChatDAO;
import com.lorretec.eweixin.portal.chat.ChatSession;
import com.lorretec.eweixin.portal.chat.ChatSessionMessage;
import com.lorretec.eweixin.portal.chat.EMessageSessionType;
import com.lorretec.eweixin.portal.chatGroup.ChatGroupMember.ChatGroupMemberRole;
import com.lorretec.eweixin.portal.chatGroup.ChatGroupMember.ChatGroupMemberType;
import com.lorretec.eweixin.portal.contact.ContactModule;
import com.lorretec.eweixin.portal.contact.PersonInfo;
import com.lorretec.eweixin.portal.language.String_i18n;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Groups and discussions as this device knows them: each from its local chat session, and the
 * members from the group events stored in it (local broadcast ACTION_CHAT_GROUP_CHANGE, extra
 * EXTRA_GROUP_ID, after each event the chat passes on); their icons.
 */
public class ChatGroupModule {
    /**
     * Listeners register for this action with LocalBroadcastManager and read the group id from the
     * int extra EXTRA_GROUP_ID.
     */
    public static final String ACTION_CHAT_GROUP_CHANGE = "kk.chatGroupChange";
    public static final String EXTRA_GROUP_ID = "groupId";

    private static ChatGroupModule instance;

    /**
     * Holds one bitmap per group kind, made on first use and kept from then on; groupId plays no
     * part, so every group of a kind shares the same object.
     */
    private final Map<ChatGroup.ChatGroupType, Bitmap> icons = new HashMap<ChatGroup.ChatGroupType, Bitmap>();

    public static synchronized ChatGroupModule getInstance() {
        if (instance == null) {
            instance = new ChatGroupModule();
        }
        return instance;
    }

    /** The icon of a group or discussion: a plain square, one colour for groups and one for discussions. */
    public synchronized Bitmap getChatGroupIcon(int groupId, ChatGroup.ChatGroupType type) {
        // The map is touched only inside this synchronized method, so two callers never both
        // create a bitmap for the same kind.
        Bitmap icon = icons.get(type);
        if (icon == null) {
            icon = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            new Canvas(icon).drawColor(type == ChatGroup.ChatGroupType.DISCUSS ? Color.rgb(0x2E, 0xA0, 0x6B) : Color.rgb(0xE0, 0x8A, 0x1E));
            icons.put(type, icon);
        }
        return icon;
    }

    /** The group or discussion of a local chat session (its name is the session's); null when there is none. */
    public ChatGroup getChatGroupInfo(int groupId) {
        ChatSession session = session(groupId);
        if (session == null) {
            return null;
        }
        ChatGroup group = new ChatGroup();
        group.name = session.typeName;
        group.sessionID = session.serverSessionId;
        // session() returns only Group or Discuss sessions, so any session that is not a Group is
        // a discussion.
        group.type = session.sessionType == EMessageSessionType.Group ? ChatGroup.ChatGroupType.GROUP : ChatGroup.ChatGroupType.DISCUSS;
        return group;
    }

    private static ChatSession session(int groupId) {
        // Session keys are the kind's value, an underscore and the id: Group (value 1) with id 42
        // gives "1_42" and Discuss gives "2_42". The Group session wins when both exist.
        ChatSession session = ChatDAO.getChatSession(EMessageSessionType.Group.value() + "_" + groupId);
        return session != null ? session : ChatDAO.getChatSession(EMessageSessionType.Discuss.value() + "_" + groupId);
    }

    /** The members (persons and departments). */
    public List<ChatGroupMember> getChatGroupMember(int groupId) {
        return members(groupId);
    }

    /** The person members, then the persons of the department members who are not members themselves. */
    public List<ChatGroupPerson> getChatGroupAllPersons(int groupId) {
        List<ChatGroupPerson> persons = new ArrayList<ChatGroupPerson>();
        // ids records the persons already listed, so a person member found again in a member
        // department, or a person in two departments, is listed once.
        List<Integer> ids = new ArrayList<Integer>();
        List<ChatGroupMember> members = members(groupId);
        for (ChatGroupMember m : members) {
            if (m.type == ChatGroupMemberType.PERSON) {
                PersonInfo p = ContactModule.getInstance().getPerson(m.memberID);
                // The directory's localized name wins. When the directory does not know the
                // person, the event's plain name is used, copied into all three languages.
                persons.add(new ChatGroupPerson(m.memberID, groupId, p != null && p.name_i18n != null ? p.name_i18n : m.getName_i18n(), m.role));
                ids.add(m.memberID);
            }
        }
        // Department persons are added in a second pass, so explicit members come first and keep
        // their own role; persons reached only through a department are plain users.
        for (ChatGroupMember m : members) {
            if (m.type == ChatGroupMemberType.DEPARTMENT) {
                for (PersonInfo p : ContactModule.getInstance().getDepartmentPersons(m.memberID)) {
                    if (!ids.contains(p.userID)) {
                        persons.add(new ChatGroupPerson(p.userID, groupId, p.name_i18n != null ? p.name_i18n
                                : String_i18n.newN18(p.userName, p.userName, p.userName), ChatGroupMemberRole.USER));
                        ids.add(p.userID);
                    }
                }
            }
        }
        return persons;
    }

    /** The group's persons whose name contains the text (any case). */
    public List<ChatGroupPerson> searchChatGroupMember(int groupId, String text) {
        List<ChatGroupPerson> found = new ArrayList<ChatGroupPerson>();
        for (ChatGroupPerson p : getChatGroupAllPersons(groupId)) {
            if (contains(p.getName(), text)) {
                found.add(p);
            }
        }
        return found;
    }

    /** The members whose name contains the text (any case). */
    public List<ChatGroupMember> getChatGroupMemberForSearch(int groupId, String text) {
        List<ChatGroupMember> found = new ArrayList<ChatGroupMember>();
        // Only direct members are searched here; a department matches by its own name, not by its
        // persons' names.
        for (ChatGroupMember m : getChatGroupMember(groupId)) {
            if (contains(m.getNameN18i(), text)) {
                found.add(m);
            }
        }
        return found;
    }

    public boolean hasGroupAdminPower(List<ChatGroupPerson> persons, int userId) {
        ChatGroupMemberRole role = roleOf(persons, userId);
        return role == ChatGroupMemberRole.ADMIN || role == ChatGroupMemberRole.OWNER;
    }

    public boolean hasGroupOwnerPower(List<ChatGroupPerson> persons, int userId) {
        return roleOf(persons, userId) == ChatGroupMemberRole.OWNER;
    }

    /** A group was created; failReason gets why it can't be kept (no local session of it). */
    public void notifyChatGroupCreate(int groupId, ObjectHolder failReason) {
        if (getChatGroupInfo(groupId) == null) {
            failReason.value = "no local session of group " + groupId;
            return;
        }
        sendChange(groupId);
    }

    /**
     * The name, description and bulletin are not stored here; getChatGroupInfo reads the name from
     * the session through ChatDAO.
     */
    public void notifyChatGroupNameChange(int groupId, String name) {
        sendChange(groupId);
    }

    public void notifyChatGroupDescChange(int groupId, String desc) {
        sendChange(groupId);
    }

    public void notifyChatGroupBulletinChange(int groupId, String bulletin) {
        sendChange(groupId);
    }

    /**
     * The list is not used; members() picks up the change from the session's stored events on the
     * next read.
     */
    public void notifyChatGroupMemberAdd(int groupId, List<ChatGroupMember> added) {
        sendChange(groupId);
    }

    public void notifyChatGroupMemberRemove(int groupId, List<ChatGroupMember> removed) {
        sendChange(groupId);
    }

    /** Members joined whom the event does not list. */
    public void notifyChatGroupMemberChange(int groupId) {
        sendChange(groupId);
    }

    public void notifyChatGroupDelete(int groupId) {
        sendChange(groupId);
    }

    public void notifyUserQuitChatGroup(int groupId, int userId) {
        sendChange(groupId);
    }

    public void notifyUserKickoffChatGroup(int groupId) {
        sendChange(groupId);
    }

    public void notifyChatGroupAdminChange(int groupId, int memberId, String name) {
        sendChange(groupId);
    }

    /**
     * The members as the group's stored events tell them, in order: the creation's members (the
     * creator the owner, a discussion's admin), those added, removed or quit, the owner changed;
     * none after the group is deleted or the user put out. The chat stores each event before it
     * notifies this module.
     */
    private List<ChatGroupMember> members(int groupId) {
        List<ChatGroupMember> list = new ArrayList<ChatGroupMember>();
        ChatSession session = session(groupId);
        if (session == null) {
            return list;
        }
        // The creator and the target of an AdminChange get this top role: OWNER in a Group and
        // ADMIN in a Discuss. So hasGroupOwnerPower is never true for a discussion.
        ChatGroupMemberRole top = session.sessionType == EMessageSessionType.Group ? ChatGroupMemberRole.OWNER : ChatGroupMemberRole.ADMIN;
        for (ChatSessionMessage m : ChatDAO.getEventMessages(session.localSessionId)) {
            try {
                // data3 (the content as received) is preferred over content; every event is parsed
                // again on each call.
                Map<String, Object> e = JSONParser.parse(m.data3 != null ? m.data3 : m.content);
                String event = String.valueOf(e.get("event"));
                Object data = e.get("data");
                if (event.equals("CreateGroup") || event.equals("AddMember") || event.equals("DelMember")) {
                    for (Object o : (Object[]) ((Map<?, ?>) data).get("members")) {
                        Map<?, ?> item = (Map<?, ?>) o;
                        ChatGroupMember member = member(groupId, (Integer) item.get("id"), (String) item.get("name"));
                        // Type 0 is a person; any other value, or none, is a department.
                        member.type = Integer.valueOf(0).equals(item.get("type")) ? ChatGroupMemberType.PERSON : ChatGroupMemberType.DEPARTMENT;
                        // The entry is removed first and then re-added unless the event is
                        // DelMember. Because equality is id plus type, a re-added member moves to
                        // the end and loses any earlier role.
                        list.remove(member);
                        if (!event.equals("DelMember")) {
                            list.add(member);
                        }
                    }
                    if (event.equals("CreateGroup")) {
                        // Applied after the member loop, so the creator ends up with the top role
                        // even when listed among the members. setRole finds the creator's entry by
                        // id as a PERSON.
                        setRole(list, groupId, m.senderId, m.senderName, top);
                    }
                } else if (event.equals("UserQuit")) {
                    // The quitting user is the event's sender, matched as a person member; a
                    // department entry with the same id stays.
                    list.remove(member(groupId, m.senderId, null));
                } else if (event.equals("AdminChange")) {
                    Map<?, ?> d = (Map<?, ?>) data;
                    setRole(list, groupId, (Integer) d.get("id"), (String) d.get("name"), top);
                } else if (event.equals("DelGroup") || event.equals("UserKickoff")) {
                    // Clears everything, but events stored later still replay, so a later
                    // CreateGroup or AddMember fills the list again.
                    list.clear();
                }
            } catch (Exception ex) {
                // A malformed event is logged and skipped, and the replay goes on with the state
                // built so far.
                Log.error("ChatGroupModule", "group event not read: " + m.data3, ex);
            }
        }
        return list;
    }

    /**
     * Returns a PERSON with role USER, which are ChatGroupMember's defaults; callers change the
     * type where needed.
     */
    private static ChatGroupMember member(int groupId, int id, String name) {
        ChatGroupMember m = new ChatGroupMember();
        m.memberID = id;
        m.groupID = groupId;
        m.name = name;
        return m;
    }

    /** The person gets the role (added when not a member); whoever had it becomes a plain member. */
    private static void setRole(List<ChatGroupMember> list, int groupId, int id, String name, ChatGroupMemberRole role) {
        ChatGroupMember person = member(groupId, id, name);
        // One pass both demotes the current holder of the role and finds the target's existing
        // entry. For example, with id 3 as OWNER and an AdminChange to id 7, member 3 becomes USER
        // and member 7 becomes OWNER, being added at the end if it was absent.
        for (ChatGroupMember m : list) {
            if (m.role == role) {
                m.role = ChatGroupMemberRole.USER;
            }
            if (m.equals(person)) {
                person = m;
            }
        }
        if (!list.contains(person)) {
            list.add(person);
        }
        person.role = role;
    }

    private static ChatGroupMemberRole roleOf(List<ChatGroupPerson> persons, int userId) {
        for (ChatGroupPerson p : persons) {
            if (p.getPersonId() == userId) {
                return p.getRole();
            }
        }
        return null;
    }

    private static boolean contains(String name, String text) {
        // Case is folded with Locale.ROOT, so results do not depend on the device's language; a
        // null name never matches, and an empty text matches every named entry.
        return name != null && name.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT));
    }

    private void sendChange(int groupId) {
        // Sent through LocalBroadcastManager on the application context, so only receivers
        // registered with it in this process get the change.
        LocalBroadcastManager.getInstance(EasyMIApplication.getInstance())
                .sendBroadcast(new Intent(ACTION_CHAT_GROUP_CHANGE).putExtra(EXTRA_GROUP_ID, groupId));
    }
}
