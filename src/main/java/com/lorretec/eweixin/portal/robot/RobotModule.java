/*
 * Reads per-type assistant settings as JSON from global config, decides whether each type is
 * switched on, starts its client URL in the web runtime, and downloads its icon to local storage.
 * getConfigJson feeds parseRobotConfigs, and the resulting map backs isOpenRobot,
 * getRobotClientUrl and getRobotIconUrl. startRobot pairs the client URL with an app id from
 * getRobotAppId. downloadRobotIcon runs on a background thread and keeps the last successfully
 * downloaded URL per type in user config, so an unchanged URL is not fetched again.
 */
package com.lorretec.eweixin.portal.robot;

import android.text.TextUtils;

import com.lorretec.common.json.JSONParser;
import com.lorretec.common.log.Log;
import com.lorretec.common.util.FileUtil;
import com.lorretec.easymi.Constants;
import com.lorretec.easymi.engine.modal.config.ConfigManager;
import com.lorretec.easymi.engine.modal.transfer.TransferManager;
import com.lorretec.easymi.engine.modal.transfer.TransferPrivateHelper;
import com.lorretec.easymi.portal.app.App;
import com.lorretec.easymi.portal.app.AppModule;
import com.lorretec.easymi.was.webruntime.Was;
import com.lorretec.eweixin.portal.broadcast.EWeixinBroadcastSender;

import java.util.HashMap;
import java.util.Map;

public class RobotModule {
    private static final String TAG = "RobotModule";

    /**
     * Created eagerly when the class loads, so getInstance normally returns this object without
     * creating one.
     */
    private static RobotModule instance = new RobotModule();

    private RobotModule(){

    }

    public static RobotModule getInstance(){
        if (instance == null) {
            instance = new RobotModule();
        }
        return instance;
    }

    /**
     * Each type reads its own global config key; a type matching neither branch, such as null,
     * yields the empty string.
     */
    private String getConfigJson(RobotType type){
        String json = "";
        if (type == RobotType.KROBOT) json = ConfigManager.getInstance().getGlobalConfig("kk_config_robot_config");
        else if (type == RobotType.HENGDA) json = ConfigManager.getInstance().getGlobalConfig("kk_config_mobile_ai");
        return json;
    }

    public void downloadRobotIcon(){
        // Icon URLs are resolved on the calling thread before the worker starts, so the worker
        // only reads this local map.
        final Map<RobotType, String> map = new HashMap<>();
        map.put(RobotType.KROBOT, getRobotIconUrl(RobotType.KROBOT));
        map.put(RobotType.HENGDA, getRobotIconUrl(RobotType.HENGDA));

        Log.debug(TAG,"downloadRobotIcon : url = " + map.toString());

        Thread myThread = new Thread() {
            @Override
            public void run() {
                try {
                    for (RobotType type : map.keySet()) {
                        String iconUrl = map.get(type);
                        // 上次下载成功时保存的icon url
                        String oldIconUrl = ConfigManager.getInstance().getUserConfig(type + "url", "");
                        // The user config key is the enum name plus "url", for example
                        // "KROBOTurl". An empty URL, or one equal to the last saved URL, skips the
                        // download.
                        if (!TextUtils.isEmpty(iconUrl) && !iconUrl.equals(oldIconUrl)) {
                            String iconPath = RobotModule.this.getRobotIconSavePath(type);
                            int ret;
                            // 普通网址
                            if (RobotModule.this.isHttpURL(iconUrl)) {
                                ret = TransferPrivateHelper.downloadWebRes(iconUrl, iconPath);
                            } else {
                                // 工作台资源下载
                                String inneApp = AppModule.getInstance().getPlatformInnerAppID();
                                ret = TransferManager.getInstance().downloadAppRes(inneApp, iconUrl, iconPath, true);
                            }
                            // Only 0 counts as success. Any other code is not saved as the last
                            // URL, so the same URL is tried again on the next call.
                            if (ret == 0) {
                                Log.error(TAG, "下载成功....");
                                // 通知UI
                                EWeixinBroadcastSender.getInstance().sendRobotIconDownloadFinish(type);
                                // 保存本次url
                                ConfigManager.getInstance().setUserConfig(type + "url", iconUrl, false);
                            } else if(ret == TransferPrivateHelper.RET_FAILED) {
                                Log.error(TAG, "下载失败...." + ret);
                            }
                        } else {
                            Log.debug(TAG, "url重复， iconUrl = " + iconUrl);
                        }
                    }
                } catch (Exception e) {
                    // An exception thrown for one type ends the loop, so types that come later in
                    // the map are not processed on this run.
                    Log.debug(TAG, "load robot icon error!", e);
                }
            }
        };
        myThread.start();
    }

    private boolean isHttpURL(String url){
        // A "www" prefix also counts as a web address. Any other value is treated as a resource
        // path fetched through the platform app.
        return url.startsWith("http://") || url.startsWith("https://") || url.startsWith("www");
    }

    /**
     * Creates the directory as a side effect. For example, KROBOT resolves to ROOTDIR +
     * "robot/KROBOT_icon.png".
     */
    public String getRobotIconSavePath(RobotType type){
        String dir = Constants.ROOTDIR + "robot/";
        FileUtil.checkAndCreateDirs(dir);
        return dir + type + "_icon.png";
    }

    private Map<String, Object> parseRobotConfigs(String json){
        Log.debug(TAG, "parse >> " + json);
        Map<String, Object> map = new HashMap<>();
        try {
            // When parsing throws, the error is logged and the empty map is returned, so callers
            // see no keys and fall back to their defaults.
            map = JSONParser.parse(json);
        } catch (Exception e){
            Log.error(TAG, "", e);
        }

        return map;
    }

    /**
     * KROBOT follows the boolean "open" entry and is off when that entry is absent. HENGDA is on
     * whenever its JSON is non-empty and has a "clientUrl".
     */
    public boolean isOpenRobot(RobotType type){
        boolean open = false;
        String json = getConfigJson(type);
        Map<String, Object> map = parseRobotConfigs(json);
        if (type == RobotType.KROBOT) {
            if (map.containsKey("open")) {
                open = (boolean) map.get("open");
            }
        } else if (type == RobotType.HENGDA) {
            if (!TextUtils.isEmpty(json) && map.containsKey("clientUrl")) {
                open = true;
            }
        }
        return open;
    }

    private String getRobotClientUrl(RobotType type){
        Map<String, Object> map = parseRobotConfigs(getConfigJson(type));
        // Returns the empty string when the config has no "clientUrl".
        if (map.containsKey("clientUrl")) {
            return (String) map.get("clientUrl");
        }
        return "";
    }

    private String getRobotIconUrl(RobotType type){
        Map<String, Object> map = parseRobotConfigs(getConfigJson(type));
        if (map.containsKey("iconUrl")) {
            return (String) map.get("iconUrl");
        }
        return "";
    }

    // 获取小助手的appId
    private String getRobotAppId(RobotType type){
        // Falls back to the default app id unless the type is KROBOT and an app with code
        // "KK-KRobot" is installed.
        String appId = AppModule.getInstance().getDefaultAppID();
        App robotApp = AppModule.getInstance().getAppByCode("KK-KRobot");
        if (robotApp != null && type == RobotType.KROBOT) {
            appId = robotApp.getAppId();
        }
        return appId;
    }

    // 根据url加载小助手
    public void startRobot(RobotType type){
        Was.getInstance().loadApp(getRobotAppId(type), getRobotClientUrl(type));
    }

    public enum RobotType{
        KROBOT,
        HENGDA
    }
}
