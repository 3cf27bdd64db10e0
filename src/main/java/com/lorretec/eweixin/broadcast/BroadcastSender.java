/*
 * Sends the app's named broadcast events through one shared sender that other code reaches with
 * getInstance() after init() has supplied a Context. Most send methods build an Intent with an
 * action from the constants below, add any extras, and call Context.sendBroadcast with
 * Constants.KK_BC_SECURE as the receiver permission, so only receivers holding that permission get
 * them. Three methods (desk edit mode, delete frequent app, RTC conversion cancel) go through
 * LocalBroadcastManager instead, which delivers only inside this process. A receiver therefore has
 * to register through the same path its action is sent on, and match both the action and the extra
 * key constants.
 */
package com.lorretec.eweixin.broadcast;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lorretec.common.log.Log;
import com.lorretec.easymi.Constants;

import java.util.ArrayList;
import java.util.Map;

public class BroadcastSender
{

    private static final String TAG = "EWeixin.BroadcastSender";

    private Context context;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Created eagerly when the class loads, so every caller shares this one object and the Context
     * that init() stored.
     */
    private static BroadcastSender instance = new BroadcastSender();

    private BroadcastSender()
    {

    }

    public static BroadcastSender getInstance()
    {
        return instance;
    }

    /**
     * Must run before any send method: until then context and localBroadcastManager are null, and
     * each send dereferences one of them and throws NullPointerException. Calling it again
     * replaces both with values for the new Context.
     */
    public void init(Context context)
    {
        this.context = context;
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * Every action is this prefix plus a suffix, and several extra keys are built from their
     * action, e.g. EXTRA_FEQUENT_CONTACTOR_CHANGE_CID becomes
     * "EWeixin.KK.fequentContactorChange.cid". Other extra keys are plain names such as
     * "plugin_code", so always read an extra through its constant.
     */
    public static final String ACTION_PREFIX = "EWeixin.KK.";

    public static final String ACTION_BEGIN_DATA_PROCESS = ACTION_PREFIX + "begin_process";
    public static final String ACTION_END_DATA_PROCESS = ACTION_PREFIX + "end_process";
    public static final String ACTION_GROUPSEND_RECORD_DATA_CHANGE = ACTION_PREFIX + "groupSendRecordDataChange";

    /**
     * 同步插件结束
     */
    public static final String ACTION_SYNC_FEATURE_PLUGIN_END = ACTION_PREFIX + "syncFeaturePluginEnd";
    /**
     * 插件变化
     */
    public static final String ACTION_FEATURE_PLUGIN_CHANGE   = ACTION_PREFIX + "featurePluginChange";
    public static final String EXTRA_PLUGIN_CODE = "plugin_code";

    /**
     * 常用联系人变化
     */
    public static final String ACTION_FEQUENT_CONTACTOR_CHANGE = ACTION_PREFIX + "fequentContactorChange";
    /** 常用联系人信息改变对应的联系人id(int) */
    public static final String EXTRA_FEQUENT_CONTACTOR_CHANGE_CID = ACTION_FEQUENT_CONTACTOR_CHANGE + ".cid";
    /** 常用联系人信息改变后是否为常用联系人 */
    public static final String EXTRA_FEQUENT_CONTACTOR_CHANGE_IS_FEQUENT = ACTION_FEQUENT_CONTACTOR_CHANGE
            + ".isFequent";
    public void sendSyncFeaturePluginEndBC()
    {
        Log.info(TAG,"sendSyncFeaturePluginEndBC()");
        Intent intent = new Intent(ACTION_SYNC_FEATURE_PLUGIN_END);
        // The second argument is the receiver permission: a receiver that does not hold
        // Constants.KK_BC_SECURE does not get this Intent.
        context.sendBroadcast(intent, Constants.KK_BC_SECURE);
    }

    public void sendFeaturePluginChangeBC(String pluginCode)
    {
        Log.info(TAG,"sendFeaturePluginChangeBC()");
        Intent intent = new Intent(ACTION_FEATURE_PLUGIN_CHANGE);
        intent.putExtra(EXTRA_PLUGIN_CODE, pluginCode);
        context.sendBroadcast(intent, Constants.KK_BC_SECURE);
    }

    /**
     * 仅常用联系人信息改变
     */
    public static final String ACTION_ONLY_FEQUENT_CONTACTOR_CHANGE = ACTION_PREFIX + "onlyfequentContactorChange";
    public void sendOnlyFequentContactorChangeBC()
    {
        Log.info(TAG,"sendOnlyFequentContactorChangeBC");
        Intent intent = new Intent(ACTION_ONLY_FEQUENT_CONTACTOR_CHANGE);
        context.sendBroadcast(intent, Constants.KK_BC_SECURE);
    }

    /*******************************************************************************************
     * 常用联系人同步结束
     */
    public static final String ACTION_FEQUENT_CONTACTOR_SYNC_FINISH = ACTION_PREFIX + "fequentContactorSyncFinish";
    public void sendFequentContactorSyncFinishBC()
    {
        Log.info(TAG,"sendFequentContactorSyncFinishBC()");
        Intent intent = new Intent(ACTION_FEQUENT_CONTACTOR_SYNC_FINISH);
        context.sendBroadcast(intent, Constants.KK_BC_SECURE);
    }
    /** 联系人信息同步处理完成 */
    public static final String ACTION_CONTACTOR_SYNC_FINISH = ACTION_PREFIX + "contactorSyncFinish";

    public void sendContactorSyncFinishBC()
    {
        Log.info(TAG,"sendContactorSyncFinishBC()");
        Intent intent = new Intent(ACTION_CONTACTOR_SYNC_FINISH);
        context.sendBroadcast(intent, Constants.KK_BC_SECURE);
    }

    /** 联系人名称同步处理完成 */
    public static final String ACTION_CONTACTOR_NAME_SYNC_FINISH = ACTION_PREFIX + "contactorNameSyncFinish";

    public static final String PERSON_NAME = "personName";

    /**
     * The integer list goes out under the PERSON_NAME key, so a receiver reads it with
     * getIntegerArrayListExtra(PERSON_NAME) even though the key says name. A null list is put as a
     * null extra.
     */
    public void sendContactorNameSyncFinishBC(ArrayList<Integer> syncFailChangeIDs)
    {
        Log.info(TAG,"sendContactorNameSyncFinishBC()");
        Intent intent = new Intent(ACTION_CONTACTOR_NAME_SYNC_FINISH);
        intent.putIntegerArrayListExtra(PERSON_NAME, syncFailChangeIDs);
        context.sendBroadcast(intent, Constants.KK_BC_SECURE);
    }

    /** 组织机构信息同步处理完成 */
    public static final String ACTION_DEPARTMENT_SYNC_FINISH = ACTION_PREFIX + "departmentSyncFinish";

    public void sendDepartmentSyncFinishBC()
    {
        Log.info(TAG,"sendDepartmentSyncFinishBC()");
        Intent intent = new Intent(ACTION_DEPARTMENT_SYNC_FINISH);
        context.sendBroadcast(intent, Constants.KK_BC_SECURE);
    }

    /** 组织成员关系信息同步处理完成 */
    public static final String ACTION_DEPTMEMBER_SYNC_FINISH = ACTION_PREFIX + "deptMemberSyncFinish";

    public void sendDeptMemberSyncFinishBC()
    {
        Log.info(TAG,"sendDeptMemberSyncFinishBC()");
        Intent intent = new Intent(ACTION_DEPTMEMBER_SYNC_FINISH);
        context.sendBroadcast(intent, Constants.KK_BC_SECURE);
    }

    /*******************************************************************************************
     * 邮件相关
     */
    public static final String ACTION_MAIL_DATA_CHANGE = ACTION_PREFIX + "mailChange";
    public static final String EXTRA_MAIL_UID = "mailUID";
    public static final String EXTRA_MAIL_CHANGE_TYPE = "mailChangeType";
    /**
     * Sent as the EXTRA_MAIL_CHANGE_TYPE extra, together with the mail UID under EXTRA_MAIL_UID.
     */
    public static enum MailChangeType
    {
        /** 邮件新增 */
        NEW, /** 邮件删除 */
        DELETE, /** 邮件状态改变(已读/未读等) */
        MODIFY
    }
    /**
     * 发送邮件改变
     * @param mailUID 邮件UID
     * @param mailChangeType 变化类型
     * {@link BroadcastSender#ACTION_MAIL_DATA_CHANGE}
     */
    public void sendMailDataChangeBC(String mailUID, MailChangeType mailChangeType)
    {
        Log.info(TAG,"sendMailDataChangeBC(" + mailUID + mailChangeType + ")");
        Intent intent = new Intent(ACTION_MAIL_DATA_CHANGE);
        intent.putExtra(EXTRA_MAIL_UID, mailUID);
        // An enum is Serializable, so this uses the Serializable overload of putExtra. Receivers
        // get the value back with getSerializableExtra and cast it to MailChangeType.
        intent.putExtra(EXTRA_MAIL_CHANGE_TYPE, mailChangeType);
        context.sendBroadcast(intent, Constants.KK_BC_SECURE);
    }
    
    //*********************************发送多图片**********/
    public static final String ACTION_SEND_MULTI_PICS = ACTION_PREFIX + "send_multi_pics";
    /**
     * This key holds the same string as ACTION_SEND_MULTI_PICS, "EWeixin.KK.send_multi_pics".
     */
    public static final String EXTRA_SEND_MULTI_PICS_LIST = "EWeixin.KK.send_multi_pics";
    
    /*******************************************************************************************
     * 工作页相关
     */
    public static final String ACTION_SESSION_NOTIFY_TOUCH = ACTION_PREFIX + "session_notify_touched";
    public static final String EXTRA_SESSION_ID = "sessionID";

    public void sendSessionNotifyTouchBC(String sessionID)
    {
        Log.info(TAG,"sendSessionNotifyTouchBC");
        Intent intent = new Intent(ACTION_SESSION_NOTIFY_TOUCH);
        intent.putExtra(EXTRA_SESSION_ID, sessionID);
        context.sendBroadcast(intent, Constants.KK_BC_SECURE);
    }

    /*******************************************************************************************
     * 邮件设置窗口更改维护模式通知
     */
    public static final String ACTION_EMAIL_MAINTAIN_PEROID_CHANGE = ACTION_PREFIX + "email_setting_change";

    public void sendEmailSettingChangeBC()
    {
        Log.info(TAG,"sendEmailSettingChangeBC");
        Intent intent = new Intent(ACTION_EMAIL_MAINTAIN_PEROID_CHANGE);
        context.sendBroadcast(intent, Constants.KK_BC_SECURE);
    }

    /*******************************************************************************************
     * 桌面编辑模式切换
     */
    public static final String ACTION_DESK_EDITMODE_CHANGE = ACTION_PREFIX + "desk_edit_mode_change";

    public void sendDeskEditmodeChangeBC()
    {
        Log.info(TAG,"sendDeskEditmodeChangeBC");
        Intent intent = new Intent(ACTION_DESK_EDITMODE_CHANGE);
        // Local broadcast with no permission argument: only receivers registered with
        // LocalBroadcastManager in this process see it, and a receiver registered through
        // Context.registerReceiver does not.
        localBroadcastManager.sendBroadcast(intent);
    }

    /*******************************************************************************************
     * 删除指定常用应用
     */
    public static final String ACTION_DELETE_USER_FEQUENT_APP             = ACTION_PREFIX
            + "delete_user_fequent_app";
    /**
     * Resolves to "EWeixin.KK.delete_user_fequent_app_appid" and carries the app id as a String.
     */
    public static final String EXTRA_DELETE_USER_FEQUENT_APP_APPID = ACTION_DELETE_USER_FEQUENT_APP + "_appid";

    public void sendDeleteUserFequentAppBC(String appId)
    {
        Log.info(TAG,"sendDeleteUserFequentAppBC");
        Intent intent = new Intent(ACTION_DELETE_USER_FEQUENT_APP);
        intent.putExtra(EXTRA_DELETE_USER_FEQUENT_APP_APPID, appId);
        localBroadcastManager.sendBroadcast(intent);
    }

    /** 有外呼  */
    public static final String ACTION_EXTERNAL_CALLING = ACTION_PREFIX + "external_calling";
    
    /**
     * Unlike most senders this one writes no log line. It still sends a permission-guarded system
     * broadcast with no extras.
     */
    public void sendExternalCallingBC(){
    	Intent intent = new Intent(ACTION_EXTERNAL_CALLING);
        context.sendBroadcast(intent, Constants.KK_BC_SECURE);
    	
    }
    
    
    /** 文件下载成功 */
    public static final String ACTION_DOWNLOAD_FILE_SUCCESS = ACTION_PREFIX + "download_success";
    public static final String EXTRA_DOWNLOAD_FILE_SUCCESS_PATH = ACTION_DOWNLOAD_FILE_SUCCESS + "_path";
	public void sendDownloadFileSuccessBC(String path) {
		Intent intent = new Intent(ACTION_DOWNLOAD_FILE_SUCCESS);
		intent.putExtra(EXTRA_DOWNLOAD_FILE_SUCCESS_PATH, path);
		context.sendBroadcast(intent, Constants.KK_BC_SECURE);		
	}
	
	public static final String ACTION_OFFLINE_PUSH_CLICK_ACTION = ACTION_PREFIX + "offline_push_action";
    
	/**
	 * A null map returns before anything is sent, so no broadcast goes out. An empty map still
	 * sends the action with no extras.
	 */
	public void sendOfflinePushAction(Map<String, String> KVs) {
		Log.debug(TAG, "sendOfflinePushAction");
    	if (KVs == null) {
    		return;
    	}
    	Intent intent = new Intent(ACTION_OFFLINE_PUSH_CLICK_ACTION);
    	
    	// Each map entry becomes a String extra under its own key, with no prefix added. Receivers
    	// must know the push keys, and a later put with the same key would replace an earlier one.
    	for (String key : KVs.keySet()){
    		intent.putExtra(key, KVs.get(key));
    	}
		context.sendBroadcast(intent, Constants.KK_BC_SECURE);
	}
	
	/**IM特殊提示通知 **/
	public static final String ACTION_MSG_SPECIAL_HINT = ACTION_PREFIX + "specialHint";
	/**
	 * Resolves to "EWeixin.KK.specialHint_str" and carries the hint text as a String.
	 */
	public static final String EXTRA_MSG_SPECIAL_HINT = ACTION_MSG_SPECIAL_HINT+"_str";
	
	public void sendIMSpecialHintBC(String specialHint){
		Intent intent = new Intent(ACTION_MSG_SPECIAL_HINT);
		intent.putExtra(EXTRA_MSG_SPECIAL_HINT,specialHint);
		context.sendBroadcast(intent,Constants.KK_BC_SECURE);
	}
	
	public static final String ACTION_GROUP_BIZ_IM = ACTION_PREFIX +"groupbizim";
	
	public void sendGroupBizIm(){
		Intent intent = new Intent(ACTION_GROUP_BIZ_IM);
		context.sendBroadcast(intent,Constants.KK_BC_SECURE);		
	}

	public static final String ACTION_SESSION_DATA_BIG_CHANGE = ACTION_PREFIX +"sessionDataBigChange";
	/**
	 * There is no separator before the suffix, giving "EWeixin.KK.sessionDataBigChangeSessionID".
	 */
	public static final String EXTRA_SESSION_DATA_BIG_CHANGE_SESSIONID = ACTION_SESSION_DATA_BIG_CHANGE + "SessionID";
	
	public static final String ACTION_WATER_MARK_REFRESH = ACTION_PREFIX +"waterMarkRefersh";
	public static final String ACTION_RTC_CONVERSION_CANCEL = ACTION_PREFIX+"rtc_conversion_cancel";

	public void sendRtcConversionCancel() {
		Log.info(TAG, "sendRtcConversionCancel");
		// Local broadcast like the desk edit mode sender, so it reaches only LocalBroadcastManager
		// receivers in this process.
		localBroadcastManager.sendBroadcast(new Intent(ACTION_RTC_CONVERSION_CANCEL));

	}
	
	public void sendWaterMarkRefreshBC() {
		Intent intent = new Intent(ACTION_WATER_MARK_REFRESH);
		context.sendBroadcast(intent, Constants.KK_BC_SECURE);
		
	}
	
}
