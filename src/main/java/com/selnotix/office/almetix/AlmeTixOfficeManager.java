package com.selnotix.office.almetix;

import android.app.Activity;
import android.util.Log;

import cn.wps.moffice.client.ActionType;

import com.almetix.iappoffice.IAppOffice;

import java.util.ArrayList;

/**
 * <p>内容摘要: 金格Office Sdk管理类</p>
 */

@SuppressWarnings("all")
public class AlmeTixOfficeManager {

    private static final String TAG = "KK_OfficeManager";
    /**
     * Created once in the constructor and used by every method, so each manager talks to its own
     * IAppOffice object.
     */
    private IAppOffice iappoffice;

    public AlmeTixOfficeManager(Activity activity) {
        iappoffice = new IAppOffice(activity);
    }

    /**
     * 设置自定义菜单隐藏
     *
     * @param menuList ActionType名称列表
     */
    public void setMenuHidden(ArrayList<String> menuList) {
        ArrayList<ActionType> actionList = new ArrayList<ActionType>();

        // A null menuList throws NullPointerException here; an empty list passes an empty action
        // list to setMenuHiddenList.
        for (String menuItem : menuList) {
            Log.d(TAG, "MenuHidden : " + menuItem);
            // ActionType.valueOf needs the exact constant name, e.g. "AT_CHANGE_COMMENT_USER" maps
            // to ActionType.AT_CHANGE_COMMENT_USER. An unknown or differently cased name throws
            // IllegalArgumentException, and a null name throws NullPointerException. Either
            // escapes before setMenuHiddenList runs, so no partial list is applied.
            actionList.add(ActionType.valueOf(menuItem));
        }

        iappoffice.setMenuHiddenList(actionList);
    }

    /**
     * IAPPOffice插件初始化，初始化完成回调
     *
     * @param listener
     */
    public void init(final OnRegisterResultListener listener) {
        // The caller's listener is captured and only called when IAppOffice reports a result. A
        // null listener is not rejected here; it throws NullPointerException at that later
        // callback.
        iappoffice.init(new IAppOffice.OnRegisterResultListener() {
            @Override
            public void registerSuccess() {
                listener.registerSuccess();
            }

            @Override
            public void registerFail() {
                listener.registerFail();
            }
        });
    }

    /**
     * IAppOffice插件退出时调用
     */
    public void unInit() {
        iappoffice.unInit();
    }

    /**
     * 设置版权
     *
     * @param copyRight
     */
    public void setCopyRight(String copyRight) {
        iappoffice.setCopyRight(copyRight);
    }

    /**
     * 设置产品序列号
     *
     * @param serialNumber
     */
    public void setSerialNumber(String serialNumber) {
        iappoffice.setSerialNumber(serialNumber);
    }

    /**
     * 设置文档打开方式
     *
     * @param isLocalMode
     */
    public void setUseMethod2(boolean isLocalMode) {
        iappoffice.setUseMethod2(isLocalMode);
    }

    /**
     * 验证版权信息时效
     */
    public long checkCopyRight() {
        // Returns IAppOffice's long result unchanged; this class gives its value no meaning of its
        // own.
        return iappoffice.checkCopyRight();
    }

    /**
     * 是否设置阅读模式
     *
     * @param isReadOnly
     */
    public void setReadOnly(boolean isReadOnly) {
        iappoffice.setReadOnly(isReadOnly);
    }

    /**
     * 设置插件包名
     *
     * @param packageName
     */
    public void setPackageName(String packageName) {
        iappoffice.setPackageName(packageName);
    }

    /**
     * 设置用户名
     *
     * @param userName
     */
    public void setUserName(String userName) {
        iappoffice.setUserName(userName);
    }

    /**
     * 设置关闭文件时是否清除所有文件
     *
     * @param isClear 是否清除
     */
    public void setIsClearFile(boolean isClear) {
        iappoffice.setIsClearFile(isClear);
    }

    /**
     * 设置退出时是否清除编辑痕迹
     *
     * @param isClear 是否清除
     */
    public void setIsClearTrace(boolean isClear) {
        iappoffice.setIsClearTrace(isClear);
    }

    /**
     * 设置是否使用修订模式
     *
     * @param isReviseMode
     */
    public void setIsReviseMode(boolean isReviseMode) {
        iappoffice.setIsReviseMode(isReviseMode);
    }

    /**
     * 检测WPS或金格wps是否安装
     */
    public boolean isWPSInstalled() {
        return iappoffice.isWPSInstalled();
    }

    /**
     * 检测WPS个人版是否安装
     */
    public boolean isWPSPerInstalled() {
        return iappoffice.isWPSPerInstalled();
    }

    /**
     * 设置使用wps金格个人版
     *
     * @param isPersonal
     */
    public void setUseWPSPersonalEdition(boolean isPersonal) {
        iappoffice.setUseWPSPersonalEdition(isPersonal);
    }

    /******************************************************************************
     * 文件操作与数据交互
     ******************************************************************************/

    /**
     * 设置文件名称
     *
     * @param fileName
     */
    public void setFileName(String fileName) {
        iappoffice.setFileName(fileName);
    }

    /**
     * 设置文件类型
     *
     * @param fileType
     */
    public void setFileType(String fileType) {
        iappoffice.setFileType(fileType);
    }

    /**
     * 设置IsDocShowView选项
     *
     * @param isDocShowView
     */
    public void setIsDocShowView(boolean isDocShowView) {
        iappoffice.setIsDocShowView(isDocShowView);
    }

    /**
     * 打开文件回调接口
     *
     * @param listener
     */
    public void setOnOpenResultListener(final OnOpenResultListener listener) {
        // Same adapter pattern as init: each open callback is relayed one-to-one to the caller's
        // listener, and a null listener fails only when a callback fires.
        iappoffice.setOnOpenResultListener(new IAppOffice.OnOpenResultListener() {
            @Override
            public void openSuccess() {
                listener.openSuccess();
            }

            @Override
            public void openFail() {
                listener.openFail();
            }
        });
    }

    /**
     * 打开文件
     *
     * @param isBackDataStream
     */
    public void appOpen(boolean isBackDataStream) {
        // Forwards the flag; options set earlier through this manager went to the same IAppOffice
        // object this call goes to.
        iappoffice.appOpen(isBackDataStream);
    }

    /**
     * 打开文件结果回调接口
     *
     */
    public interface OnOpenResultListener {
        /**
         * Called from the adapter built in setOnOpenResultListener when IAppOffice reports a
         * successful open.
         */
        void openSuccess();

        void openFail();
    }

    /**
     * 注册结果回调接口
     *
     */
    public interface OnRegisterResultListener {
        /**
         * Called from the adapter built in init when IAppOffice reports that registration
         * succeeded.
         */
        void registerSuccess();

        void registerFail();
    }

    /**
     * 设置FileProvider授权
     *
     * @param trustPackageList
     */
    public void setFileProviderAuthor(String trustPackageList) {
        // The trusted package list is passed as one String, not a list, and goes to IAppOffice as
        // given.
        iappoffice.setFileProviderAuthor(trustPackageList);
    }
}
