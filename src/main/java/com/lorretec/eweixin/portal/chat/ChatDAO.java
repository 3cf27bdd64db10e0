package com.lorretec.eweixin.portal.chat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.lorretec.common.db.DBHelper;
import com.lorretec.common.json.JSONParser;
import com.lorretec.common.log.Log;
import com.lorretec.eweixin.portal.file.KKFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The chat store in the current user's DB ("portaluser"): the session table with its drafts and
 * additional properties, and per session a message table ("msg_<id>"), a resource table ("res_<id>")
 * and a report table ("report_<id>"); also the broadcast reports and receivers, the chat search log and
 * a few versions. Messages with localMsgType 12 (command rows) and 16 (deleted) are not visible.
 */
public class ChatDAO {
    private static final String TAG = "ChatDAO";
    private static final String VISIBLE = " localMsgType NOT IN (12,16) ";
    private static final String SESSION_COLS = "localSessionId TEXT PRIMARY KEY, serverSessionId INTEGER,"
            + " sessionType INTEGER, typeId INTEGER, typeName TEXT, createrId INTEGER, createrName TEXT,"
            + " maxMessageIndex INTEGER, userReadIndex INTEGER, lastActiveTime INTEGER, setSessionTopTime INTEGER,"
            + " lastMsgContent TEXT, lastMsgSenderId INTEGER, lastMsgSenderName TEXT, lastMsgStats INTEGER,"
            + " needShow INTEGER DEFAULT 0, userConfig TEXT, pcMsgNotifyOff INTEGER, mobileMsgNotifyOff INTEGER,"
            + " atState INTEGER DEFAULT 0, atMsgIndex INTEGER DEFAULT 0, atMsgId INTEGER DEFAULT 0, draft TEXT";
    private static final String MSG_COLS = "localMsgID INTEGER PRIMARY KEY AUTOINCREMENT, msgID INTEGER,"
            + " msgIndex REAL, serverSessionId INTEGER, sessionType INTEGER, messageType INTEGER, contentType INTEGER,"
            + " content TEXT, data2 TEXT, data3 TEXT, senderId INTEGER, senderName TEXT, senderDepartment INTEGER,"
            + " receiverId INTEGER, sendTime INTEGER, localMsgType INTEGER, localReadState INTEGER, msgStats INTEGER,"
            + " msgFlag TEXT, Coloration INTEGER, reportState INTEGER, report_count INTEGER DEFAULT 0,"
            + " readed_report_count INTEGER DEFAULT 0, atState INTEGER, atMemberIDList TEXT";
    private static final String RES_COLS = "localMsgid INTEGER, resId INTEGER, resType INTEGER, serverURL TEXT,"
            + " savePath TEXT, dataSize INTEGER, mimeType TEXT, resState INTEGER, PRIMARY KEY (localMsgid, resId)";
    private static final String REPORT_COLS = "msgID INTEGER, userId INTEGER, userName TEXT, userNameEN TEXT,"
            + " userNameTC TEXT, deptId INTEGER, readFlag INTEGER, PRIMARY KEY (msgID, userId)";

    private static SQLiteDatabase lastDb;
    private static final Set<String> ensured = new HashSet<String>();

    private static synchronized SQLiteDatabase db() {
        SQLiteDatabase db = DBHelper.getInstance().getDB("portaluser");
        if (db != lastDb) {
            db.execSQL("CREATE TABLE IF NOT EXISTS chat_session (" + SESSION_COLS + ")");
            db.execSQL("CREATE TABLE IF NOT EXISTS chat_session_property (localSessionId TEXT, name TEXT, value TEXT,"
                    + " PRIMARY KEY (localSessionId, name))");
            db.execSQL("CREATE TABLE IF NOT EXISTS chat_version (name TEXT PRIMARY KEY, value INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS broadcast_state (msgId INTEGER PRIMARY KEY, lastUpdate INTEGER DEFAULT 0,"
                    + " state INTEGER, receiverSynced INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE IF NOT EXISTS broadcast_report (msgId INTEGER, userId INTEGER, userName TEXT,"
                    + " deptId INTEGER, mobileReport INTEGER, pcReport INTEGER, PRIMARY KEY (msgId, userId))");
            db.execSQL("CREATE TABLE IF NOT EXISTS broadcast_receiver (msgId INTEGER, receiverId INTEGER, receiverName TEXT,"
                    + " deptId INTEGER, receiverType INTEGER, PRIMARY KEY (msgId, receiverId, receiverType))");
            db.execSQL("CREATE TABLE IF NOT EXISTS chat_search_log (type INTEGER, keyword TEXT, time INTEGER,"
                    + " PRIMARY KEY (type, keyword))");
            ensured.clear();
            lastDb = db;
        }
        return db;
    }

    /** The quoted name of a session's table (prefix "msg_", "res_" or "report_"); the three are made on first use. */
    private static String t(String prefix, String sid) {
        synchronized (ChatDAO.class) {
            db();
            if (!ensured.contains(sid)) {
                addChatSessionMessageTable(sid);
                addMessageResTable(sid);
                addMessageReportTable(sid);
                ensured.add(sid);
            }
        }
        return name(prefix, sid);
    }

    private static String name(String prefix, String sid) {
        return "\"" + prefix + sid.replace("\"", "\"\"") + "\"";
    }

    private static String[] a(Object... v) {
        String[] s = new String[v.length];
        for (int i = 0; i < v.length; i++) s[i] = String.valueOf(v[i]);
        return s;
    }

    private static void exec(String sql, Object... args) {
        db().execSQL(sql, args);
    }

    private static long num(String sql, Object... args) {
        Cursor c = db().rawQuery(sql, a(args));
        try {
            return c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    private static float fnum(String sql, Object... args) {
        Cursor c = db().rawQuery(sql, a(args));
        try {
            return c.moveToFirst() && !c.isNull(0) ? c.getFloat(0) : 0;
        } finally {
            c.close();
        }
    }

    private static String str(String sql, Object... args) {
        Cursor c = db().rawQuery(sql, a(args));
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    private static int i(Cursor c, String col) {
        return c.getInt(c.getColumnIndexOrThrow(col));
    }

    private static long l(Cursor c, String col) {
        return c.getLong(c.getColumnIndexOrThrow(col));
    }

    private static String s(Cursor c, String col) {
        return c.getString(c.getColumnIndexOrThrow(col));
    }

    private static boolean isNull(Cursor c, String col) {
        return c.isNull(c.getColumnIndexOrThrow(col));
    }

    /** A msgIndex as SQLite keeps it: the float's decimal value. */
    private static double idx(float f) {
        return Double.parseDouble(Float.toString(f));
    }

    private static String like(String keyword) {
        return "%" + keyword.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
    }

    // ---------------------------------------------------------------- sessions

    public static long getUserSessionInfoVersion() {
        return num("SELECT value FROM chat_version WHERE name = 'session_info'");
    }

    public static void updateUserSessionInfoVersion(long version) {
        exec("INSERT OR REPLACE INTO chat_version (name, value) VALUES ('session_info', ?)", version);
    }

    private static ArrayList<ChatSession> sessions(String where, String tail, Object... args) {
        ArrayList<ChatSession> list = new ArrayList<ChatSession>();
        Cursor c = db().rawQuery("SELECT * FROM chat_session WHERE " + where + " " + tail, a(args));
        try {
            while (c.moveToNext()) {
                ChatSession s = new ChatSession();
                s.localSessionId = s(c, "localSessionId");
                s.serverSessionId = i(c, "serverSessionId");
                s.setSessionType_raw(i(c, "sessionType"));
                s.typeId = i(c, "typeId");
                s.typeName = s(c, "typeName");
                s.createrId = i(c, "createrId");
                s.createrName = s(c, "createrName");
                s.maxMessageIndex = i(c, "maxMessageIndex");
                s.userReadIndex = i(c, "userReadIndex");
                s.lastActiveTime = l(c, "lastActiveTime");
                s.setSessionTopTime = l(c, "setSessionTopTime");
                s.lastMsgContent = s(c, "lastMsgContent");
                s.lastMsgSenderId = i(c, "lastMsgSenderId");
                s.lastMsgSenderName = s(c, "lastMsgSenderName");
                s.lastMsgStats = i(c, "lastMsgStats");
                s.needShow = i(c, "needShow");
                s.userConfig = s(c, "userConfig");
                s.pcMsgNotifyOff = i(c, "pcMsgNotifyOff") != 0;
                s.mobileMsgNotifyOff = i(c, "mobileMsgNotifyOff") != 0;
                s.atState = i(c, "atState");
                s.atMsgIndex = i(c, "atMsgIndex");
                s.atMsgId = i(c, "atMsgId");
                list.add(s);
            }
        } finally {
            c.close();
        }
        return list;
    }

    private static ChatSession first(ArrayList<ChatSession> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    public static ChatSession getChatSession(String localSessionId) {
        return first(sessions("localSessionId = ?", "", localSessionId));
    }

    public static ChatSession getChatSession(int serverSessionId) {
        return first(sessions("serverSessionId = ?", "LIMIT 1", serverSessionId));
    }

    /** The group or discussion session of a group id. */
    public static ChatSession getChatSessionByGroupId(String groupId) {
        return first(sessions("typeId = ? AND sessionType IN (?, ?)", "LIMIT 1", groupId,
                EMessageSessionType.Group.value(), EMessageSessionType.Discuss.value()));
    }

    private static final String LIST_ORDER = "ORDER BY setSessionTopTime DESC, lastActiveTime DESC";

    /** The shown sessions, the pinned ones first, then the latest active. */
    public static ArrayList<ChatSession> getChatSessions() {
        return sessions("needShow = 0", LIST_ORDER);
    }

    public static ArrayList<ChatSession> getChatSessions(int skip, int take) {
        return sessions("needShow = 0", LIST_ORDER + " LIMIT ? OFFSET ?", take, skip);
    }

    public static int getAllSessionCount() {
        return (int) num("SELECT COUNT(*) FROM chat_session WHERE needShow = 0");
    }

    /** The shown sessions by their last activity, the latest first. */
    public static ArrayList<ChatSession> getRecentChatSessions(int begin, int len) {
        return sessions("needShow = 0", "ORDER BY lastActiveTime DESC LIMIT ? OFFSET ?", len, begin);
    }

    /** The sessions to search messages in: the latest active first, at most max. */
    public static List<ChatSession> getChatSession4search(int max) {
        return sessions("1 = 1", "ORDER BY lastActiveTime DESC LIMIT ?", max);
    }

    public static boolean isChatSessionExist(String localSessionId) {
        return num("SELECT COUNT(*) FROM chat_session WHERE localSessionId = ?", localSessionId) > 0;
    }

    private static ContentValues values(ChatSession s) {
        ContentValues v = new ContentValues();
        v.put("serverSessionId", s.serverSessionId);
        v.put("sessionType", s.sessionType == null ? 0 : s.sessionType.value());
        v.put("typeId", s.typeId);
        v.put("typeName", s.typeName);
        v.put("createrId", s.createrId);
        v.put("createrName", s.createrName);
        v.put("maxMessageIndex", s.maxMessageIndex);
        v.put("userReadIndex", s.userReadIndex);
        v.put("lastActiveTime", s.lastActiveTime);
        v.put("setSessionTopTime", s.setSessionTopTime);
        v.put("lastMsgContent", s.lastMsgContent);
        v.put("lastMsgSenderId", s.lastMsgSenderId);
        v.put("lastMsgSenderName", s.lastMsgSenderName);
        v.put("lastMsgStats", s.lastMsgStats);
        v.put("needShow", s.needShow);
        v.put("userConfig", s.userConfig);
        v.put("pcMsgNotifyOff", s.pcMsgNotifyOff ? 1 : 0);
        v.put("mobileMsgNotifyOff", s.mobileMsgNotifyOff ? 1 : 0);
        v.put("atState", s.atState);
        v.put("atMsgIndex", s.atMsgIndex);
        v.put("atMsgId", s.atMsgId);
        return v;
    }

    public static void addChatSession(ChatSession s) {
        ContentValues v = values(s);
        v.put("localSessionId", s.localSessionId);
        String draft = getDraft(s.localSessionId);
        if (draft != null) v.put("draft", draft);
        db().insertWithOnConflict("chat_session", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void updateChatSession(ChatSession s) {
        db().update("chat_session", values(s), "localSessionId = ?", a(s.localSessionId));
    }

    public static void addChatSessionMessageTable(String localSessionId) {
        db().execSQL("CREATE TABLE IF NOT EXISTS " + name("msg_", localSessionId) + " (" + MSG_COLS + ")");
    }

    public static void addMessageResTable(String localSessionId) {
        db().execSQL("CREATE TABLE IF NOT EXISTS " + name("res_", localSessionId) + " (" + RES_COLS + ")");
    }

    public static void addMessageReportTable(String localSessionId) {
        db().execSQL("CREATE TABLE IF NOT EXISTS " + name("report_", localSessionId) + " (" + REPORT_COLS + ")");
    }

    private static void set(String sid, String col, Object value) {
        exec("UPDATE chat_session SET " + col + " = ? WHERE localSessionId = ?", value, sid);
    }

    /** The session's last message (content, state, time in s), its indexes and its server id. */
    public static void updateSession(String localSessionId, String lastContent, int lastMsgState, long time,
                                     int maxIndex, int userReadIndex, int serverSessionId) {
        exec("UPDATE chat_session SET lastMsgContent = ?, lastMsgStats = ?, lastActiveTime = ?, maxMessageIndex = ?,"
                        + " userReadIndex = ?, serverSessionId = ? WHERE localSessionId = ?",
                lastContent, lastMsgState, time, maxIndex, userReadIndex, serverSessionId, localSessionId);
    }

    public static void updateSessionNeedShow(String localSessionId, boolean show) {
        set(localSessionId, "needShow", show ? 0 : 1);
    }

    public static void updateSessionSetTopTime(String localSessionId, long time) {
        set(localSessionId, "setSessionTopTime", time);
    }

    public static void updateChatSessionUserReadIndex(String localSessionId, int index) {
        set(localSessionId, "userReadIndex", index);
    }

    public static void updateChatSessionMaxIndex(String localSessionId, int index) {
        set(localSessionId, "maxMessageIndex", index);
    }

    public static void updateChatSessionLastMsgContent(String localSessionId, String content) {
        set(localSessionId, "lastMsgContent", content);
    }

    public static void updateChatSessionLastMsgState(String localSessionId, int state) {
        set(localSessionId, "lastMsgStats", state);
    }

    /** The session's last activity (s) from a time as text; nothing changes for none. */
    public static void updateChatSessionLastMsgSendTime(String localSessionId, String time) {
        if (!TextUtils.isEmpty(time)) {
            updateChatSessionLastMsgSendTime(localSessionId, Long.parseLong(time));
        }
    }

    public static void updateChatSessionLastMsgSendTime(String localSessionId, long time) {
        set(localSessionId, "lastActiveTime", time);
    }

    public static void updateChatSessionTypeName(String localSessionId, String typeName) {
        set(localSessionId, "typeName", typeName);
    }

    public static void updateChatSessionMobileMsgNotifyOff(String localSessionId, boolean off) {
        set(localSessionId, "mobileMsgNotifyOff", off ? 1 : 0);
    }

    /** Writes the report flag as userConfig's second character ("1" asked, "0" not). */
    public static void updateSessionReportFlag(String localSessionId, ChatSession.E_REPORT_FLAG flag) {
        String config = str("SELECT userConfig FROM chat_session WHERE localSessionId = ?", localSessionId);
        StringBuilder sb = new StringBuilder(config == null ? "" : config);
        while (sb.length() < 2) sb.append('0');
        sb.setCharAt(1, flag == ChatSession.E_REPORT_FLAG.NEED_REPORT ? '1' : '0');
        set(localSessionId, "userConfig", sb.toString());
    }

    /** atState 1 someone @me, 2 someone replied to me, 0 none; with the message's index and id. */
    public static void updateChatSessionAtInfo(String localSessionId, int atState, int atMsgIndex, int atMsgId) {
        exec("UPDATE chat_session SET atState = ?, atMsgIndex = ?, atMsgId = ? WHERE localSessionId = ?",
                atState, atMsgIndex, atMsgId, localSessionId);
    }

    public static String getSessionAddtionalProperty(String localSessionId, String key) {
        return str("SELECT value FROM chat_session_property WHERE localSessionId = ? AND name = ?", localSessionId, key);
    }

    /** Sets a property, replacing any value it had. */
    public static void addSessionAddtionalProperty(String localSessionId, String key, String value) {
        exec("INSERT OR REPLACE INTO chat_session_property (localSessionId, name, value) VALUES (?, ?, ?)",
                localSessionId, key, value);
    }

    /** Sets a property, adding it when it is not there. */
    public static void updateSessionAddtionalProperty(String localSessionId, String key, String value) {
        addSessionAddtionalProperty(localSessionId, key, value);
    }

    public static void deleteSessionAddtionalProperty(String localSessionId, String key) {
        exec("DELETE FROM chat_session_property WHERE localSessionId = ? AND name = ?", localSessionId, key);
    }

    public static boolean isSessionAddtionalPropertyExist(String localSessionId, String key) {
        return num("SELECT COUNT(*) FROM chat_session_property WHERE localSessionId = ? AND name = ?",
                localSessionId, key) > 0;
    }

    /** Keeps the draft; a non-empty one also makes the session the latest active. */
    public static void saveDraft(String localSessionId, String draft) {
        set(localSessionId, "draft", draft);
        if (!TextUtils.isEmpty(draft)) {
            updateChatSessionLastMsgSendTime(localSessionId, System.currentTimeMillis() / 1000);
        }
    }

    public static String getDraft(String localSessionId) {
        return str("SELECT draft FROM chat_session WHERE localSessionId = ?", localSessionId);
    }

    /** Removes every session with its messages, resources, reports and properties. */
    public static void clearSessionData() {
        SQLiteDatabase db = db();
        Cursor c = db.rawQuery("SELECT localSessionId FROM chat_session", null);
        try {
            while (c.moveToNext()) {
                for (String p : new String[]{"msg_", "res_", "report_"}) {
                    db.execSQL("DROP TABLE IF EXISTS " + name(p, c.getString(0)));
                }
            }
        } finally {
            c.close();
        }
        db.execSQL("DELETE FROM chat_session");
        db.execSQL("DELETE FROM chat_session_property");
        synchronized (ChatDAO.class) {
            ensured.clear();
        }
    }

    /** Messages left sending by an earlier run are failed. */
    public static void fixChatSessionMessageStatus(String localSessionId) {
        exec("UPDATE " + t("msg_", localSessionId) + " SET msgStats = 2 WHERE msgStats = 0");
    }

    // ---------------------------------------------------------------- messages

    /** Stores a new message; returns its localMsgID. */
    public static int insertChatSessionMessage(ChatSessionMessage m) {
        ContentValues v = new ContentValues();
        v.put("msgID", m.msgID);
        v.put("msgIndex", idx(m.msgIndex));
        v.put("serverSessionId", m.serverSessionId);
        v.put("sessionType", m.getSessionType_raw());
        if (m.messageType != null) v.put("messageType", m.messageType.ordinal());
        v.put("contentType", m.getContentType_raw());
        v.put("content", m.content);
        v.put("data2", m.data2);
        v.put("data3", m.data3);
        v.put("senderId", m.senderId);
        v.put("senderName", m.senderName);
        v.put("senderDepartment", m.senderDepartment);
        v.put("receiverId", m.receiverId);
        v.put("sendTime", m.sendTime);
        v.put("localMsgType", m.localMsgType);
        v.put("localReadState", m.localReadState);
        v.put("msgStats", m.msgStats);
        v.put("msgFlag", m.msgFlag);
        v.put("Coloration", m.Coloration);
        v.put("reportState", m.reportState == null ? ChatSessionMessage.REPORT_STATE.NO_REPORT.ordinal() : m.reportState.ordinal());
        v.put("report_count", m.report_count);
        v.put("readed_report_count", m.readed_report_count);
        if (m.atState != null) v.put("atState", m.atState.ordinal());
        if (m.atMemberIDList != null) {
            StringBuilder sb = new StringBuilder();
            for (int id : m.atMemberIDList) sb.append(sb.length() > 0 ? "," : "").append(id);
            v.put("atMemberIDList", sb.toString());
        }
        return (int) db().insert(t("msg_", m.localSessionId), null, v);
    }

    public static int insertChatSessionMessageFromServer(ChatSessionMessage m) {
        return insertChatSessionMessage(m);
    }

    private static ArrayList<ChatSessionMessage> msgs(String sid, String where, String tail, Object... args) {
        ArrayList<ChatSessionMessage> list = new ArrayList<ChatSessionMessage>();
        Cursor c = db().rawQuery("SELECT * FROM " + t("msg_", sid) + " WHERE " + where + " " + tail, a(args));
        try {
            while (c.moveToNext()) {
                ChatSessionMessage m = new ChatSessionMessage();
                m.localSessionId = sid;
                m.localMsgID = i(c, "localMsgID");
                m.msgID = i(c, "msgID");
                m.msgIndex = c.getFloat(c.getColumnIndexOrThrow("msgIndex"));
                m.serverSessionId = i(c, "serverSessionId");
                m.messageSessionType = EMessageSessionType.valueOf(i(c, "sessionType"));
                if (!isNull(c, "messageType")) m.messageType = KK.EMessageType.values()[i(c, "messageType")];
                m.setContentType_raw(i(c, "contentType"));
                m.content = s(c, "content");
                m.data2 = s(c, "data2");
                m.data3 = s(c, "data3");
                m.senderId = i(c, "senderId");
                m.senderName = s(c, "senderName");
                m.senderDepartment = i(c, "senderDepartment");
                m.receiverId = i(c, "receiverId");
                m.sendTime = l(c, "sendTime");
                m.localMsgType = i(c, "localMsgType");
                m.localReadState = i(c, "localReadState");
                m.msgStats = i(c, "msgStats");
                m.msgFlag = s(c, "msgFlag");
                m.Coloration = i(c, "Coloration");
                m.reportState = ChatSessionMessage.REPORT_STATE.values()[i(c, "reportState")];
                m.report_count = i(c, "report_count");
                m.readed_report_count = i(c, "readed_report_count");
                if (!isNull(c, "atState")) m.atState = KK.EState.values()[i(c, "atState")];
                String ids = s(c, "atMemberIDList");
                if (ids != null) {
                    String[] p = ids.isEmpty() ? new String[0] : ids.split(",");
                    m.atMemberIDList = new int[p.length];
                    for (int k = 0; k < p.length; k++) m.atMemberIDList[k] = Integer.parseInt(p[k]);
                }
                list.add(m);
            }
        } finally {
            c.close();
        }
        for (ChatSessionMessage m : list) {
            fill(m);
        }
        return list;
    }

    private static ChatSessionMessage msg(String sid, String where, Object... args) {
        ArrayList<ChatSessionMessage> list = msgs(sid, where, "LIMIT 1", args);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The content objects of a stored message, from its content and its resources. */
    @SuppressWarnings("rawtypes")
    private static void fill(ChatSessionMessage m) {
        if (m.contentType == null || m.content == null) return;
        try {
            ArrayList<MessageRes> res = getMessageRes(m.localSessionId, m.localMsgID);
            MessageRes res0 = res.isEmpty() ? null : res.get(0);
            Map json;
            switch (m.contentType) {
                case PicText:
                case Reply:
                    json = JSONParser.parse(m.content);
                    if (m.contentType == EContentType.Reply) {
                        Object rc = json.get("replyContent");
                        json = rc instanceof Map ? (Map) rc : JSONParser.parse((String) rc);
                    }
                    List<MessageResPTMsg> parts = new ArrayList<MessageResPTMsg>();
                    int k = 0;
                    for (Object o : (Object[]) json.get("content")) {
                        Map item = (Map) o;
                        MessageResPTMsg p = new MessageResPTMsg();
                        p.type = (Integer) item.get("type");
                        if (p.type == 1) {
                            p.res = k < res.size() ? res.get(k) : null;
                            k += TextUtils.isEmpty((String) item.get("uri_h")) ? 1 : 2;
                            if (m.contentType == EContentType.PicText && p.res != null) m.contentObj = p.res;
                        } else if (p.type == 0) {
                            p.content = (String) item.get("text");
                        } else {
                            p.content = "@" + item.get("replyMemberName") + "\u0001";
                        }
                        parts.add(p);
                    }
                    m.contentObjList = parts;
                    break;
                case File:
                    json = JSONParser.parse(m.content);
                    MessageResFile f = new MessageResFile();
                    f.localSessionId = m.localSessionId;
                    f.localMsgid = m.localMsgID;
                    f.filename = (String) json.get("filename");
                    f.uri = (String) json.get("uri");
                    f.size = Long.parseLong(String.valueOf(json.get("size")));
                    f.filepath = res0 == null ? null : res0.savePath;
                    f.mimetype = f.filename == null ? null : MimeTypeMap.getSingleton()
                            .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(f.filename.toLowerCase()));
                    f.resState = res0 == null ? ResState.NORMAL : res0.resState;
                    m.contentObj = f;
                    break;
                case Video:
                    Map v = (Map) JSONParser.parse(m.content).get("content");
                    MessageResVideo video = new MessageResVideo();
                    video.videoRes = res0;
                    video.videoWidth = (Integer) v.get("width");
                    video.videoHeight = (Integer) v.get("height");
                    video.videoSize = (String) v.get("size");
                    video.second = (Integer) v.get("second");
                    video.videoType = (String) v.get("type");
                    video.previewData = (String) v.get("preview_data");
                    m.contentObj = video;
                    m.contentObjList = res;
                    break;
                case ChatMsgCustomEmoji:
                    Map e = (Map) ((Object[]) JSONParser.parse(m.content).get("content"))[0];
                    MessageResEmoticon emo = new MessageResEmoticon();
                    if (res0 != null) {
                        emo.resId = res0.resId;
                        emo.savePath = res0.savePath;
                        emo.resState = res0.resState;
                        emo.mimeType = res0.mimeType;
                    }
                    emo.localSessionId = m.localSessionId;
                    emo.localMsgid = m.localMsgID;
                    emo.resType = EContentType.ChatMsgCustomEmoji;
                    emo.serverURL = (String) e.get("uri");
                    emo.dataSize = (Integer) e.get("size");
                    emo.identify = (String) e.get("identify");
                    emo.emoticonType = (Integer) e.get("type");
                    emo.width = (Integer) e.get("width");
                    emo.height = (Integer) e.get("height");
                    m.contentObj = emo;
                    break;
                case BizMsg:
                    json = JSONParser.parse(m.content);
                    MessageBizInfo biz = new MessageBizInfo();
                    biz.bizType = (Integer) json.get("bizType");
                    biz.linkUrl = (String) json.get("bizUrl");
                    biz.title = (String) json.get("title");
                    biz.content = (String) json.get("content");
                    biz.summary = (Object[]) json.get("summary");
                    Map att = (Map) json.get("attachment");
                    if (att != null) {
                        biz.attachmentType = (Integer) att.get("type");
                        biz.attachmentName = (String) att.get("name");
                        biz.attachmentUrl = (String) att.get("url");
                        biz.attachmentSize = (String) att.get("size");
                    }
                    m.contentObjList = biz;
                    m.contentObj = res0;
                    break;
                default:
                    m.contentObj = res0;
            }
        } catch (Exception e) {
            Log.error(TAG, "content of message " + m.localSessionId + "/" + m.localMsgID + " unreadable", e);
        }
    }

    public static boolean isChatSessionMessageExistByMsgID(String localSessionId, int msgID) {
        return num("SELECT COUNT(*) FROM " + t("msg_", localSessionId) + " WHERE msgID = ?", msgID) > 0;
    }

    public static ChatSessionMessage getChatsesseionMsgByID(String localSessionId, int localMsgID) {
        return msg(localSessionId, "localMsgID = ?", localMsgID);
    }

    /** The message with this server id (a message before a recall command row of the same id). */
    public static ChatSessionMessage getChatsesseionMsgServerMsgID(String localSessionId, int msgID) {
        ArrayList<ChatSessionMessage> list = msgs(localSessionId, "msgID = ?",
                "ORDER BY localMsgType = 12, localMsgID LIMIT 1", msgID);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The next received voice message after this one not yet played (localReadState 2 = played). */
    public static ChatSessionMessage getNextUnreadVoiceMsg(String localSessionId, int localMsgID) {
        ArrayList<ChatSessionMessage> list = msgs(localSessionId, "contentType = ? AND localMsgType = 1"
                        + " AND localReadState <> 2 AND msgIndex > (SELECT msgIndex FROM " + t("msg_", localSessionId)
                        + " WHERE localMsgID = ?)", "ORDER BY msgIndex LIMIT 1",
                EContentType.Sound.value(), localMsgID);
        return list.isEmpty() ? null : list.get(0);
    }

    public static ChatSessionMessage getMessageFromIndex(String localSessionId, int index) {
        return msg(localSessionId, "msgIndex = ?", index);
    }

    /** The last count visible messages, oldest first. */
    public static ArrayList<ChatSessionMessage> getChatsesseionMSG(String localSessionId, int count) {
        return getLocalChatMsg(localSessionId, Float.MAX_VALUE, count);
    }

    /** A one-element list with the message or null. */
    public static List<?> getChatSessionMessage(String localSessionId, int localMsgID) {
        return Collections.singletonList(getChatsesseionMsgByID(localSessionId, localMsgID));
    }

    /** The message's content JSON. */
    public static String getChatSessionMessageJsonString(String localSessionId, int localMsgID) {
        return str("SELECT content FROM " + t("msg_", localSessionId) + " WHERE localMsgID = ?", localMsgID);
    }

    /** The command rows (localMsgType 12) after the index. */
    public static List<ChatSessionMessage> getCommandMessagesOverCurrentIndex(String localSessionId, int index) {
        return msgs(localSessionId, "localMsgType = 12 AND msgIndex > ?", "ORDER BY msgIndex", index);
    }

    /** The visible event messages (their JSON in data3), oldest first. */
    public static List<ChatSessionMessage> getEventMessages(String localSessionId) {
        return msgs(localSessionId, "contentType = ? AND" + VISIBLE, "ORDER BY msgIndex", EContentType.Event.value());
    }

    /** Messages never sent that still have a local index below the first server index. */
    public static List<ChatSessionMessage> getAllInitalFailedMsg(String localSessionId) {
        return msgs(localSessionId, "msgID = -100 AND msgIndex < 1", "ORDER BY msgIndex");
    }

    /** The last count visible messages at or below the index, oldest first. */
    public static ArrayList<ChatSessionMessage> getLocalChatMsg(String localSessionId, float index, int count) {
        ArrayList<ChatSessionMessage> list = msgs(localSessionId, VISIBLE + "AND msgIndex <= ?",
                "ORDER BY msgIndex DESC, localMsgID DESC LIMIT ?", idx(index), count);
        Collections.reverse(list);
        return list;
    }

    /** The visible messages from min to max, oldest first. */
    public static List<ChatSessionMessage> getLocalChatMsg(String localSessionId, float min, float max) {
        return msgs(localSessionId, VISIBLE + "AND msgIndex >= ? AND msgIndex <= ?", "ORDER BY msgIndex, localMsgID",
                idx(min), idx(max));
    }

    /** The visible messages with an index above index - count, up to index, oldest first. */
    public static List<ChatSessionMessage> getLocalChatMsgWithRange(String localSessionId, float index, int count) {
        return msgs(localSessionId, VISIBLE + "AND msgIndex > ? AND msgIndex <= ?", "ORDER BY msgIndex, localMsgID",
                idx(index) - count, idx(index));
    }

    /** The latest visible message (a list of none or one). */
    public static List<ChatSessionMessage> getLocalLastChatMsg(String localSessionId) {
        return getLocalChatMsg(localSessionId, Float.MAX_VALUE, 1);
    }

    public static List<ChatSessionMessage> publicSrvGetLocalChatMsg(String localSessionId, float index, int count) {
        return getLocalChatMsg(localSessionId, index, count);
    }

    /** The visible picture-and-text and reply messages, oldest first. */
    public static ArrayList<ChatSessionMessage> getAllTextPicAndRelpyMessage(String localSessionId) {
        return msgs(localSessionId, VISIBLE + "AND contentType IN (?, ?)", "ORDER BY msgIndex",
                EContentType.PicText.value(), EContentType.Reply.value());
    }

    /** The highest index of all stored messages; 0 for none. */
    public static float getLastestMsgIndex(String localSessionId) {
        return fnum("SELECT MAX(msgIndex) FROM " + t("msg_", localSessionId));
    }

    /** The highest index of the visible messages; 0 for none. */
    public static float getLastestVisibleMsgIndex(String localSessionId) {
        return fnum("SELECT MAX(msgIndex) FROM " + t("msg_", localSessionId) + " WHERE" + VISIBLE);
    }

    /** The lowest index of all stored messages; 0 for none. */
    public static float getFirstMsgIndex(String localSessionId) {
        return fnum("SELECT MIN(msgIndex) FROM " + t("msg_", localSessionId));
    }

    /** The localMsgID of the latest visible message; 0 for none. */
    public static int getLastestMsgLocalMsgId(String localSessionId) {
        return (int) num("SELECT localMsgID FROM " + t("msg_", localSessionId) + " WHERE" + VISIBLE
                + "ORDER BY msgIndex DESC, localMsgID DESC LIMIT 1");
    }

    /** Whether a visible message is left. */
    public static boolean getLastestVisibleMsg(String localSessionId) {
        return num("SELECT COUNT(*) FROM " + t("msg_", localSessionId) + " WHERE" + VISIBLE) > 0;
    }

    /** The send time (s) of the latest visible message as text; null for none. */
    public static String getLastestMsgSendTime(String localSessionId) {
        return str("SELECT sendTime FROM " + t("msg_", localSessionId) + " WHERE" + VISIBLE
                + "ORDER BY msgIndex DESC, localMsgID DESC LIMIT 1");
    }

    /** The number of command rows (localMsgType 12) after the index. */
    public static int getLocalHideCommandChatMsg(String localSessionId, float index) {
        return (int) num("SELECT COUNT(*) FROM " + t("msg_", localSessionId) + " WHERE localMsgType = 12 AND msgIndex > ?",
                idx(index));
    }

    private static void setMsg(String sid, int localMsgID, String col, Object value) {
        exec("UPDATE " + t("msg_", sid) + " SET " + col + " = ? WHERE localMsgID = ?", value, localMsgID);
    }

    /** msgStats: 0 sending, 1 ok, 2 failed, 4 report sent. */
    public static void updateMessageState(String localSessionId, int localMsgID, int state) {
        setMsg(localSessionId, localMsgID, "msgStats", state);
    }

    public static void updateMessageContent(String localSessionId, int localMsgID, String content) {
        setMsg(localSessionId, localMsgID, "content", content);
    }

    public static void updateMessageIndex(String localSessionId, int localMsgID, float index) {
        setMsg(localSessionId, localMsgID, "msgIndex", idx(index));
    }

    public static void updateMsgReadStatus(String localSessionId, int localMsgID, int state) {
        setMsg(localSessionId, localMsgID, "localReadState", state);
    }

    public static void updateMessageServerMsgID(String localSessionId, int localMsgID, int msgID) {
        setMsg(localSessionId, localMsgID, "msgID", msgID);
    }

    /**
     * Writes the message's localMsgType (and its content when it has one): by localMsgID, or for a
     * message built from a server id only (localMsgID 0), by msgID (not on command rows).
     */
    public static void updateChatSessionMessageLocalMsgType(ChatSessionMessage m) {
        String where = m.localMsgID > 0 ? "localMsgID = ?" : "msgID = ? AND localMsgType <> 12";
        int key = m.localMsgID > 0 ? m.localMsgID : m.msgID;
        String table = t("msg_", m.localSessionId);
        if (m.content != null) {
            exec("UPDATE " + table + " SET localMsgType = ?, content = ? WHERE " + where, m.localMsgType, m.content, key);
        } else {
            exec("UPDATE " + table + " SET localMsgType = ? WHERE " + where, m.localMsgType, key);
        }
    }

    public static void updateMessageWithServerData(String localSessionId, int localMsgID, int serverMsgID, int msgIndex,
                                                   int serverSessionId, long time, int state) {
        exec("UPDATE " + t("msg_", localSessionId) + " SET msgID = ?, msgIndex = ?, serverSessionId = ?, sendTime = ?,"
                + " msgStats = ? WHERE localMsgID = ?", serverMsgID, msgIndex, serverSessionId, time, state, localMsgID);
    }

    /** Removes the message with its resources. */
    public static void deleteLocalChatSessionMessage(ChatSessionMessage m) {
        exec("DELETE FROM " + t("msg_", m.localSessionId) + " WHERE localMsgID = ?", m.localMsgID);
        exec("DELETE FROM " + t("res_", m.localSessionId) + " WHERE localMsgid = ?", m.localMsgID);
    }

    /** Whether all messages of the session were deleted locally (none visible, some deleted). */
    public static boolean sessionMessageIsNull(String localSessionId) {
        String table = t("msg_", localSessionId);
        return num("SELECT COUNT(*) FROM " + table + " WHERE" + VISIBLE) == 0
                && num("SELECT COUNT(*) FROM " + table + " WHERE localMsgType = 16") > 0;
    }

    /** Picture-and-text messages (not recalled or deleted) whose content has the keyword, latest first. */
    public static List<ChatSessionMessage> searchSessionMsg(String localSessionId, String keyword) {
        return searchSessionMsg(localSessionId, keyword, -1);
    }

    public static List<ChatSessionMessage> searchSessionMsg(String localSessionId, String keyword, int count) {
        return msgs(localSessionId, "contentType = ? AND localMsgType NOT IN (11,12,13,16) AND content LIKE ? ESCAPE '\\'",
                "ORDER BY msgIndex DESC LIMIT ?", EContentType.PicText.value(), like(keyword), count);
    }

    // ---------------------------------------------------------------- resources

    private static ContentValues values(MessageRes r) {
        ContentValues v = new ContentValues();
        v.put("localMsgid", r.localMsgid);
        v.put("resId", r.resId);
        v.put("resType", r.resType == null ? 0 : r.resType.value());
        v.put("serverURL", r.serverURL);
        v.put("savePath", r.savePath);
        v.put("dataSize", r.dataSize);
        v.put("mimeType", r.mimeType);
        v.put("resState", (r.resState == null ? ResState.NORMAL : r.resState).ordinal());
        return v;
    }

    public static void insertMessageRes(MessageRes r) {
        db().insertWithOnConflict(t("res_", r.localSessionId), null, values(r), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void updateMessageRes(MessageRes r) {
        db().update(t("res_", r.localSessionId), values(r), "localMsgid = ? AND resId = ?", a(r.localMsgid, r.resId));
    }

    private static ArrayList<MessageRes> res(String sid, String where, Object... args) {
        ArrayList<MessageRes> list = new ArrayList<MessageRes>();
        Cursor c = db().rawQuery("SELECT * FROM " + t("res_", sid) + " WHERE " + where + " ORDER BY localMsgid, resId", a(args));
        try {
            while (c.moveToNext()) {
                MessageRes r = new MessageRes();
                r.localSessionId = sid;
                r.localMsgid = i(c, "localMsgid");
                r.resId = i(c, "resId");
                r.resType = EContentType.valueOf(i(c, "resType"));
                r.serverURL = s(c, "serverURL");
                r.savePath = s(c, "savePath");
                r.dataSize = l(c, "dataSize");
                r.mimeType = s(c, "mimeType");
                r.resState = ResState.values()[i(c, "resState")];
                list.add(r);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** The message's resources by resId. */
    public static ArrayList<MessageRes> getMessageRes(String localSessionId, int localMsgID) {
        return res(localSessionId, "localMsgid = ?", localMsgID);
    }

    public static MessageRes getMessageRes(String localSessionId, int localMsgID, int resId) {
        ArrayList<MessageRes> list = res(localSessionId, "localMsgid = ? AND resId = ?", localMsgID, resId);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The message's first resource. */
    public static MessageRes getMessageResByLocalMsgID(String localSessionId, int localMsgID) {
        ArrayList<MessageRes> list = getMessageRes(localSessionId, localMsgID);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The save paths of the pictures of the visible messages, in message order. */
    public static ArrayList<String> getSessionMessageImagePathList(String localSessionId) {
        ArrayList<String> list = new ArrayList<String>();
        Cursor c = db().rawQuery("SELECT r.savePath FROM " + t("res_", localSessionId) + " r JOIN " + t("msg_", localSessionId)
                + " m ON m.localMsgID = r.localMsgid WHERE r.resType = ? AND m." + VISIBLE.trim()
                + " ORDER BY m.msgIndex, r.resId", a(EContentType.Picture.value()));
        try {
            while (c.moveToNext()) list.add(c.getString(0));
        } finally {
            c.close();
        }
        return list;
    }

    public static void deleteMessageRes(String localSessionId, String savePath) {
        exec("DELETE FROM " + t("res_", localSessionId) + " WHERE savePath = ?", savePath);
    }

    /** The resources' save paths equal to the path (none when it is free). */
    public static List<String> queryFilePathInMessageRes(String localSessionId, String path) {
        List<String> list = new ArrayList<String>();
        for (MessageRes r : res(localSessionId, "savePath = ?", path)) list.add(r.savePath);
        return list;
    }

    /** The files of the session's file messages whose content has the keyword, latest first. */
    public static List<KKFile> searchSessionFile(String localSessionId, String keyword) {
        return searchSessionFile(localSessionId, keyword, -1);
    }

    public static List<KKFile> searchSessionFile(String localSessionId, String keyword, int count) {
        List<KKFile> files = new ArrayList<KKFile>();
        for (ChatSessionMessage m : msgs(localSessionId, "contentType = ? AND" + VISIBLE
                        + "AND localMsgType NOT IN (11,13) AND content LIKE ? ESCAPE '\\'", "ORDER BY msgIndex DESC LIMIT ?",
                EContentType.File.value(), like(keyword), count)) {
            if (!(m.contentObj instanceof MessageResFile)) continue;
            MessageResFile r = (MessageResFile) m.contentObj;
            KKFile f = new KKFile();
            f.localId = localSessionId + "_" + m.localMsgID;
            f.name = r.filename;
            f.url = r.uri;
            f.path = r.filepath;
            f.size = r.size;
            f.mimeType = KKFile.getMineTypeFromName(r.filename);
            f.createTime = m.sendTime * 1000L;
            f.actionType = m.localMsgType == 0 ? KKFile.ACTION_TYPE.SEND : KKFile.ACTION_TYPE.RECEIVER;
            f.formType = KKFile.FROM_TYPE.PERSON;
            f.fromValue = m.senderId;
            files.add(f);
        }
        return files;
    }

    // ---------------------------------------------------------------- read reports

    public static void updateMessageReportState(String localSessionId, int msgID, ChatSessionMessage.REPORT_STATE state) {
        exec("UPDATE " + t("msg_", localSessionId) + " SET reportState = ? WHERE msgID = ?", state.ordinal(), msgID);
    }

    public static void updateMessageReportCount(String localSessionId, int msgID, int count) {
        exec("UPDATE " + t("msg_", localSessionId) + " SET report_count = ? WHERE msgID = ?", count, msgID);
    }

    /** Stores the read count as the report count less the unread. */
    public static void updateMessageReportUnreadCount(String localSessionId, int msgID, int unread) {
        exec("UPDATE " + t("msg_", localSessionId) + " SET readed_report_count = MAX(0, report_count - ?) WHERE msgID = ?",
                unread, msgID);
    }

    /** The receivers of the message who have not read it. */
    public static List<MessageReportInfo> getAllUnReportedInfos(String localSessionId, int msgID) {
        List<MessageReportInfo> list = new ArrayList<MessageReportInfo>();
        Cursor c = db().rawQuery("SELECT * FROM " + t("report_", localSessionId) + " WHERE msgID = ? AND readFlag = 0",
                a(msgID));
        try {
            while (c.moveToNext()) {
                MessageReportInfo r = new MessageReportInfo();
                r.userId = i(c, "userId");
                r.userName = s(c, "userName");
                r.userNameEN = s(c, "userNameEN");
                r.userNameTC = s(c, "userNameTC");
                r.deptId = i(c, "deptId");
                list.add(r);
            }
        } finally {
            c.close();
        }
        return list;
    }

    // ---------------------------------------------------------------- broadcasts

    private static void ensureBroadcast(int msgId) {
        exec("INSERT OR IGNORE INTO broadcast_state (msgId) VALUES (?)", msgId);
    }

    /** The version of the broadcast's reports last synced; 0 for none. */
    public static long getBroadcastLastUpdate(int msgId) {
        return num("SELECT lastUpdate FROM broadcast_state WHERE msgId = ?", msgId);
    }

    public static void insertBroadcastVersion(int msgId, long version) {
        ensureBroadcast(msgId);
        exec("UPDATE broadcast_state SET lastUpdate = ? WHERE msgId = ?", version, msgId);
    }

    public static void insertBroadcastState(int msgId, KK.EMsgState state) {
        ensureBroadcast(msgId);
        exec("UPDATE broadcast_state SET state = ? WHERE msgId = ?", state.ordinal(), msgId);
    }

    /** The broadcast's send state; null when not synced. */
    public static KK.EMsgState getBroadcastState(int msgId) {
        String s = str("SELECT state FROM broadcast_state WHERE msgId = ?", msgId);
        return s == null ? null : KK.EMsgState.values()[Integer.parseInt(s)];
    }

    public static void insertBroadcastReportInfo(BroadcastReportInfo r) {
        exec("INSERT OR REPLACE INTO broadcast_report (msgId, userId, userName, deptId, mobileReport, pcReport)"
                + " VALUES (?, ?, ?, ?, ?, ?)", r.msgId, r.userId, r.userName, r.deptId, r.mobileReport, r.pcReport);
    }

    private static List<BroadcastReportInfo> reports(int msgId, String where) {
        List<BroadcastReportInfo> list = new ArrayList<BroadcastReportInfo>();
        Cursor c = db().rawQuery("SELECT * FROM broadcast_report WHERE msgId = ?" + where + " ORDER BY userId", a(msgId));
        try {
            while (c.moveToNext()) {
                BroadcastReportInfo r = new BroadcastReportInfo();
                r.msgId = msgId;
                r.userId = i(c, "userId");
                r.userName = s(c, "userName");
                r.deptId = i(c, "deptId");
                r.mobileReport = i(c, "mobileReport");
                r.pcReport = i(c, "pcReport");
                list.add(r);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public static List<BroadcastReportInfo> getBroadcastReportInfo(int msgId) {
        return reports(msgId, "");
    }

    /** Receivers who read it neither on the phone nor on the PC. */
    public static List<BroadcastReportInfo> getBroadcastUnreadReportInfo(int msgId) {
        return reports(msgId, " AND mobileReport = 0 AND pcReport = 0");
    }

    public static List<BroadcastReportInfo> getBroadcastReadReportInfo(int msgId) {
        return reports(msgId, " AND (mobileReport <> 0 OR pcReport <> 0)");
    }

    public static void insertBroadcastReceiverInfo(BroadcastReceiverInfo r) {
        exec("INSERT OR REPLACE INTO broadcast_receiver (msgId, receiverId, receiverName, deptId, receiverType)"
                + " VALUES (?, ?, ?, ?, ?)", r.msgId, r.receiverId, r.receiverName, r.deptId, r.receiverType);
    }

    /** Marks the broadcast's receivers as synced. */
    public static void insertBroadcastReceiverState(int msgId) {
        ensureBroadcast(msgId);
        exec("UPDATE broadcast_state SET receiverSynced = 1 WHERE msgId = ?", msgId);
    }

    public static List<BroadcastReceiverInfo> getBroadcastReceiverInfo(int msgId) {
        List<BroadcastReceiverInfo> list = new ArrayList<BroadcastReceiverInfo>();
        Cursor c = db().rawQuery("SELECT * FROM broadcast_receiver WHERE msgId = ? ORDER BY receiverType, receiverId", a(msgId));
        try {
            while (c.moveToNext()) {
                BroadcastReceiverInfo r = new BroadcastReceiverInfo();
                r.msgId = msgId;
                r.receiverId = i(c, "receiverId");
                r.receiverName = s(c, "receiverName");
                r.deptId = i(c, "deptId");
                r.receiverType = i(c, "receiverType");
                list.add(r);
            }
        } finally {
            c.close();
        }
        return list;
    }

    // ---------------------------------------------------------------- search log

    /** Logs a search (a repeated keyword moves to the top). */
    public static void insertChatSearchLog(ChatSearchInfo info) {
        exec("INSERT OR REPLACE INTO chat_search_log (type, keyword, time) VALUES (?, ?, ?)", info.type, info.keyword,
                info.time != 0 ? info.time : System.currentTimeMillis());
    }

    /** The type's latest searches, at most max. */
    public static List<ChatSearchInfo> getChatSearchLog(int type, int max) {
        List<ChatSearchInfo> list = new ArrayList<ChatSearchInfo>();
        Cursor c = db().rawQuery("SELECT * FROM chat_search_log WHERE type = ? ORDER BY time DESC LIMIT ?", a(type, max));
        try {
            while (c.moveToNext()) {
                ChatSearchInfo info = new ChatSearchInfo();
                info.type = type;
                info.keyword = s(c, "keyword");
                info.time = l(c, "time");
                list.add(info);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public static void clearChatSearchLog(int type) {
        exec("DELETE FROM chat_search_log WHERE type = ?", type);
    }

    public static void clearChatSearchLogAll() {
        exec("DELETE FROM chat_search_log");
    }
}
