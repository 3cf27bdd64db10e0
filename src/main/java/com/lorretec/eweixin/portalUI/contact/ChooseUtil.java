package com.lorretec.eweixin.portalUI.contact;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.lorretec.easymi.EasyMIApplication;
import com.lorretec.eweixin.portal.broadcast.EWeixinBroadcastSender;
import com.lorretec.eweixin.portal.chatGroup.ChatGroupMember;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of one choose session, shared by all its open choose screens: the selected and the
 * sticky (fixed, already chosen) members, the mode and the limit. A session ends when its last
 * choose screen closes; the choice is handed to the registered callbacks.
 */
public class ChooseUtil {
    public enum SelectOperatorSort {
        /** Plain picking: the choice is handed back at once. */
        SELECT,
        /** Forwarding: the choice is confirmed first. */
        FORWARD
    }

    public interface ChooseCallback {
        void onChooseResult(List<ChatGroupMember> members);
    }

    private static ChooseUtil instance;

    private final List<ChooseBaseActivity> chooseActivities = new ArrayList<ChooseBaseActivity>();
    private final ArrayList<ChatGroupMember> selectList = new ArrayList<ChatGroupMember>();
    private final ArrayList<ChatGroupMember> stickyList = new ArrayList<ChatGroupMember>();
    private final List<ChooseCallback> callbacks = new ArrayList<ChooseCallback>();
    private SelectOperatorSort selectOperatorSort = SelectOperatorSort.SELECT;
    private boolean needUserDetail;
    private boolean resultIncludeSticky;
    private int maxAmount;
    private String overAmountPrompt = "";
    private boolean receiving;

    /** Hands the broadcast choice to the callbacks: the selected members, then the sticky ones when the result includes them. */
    private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            List<ChatGroupMember> members = new ArrayList<ChatGroupMember>();
            List<ChatGroupMember> selected = intent.getParcelableArrayListExtra(EWeixinBroadcastSender.EXTRA_CHOOSE_SELECTED);
            members.addAll(selected);
            if (resultIncludeSticky) {
                List<ChatGroupMember> sticky = intent.getParcelableArrayListExtra(EWeixinBroadcastSender.EXTRA_CHOOSE_STICKY);
                members.addAll(sticky);
            }
            for (ChooseCallback callback : new ArrayList<ChooseCallback>(callbacks)) {
                callback.onChooseResult(members);
            }
        }
    };

    public static synchronized ChooseUtil getInstance() {
        if (instance == null) {
            instance = new ChooseUtil();
        }
        return instance;
    }

    public void addChooseActivity(ChooseBaseActivity activity) {
        chooseActivities.add(activity);
    }

    /** The last choose screen closing ends the session. */
    public void removeChooseActivity(ChooseBaseActivity activity) {
        if (chooseActivities.remove(activity) && chooseActivities.isEmpty()) {
            reset();
        }
    }

    public void finishAllChooseActivity() {
        for (ChooseBaseActivity activity : new ArrayList<ChooseBaseActivity>(chooseActivities)) {
            activity.finish();
        }
    }

    /** Opens the choose screen to pick whom to forward to. */
    public void toChooseForward(Activity activity) {
        reset();
        selectOperatorSort = SelectOperatorSort.FORWARD;
        activity.startActivity(new Intent(activity, ChooseContactActivity.class));
    }

    /** The selected members, a live list. */
    public ArrayList<ChatGroupMember> getSelectList() {
        return selectList;
    }

    /** Empties the selection handed between a member list and the selected-detail screen. */
    public void clearChooseInitData() {
        reset();
    }

    /** Hands a selection over: list becomes the selection; the flag: whether a result also holds the sticky members. */
    public void setChooseInitData(ArrayList<ChatGroupMember> list, boolean resultIncludeSticky) {
        selectList.clear();
        selectList.addAll(list);
        this.resultIncludeSticky = resultIncludeSticky;
    }

    public ArrayList<ChatGroupMember> getStickyList() {
        return stickyList;
    }

    public SelectOperatorSort getSelectOperatorSort() {
        return selectOperatorSort;
    }

    /** Whether the chosen persons are synced from the server before the choice is handed back. */
    public boolean getNeedUserDetail() {
        return needUserDetail;
    }

    public boolean getResultIncludeSticky() {
        return resultIncludeSticky;
    }

    /** The most members that may be chosen, sticky ones included; 0 or less: no limit. */
    public int getMaxAmount() {
        return maxAmount;
    }

    public String getOverAmountPrompt() {
        return overAmountPrompt;
    }

    public void setMaxAmount(int maxAmount, String overAmountPrompt) {
        this.maxAmount = maxAmount;
        this.overAmountPrompt = overAmountPrompt;
    }

    public synchronized void addCallback(ChooseCallback callback) {
        callbacks.add(callback);
        if (!receiving) {
            receiving = true;
            LocalBroadcastManager.getInstance(EasyMIApplication.getInstance()).registerReceiver(resultReceiver,
                    new IntentFilter(EWeixinBroadcastSender.ACTION_CHOOSE_CONTACTOR_SELECT));
        }
    }

    public synchronized void removeCallBack(ChooseCallback callback) {
        callbacks.remove(callback);
        if (callbacks.isEmpty() && receiving) {
            receiving = false;
            LocalBroadcastManager.getInstance(EasyMIApplication.getInstance()).unregisterReceiver(resultReceiver);
        }
    }

    private void reset() {
        selectList.clear();
        stickyList.clear();
        selectOperatorSort = SelectOperatorSort.SELECT;
        needUserDetail = false;
        resultIncludeSticky = false;
        maxAmount = 0;
        overAmountPrompt = "";
    }
}
