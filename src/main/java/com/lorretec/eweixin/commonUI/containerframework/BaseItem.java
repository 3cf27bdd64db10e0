/*
 * A base UI component that builds its view once, attaches a ViewRefresher to that root view, and
 * reruns the refresher each time the view is requested and whenever a local "kk.textsizechange"
 * broadcast arrives. Subclasses supply the view through getItemView and their refresh rules
 * through addRefreshStrategy, which onCreate calls before registering the broadcast receiver.
 * Events, pause confirmations and finish requests are passed to an optional parent container and
 * are silently dropped when none is set. onDestroy unlinks the parent, unregisters the receiver
 * and releases the refresher.
 */
package com.lorretec.eweixin.commonUI.containerframework;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.lorretec.eweixin.commonUI.refresher.ViewRefresher;

public class BaseItem implements LifeCycleControlable {
    protected boolean readOnly = false;//是否只读模式(一些部件很可能需要这个属性)
    protected String sessionID;//编辑状态的sessionID
    protected String itemID = "";//部件ID,用于界面的唯一辨别，相同的item使用不同的ID，否则会有冲突
    protected Activity context;//父context【默认为Activity】，继承类均是在Activity上工作
    protected BaseContainer parentContainer;//父容器，（可以为空)
    /**
     * Only stored and returned here; nothing in this class reads it to decide whether a pause
     * needs confirming.
     */
    private boolean needConfirmWhenPause = false;//pause时是否需要通知父容器

    private LocalBroadcastManager localBroadcastManager;

    private TextSizeChangerReceiver textSizeChangeReceiver;

    protected ViewRefresher viewRefresher;

    protected View itemView;//主View对象

    public BaseItem(Activity context) {
        this.context = context;
        // Local broadcasts reach only receivers inside the same app process, so the text-size
        // receiver hears only in-app senders.
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        viewRefresher = new ViewRefresher();
    }

    /**
     * 设置sessionID
     */
    public void setSessionId(String sessionId) {
        this.sessionID = sessionId;
    }

    /**
     * 设置是否设置显示模式
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * 这个item被暂停时是否需要父容器确认
     * 一般来说，编辑状态的Item需要这个设置为true，防止数据丢失
     */
    public boolean isNeedConfirmWhenPause() {
        return needConfirmWhenPause;
    }

    /**
     * 设置是否需要父容器确认后再暂停
     */
    public void setNeedConfirmWhenPause(boolean needConfirmWhenPause) {
        this.needConfirmWhenPause = needConfirmWhenPause;
    }

    @Override
    public final View getView() {
        // The view is cached after the first build, but while getItemView returns null (the
        // default) the cache stays empty, so each call builds again and hands null to setRootView.
        if (itemView == null) {
            itemView = getItemView();
            viewRefresher.setRootView(itemView);
        }
        // Runs on every call, including cached ones, so a view fetched twice is refreshed twice.
        executeViewFresherTask();

        return itemView;
    }

    /**
     * 继承类用来获取主Function item的View对象，返回一个View对象
     */
    public View getItemView() {
        return null;
    }

    /**
     * onCreate()阶段开始注册界面信息动态变化的监听
     * 并允许某些动态变化的界面信息注册到viewRefresher中
     */
    @Override
    public void onCreate() {
        // Strategies are registered before the receiver, so a text-size broadcast can never
        // trigger a refresh before the rules exist.
        addRefreshStrategy();

        //监听系统配置变化
        IntentFilter filter = new IntentFilter();
        //字体大小变化
        filter.addAction("kk.textsizechange");
        textSizeChangeReceiver = new TextSizeChangerReceiver();
        localBroadcastManager.registerReceiver(textSizeChangeReceiver, filter);
    }

    /**
     * 销毁时注销字体变化监听并释放界面刷新器
     */
    @Override
    public void onDestroy() {
        // With the parent cleared, later fireEventToParent, confirmPauseEvent and finish calls do
        // nothing.
        parentContainer = null;

        // The receiver is null if onCreate never ran, so this check skips unregistering in that
        // case.
        if (localBroadcastManager != null && textSizeChangeReceiver != null) {
            localBroadcastManager.unregisterReceiver(textSizeChangeReceiver);
        }
        if (viewRefresher != null) {
            viewRefresher.release();
        }
    }

    /**
     * 继承类需要在这个方法内构建界面更新策略
     * 界面的刷新并非是主动定时刷新的，而是通过广播通知或者是网络事件，其他的一些动态密切相关的可变界面信息
     * 需要加入到viewRefresher。但是消息广播难免有遗漏，或者网络不稳定导致的漏掉了部分消息（网络请求超时）
     * 所以我们每次在显示部件的时候均需要重新计算界面更新
     */
    protected void addRefreshStrategy() {

    }

    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public void setParentContainer(BaseContainer parentContainer) {
        this.parentContainer = parentContainer;
    }

    /**
     * 控制了界面显示问题，每次显示界面都需要进行界面的分析，
     * 防止之前由于网络请求超时或者是未收到通知广播等导致丢失一些刷新信息
     * 这里会对所有界面项做刷新
     */
    public void executeViewFresherTask() {
        if (viewRefresher != null) {
            viewRefresher.doRefresh();
        }
    }

    /**
     * 提交事件到父容器，由父容器决定如何处理
     */
    public void fireEventToParent(Event e) {
        if (parentContainer != null) {
            parentContainer.handleEvent(e);
        }
    }

    /**
     * Passes the item's answer to a pause request up to the parent; with no parent the answer is
     * lost.
     */
    public void confirmPauseEvent(boolean allowPause) {
        if (parentContainer != null) {
            parentContainer.confirmPauseEvent(allowPause);
        }
    }

    /**
     * item自己决定结束自身的界面时，通过本函数通知父容器结束自身
     * 注，本函数不负责关闭页面,相应的处理由父容器来完成
     */
    @Override
    public void finish() {
        if (parentContainer != null) {
            parentContainer.handleChildItemFinish(this);
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    /**
     * A non-static inner class, so it can call the enclosing item's executeViewFresherTask; it
     * ignores the intent's contents and refreshes on every matching broadcast.
     */
    class TextSizeChangerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            executeViewFresherTask();
        }
    }
}
