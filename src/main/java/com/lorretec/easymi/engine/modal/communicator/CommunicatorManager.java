package com.lorretec.easymi.engine.modal.communicator;

import com.lorretec.common.log.Log;
import com.lorretec.easymi.engine.broadcast.BroadcastSender;
import com.lorretec.easymi.engine.interfaceLayer.CommunicatorManagerInterface.ConnState;
import com.lorretec.easymi.engine.modal.config.ConfigManager;
import com.lorretec.easymi.engine.modal.device.DeviceManager;
import com.lorretec.easymi.engine.modal.user.UserManager;
import com.lorretec.eweixin.portal.chat.ChatModule;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import KK.ConfigManagerPrx;
import KK.DeviceManagerPrx;
import KK.EMsgState;
import KK.EUserPushState;
import KK.PushCallback;
import KK.RegisterPushRequest;
import KK.RegisterPushResponseHolder;
import KK.SessionMessage6e;

/**
 * The links to the KK server over Ice. Proxies are made from "<id>:<endpoint>" and cast with the
 * id's KK.<Name>PrxHelper (id "KK.<Name>.ID"); the data link goes to the same endpoint as the
 * command link. A connection is made by EngineService (start) and by setServerAddress; while the
 * service runs, a lost link is tried again every RECONNECT_DELAY seconds. Every state change is
 * sent as the cmdConnStateChange broadcast.
 */
public class CommunicatorManager {
    private static final String TAG = "Engine.Communicator";

    /** Seconds between two connection attempts while the link is down. */
    private static final int RECONNECT_DELAY = 5;

    /** Local return code: the server could not be reached. */
    public static final int RET_NOT_CONNECTED = -1;

    private static CommunicatorManager instance;

    private Ice.Communicator communicator;
    private String endpoint;
    private final Map<String, Object> proxies = new HashMap<String, Object>();
    private volatile ConnState cmdConnState = ConnState.UN_CONNECT;

    /** Runs the reconnect attempts; set between start and release (the service's life). */
    private ScheduledExecutorService reconnectTimer;
    private ScheduledFuture<?> reconnectTask;

    /** Connection attempts run one at a time. */
    private final Object connectLock = new Object();

    private final PushCallback pushReceiver = new PushReceiver();

    private CommunicatorManager() {
    }

    public static synchronized CommunicatorManager getInstance() {
        if (instance == null) {
            instance = new CommunicatorManager();
        }
        return instance;
    }

    /** Called by EngineService: connects to the endpoint and keeps the link up until release. */
    public void start(String endpoint) {
        synchronized (this) {
            setEndpoint(endpoint);
            if (reconnectTimer == null) {
                reconnectTimer = Executors.newSingleThreadScheduledExecutor();
            }
        }
        connect();
    }

    /** Called when EngineService stops: no more reconnects, the Ice runtime is destroyed. */
    public void release() {
        ScheduledExecutorService timer;
        Ice.Communicator ic;
        synchronized (this) {
            timer = reconnectTimer;
            reconnectTimer = null;
            reconnectTask = null;
            ic = communicator;
            communicator = null;
            proxies.clear();
        }
        if (timer != null) {
            timer.shutdownNow();
        }
        if (ic != null) {
            ic.destroy();
        }
        setCmdConnState(ConnState.UN_CONNECT);
    }

    /** The command proxy for an Ice id such as "KK.UserManager.ID"; null when not connected. */
    public Object getCmdIceProxy(String id) {
        if (cmdConnState != ConnState.CONNECT) {
            return null;
        }
        return getProxy(id);
    }

    /** The data proxy for an Ice id; null when not connected. */
    public Object getDataIceProxy(String id) {
        if (cmdConnState != ConnState.CONNECT) {
            return null;
        }
        return getProxy(id);
    }

    public ConnState getCmdConnectState() {
        return cmdConnState;
    }

    /** A call on the link failed: the link is down until a later attempt gets through. */
    public void notifyCommToServerFailed() {
        Log.info(TAG, "link to the server lost");
        setCmdConnState(ConnState.UN_CONNECT);
        scheduleReconnect();
    }

    /**
     * Points the engine at a new server ("tcp -p <port> -h <host>"), stores it as the index
     * endpoint, connects and asks the server to authorise this device.
     *
     * @return 0 when the device is authorised, the server's code when it refused,
     * RET_NOT_CONNECTED when the server could not be reached
     */
    public int setServerAddress(String host, String port) {
        String point = computeEndpoint(host, port);
        Log.info(TAG, "setServerAddress " + point);
        DeviceManager.getInstance().saveIndexEndPoint(point);
        synchronized (this) {
            setEndpoint(point);
        }
        if (!connect()) {
            return RET_NOT_CONNECTED;
        }
        DeviceManagerPrx devicePrx = (DeviceManagerPrx) getProxy("KK.DeviceManager.ID");
        try {
            int ret = DeviceManager.getInstance().authDevice(devicePrx);
            if (ret == 0) {
                registerPush(devicePrx);
            }
            return ret;
        } catch (Ice.LocalException e) {
            Log.error(TAG, "device authorisation failed", e);
            notifyCommToServerFailed();
            return RET_NOT_CONNECTED;
        }
    }

    public String computeEndpoint(String host, String port) {
        return "tcp -p " + port + " -h " + host;
    }

    /**
     * One connection attempt: reads the device state and the global config, registers the push
     * receiver, then the link is CONNECT. On failure it is UN_CONNECT and a retry is scheduled.
     */
    private boolean connect() {
        synchronized (connectLock) {
            setCmdConnState(ConnState.CONNECTING);
            try {
                DeviceManagerPrx devicePrx = (DeviceManagerPrx) getProxy("KK.DeviceManager.ID");
                DeviceManager.getInstance().refreshDeviceState(devicePrx);
                ConfigManager.getInstance().refreshGlobalConfig((ConfigManagerPrx) getProxy("KK.ConfigManager.ID"));
                registerPush(devicePrx);
            } catch (Ice.LocalException e) {
                Log.error(TAG, "connect to " + endpoint + " failed: " + e);
                notifyCommToServerFailed();
                return false;
            }
            setCmdConnState(ConnState.CONNECT);
        }
        UserManager.getInstance().notifyConnected();
        return true;
    }

    /** The server keeps one push receiver per authorised device. */
    private void registerPush(DeviceManagerPrx devicePrx) {
        int deviceID = DeviceManager.getInstance().getDeviceID();
        if (deviceID <= 0) {
            return;
        }
        RegisterPushRequest req = new RegisterPushRequest();
        req.deviceID = deviceID;
        req.userID = UserManager.getInstance().getCurrUserID();
        req.userVoucher = UserManager.getInstance().getUserVoucher();
        req.callback = pushReceiver;
        RegisterPushResponseHolder holder = new RegisterPushResponseHolder();
        devicePrx.registerPush(req, holder);
        if (holder.value.retCode != 0) {
            Log.error(TAG, "registerPush retCode " + holder.value.retCode);
        }
    }

    private void setEndpoint(String point) {
        if (!Objects.equals(point, endpoint)) {
            endpoint = point;
            proxies.clear();
        }
    }

    private synchronized Object getProxy(String id) {
        Object prx = proxies.get(id);
        if (prx == null) {
            if (communicator == null) {
                communicator = Ice.Util.initialize();
            }
            Ice.ObjectPrx base = communicator.stringToProxy(id + ":" + endpoint);
            // "KK.UserManager.ID" is cast by KK.UserManagerPrxHelper.
            String helper = id.substring(0, id.length() - ".ID".length()) + "PrxHelper";
            try {
                prx = Class.forName(helper).getMethod("uncheckedCast", Ice.ObjectPrx.class).invoke(null, base);
            } catch (Exception e) {
                Log.error(TAG, "no proxy helper " + helper, e);
                return null;
            }
            proxies.put(id, prx);
        }
        return prx;
    }

    private void setCmdConnState(ConnState state) {
        ConnState old;
        synchronized (this) {
            old = cmdConnState;
            cmdConnState = state;
        }
        if (old != state) {
            Log.info(TAG, "cmd link " + state);
            BroadcastSender.getInstance().sendCmdConnStateChangeBC(state);
        }
    }

    private synchronized void scheduleReconnect() {
        if (reconnectTimer == null || reconnectTask != null) {
            return;
        }
        reconnectTask = reconnectTimer.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (CommunicatorManager.this) {
                    reconnectTask = null;
                }
                connect();
            }
        }, RECONNECT_DELAY, TimeUnit.SECONDS);
    }

    /** Receives the server's pushes for this device. */
    private class PushReceiver implements PushCallback {
        @Override
        public void onUserState(int userID, EUserPushState state) {
            UserManager.getInstance().notifyUserStatePushed(userID, state);
        }

        @Override
        public void onDeviceLock(int deviceID, boolean locked) {
            DeviceManager.getInstance().notifyDeviceLock(deviceID, locked);
        }

        @Override
        public void onConfigChanged() {
            ConfigManagerPrx prx = (ConfigManagerPrx) getCmdIceProxy("KK.ConfigManager.ID");
            if (prx == null) {
                return;
            }
            try {
                ConfigManager.getInstance().refreshGlobalConfig(prx);
            } catch (Ice.LocalException e) {
                Log.error(TAG, "config refresh failed", e);
                notifyCommToServerFailed();
            }
        }

        @Override
        public void onNewMessage(SessionMessage6e message) {
            ChatModule.getInstance().receiveChatmessage(message);
        }

        @Override
        public void onUserReadIndex(int sessionID, int readIndex) {
            ChatModule.getInstance().notifyChatSessionUserReadIndex(sessionID, readIndex);
        }

        @Override
        public void onMsgReport(String json) {
            ChatModule.getInstance().notifyMsgReport(json);
        }

        @Override
        public void onMsgState(int sessionID, int msgID, EMsgState state, int totalCount) {
            ChatModule.getInstance().notifyMsgState(sessionID, msgID, state, totalCount);
        }
    }
}
