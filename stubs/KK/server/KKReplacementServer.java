// Replacement for the KK server (hand-written, not its code): in-process, bound under "host:port", reached through the KK.*PrxHelper proxies.
// Data file, one entry a line (blank lines and lines starting with # are skipped):
//   user <id> <loginName> <password> <realName...> | device <deviceCode> | config <key> <value...>
//   userstate <loginName> <PwdExpired|LicenseExpired|UserLeave>   (after that user's line; login then returns 303/305/304)
//   dept <id> <parentID> <name...> | profile <loginName> <field> <value...>   (the contact directory, see ContactStore)
//   group <groupId> <ownerLogin> <memberLogin,...> <name...> | service <sid> <name...>[ | <descs...>]   (see MessageStore)
package KK.server;

import KK.AuthDeviceRequest;
import KK.AuthDeviceResponse;
import KK.AuthDeviceResponseHolder;
import KK.ClientUpdatePrx;
import KK.ConfigManagerPrx;
import KK.DeviceManagerPrx;
import KK.DownloadResRequest;
import KK.DownloadResResponseHolder;
import KK.EUserPushState;
import KK.FileTransferPrx;
import KK.GetClientVersionRequest;
import KK.GetClientVersionResponseHolder;
import KK.GetDeviceStateRequest;
import KK.GetDeviceStateResponse;
import KK.GetDeviceStateResponseHolder;
import KK.GetGlobalConfigRequest;
import KK.GetGlobalConfigResponse;
import KK.GetGlobalConfigResponseHolder;
import KK.LoginRequest;
import KK.LoginResponse;
import KK.LoginResponseHolder;
import KK.LogoutRequest;
import KK.LogoutResponse;
import KK.LogoutResponseHolder;
import KK.PushCallback;
import KK.RegisterPushRequest;
import KK.RegisterPushResponse;
import KK.RegisterPushResponseHolder;
import KK.UploadResRequest;
import KK.UploadResResponseHolder;
import KK.UserManagerPrx;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

public final class KKReplacementServer implements DeviceManagerPrx, UserManagerPrx, ConfigManagerPrx, FileTransferPrx, ClientUpdatePrx {
    private static final int WRONG_PASSWORD = 301;
    private static final int UNKNOWN_USER = 302;
    private static final int PASSWORD_EXPIRED = 303;
    private static final int USER_LEFT = 304;
    private static final int LICENSE_EXPIRED = 305;
    private static final int DEVICE_NOT_AUTHORISED = 401;
    private static final int INVALID_VOUCHER = 402;
    private static final String WEBSERVER_URL_KEY = "kk_config_webserver_http_url";

    private static final Map<String, KKReplacementServer> BOUND = new HashMap<>();

    private static final class Account {
        int id;
        String loginName;
        String password;
        String realName;
        EUserPushState state;
    }

    private static final class Device {
        int id;
        boolean locked;
        Set<Integer> bindUsers = new LinkedHashSet<>();
        PushCallback callback;
    }

    private static final class Session {
        int userID;
        int deviceID;
    }

    private final String key;
    private final Map<Integer, Account> accountsById = new HashMap<>();
    private final Map<String, Account> accountsByName = new HashMap<>();
    private final Map<String, Device> devicesByCode = new HashMap<>();
    private final Map<Integer, Device> devicesById = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> config = new LinkedHashMap<>();
    /** The data link's resources and the published client version. */
    private final ResourceStore resources = new ResourceStore(this::isDeviceAuthorised);
    /** The ads the admin published and the clients' reports on them. */
    private final AdStore ads = new AdStore(resources, this::isSession);
    /** The language each user's client reported. */
    private final LanguageStore languages = new LanguageStore(this::isSession);
    /** The persons and departments of the contact directory. */
    private final ContactStore contacts = new ContactStore(this::isSession);
    /** The light apps the admin published, with their packages. */
    private final AppStore apps = new AppStore(resources, this::isSession);
    /** The sessions and messages, groups and public services. */
    private final MessageStore messages = new MessageStore(this, resources, contacts);

    private KKReplacementServer(String key) {
        this.key = key;
    }

    public static KKReplacementServer start(String host, int port, File dataFile) {
        try (InputStream in = new FileInputStream(dataFile)) {
            return start(host, port, in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static KKReplacementServer start(String host, int port, InputStream data) {
        KKReplacementServer server = new KKReplacementServer(host + ":" + port);
        try {
            server.load(data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        synchronized (BOUND) {
            if (BOUND.containsKey(server.key)) {
                throw new IllegalStateException("a KK server is already bound at " + server.key);
            }
            BOUND.put(server.key, server);
        }
        return server;
    }

    public static KKReplacementServer at(String host, int port) {
        synchronized (BOUND) {
            return BOUND.get(host + ":" + port);
        }
    }

    public void stop() {
        synchronized (BOUND) {
            BOUND.remove(key, this);
        }
    }

    private void load(InputStream data) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(data, StandardCharsets.UTF_8));
        String line;
        int number = 0;
        while ((line = reader.readLine()) != null) {
            number++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\s+", 5);
            if (f[0].equals("user") && f.length == 5) {
                Account a = new Account();
                a.id = Integer.parseInt(f[1]);
                a.loginName = f[2];
                a.password = f[3];
                a.realName = f[4];
                accountsById.put(a.id, a);
                accountsByName.put(a.loginName.toLowerCase(Locale.ROOT), a);
                contacts.addPerson(a.id, a.loginName, a.realName);
            } else if (contacts.load(line) || messages.load(line)) {
                continue;
            } else if (f[0].equals("device") && f.length == 2) {
                authoriseDevice(f[1]);
            } else if (f[0].equals("config") && f.length >= 2) {
                String[] c = line.split("\\s+", 3);
                config.put(c[1], c.length == 3 ? c[2] : "");
            } else if (f[0].equals("userstate") && f.length == 3 && accountsByName.containsKey(f[1].toLowerCase(Locale.ROOT))
                    && !f[2].equals("Kicked")) {
                accountsByName.get(f[1].toLowerCase(Locale.ROOT)).state = EUserPushState.valueOf(f[2]);
            } else {
                throw new IOException("bad KK server data line " + number + ": " + line);
            }
        }
    }

    private Account findAccount(String name) {
        if (name == null) {
            return null;
        }
        Account a = accountsByName.get(name.toLowerCase(Locale.ROOT));
        if (a == null && name.matches("\\d{1,9}")) {
            a = accountsById.get(Integer.parseInt(name));
        }
        return a;
    }

    static void notifyAll(List<PushCallback> callbacks, Consumer<PushCallback> call) {
        for (PushCallback cb : callbacks) {
            try {
                call.accept(cb);
            } catch (RuntimeException e) {
                // A failing client callback does not affect the server, as with a lost push.
            }
        }
    }

    public synchronized void authoriseDevice(String deviceCode) {
        if (!devicesByCode.containsKey(deviceCode)) {
            Device d = new Device();
            d.id = devicesByCode.size() + 1;
            devicesByCode.put(deviceCode, d);
            devicesById.put(d.id, d);
        }
    }

    /** The admin binds a user to an authorised device; the device logs that user in by itself. */
    public synchronized void bindUser(String deviceCode, String loginName) {
        devicesByCode.get(deviceCode).bindUsers.add(accountsByName.get(loginName.toLowerCase(Locale.ROOT)).id);
    }

    public void pushUserState(String loginName, EUserPushState state) {
        int userID;
        List<PushCallback> callbacks = new ArrayList<>();
        synchronized (this) {
            Account a = accountsByName.get(loginName.toLowerCase(Locale.ROOT));
            if (a == null) {
                throw new IllegalArgumentException("unknown KK user " + loginName);
            }
            if (state != EUserPushState.Kicked) {
                a.state = state;
            }
            userID = a.id;
            Set<Integer> devices = new LinkedHashSet<>();
            for (Iterator<Session> it = sessions.values().iterator(); it.hasNext(); ) {
                Session s = it.next();
                if (s.userID == userID) {
                    devices.add(s.deviceID);
                    it.remove();
                }
            }
            for (int deviceID : devices) {
                PushCallback cb = devicesById.get(deviceID).callback;
                if (cb != null) {
                    callbacks.add(cb);
                }
            }
        }
        notifyAll(callbacks, cb -> cb.onUserState(userID, state));
    }

    public void setDeviceLocked(String deviceCode, boolean locked) {
        Device d;
        List<PushCallback> callbacks = new ArrayList<>();
        synchronized (this) {
            d = devicesByCode.get(deviceCode);
            if (d == null) {
                throw new IllegalArgumentException("unknown KK device " + deviceCode);
            }
            d.locked = locked;
            if (d.callback != null) {
                callbacks.add(d.callback);
            }
        }
        notifyAll(callbacks, cb -> cb.onDeviceLock(d.id, locked));
    }

    public void setGlobalConfig(String key, String value) {
        List<PushCallback> callbacks = new ArrayList<>();
        synchronized (this) {
            if (value == null) {
                config.remove(key);
            } else {
                config.put(key, value);
            }
            for (Device d : devicesById.values()) {
                if (d.callback != null) {
                    callbacks.add(d.callback);
                }
            }
        }
        notifyAll(callbacks, PushCallback::onConfigChanged);
    }

    @Override
    public synchronized void authDevice(AuthDeviceRequest req, AuthDeviceResponseHolder holder) {
        Device d = req.deviceCode == null ? null : devicesByCode.get(req.deviceCode);
        AuthDeviceResponse resp = new AuthDeviceResponse();
        resp.retCode = d == null ? DEVICE_NOT_AUTHORISED : 0;
        resp.deviceID = d == null ? 0 : d.id;
        holder.value = resp;
    }

    @Override
    public synchronized void getDeviceState(GetDeviceStateRequest req, GetDeviceStateResponseHolder holder) {
        Device d = devicesById.get(req.deviceID);
        if (d == null && req.deviceCode != null) {
            d = devicesByCode.get(req.deviceCode);
        }
        GetDeviceStateResponse resp = new GetDeviceStateResponse();
        resp.state = d == null ? 1 : 0;
        resp.locked = d != null && d.locked;
        resp.bindUsers = d == null ? new int[0] : d.bindUsers.stream().mapToInt(Integer::intValue).toArray();
        holder.value = resp;
    }

    @Override
    public synchronized void registerPush(RegisterPushRequest req, RegisterPushResponseHolder holder) {
        Device d = devicesById.get(req.deviceID);
        RegisterPushResponse resp = new RegisterPushResponse();
        if (d == null) {
            resp.retCode = DEVICE_NOT_AUTHORISED;
        } else {
            d.callback = req.callback;
        }
        holder.value = resp;
    }

    @Override
    public synchronized void login(LoginRequest req, LoginResponseHolder holder) {
        LoginResponse resp = new LoginResponse();
        resp.tokens = new HashMap<>();
        holder.value = resp;
        Device d = devicesById.get(req.deviceID);
        Account a = findAccount(req.userName);
        if (d == null) {
            resp.retCode = DEVICE_NOT_AUTHORISED;
        } else if (a == null) {
            resp.retCode = UNKNOWN_USER;
        } else if (!a.password.equals(req.passWord)) {
            resp.retCode = WRONG_PASSWORD;
        } else if (a.state == EUserPushState.PwdExpired) {
            resp.retCode = PASSWORD_EXPIRED;
        } else if (a.state == EUserPushState.UserLeave) {
            resp.retCode = USER_LEFT;
        } else if (a.state == EUserPushState.LicenseExpired) {
            resp.retCode = LICENSE_EXPIRED;
        } else {
            Session s = new Session();
            s.userID = a.id;
            s.deviceID = d.id;
            String voucher = UUID.randomUUID().toString();
            sessions.put(voucher, s);
            resp.userID = a.id;
            resp.userName = a.loginName;
            resp.userRealName = a.realName;
            resp.userVoucher = voucher;
            String url = config.get(WEBSERVER_URL_KEY);
            if (url != null && !url.isEmpty()) {
                resp.tokens.put(url, "KKVOUCHER=" + voucher);
            }
        }
    }

    @Override
    public synchronized void logout(LogoutRequest req, LogoutResponseHolder holder) {
        Session s = req.userVoucher == null ? null : sessions.get(req.userVoucher);
        LogoutResponse resp = new LogoutResponse();
        if (s == null || s.userID != req.userID) {
            resp.retCode = INVALID_VOUCHER;
        } else {
            sessions.remove(req.userVoucher);
        }
        holder.value = resp;
    }

    @Override
    public synchronized void getGlobalConfig(GetGlobalConfigRequest req, GetGlobalConfigResponseHolder holder) {
        GetGlobalConfigResponse resp = new GetGlobalConfigResponse();
        resp.config = new HashMap<>(config);
        holder.value = resp;
    }

    private synchronized boolean isDeviceAuthorised(int deviceID) {
        return devicesById.containsKey(deviceID);
    }

    /** The admin stores a resource (e.g. an image) for the data link; returns its uri. */
    public String putResource(String name, byte[] data) {
        return resources.put(name, data);
    }

    /** The admin publishes a client version ("v8.1.0", its visible name, inner code) and its package. */
    public void publishClientVersion(String code, String visibleVersion, int innerCode, byte[] pkg) {
        resources.publishClientVersion(code, visibleVersion, innerCode, pkg);
    }

    @Override
    public void upload(UploadResRequest req, UploadResResponseHolder holder) {
        resources.upload(req, holder);
    }

    @Override
    public void download(DownloadResRequest req, DownloadResResponseHolder holder) {
        resources.download(req, holder);
    }

    @Override
    public void getClientVersion(GetClientVersionRequest req, GetClientVersionResponseHolder holder) {
        resources.getClientVersion(req, holder);
    }

    /** The ad service (its admin calls: publishAd, reports). */
    public AdStore ads() {
        return ads;
    }

    /** The contact directory (its admin call: person). */
    public ContactStore contacts() {
        return contacts;
    }

    /** The light-app service (its admin call: publishApp). */
    public AppStore apps() {
        return apps;
    }

    /** The message service (its admin calls: createGroup, send, deliver). */
    public MessageStore messages() {
        return messages;
    }

    /** The push receivers of the devices the user is logged in on, but exceptDeviceID's. */
    synchronized List<PushCallback> callbacks(int userID, int exceptDeviceID) {
        Set<PushCallback> callbacks = new LinkedHashSet<>();
        for (Session s : sessions.values()) {
            Device d = devicesById.get(s.deviceID);
            if (s.userID == userID && s.deviceID != exceptDeviceID && d.callback != null) {
                callbacks.add(d.callback);
            }
        }
        return new ArrayList<>(callbacks);
    }

    synchronized int accountId(String loginName) {
        Account a = accountsByName.get(loginName.toLowerCase(Locale.ROOT));
        if (a == null) {
            throw new IllegalArgumentException("unknown KK user " + loginName);
        }
        return a.id;
    }

    synchronized int[] accountIds() {
        return accountsById.keySet().stream().mapToInt(Integer::intValue).sorted().toArray();
    }

    /** The language service (its admin call: language). */
    public LanguageStore languages() {
        return languages;
    }

    synchronized boolean isSession(int userID, String voucher) {
        Session s = voucher == null ? null : sessions.get(voucher);
        return s != null && s.userID == userID;
    }
}
