// Replacement for the KK server's message service (hand-written, not its code; the admin calls, the mute switches and the
// public-service detail call and the message search are named by us): sessions and their messages, read indexes, recalls,
// receipts, groups and public services, the admin's refusals (a banned word 614, a muted sender 616 or receiver 617), the
// copy and check of the data link's resources, and the pushes to the members' devices.
// Data file lines (see KKReplacementServer): group <groupId> <ownerLogin> <memberLogin,...> <name...>
//   service <sid> <name...>[ | <descs...>]   (a public service; every account may get its messages)
package KK.server;

import KK.*;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public final class MessageStore implements MessageSessionPrx, P2PMessagePrx, GroupMessagePrx, PublicServicePrx,
        AppMessageManagerPrx, BroadcastMessagePrx, SMSMessagePrx, ResourceTransferPrx {
    private static final int BAD_REQUEST = 400;
    private static final int INVALID_VOUCHER = 402;
    private static final int NOT_ALLOWED = 403;
    private static final int NOT_FOUND = 404;
    private static final int USER_LEFT = 611;
    private static final int SENSITIVE = 614, SENDER_MUTED = 616, RECEIVER_MUTED = 617;
    /** KK.EMessageSessionType's values. */
    private static final int P2P = 0, GROUP = 1, DISCUSS = 2, SERVICE = 3, APP = 5, BROADCAST = 6, SMS = 7;
    /** The content type of event messages. */
    private static final int EVENT = 12;

    /** One user's state in a session; activeTime (ms) is the version of the user's session list. */
    private static final class Member {
        int readIndex;
        long topTime;
        String config = "";
        boolean mobileOff;
        EState atState = EState.Invalid;
        int atMsgID;
        int atMsgIndex;
        long activeTime;
    }

    private static final class Session {
        int id;
        int type;
        int typeID;
        String typeName;
        int creater;
        String createrName;
        final List<SessionMessage6e> messages = new ArrayList<>();
        final Map<Integer, Member> members = new LinkedHashMap<>();
    }

    /** The recipients of a message that wants a report, each with the time they read it (0 unread). */
    private static final class Report {
        int sessionID;
        int sender;
        long sent;
        final Map<Integer, Long> read = new LinkedHashMap<>();
    }

    private final KKReplacementServer server;
    private final ResourceStore resources;
    private final ContactStore contacts;
    private final Map<Integer, Session> sessions = new LinkedHashMap<>();
    /** "p/<lowUser>/<highUser>", "g/<groupId>" or "u/<type>/<typeID>/<user>" (a user's own service, app, broadcast or SMS session). */
    private final Map<String, Session> sessionsByKey = new HashMap<>();
    private final Map<Integer, Report> reports = new HashMap<>();
    /** Public services: sid to {name, descs}. */
    private final Map<Integer, String[]> services = new LinkedHashMap<>();
    /** The admin's refusals: words no message may hold, and muted accounts. */
    private final List<String> bannedWords = new ArrayList<>();
    private final List<Integer> muted = new ArrayList<>();
    private int lastMsgID;
    private long lastTick;
    /** Pushes leave in order, off the caller's thread, as over the network. */
    private final ExecutorService pushes = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "KK-push");
        t.setDaemon(true);
        return t;
    });

    MessageStore(KKReplacementServer server, ResourceStore resources, ContactStore contacts) {
        this.server = server;
        this.resources = resources;
        this.contacts = contacts;
    }

    /** Reads a group or service line of the data file; false when the line is neither. */
    synchronized boolean load(String line) {
        String[] f = line.split("\\s+", 5);
        if (f[0].equals("group") && f.length == 5) {
            createGroup(Integer.parseInt(f[1]), f[4], f[2], f[3].split(","));
            return true;
        }
        if (f[0].equals("service") && f.length >= 3) {
            String[] nd = line.split("\\s+", 3)[2].split("\\s*\\|\\s*", 2);
            services.put(Integer.parseInt(f[1]), new String[]{nd[0], nd.length > 1 ? nd[1] : ""});
            return true;
        }
        return false;
    }

    /** The admin makes a group of the owner and the members; its first message is the CreateGroup event. Returns its sessionID. */
    public synchronized int createGroup(int groupId, String name, String ownerLogin, String... memberLogins) {
        Session s = new Session();
        s.type = GROUP;
        s.typeID = groupId;
        s.typeName = name;
        s.creater = server.accountId(ownerLogin);
        s.createrName = contacts.person(s.creater).realName;
        StringBuilder json = new StringBuilder();
        for (int u : ids(ownerLogin, memberLogins)) {
            s.members.put(u, new Member());
            json.append(json.length() == 0 ? "" : ",").append("{\"type\":0,\"id\":").append(u).append(",\"name\":")
                    .append(quote(contacts.person(u).realName)).append('}');
        }
        add(s, "g/" + groupId);
        post(s, event(s.creater, groupId, "{\"event\":\"CreateGroup\",\"data\":{\"count\":" + s.members.size()
                + ",\"members\":[" + json + "]}}"), -1);
        return s.id;
    }

    /** The admin makes an account send a P2P (typeID the receiver's user id) or group message (typeID the group id); msgFlag "A1" wants a report. */
    public synchronized SessionMessage6e send(String senderLogin, int sessionType, int typeID, int contentType, String json, String msgFlag) {
        SessionMessage6e m = message(server.accountId(senderLogin), typeID, contentType, json);
        m.sessionType = sessionType;
        m.msgFlag = msgFlag;
        Session s = target(m.sender, m);
        if (s == null) {
            throw new IllegalArgumentException("no such session for " + senderLogin);
        }
        return copy(post(s, m, -1));
    }

    /** The admin's view of the P2P session of two accounts: its messages, none when they never talked. */
    public synchronized List<SessionMessage6e> p2p(String loginA, String loginB) {
        int a = server.accountId(loginA), b = server.accountId(loginB);
        Session s = sessionsByKey.get("p/" + Math.min(a, b) + "/" + Math.max(a, b));
        List<SessionMessage6e> found = new ArrayList<>();
        for (SessionMessage6e m : s == null ? new ArrayList<SessionMessage6e>() : s.messages) {
            found.add(copy(m));
        }
        return found;
    }

    /** The admin bans a word: a message holding it is refused (614). */
    public synchronized void banWord(String word) {
        bannedWords.add(word);
    }

    /** The admin mutes an account: what it sends is refused (616); a P2P message to it is delivered and answered 617. */
    public synchronized void mute(String login) {
        muted.add(server.accountId(login));
    }

    /**
     * The admin delivers a message no account sends: a public service's (typeID its sid), an app's (typeID its id), a
     * broadcast or an SMS, each into the receivers' own session of that kind (no logins: every account). A broadcast
     * keeps its receivers' reports. Returns the msgID.
     */
    public synchronized int deliver(int sessionType, int typeID, String senderName, int contentType, String json, String... toLogins) {
        if (sessionType == SERVICE && !services.containsKey(typeID) || sessionType < SERVICE || sessionType == 4 || sessionType > SMS) {
            throw new IllegalArgumentException("can't deliver to " + sessionType + "/" + typeID);
        }
        int msgID = ++lastMsgID;
        Report r = new Report();
        r.sent = tick();
        for (int u : toLogins.length == 0 ? server.accountIds() : ids(null, toLogins)) {
            Session s = own(u, sessionType, sessionType == BROADCAST || sessionType == SMS ? u : typeID,
                    sessionType == SERVICE ? services.get(typeID)[0] : senderName);
            SessionMessage6e m = message(0, u, contentType, json);
            m.senderName = senderName;
            m.msgID = msgID;
            post(s, m, -1);
            r.read.put(u, 0L);
        }
        if (sessionType == BROADCAST) {
            reports.put(msgID, r);
        }
        return msgID;
    }

    private int[] ids(String first, String[] logins) {
        List<Integer> ids = new ArrayList<>();
        if (first != null) {
            ids.add(server.accountId(first));
        }
        for (String l : logins) {
            int id = server.accountId(l);
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        return ids.stream().mapToInt(Integer::intValue).toArray();
    }

    private void add(Session s, String key) {
        s.id = sessions.size() + 1;
        sessions.put(s.id, s);
        sessionsByKey.put(key, s);
    }

    /** The user's own session of a kind (service, app, broadcast, SMS), made on first use. */
    private Session own(int u, int type, int typeID, String typeName) {
        String key = "u/" + type + "/" + typeID + "/" + u;
        Session s = sessionsByKey.get(key);
        if (s == null) {
            s = new Session();
            s.type = type;
            s.typeID = typeID;
            s.typeName = typeName;
            s.createrName = "";
            s.members.put(u, new Member());
            add(s, key);
        }
        return s;
    }

    /** The session a user's message goes to (made for a first P2P or service message); null when the user may not send there. */
    private Session target(int u, SessionMessage6e m) {
        if (m.sessionType == P2P) {
            PersonData to = contacts.person(m.receiver);
            if (to == null) {
                return null;
            }
            String key = "p/" + Math.min(u, m.receiver) + "/" + Math.max(u, m.receiver);
            Session s = sessionsByKey.get(key);
            if (s == null) {
                s = new Session();
                s.type = P2P;
                s.typeID = m.receiver;
                s.typeName = to.realName;
                s.creater = u;
                s.createrName = contacts.person(u).realName;
                s.members.put(u, new Member());
                s.members.put(m.receiver, new Member());
                add(s, key);
            }
            return s;
        }
        if (m.sessionType == SERVICE) {
            return services.containsKey(m.receiver) ? own(u, SERVICE, m.receiver, services.get(m.receiver)[0]) : null;
        }
        Session s = m.sessionType == GROUP || m.sessionType == DISCUSS ? sessionsByKey.get("g/" + m.receiver) : null;
        return s != null && s.members.containsKey(u) ? s : null;
    }

    /** Stores the message in the session (new msgID unless given, next msgIdx, server time) and pushes it to the members. */
    private SessionMessage6e post(Session s, SessionMessage6e m, int senderDevice) {
        m.sessionID = s.id;
        m.sessionType = s.type;
        m.msgID = m.msgID > 0 ? m.msgID : ++lastMsgID;
        m.msgIdx = s.messages.size() + 1;
        m.sendTime = System.currentTimeMillis() / 1000;
        s.messages.add(m);
        Report r = null;
        if (m.contentType != EVENT && m.msgFlag.length() > 1 && m.msgFlag.charAt(1) == '1') {
            r = new Report();
            r.sessionID = s.id;
            r.sender = m.sender;
            r.sent = tick();
            reports.put(m.msgID, r);
        }
        SessionMessage6e pushed = copy(m);
        for (Map.Entry<Integer, Member> e : s.members.entrySet()) {
            int u = e.getKey();
            Member mb = e.getValue();
            mb.activeTime = tick();
            if (mb.config.startsWith("D")) {
                mb.config = "0" + mb.config.substring(1);
            }
            if (u == m.sender) {
                mb.readIndex = m.msgIdx;
            } else {
                if (r != null) {
                    r.read.put(u, 0L);
                }
                int[] at = m.atMemberIDList;
                if (m.atState == EState.Deleted && at.length > 0 && at[0] == u || m.atState != EState.Invalid && names(at, u)) {
                    mb.atState = m.atState == EState.Deleted && at[0] == u ? EState.Deleted : EState.Valid;
                    mb.atMsgID = m.msgID;
                    mb.atMsgIndex = m.msgIdx;
                }
            }
            push(u, u == m.sender ? senderDevice : -1, cb -> cb.onNewMessage(copy(pushed)));
        }
        if (r != null) {
            int total = r.read.size();
            push(m.sender, -1, cb -> cb.onMsgState(s.id, pushed.msgID, EMsgState.Sended, total));
        }
        return m;
    }

    private static boolean names(int[] ids, int u) {
        for (int id : ids) {
            if (id == u || id == -1) {
                return true;
            }
        }
        return false;
    }

    private void push(int userID, int exceptDevice, Consumer<PushCallback> call) {
        List<PushCallback> callbacks = server.callbacks(userID, exceptDevice);
        if (!callbacks.isEmpty()) {
            pushes.execute(() -> KKReplacementServer.notifyAll(callbacks, call));
        }
    }

    /** A strictly increasing time in ms. */
    private long tick() {
        lastTick = Math.max(lastTick + 1, System.currentTimeMillis());
        return lastTick;
    }

    private SessionMessage6e message(int sender, int receiver, int contentType, String json) {
        SessionMessage6e m = new SessionMessage6e();
        PersonData p = sender > 0 ? contacts.person(sender) : null;
        m.sender = sender;
        m.senderName = p == null ? "" : p.realName;
        m.senderDepartment = p == null ? 0 : p.departmentID;
        m.receiver = receiver;
        m.contentType = contentType;
        m.content = json.getBytes(StandardCharsets.UTF_8);
        return copy(m);
    }

    private SessionMessage6e event(int sender, int receiver, String json) {
        SessionMessage6e m = message(sender, receiver, EVENT, json);
        m.msgType = EMessageType.System;
        return m;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** A copy as the wire gives it: no nulls (an unset @ state is Invalid). */
    private static SessionMessage6e copy(SessionMessage6e m) {
        SessionMessage6e c = new SessionMessage6e();
        c.sessionID = m.sessionID;
        c.sessionType = m.sessionType;
        c.msgID = m.msgID;
        c.msgIdx = m.msgIdx;
        c.deviceID = m.deviceID;
        c.receiver = m.receiver;
        c.sender = m.sender;
        c.senderName = m.senderName == null ? "" : m.senderName;
        c.senderDepartment = m.senderDepartment;
        c.contentType = m.contentType;
        c.content = m.content == null ? new byte[0] : m.content.clone();
        c.msgType = m.msgType == null ? EMessageType.Common : m.msgType;
        c.sendTime = m.sendTime;
        c.msgFlag = m.msgFlag == null ? "" : m.msgFlag;
        c.notifyMsg = m.notifyMsg == null ? "" : m.notifyMsg;
        c.atState = m.atState == null ? EState.Invalid : m.atState;
        c.atMemberIDList = m.atMemberIDList == null ? new int[0] : m.atMemberIDList.clone();
        c.Coloration = m.Coloration;
        return c;
    }

    private SessionInfo6e info(Session s, int u) {
        Member mb = s.members.get(u);
        SessionInfo6e i = new SessionInfo6e();
        i.typeID = s.typeID;
        i.sessionType = s.type;
        i.sessionID = s.id;
        i.creater = s.creater;
        i.createrName = s.createrName;
        i.typeName = s.typeName;
        SessionMessage6e last = s.messages.isEmpty() ? message(0, 0, 0, "") : s.messages.get(s.messages.size() - 1);
        i.lastSender = last.sender;
        i.senderName = last.senderName;
        i.senderDepartment = last.senderDepartment;
        i.contentType = last.contentType;
        i.lastMessage = last.content.clone();
        i.lastMsgTime = last.sendTime;
        i.activeTime = mb.activeTime;
        i.maxMessageIndex = s.messages.size();
        i.userReadIndex = mb.readIndex;
        i.atMsgIndex = mb.atMsgIndex;
        i.atMsgID = mb.atMsgID;
        i.atState = mb.atState;
        i.setTopTime = mb.topTime;
        i.userConfig = mb.config;
        i.pMsgOffFlag = EState.Invalid;
        i.mMsgOffFlag = mb.mobileOff ? EState.Valid : EState.Invalid;
        i.memberState = EState.Valid;
        return i;
    }

    /**
     * The web API's message search: the user's sessions, latest active first and at most count, whose picture-and-text
     * messages (not recalled) hold the keyword in their text (any case), each with those messages, latest first, as
     * [{serverSessionID, sessionType, typeID, typeName, msgList:[{msgID, msgIndex, msgSender, msgSenderName,
     * msgSendTime, msgType, msgContent}]}] (a P2P session named by its other side); null when the voucher is not the user's.
     */
    public synchronized JSONArray searchMessages(int userID, String voucher, String keyword, int count) throws Exception {
        if (!server.isSession(userID, voucher)) {
            return null;
        }
        List<Session> mine = new ArrayList<>();
        for (Session s : sessions.values()) {
            if (s.members.containsKey(userID)) {
                mine.add(s);
            }
        }
        mine.sort(Comparator.comparingLong((Session s) -> -s.members.get(userID).activeTime));
        JSONArray found = new JSONArray();
        String key = keyword.toLowerCase(Locale.ROOT);
        for (Session s : mine) {
            if (found.length() >= count) {
                break;
            }
            JSONArray hits = new JSONArray();
            for (int i = s.messages.size() - 1; i >= 0; i--) {
                SessionMessage6e m = s.messages.get(i);
                String text = m.contentType == 1 && !m.msgFlag.startsWith("C") ? text(m) : "";
                if (!key.isEmpty() && text.toLowerCase(Locale.ROOT).contains(key)) {
                    hits.put(new JSONObject().put("msgID", m.msgID).put("msgIndex", m.msgIdx).put("msgSender", m.sender)
                            .put("msgSenderName", m.senderName).put("msgSendTime", m.sendTime).put("msgType", m.contentType)
                            .put("msgContent", text));
                }
            }
            boolean other = s.type == P2P && s.typeID == userID;
            if (hits.length() > 0) {
                found.put(new JSONObject().put("serverSessionID", s.id).put("sessionType", s.type)
                        .put("typeID", other ? s.creater : s.typeID).put("typeName", other ? s.createrName : s.typeName)
                        .put("msgList", hits));
            }
        }
        return found;
    }

    /** The text parts of a picture-and-text message, an @ as "@name". */
    private static String text(SessionMessage6e m) {
        StringBuilder b = new StringBuilder();
        try {
            JSONArray parts = new JSONObject(new String(m.content, StandardCharsets.UTF_8)).getJSONArray("content");
            for (int i = 0; i < parts.length(); i++) {
                JSONObject part = parts.getJSONObject(i);
                b.append(part.optInt("type") == 0 ? part.optString("text") : part.optInt("type") == 2 ? "@" + part.optString("replyMemberName") : "");
            }
        } catch (Exception e) {
            // not picture-and-text JSON: no text
        }
        return b.toString();
    }

    /** The caller's state in a session; null when the voucher is not a session or the user is not a member. */
    private Member member(int userID, String voucher, Session s) {
        return s != null && server.isSession(userID, voucher) ? s.members.get(userID) : null;
    }

    private synchronized int read(int userID, String voucher, int deviceID, Session s, int maxMsgIdx) {
        Member mb = member(userID, voucher, s);
        if (mb == null) {
            return NOT_FOUND;
        }
        int idx = Math.min(maxMsgIdx, s.messages.size());
        if (idx > mb.readIndex) {
            mb.readIndex = idx;
            mb.activeTime = tick();
            if (mb.atMsgIndex <= idx) {
                mb.atState = EState.Invalid;
            }
            push(userID, deviceID, cb -> cb.onUserReadIndex(s.id, idx));
        }
        return 0;
    }

    private synchronized int accept(int userID, String voucher, int deviceID, SessionMessage6e in, int type, SessionMessage6e[] out) {
        if (!server.isSession(userID, voucher)) {
            return INVALID_VOUCHER;
        }
        SessionMessage6e m = copy(in);
        m.sender = userID;
        m.msgID = 0;
        if (muted.contains(userID)) {
            return SENDER_MUTED;
        }
        for (String word : bannedWords) {
            if (new String(m.content, StandardCharsets.UTF_8).contains(word)) {
                return SENSITIVE;
            }
        }
        Session s = m.sessionType == type || type == GROUP && m.sessionType == DISCUSS ? target(userID, m) : null;
        if (s == null) {
            return USER_LEFT;
        }
        out[0] = copy(post(s, m, deviceID));
        return m.sessionType == P2P && muted.contains(m.receiver) ? RECEIVER_MUTED : 0;
    }

    @Override
    public void sendUserMessage6e(SendUserMessage6eRequest req, SendUserMessage6eResponseHolder holder) {
        SendUserMessage6eResponse resp = new SendUserMessage6eResponse();
        SessionMessage6e[] out = {new SessionMessage6e()};
        resp.retCode = accept(req.userID, req.userVoucher, req.deviceID, req.message, P2P, out);
        resp.maxMsgIdx = out[0].msgIdx;
        resp.msgIdx = out[0].msgIdx;
        resp.msgID = out[0].msgID;
        resp.sessionID = out[0].sessionID;
        resp.sendTime = out[0].sendTime;
        holder.value = resp;
    }

    @Override
    public void sendGroupMsg6e(SendGroupMsg6eRequest req, SendGroupMsg6eResponseHolder holder) {
        SendGroupMsg6eResponse resp = new SendGroupMsg6eResponse();
        SessionMessage6e[] out = {new SessionMessage6e()};
        resp.retCode = accept(req.userID, req.userVoucher, req.deviceID, req.message, GROUP, out);
        resp.maxMsgIdx = out[0].msgIdx;
        resp.msgIdx = out[0].msgIdx;
        resp.msgID = out[0].msgID;
        resp.sessionID = out[0].sessionID;
        resp.sendTime = out[0].sendTime;
        holder.value = resp;
    }

    @Override
    public void sendServiceMessage6e(SendServiceMessage6eRequest req, SendServiceMessage6eResponseHolder holder) {
        SendServiceMessage6eResponse resp = new SendServiceMessage6eResponse();
        SessionMessage6e[] out = {copy(new SessionMessage6e())};
        resp.retCode = accept(req.userID, req.userVoucher, req.deviceID, req.message, SERVICE, out);
        resp.message = out[0];
        holder.value = resp;
    }

    @Override
    public synchronized void getPublicServiceDetail(GetPublicServiceDetailRequest req, GetPublicServiceDetailResponseHolder holder) {
        GetPublicServiceDetailResponse resp = new GetPublicServiceDetailResponse();
        String[] srv = services.get(req.sid);
        resp.retCode = !server.isSession(req.userID, req.userVoucher) ? INVALID_VOUCHER : srv == null ? NOT_FOUND : 0;
        resp.name = srv == null ? "" : srv[0];
        resp.descs = srv == null ? "" : srv[1];
        holder.value = resp;
    }

    @Override
    public void readSessionMessage(ReadSessionMessageRequest req, ReadSessionMessageResponseHolder holder) {
        holder.value = new ReadSessionMessageResponse();
        holder.value.retCode = read(req.userID, req.userVoucher, req.deviceID, session(req.sessionID), req.maxMsgIdx);
    }

    @Override
    public void readUserMessage(ReadUserMessageRequest req, ReadUserMessageResponseHolder holder) {
        holder.value = new ReadUserMessageResponse();
        holder.value.retCode = read(req.userID, req.userVoucher, req.deviceID, session(req.sessionID), req.maxMsgIdx);
    }

    @Override
    public void readGroupMessage(ReadGroupMessageRequest req, ReadGroupMessageResponseHolder holder) {
        holder.value = new ReadGroupMessageResponse();
        holder.value.retCode = read(req.userID, req.userVoucher, req.deviceID, session(req.sessionID), req.maxMsgIdx);
    }

    @Override
    public void readAppMessage(ReadAppMessageRequest req, ReadAppMessageResponseHolder holder) {
        holder.value = new ReadAppMessageResponse();
        holder.value.retCode = read(req.userID, req.userVoucher, req.deviceID, session(req.sessionID), req.maxMsgIdx);
    }

    @Override
    public void readServiceMessage(ReadServiceMessageRequest req, ReadServiceMessageResponseHolder holder) {
        holder.value = new ReadServiceMessageResponse();
        holder.value.retCode = read(req.userID, req.userVoucher, req.deviceID, session("u/" + SERVICE + "/" + req.serviceID + "/" + req.userID), req.maxMsgIdx);
    }

    @Override
    public void readBroadcast(ReadBroadcastRequest req, ReadBroadcastResponseHolder holder) {
        holder.value = new ReadBroadcastResponse();
        holder.value.retCode = read(req.userID, req.userVoucher, req.deviceID, session("u/" + BROADCAST + "/" + req.userID + "/" + req.userID), req.maxMsgIdx);
    }

    @Override
    public void readSmsMessage(ReadSmsMessageRequest req, ReadSmsMessageResponseHolder holder) {
        holder.value = new ReadSmsMessageResponse();
        holder.value.retCode = read(req.userID, req.userVoucher, req.deviceID, session("u/" + SMS + "/" + req.userID + "/" + req.userID), req.maxMsgIdx);
    }

    private synchronized Session session(int id) {
        return sessions.get(id);
    }

    private synchronized Session session(String key) {
        return sessionsByKey.get(key);
    }

    /** The caller's sessions changed after lastUpdate, oldest change first, in pages. */
    @Override
    public synchronized void getSessionListNew6e(GetSessionList6eRequestNew req, GetSessionList6eResponseHolder holder) {
        GetSessionList6eResponse resp = new GetSessionList6eResponse();
        List<Session> found = new ArrayList<>();
        if (server.isSession(req.userID, req.userVoucher)) {
            for (Session s : sessions.values()) {
                Member mb = s.members.get(req.userID);
                if (mb != null && mb.activeTime > req.lastUpdate) {
                    found.add(s);
                }
            }
        } else {
            resp.retCode = INVALID_VOUCHER;
        }
        found.sort(Comparator.comparingLong(s -> s.members.get(req.userID).activeTime));
        int from = Math.min(Math.max(req.offset, 0), found.size());
        resp.sessionList = found.subList(from, Math.min(found.size(), from + Math.max(req.count, 0))).stream()
                .map(s -> info(s, req.userID)).toArray(SessionInfo6e[]::new);
        holder.value = resp;
    }

    @Override
    public synchronized void getSessionInfoNew6e(GetSessionInfoNew6eRequest req, GetSessionInfoNew6eResponseHolder holder) {
        GetSessionInfoNew6eResponse resp = new GetSessionInfoNew6eResponse();
        int u = req.userID;
        String key = req.sessionType == P2P ? "p/" + Math.min(u, req.typeID) + "/" + Math.max(u, req.typeID)
                : req.sessionType == GROUP || req.sessionType == DISCUSS ? "g/" + req.typeID
                : "u/" + req.sessionType + "/" + req.typeID + "/" + u;
        Session s = sessionsByKey.get(key);
        resp.retCode = member(u, req.userVoucher, s) == null ? NOT_FOUND : 0;
        resp.session = resp.retCode == 0 ? info(s, u) : null;
        holder.value = resp;
    }

    @Override
    public synchronized void getSessionInfo6e(GetSessionInfo6eRequest req, GetSessionInfo6eResponseHolder holder) {
        GetSessionInfo6eResponse resp = new GetSessionInfo6eResponse();
        List<SessionInfo6e> found = new ArrayList<>();
        if (server.isSession(req.userID, req.userVoucher)) {
            for (int id : req.sessionIDList) {
                Session s = sessions.get(id);
                if (s != null && s.members.containsKey(req.userID)) {
                    found.add(info(s, req.userID));
                }
            }
        } else {
            resp.retCode = INVALID_VOUCHER;
        }
        resp.sessionList = found.toArray(new SessionInfo6e[0]);
        holder.value = resp;
    }

    /** Replaces the chars posBegin..posEnd of the caller's config ("0"-padded): 0 "D" deleted, 1 "1" reports wanted. */
    @Override
    public synchronized void setSessionConfig(SetSessionConfigRequest req, SetSessionConfigResponseHolder holder) {
        holder.value = new SetSessionConfigResponse();
        Member mb = member(req.userID, req.userVoucher, sessions.get(req.sessionID));
        if (mb == null || req.sessionConfig == null || req.posBegin < 0 || req.sessionConfig.length() != req.posEnd - req.posBegin) {
            holder.value.retCode = mb == null ? NOT_FOUND : BAD_REQUEST;
            return;
        }
        StringBuilder c = new StringBuilder(mb.config);
        while (c.length() < req.posEnd) {
            c.append('0');
        }
        mb.config = c.replace(req.posBegin, req.posEnd, req.sessionConfig).toString();
        mb.activeTime = tick();
    }

    @Override
    public synchronized void setTopSession(SetTopSessionRequest req, SetTopSessionResponseHolder holder) {
        holder.value = new SetTopSessionResponse();
        Member mb = member(req.userID, req.userVoucher, sessions.get(req.sessionID));
        if (mb == null) {
            holder.value.retCode = NOT_FOUND;
        } else {
            mb.topTime = tick();
            mb.activeTime = tick();
            holder.value.setTopTime = mb.topTime;
        }
    }

    @Override
    public synchronized void cancelTopSession(CancelTopSessionRequest req, CancelTopSessionResponseHolder holder) {
        holder.value = new CancelTopSessionResponse();
        Member mb = member(req.userID, req.userVoucher, sessions.get(req.sessionID));
        if (mb == null) {
            holder.value.retCode = NOT_FOUND;
        } else {
            mb.topTime = 0;
            mb.activeTime = tick();
        }
    }

    private synchronized int mute(int userID, String voucher, int sessionID, boolean off) {
        Member mb = member(userID, voucher, sessions.get(sessionID));
        if (mb == null) {
            return NOT_FOUND;
        }
        mb.mobileOff = off;
        mb.activeTime = tick();
        return 0;
    }

    @Override
    public void switchMessageOff(SwitchMessageOffRequest req, SwitchMessageOffResponseHolder holder) {
        holder.value = new SwitchMessageOffResponse();
        holder.value.retCode = mute(req.userID, req.userVoucher, req.sessionID, true);
    }

    @Override
    public void switchMessageOn(SwitchMessageOnRequest req, SwitchMessageOnResponseHolder holder) {
        holder.value = new SwitchMessageOnResponse();
        holder.value.retCode = mute(req.userID, req.userVoucher, req.sessionID, false);
    }

    @Override
    public synchronized void getMessage6e(GetMessage6eRequest req, GetMessage6eResponseHolder holder) {
        GetMessage6eResponse resp = new GetMessage6eResponse();
        Session s = sessions.get(req.sessionID);
        resp.retCode = NOT_FOUND;
        if (member(req.userID, req.userVoucher, s) != null) {
            for (SessionMessage6e m : s.messages) {
                if (m.msgID == req.msgID) {
                    resp.message = copy(m);
                    resp.retCode = 0;
                }
            }
        }
        holder.value = resp;
    }

    /** The count messages up to msgIdx (msgIdx-count+1 .. msgIdx), and the session's highest index. */
    @Override
    public synchronized void getSessionMessage6e(GetSessionMessage6eRequest req, GetSessionMessage6eResponseHolder holder) {
        GetSessionMessage6eResponse resp = new GetSessionMessage6eResponse();
        Session s = sessions.get(req.sessionID);
        List<SessionMessage6e> found = new ArrayList<>();
        if (member(req.userID, req.userVoucher, s) == null) {
            resp.retCode = NOT_FOUND;
        } else {
            resp.maxMsgIdx = s.messages.size();
            for (int i = Math.max(1, req.msgIdx - req.count + 1); i <= Math.min(req.msgIdx, s.messages.size()); i++) {
                found.add(copy(s.messages.get(i - 1)));
            }
        }
        resp.messageList = found.toArray(new SessionMessage6e[0]);
        holder.value = resp;
    }

    /** The sender recalls a message: its flag starts with "C", and a CancelMessage event follows it in the session. */
    @Override
    public synchronized void cancelMessage(CancelMessageRequest req, CancelMessageResponseHolder holder) {
        holder.value = new CancelMessageResponse();
        Session s = sessions.get(req.sessionID);
        SessionMessage6e m = member(req.userID, req.userVoucher, s) == null || req.msgIdx < 1 || req.msgIdx > s.messages.size()
                ? null : s.messages.get(req.msgIdx - 1);
        if (m == null || m.msgID != req.msgID) {
            holder.value.retCode = NOT_FOUND;
        } else if (m.sender != req.userID) {
            holder.value.retCode = NOT_ALLOWED;
        } else {
            m.msgFlag = "C" + (m.msgFlag.length() > 1 ? m.msgFlag.substring(1) : "");
            post(s, event(req.userID, m.receiver, "{\"event\":\"CancelMessage\",\"msgID\":" + m.msgID + ",\"msgIdex\":"
                    + m.msgIdx + ",\"byAdmin\":0}"), req.deviceID);
        }
    }

    /** The caller read these messages: each one's sender gets the new unread count. */
    @Override
    public synchronized void sendMessageReport(SendMessageReportRequest req, SendMessageReportResponseHolder holder) {
        holder.value = new SendMessageReportResponse();
        if (!server.isSession(req.userID, req.userVoucher)) {
            holder.value.retCode = INVALID_VOUCHER;
            return;
        }
        for (int id : req.msgIDList) {
            Report r = reports.get(id);
            if (r != null && r.read.getOrDefault(req.userID, 1L) == 0) {
                r.read.put(req.userID, tick());
                String json = "{\"messageReportList\":[{\"sessionID\":" + r.sessionID + ",\"msgID\":" + id + ",\"unReadCount\":"
                        + unread(r) + "}]}";
                if (r.sender > 0) {
                    push(r.sender, -1, cb -> cb.onMsgReport(json));
                }
            }
        }
    }

    private static int unread(Report r) {
        return (int) r.read.values().stream().filter(t -> t == 0).count();
    }

    @Override
    public synchronized void getMsgReportUnReadCount(GetMsgReportUnReadCountRequest req, GetMsgReportUnReadCountResponseHolder holder) {
        GetMsgReportUnReadCountResponse resp = new GetMsgReportUnReadCountResponse();
        List<MsgReportInfo> found = new ArrayList<>();
        if (server.isSession(req.userID, req.userVoucher)) {
            for (int id : req.msgIDList) {
                Report r = reports.get(id);
                MsgReportInfo i = new MsgReportInfo();
                i.total = r == null ? 0 : r.read.size();
                i.unRead = r == null ? 0 : unread(r);
                i.state = r == null ? 0 : 1;
                found.add(i);
            }
        } else {
            resp.retCode = INVALID_VOUCHER;
        }
        resp.reportInfoList = found.toArray(new MsgReportInfo[0]);
        holder.value = resp;
    }

    /** Recipients of a report (readFlag 1 the ones who read it, 0 the others), in pages. */
    @Override
    public synchronized void getMessageReport6(GetMessageReportRequest6 req, GetMessageReportResponse6Holder holder) {
        GetMessageReportResponse6 resp = new GetMessageReportResponse6();
        List<MessageReport6> found = reports6(req.userID, req.userVoucher, req.msgID, null);
        resp.retCode = found == null ? NOT_FOUND : 0;
        found = found == null ? new ArrayList<>() : found;
        found.removeIf(m -> m.state != req.readFlag);
        int from = Math.min(Math.max(req.offset, 0), found.size());
        resp.reportList = found.subList(from, Math.min(found.size(), from + Math.max(req.count, 0))).toArray(new MessageReport6[0]);
        holder.value = resp;
    }

    @Override
    public synchronized void searchMessageReport(SearchMessageReportRequest req, SearchMessageReportResponseHolder holder) {
        SearchMessageReportResponse resp = new SearchMessageReportResponse();
        List<MessageReport6> found = reports6(req.userID, req.userVoucher, req.msgID, req.keyword == null ? "" : req.keyword.toLowerCase(Locale.ROOT));
        resp.retCode = found == null ? NOT_FOUND : 0;
        resp.reportList = found == null ? new MessageReport6[0] : found.toArray(new MessageReport6[0]);
        holder.value = resp;
    }

    /** The recipients of a report whose name or login holds the keyword (null: all); null when there is no such report. */
    private List<MessageReport6> reports6(int userID, String voucher, int msgID, String keyword) {
        Report r = reports.get(msgID);
        if (r == null || !server.isSession(userID, voucher)) {
            return null;
        }
        List<MessageReport6> found = new ArrayList<>();
        for (Map.Entry<Integer, Long> e : r.read.entrySet()) {
            PersonData p = contacts.person(e.getKey());
            if (keyword == null || p.realName.toLowerCase(Locale.ROOT).contains(keyword) || p.userName.toLowerCase(Locale.ROOT).contains(keyword)) {
                MessageReport6 m = new MessageReport6();
                m.departmentID = p.departmentID;
                m.userID = p.userID;
                m.userName = p.realName;
                m.userNameEN = p.realName;
                m.userNameTC = p.realName;
                m.state = e.getValue() > 0 ? 1 : 0;
                found.add(m);
            }
        }
        return found;
    }

    /** A broadcast's receivers whose report changed after lastUpdate (read counts as read on the mobile client). */
    @Override
    public synchronized void getMessageReport(GetMessageReportRequest req, GetMessageReportResponseHolder holder) {
        GetMessageReportResponse resp = new GetMessageReportResponse();
        Report r = reports.get(req.msgID);
        List<MessageReport> found = new ArrayList<>();
        resp.retCode = r == null || !server.isSession(req.userID, req.userVoucher) ? NOT_FOUND : 0;
        if (resp.retCode == 0) {
            for (Map.Entry<Integer, Long> e : r.read.entrySet()) {
                PersonData p = contacts.person(e.getKey());
                MessageReport m = new MessageReport();
                m.userID = p.userID;
                m.userName = p.realName;
                m.departmentID = p.departmentID;
                m.mobileReport = e.getValue() > 0 ? 1 : 0;
                m.lastUpdate = Math.max(r.sent, e.getValue());
                if (m.lastUpdate > req.lastUpdate) {
                    found.add(m);
                }
            }
        }
        resp.reportList = found.toArray(new MessageReport[0]);
        resp.msgState = EMsgState.Sended;
        holder.value = resp;
    }

    @Override
    public synchronized void getBroadcastReceiver(GetBroadcastReceiverRequest req, GetBroadcastReceiverResponseHolder holder) {
        GetBroadcastReceiverResponse resp = new GetBroadcastReceiverResponse();
        Report r = reports.get(req.msgID);
        List<BroadcastReceiver> found = new ArrayList<>();
        resp.retCode = r == null || !server.isSession(req.userID, req.userVoucher) ? NOT_FOUND : 0;
        if (resp.retCode == 0) {
            for (int u : r.read.keySet()) {
                PersonData p = contacts.person(u);
                BroadcastReceiver b = new BroadcastReceiver();
                b.receiverID = u;
                b.receiverName = p.realName;
                b.departmentID = p.departmentID;
                found.add(b);
            }
        }
        resp.receiverList = found.toArray(new BroadcastReceiver[0]);
        holder.value = resp;
    }

    /** Each resource read whole from the data link's store and stored again under a new uri. */
    @Override
    public void copyResources(CopyResourcesRequest req, CopyResourcesResponseHolder holder) {
        CopyResourcesResponse resp = new CopyResourcesResponse();
        resp.uriMap = new HashMap<>();
        resp.retCode = server.isSession(req.userID, req.userVoucher) ? 0 : INVALID_VOUCHER;
        for (int i = 0; resp.retCode == 0 && i < req.uris.length; i++) {
            DownloadResResponseHolder got = download(req.deviceID, req.uris[i], Integer.MAX_VALUE);
            resp.retCode = got.value.retCode;
            if (resp.retCode == 0) {
                resp.uriMap.put(req.uris[i], resources.put(req.uris[i].substring(req.uris[i].lastIndexOf('/') + 1), got.value.data));
            }
        }
        holder.value = resp;
    }

    /** 0 for each uri the data link's store holds, its error code for the others. */
    @Override
    public void batchCheckResValid(BatchCheckResValidRequest req, BatchCheckResValidResponseHolder holder) {
        BatchCheckResValidResponse resp = new BatchCheckResValidResponse();
        resp.resExistMap = new HashMap<>();
        resp.retCode = server.isSession(req.userID, req.userVoucher) ? 0 : INVALID_VOUCHER;
        for (String uri : resp.retCode == 0 ? req.uris : new String[0]) {
            resp.resExistMap.put(uri, download(req.deviceID, uri, 0).value.retCode);
        }
        holder.value = resp;
    }

    private DownloadResResponseHolder download(int deviceID, String uri, int len) {
        DownloadResRequest d = new DownloadResRequest();
        d.deviceID = deviceID;
        d.uri = uri;
        d.len = len;
        DownloadResResponseHolder h = new DownloadResResponseHolder();
        resources.download(d, h);
        return h;
    }
}
