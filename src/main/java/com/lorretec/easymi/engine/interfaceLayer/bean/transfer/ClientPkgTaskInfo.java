package com.lorretec.easymi.engine.interfaceLayer.bean.transfer;

/** The download of the client's update package; the package is saved as "<version>.apk" in Constants.PKG_DIR. */
public class ClientPkgTaskInfo extends BaseTaskInfo {
    private final String version;

    public ClientPkgTaskInfo(String taskId, String version) {
        super(taskId);
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
