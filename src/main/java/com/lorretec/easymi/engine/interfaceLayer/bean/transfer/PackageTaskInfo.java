package com.lorretec.easymi.engine.interfaceLayer.bean.transfer;

import com.lorretec.easymi.engine.interfaceLayer.TransferManagerInterface.NetType;

/** The download of a light app's package (task id "<appId>_<version>") from a server uri. */
public class PackageTaskInfo extends BaseTaskInfo {
    private final String appId;
    private final String version;
    private final int taskType;
    private NetType netType;
    private final String uri;
    private final String savePath;

    /**
     * @param taskType 1 for a compulsory package, served before the others
     * @param netType  WIFI when it may download on WiFi only, ALL on any network
     */
    public PackageTaskInfo(String appId, String version, int taskType, NetType netType, String uri, String savePath) {
        super(appId + "_" + version);
        this.appId = appId;
        this.version = version;
        this.taskType = taskType;
        this.netType = netType;
        this.uri = uri;
        this.savePath = savePath;
    }

    public String getAppId() {
        return appId;
    }

    public String getVersion() {
        return version;
    }

    public int getTaskType() {
        return taskType;
    }

    public NetType getNetType() {
        return netType;
    }

    public void setNetType(NetType netType) {
        this.netType = netType;
    }

    public String getUri() {
        return uri;
    }

    public String getSavePath() {
        return savePath;
    }
}
