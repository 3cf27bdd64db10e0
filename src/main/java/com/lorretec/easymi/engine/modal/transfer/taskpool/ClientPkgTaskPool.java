/*
 * Keeps client package download tasks in a shared list and hands them out one at a time to worker
 * threads. addTask removes duplicates by task id, and it writes each new task through TransferDAO
 * before listing it and waking the thread pool. getTaskWithRules then gives out the first task not
 * yet flagged as executing, but only while the user is logged in online and a network is
 * connected. Every read or change of the list holds the taskList lock, and the flag is set inside
 * that lock, so two callers cannot receive the same task.
 */
package com.lorretec.easymi.engine.modal.transfer.taskpool;

import android.content.Context;

import com.lorretec.common.log.Log;
import com.lorretec.common.util.NetworkUtil;
import com.lorretec.easymi.engine.Constants;
import com.lorretec.easymi.engine.interfaceLayer.TransferCallBack;
import com.lorretec.easymi.engine.interfaceLayer.bean.transfer.ClientPkgTaskInfo;
import com.lorretec.easymi.engine.interfaceLayer.bean.user.User;
import com.lorretec.easymi.engine.modal.transfer.TransferDAO;
import com.lorretec.easymi.engine.modal.transfer.task.BaseTask;
import com.lorretec.easymi.engine.modal.transfer.task.ClientPkgTask;
import com.lorretec.easymi.engine.modal.user.UserManager;

public class ClientPkgTaskPool extends BaseTaskPool {

	public static final String TAG = "Engine.ClientPkgTaskPool";
	
	public ClientPkgTaskPool(Context context){
		this.context = context;
    }
	
	/**
	 * ClientPkgTaskPool中的没有规则
	 */
	@Override
	public BaseTask getTaskWithRules() {
		Log.info(TAG, "getTaskWithRules()");
		synchronized (taskList) {
			if (!(UserManager.getInstance().getUserState() == User.UserState.ONLINE_LOGIN && 
					NetworkUtil.getConnectedNetWork(context) != null)) {
				Log.debug(TAG, "not onLine! or Not Connected!");
				return null;
			}
			
			for (BaseTask task : taskList) {
				System.out.println(task.toString());
				Log.debug(TAG, "task "  + task.toString());
				// Tasks are scanned in list order, so the earliest added unclaimed task is chosen.
				// Setting the execute flag before returning marks it as claimed for later calls.
				if(!task.isExecuteFlag()){
					ClientPkgTask clientPkgTask = (ClientPkgTask) task;
					ClientPkgTaskInfo taskInfo = clientPkgTask.getTaskInfo();
					System.out.println("get task : the task version is >>" + taskInfo.getVersion());
					task.setExecuteFlag(true);
					return task;
				}
			}
			return null;
		}
	}
	
	/**
	 * ClientPkgTaskPool中没有过滤规则	直接添加入任务池
	 */
	@Override
	public AddTaskResult addTask(BaseTask task) {
		Log.info(TAG, "addTask(" + task + ")");
		ClientPkgTask clientPkgTask = (ClientPkgTask)task;
		ClientPkgTaskInfo taskInfo = clientPkgTask.getTaskInfo();
		
		String taskId = taskInfo.getTaskId();
		
		synchronized (taskList) {
			// 任务已经存在
			for (BaseTask task_ : taskList) {
				ClientPkgTask clientPkgTask_ = (ClientPkgTask) task_;
				ClientPkgTaskInfo clientPkgInfo_ = clientPkgTask_.getTaskInfo();
				
				Log.debug(TAG, "new task>>>"+taskInfo.getTaskId());
				Log.debug(TAG, "exist task>>>"+clientPkgInfo_.getTaskId());
				
				// On a duplicate id the new task object is dropped, and only its callback can
				// carry over. If the database already records the download as finished, the caller
				// is told at once with the path PKG_DIR + version + ".apk" (version 12 gives
				// PKG_DIR + "12.apk"), and the callback is not attached. Otherwise the callback
				// joins the existing task.
				if (clientPkgInfo_.getTaskId().equals(taskId)) {
					
					// 已完成则直接回调, 否则追加callback
                    if (task.getCallBack() != null) {
                        if (TransferDAO.getInstance().getTaskState(taskId) == TransferDAO.STATE_FINISH) {
                            task.getCallBack().onFinish(taskId, Constants.PKG_DIR + taskInfo.getVersion() + ".apk");
                            return AddTaskResult.TASK_EXIST;
                        }
                        clientPkgTask_.addCallBack(task.getCallBack());
                    }
					return AddTaskResult.TASK_EXIST;
				}
			}

			Log.debug(TAG, "taskList : add  a new Task");
			// The task is stored in the database before it joins the list, and the pool is
			// notified only after the lock is released. A duplicate returns TASK_EXIST without
			// waking the pool.
			TransferDAO.getInstance().insertClientPkgTask(taskInfo);
			// 无相同任务, 添加入任务池
			taskList.add(task);
		}
		// 通知对象
		threadPool.notifyNewTask();
		
		return AddTaskResult.SUCCESS;
	}
	
	/**
	 * Every listed task with this id loses the given callback. A null callback leaves all tasks
	 * untouched.
	 */
	public void removeCallBack(String taskId, TransferCallBack callback){
		synchronized (taskList) {
			for(BaseTask task : taskList){
				ClientPkgTask clientPkgTask = (ClientPkgTask)task;
				ClientPkgTaskInfo taskInfo = clientPkgTask.getTaskInfo();
				
				if(taskInfo.getTaskId().equals(taskId) && callback != null){
					clientPkgTask.removeCallBack(callback);
				}
			}
		}
	}
	
	public ClientPkgTask isTaskExist(String taskId) {
		synchronized (taskList) {
			for(BaseTask task : taskList){
				ClientPkgTask clientPkgTask = (ClientPkgTask)task; 
				ClientPkgTaskInfo taskInfo = clientPkgTask.getTaskInfo();
				if(taskInfo.getTaskId().equals(taskId)){
					return clientPkgTask;
				}
			}
		}
		return null;
	}

}
