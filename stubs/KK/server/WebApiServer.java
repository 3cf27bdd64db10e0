// Replacement for the KK web-API server's call service (hand-written, not its code): a JDK HTTP
// server on 127.0.0.1 that answers JSON POSTs to rtc/account, rtc/create, rtc/ongoing, rtc/leave
// and rtc/reset, and keeps the call accounts and rooms in memory. It also stands for the meeting
// service (names ours): meeting/create, meeting/state, meeting/list, meeting/members and
// meeting/topic, with the meetings in memory. It also answers the message search, chat/search, over the KK
// replacement server's MessageStore (the caller known by the voucher cookie its login gave), and stands for the map
// service's static map (GET map/static?center=<lon>,<lat>&width=..&height=..): a plain drawn map, no real places.
package KK.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class WebApiServer {
    /** The port the packaged map setting (Engine.properties mapImageUrl) names; another one is taken when it is in use. */
    public static final int PORT = 18686;
    /** The parameter the caller's voucher (from its cookie) is handed to a call in. */
    private static final String VOUCHER = "voucher";
    private static final int BAD_REQUEST = 400;
    private static final int FORBIDDEN = 403;
    private static final int NOT_FOUND = 404;
    /** A member's state in a room. */
    private static final int CALLED = 0;
    private static final int IN = 1;
    private static final int OUT = 2;

    private static final class Account {
        String rtcAccount;
        String token;
    }

    private static final class Member {
        int userId;
        String rtcAccount;
        int role;
        int state;
    }

    private static final class Room {
        int roomId;
        int roomType;
        int mediaType;
        String roomUUID;
        int creater;
        int deviceId;
        final Map<Integer, Member> members = new LinkedHashMap<>();
    }

    /** A meeting. State: 1 reserved, 2 ongoing, 3 finished, 4 canceled. */
    private static final class Meeting {
        int meetingId;
        String meetingName;
        int state = 1;
        int createUserId;
        String createUserName;
        long scheduleStartTime;
        long scheduleEndTime;
        long endTime;
        /** userId to name, the creator first. */
        final Map<Integer, String> members = new LinkedHashMap<>();
    }

    private final HttpServer http;
    private final String appKey = UUID.randomUUID().toString();
    private final Map<Integer, Account> accounts = new HashMap<>();
    private final Map<Integer, Room> rooms = new HashMap<>();
    private int nextRoomId = 1;
    private final Map<Integer, Meeting> meetings = new LinkedHashMap<>();
    private int nextMeetingId = 1;
    private MessageStore messages;

    private WebApiServer(HttpServer http) {
        this.http = http;
    }

    /** Starts on a free loopback port. */
    public static WebApiServer start() {
        try {
            HttpServer http;
            try {
                http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            } catch (BindException e) {
                http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            }
            WebApiServer server = new WebApiServer(http);
            http.createContext("/", server::handle);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The address to put in kk_config_webserver_http_url. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Serves the message search over the KK server's messages. */
    public WebApiServer withMessages(MessageStore messages) {
        this.messages = messages;
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String answer;
        if ("GET".equals(ex.getRequestMethod()) && "/map/static".equals(ex.getRequestURI().getPath())) {
            map(ex);
            return;
        }
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                status = 405;
                answer = "";
            } else {
                JSONObject params = new JSONObject(read(ex.getRequestBody()));
                String cookie = ex.getRequestHeaders().getFirst("Cookie");
                params.put(VOUCHER, cookie != null && cookie.startsWith("KKVOUCHER=") ? cookie.substring(10) : "");
                JSONObject result = call(ex.getRequestURI().getPath().substring(1), params);
                if (result == null) {
                    status = 404;
                    answer = "";
                } else {
                    answer = result.toString();
                }
            }
        } catch (Exception e) {
            status = 500;
            answer = String.valueOf(e);
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return buf.toString("UTF-8");
    }

    /** One call of the API, as another device makes it too; null for an unknown path. */
    public synchronized JSONObject call(String path, JSONObject p) throws Exception {
        switch (path) {
            case "rtc/account":
                return account(p.getInt("userId"));
            case "rtc/create":
                return create(p);
            case "rtc/ongoing":
                return ongoing(p.getInt("userId"));
            case "rtc/leave":
                return leave(p.getInt("roomId"), p.getInt("userId"), true);
            case "rtc/reset":
                return leave(p.getInt("roomId"), p.getInt("userId"), false);
            case "meeting/create":
                return createMeeting(p);
            case "meeting/state":
                return meetingState(p.getInt("meetingId"), p.getInt("userId"), p.getInt("state"));
            case "meeting/list":
                return meetingList(p.getInt("userId"), "," + p.getString("states") + ",");
            case "meeting/members":
                return meetingMembers(p.getInt("meetingId"));
            case "chat/search":
                JSONArray found = messages == null ? null : messages.searchMessages(p.getInt("userId"), p.optString(VOUCHER),
                        p.getString("keyword").trim(), p.optInt("count", 20));
                return found == null ? error(FORBIDDEN) : ok().put("sessionList", found);
            case "meeting/topic":
                return meetingTopic(p.getInt("meetingId"), p.getInt("userId"), p.getString("meetingName").trim());
            default:
                return null;
        }
    }

    /** True while the user is called to, or in, an open room. */
    public synchronized boolean inCall(int userId) {
        for (Room room : rooms.values()) {
            Member m = room.members.get(userId);
            if (m != null && m.state != OUT) {
                return true;
            }
        }
        return false;
    }

    private Account accountOf(int userId) {
        Account a = accounts.get(userId);
        if (a == null) {
            a = new Account();
            a.rtcAccount = "rtc" + userId;
            a.token = UUID.randomUUID().toString();
            accounts.put(userId, a);
        }
        return a;
    }

    private JSONObject account(int userId) throws Exception {
        if (userId <= 0) {
            return error(BAD_REQUEST);
        }
        Account a = accountOf(userId);
        return ok().put("rtcAccount", a.rtcAccount).put("token", a.token).put("appKey", appKey);
    }

    private JSONObject create(JSONObject p) throws Exception {
        int creater = p.getInt("creater");
        if (!accountOf(creater).rtcAccount.equals(p.optString("createrRtcAccount"))) {
            return error(FORBIDDEN);
        }
        Room room = new Room();
        room.roomId = nextRoomId++;
        room.roomType = p.getInt("roomType");
        room.mediaType = p.getInt("mediaType");
        room.roomUUID = p.getString("roomUUID");
        room.creater = creater;
        room.deviceId = p.optInt("createrDeviceType");
        addMember(room, creater, 1, IN);
        for (String id : p.optString("members").split(",")) {
            if (id.trim().isEmpty() || !id.trim().matches("\\d+") || Integer.parseInt(id.trim()) == creater) {
                return error(BAD_REQUEST);
            }
            addMember(room, Integer.parseInt(id.trim()), 2, CALLED);
        }
        rooms.put(room.roomId, room);
        return ok().put("roomId", room.roomId).put("members", members(room, true));
    }

    private void addMember(Room room, int userId, int role, int state) {
        Member m = new Member();
        m.userId = userId;
        m.rtcAccount = accountOf(userId).rtcAccount;
        m.role = role;
        m.state = state;
        room.members.put(userId, m);
    }

    private static JSONArray members(Room room, boolean withRole) throws Exception {
        JSONArray list = new JSONArray();
        for (Member m : room.members.values()) {
            JSONObject o = new JSONObject().put("userId", m.userId).put("rtcAccount", m.rtcAccount);
            list.put(withRole ? o.put("role", m.role) : o);
        }
        return list;
    }

    /** The open room the user is called to (onGoingType 1) or in (2); {} when none. */
    private JSONObject ongoing(int userId) throws Exception {
        for (Room room : rooms.values()) {
            Member m = room.members.get(userId);
            if (m == null || m.state == OUT) {
                continue;
            }
            JSONObject info = new JSONObject().put("roomId", room.roomId).put("roomType", room.roomType)
                    .put("mediaType", room.mediaType).put("roomUUID", room.roomUUID).put("creater", room.creater)
                    .put("members", members(room, false));
            return new JSONObject().put("onGoingType", m.state == CALLED ? 1 : 2).put("deviceId", room.deviceId)
                    .put("roomInfo", info);
        }
        return new JSONObject();
    }

    /**
     * The user leaves the room (hang-up: a P2P room ends for both) or is reset out of it after a
     * failed join. A room nobody is left in ends.
     */
    private JSONObject leave(int roomId, int userId, boolean hangUp) throws Exception {
        Room room = rooms.get(roomId);
        if (room == null || !room.members.containsKey(userId)) {
            return error(NOT_FOUND);
        }
        room.members.get(userId).state = OUT;
        boolean empty = true;
        for (Member m : room.members.values()) {
            if (hangUp && room.roomType == 1) {
                m.state = OUT;
            }
            empty &= m.state == OUT;
        }
        if (empty) {
            rooms.remove(roomId);
        }
        return ok();
    }

    /** Reserves a meeting for the creator and the members ([{userId, userName}]); answers its id and code. */
    private JSONObject createMeeting(JSONObject p) throws Exception {
        Meeting m = new Meeting();
        m.meetingId = nextMeetingId++;
        m.meetingName = p.getString("meetingName");
        m.createUserId = p.getInt("createUserId");
        m.createUserName = p.getString("createUserName");
        m.scheduleStartTime = p.getLong("scheduleStartTime");
        m.scheduleEndTime = p.getLong("scheduleEndTime");
        if (m.meetingName.trim().isEmpty() || m.scheduleEndTime <= m.scheduleStartTime) {
            return error(BAD_REQUEST);
        }
        m.members.put(m.createUserId, m.createUserName);
        JSONArray members = p.optJSONArray("members");
        for (int i = 0; members != null && i < members.length(); i++) {
            m.members.put(members.getJSONObject(i).getInt("userId"), members.getJSONObject(i).getString("userName"));
        }
        meetings.put(m.meetingId, m);
        return ok().put("meetingId", m.meetingId).put("meetingCode", code(m));
    }

    private static String code(Meeting m) {
        return String.valueOf(800000000 + m.meetingId);
    }

    /** The creator starts (2) a reserved meeting, ends (3) an ongoing one or cancels (4) a reserved one. */
    private JSONObject meetingState(int meetingId, int userId, int state) throws Exception {
        Meeting m = meetings.get(meetingId);
        if (m == null) {
            return error(NOT_FOUND);
        }
        if (m.createUserId != userId) {
            return error(FORBIDDEN);
        }
        if (!(m.state == 1 && (state == 2 || state == 4)) && !(m.state == 2 && state == 3)) {
            return error(BAD_REQUEST);
        }
        m.state = state;
        if (state != 2) {
            m.endTime = System.currentTimeMillis();
        }
        return ok();
    }

    /**
     * The user's meetings in the states listed (",2,1,"): ongoing ones first, then reservations by
     * their start, then past ones, the latest end first.
     */
    private JSONObject meetingList(int userId, String states) throws Exception {
        List<Meeting> list = new ArrayList<>();
        for (Meeting m : meetings.values()) {
            if (m.members.containsKey(userId) && states.contains("," + m.state + ",")) {
                list.add(m);
            }
        }
        list.sort(Comparator.comparingInt((Meeting m) -> m.state == 2 ? 0 : m.state == 1 ? 1 : 2)
                .thenComparingLong(m -> m.state > 2 ? -m.endTime : m.scheduleStartTime));
        JSONArray array = new JSONArray();
        for (Meeting m : list) {
            array.put(new JSONObject().put("meetingId", m.meetingId).put("meetingName", m.meetingName)
                    .put("meetingCode", code(m)).put("meetingState", m.state).put("createUserId", m.createUserId)
                    .put("createUserName", m.createUserName).put("scheduleStartTime", m.scheduleStartTime)
                    .put("scheduleEndTime", m.scheduleEndTime).put("endTime", m.endTime));
        }
        return ok().put("meetingList", array);
    }

    /** The meeting's people, the creator (role 1) first. */
    private JSONObject meetingMembers(int meetingId) throws Exception {
        Meeting m = meetings.get(meetingId);
        if (m == null) {
            return error(NOT_FOUND);
        }
        JSONArray array = new JSONArray();
        for (Map.Entry<Integer, String> member : m.members.entrySet()) {
            array.put(new JSONObject().put("userId", member.getKey()).put("userName", member.getValue())
                    .put("role", member.getKey() == m.createUserId ? 1 : 2));
        }
        return ok().put("memberList", array);
    }

    /** One of the meeting's people renames it. */
    private JSONObject meetingTopic(int meetingId, int userId, String name) throws Exception {
        Meeting m = meetings.get(meetingId);
        if (m == null || !m.members.containsKey(userId)) {
            return error(NOT_FOUND);
        }
        if (name.isEmpty()) {
            return error(BAD_REQUEST);
        }
        m.meetingName = name;
        return ok();
    }

    /** A plain map picture of the asked size: land, a grid of roads shifted by the centre, and a river. */
    private static void map(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        for (String pair : String.valueOf(ex.getRequestURI().getQuery()).split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        int w = Math.max(1, Math.min(1024, Integer.parseInt(q.getOrDefault("width", "460"))));
        int h = Math.max(1, Math.min(1024, Integer.parseInt(q.getOrDefault("height", "300"))));
        int shift = Math.floorMod(q.getOrDefault("center", "").hashCode(), 60);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xE8EFDD));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        for (int i = shift; i < Math.max(w, h); i += 60) {
            g.fillRect(i, 0, 6, h);
            g.fillRect(0, i, w, 6);
        }
        g.setColor(new Color(0x9CC3E6));
        g.fillRect(0, h * 2 / 3, w, 14);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream out = ex.getResponseBody()) {
            png.writeTo(out);
        }
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("errorCode", 0);
    }

    private static JSONObject error(int code) throws Exception {
        return new JSONObject().put("errorCode", code);
    }
}
