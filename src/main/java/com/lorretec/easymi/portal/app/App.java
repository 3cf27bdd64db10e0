package com.lorretec.easymi.portal.app;

import com.lorretec.easymi.engine.interfaceLayer.TransferManagerInterface.NetType;

/** A light app of the workbench, as the server lists it: its pages come in a zip package. */
public class App {
    private final String appId;
    private final String appCode;
    private final String appName;
    private final String version;
    private final int type;
    private final NetType netType;
    private final String pkgUri;
    private final AppMode appMode;
    private final String todoListUrl;

    /** How the app's messages open: its pages (NORMAL), the to-do list screen, or its to-do page. */
    public enum AppMode {
        NORMAL, TODO_LIST, TODO_URL
    }

    /**
     * @param type    1 for a compulsory app, whose package downloads before the others
     * @param netType WIFI when its package may download on WiFi only, ALL on any network
     * @param todoListUrl the page a TODO_URL app opens
     */
    public App(String appId, String appCode, String appName, String version, int type, NetType netType, String pkgUri,
               AppMode appMode, String todoListUrl) {
        this.appId = appId;
        this.appCode = appCode;
        this.appName = appName;
        this.version = version;
        this.type = type;
        this.netType = netType;
        this.pkgUri = pkgUri;
        this.appMode = appMode;
        this.todoListUrl = todoListUrl;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppCode() {
        return appCode;
    }

    public String getAppName() {
        return appName;
    }

    public String getVersion() {
        return version;
    }

    public int getType() {
        return type;
    }

    public NetType getNetType() {
        return netType;
    }

    public String getPkgUri() {
        return pkgUri;
    }

    public AppMode getAppMode() {
        return appMode;
    }

    public String getTodoListUrl() {
        return todoListUrl;
    }

    /** The icon in the app's installed package. */
    public String getIconPath() {
        return AppModule.getInstance().getAppDir(appId) + "icon.png";
    }
}
