/*
 * Holds file transfer tasks and uses the user action stored by TransferDAO as each task's
 * start/pause switch. getTaskWithRules serves tasks only while the user is logged in online with
 * the command connection up. It picks only tasks whose stored action is START and that are not
 * already flagged as executing. Adding a duplicate id revives the existing task with the new
 * callback. The pause methods clear the callback flag and store PAUSE, so later selection skips
 * the task. All list access happens under the taskList lock.
 */
package com.lorretec.easymi.engine.modal.transfer.taskpool;

import com.lorretec.common.log.Log;
import com.lorretec.easymi.engine.interfaceLayer.CommunicatorManagerInterface;
import com.lorretec.easymi.engine.interfaceLayer.bean.transfer.FileTaskInfo;
import com.lorretec.easymi.engine.interfaceLayer.bean.user.User;
import com.lorretec.easymi.engine.modal.communicator.CommunicatorManager;
import com.lorretec.easymi.engine.modal.transfer.TransferDAO;
import com.lorretec.easymi.engine.modal.transfer.task.BaseTask;
import com.lorretec.easymi.engine.modal.transfer.task.FileTask;
import com.lorretec.easymi.engine.modal.user.UserManager;

public class FileTaskPool extends BaseTaskPool {

	public static final String TAG = "Engine.FileTaskPool";
	
	/**
	 * 取出的任务:
	 * TranferUserAction == START
	 */
	@Override
	public BaseTask getTaskWithRules() {
		Log.info(TAG, "getTaskWithRules()");
		synchronized (taskList) {
			if(!(UserManager.getInstance().getUserState() == User.UserState.ONLINE_LOGIN &&
					CommunicatorManager.getInstance().getCmdConnectState() == CommunicatorManagerInterface.ConnState.CONNECT)){
				Log.debug(TAG, "user offline or unconnected..");
				return null;
			}
			
			for (BaseTask task : taskList) {
				FileTask fileTask = (FileTask)task;
				FileTaskInfo fileTaskInfo = fileTask.getTaskInfo();
				// The user action is read from the database on each pass rather than from the task
				// object. This is why a PAUSE stored by the pause methods takes effect here
				// without removing the task.
				if(!task.isExecuteFlag() && 
						TransferDAO.getInstance().getUserAction(fileTaskInfo.getTaskId()) == FileTaskInfo.TranferUserAction.START ){
					Log.debug(TAG, "find a task " + fileTaskInfo.getTaskId());
					task.setExecuteFlag(true);
					return task;
				}
			}
		}
		
		return null;
	}

	@Override
	public AddTaskResult addTask(BaseTask task) {
		Log.info(TAG, "addTask()");
		FileTaskInfo taskInfo = ((FileTask)task).getTaskInfo();
		Log.debug(TAG, "taskId " + taskInfo.getTaskId());
		
		String taskId = taskInfo.getTaskId();
		
		synchronized (taskList) {
			// 任务是否已经存在
			for(BaseTask task_ : taskList) {
				FileTask fileTask_ = (FileTask)task_;
				FileTaskInfo taskInfo_ = fileTask_.getTaskInfo();
				if(taskInfo_.getTaskId().equals(taskId)){
					
					// 替换callback
					if(task.getCallBack() != null){
						Log.debug(TAG, "change callback..");	
						task_.setCallBack(task.getCallBack());
						
						// 由于添加了回调，因此该任务继续开始
						TransferDAO.getInstance().updateFileTaskUserAction(taskId, FileTaskInfo.TranferUserAction.START);
						// 恢复任务的回调标识
						fileTask_.setCallbackFlag(true);
						
						// 通知
						threadPool.notifyNewTask();
					}
					
					Log.info(TAG, "task has already exist !");
					
					return AddTaskResult.TASK_EXIST;
				}
			}
			
			// 任务无重复, 添加
			Log.info(TAG, "add a new file task");
			// New tasks are persisted before entering the list, and the thread pool is notified
			// once the lock is released.
			TransferDAO.getInstance().insertFileTask(taskInfo);
			taskList.add(task);
		}
		
		threadPool.notifyNewTask();
		
		return AddTaskResult.SUCCESS;
	}
	
	public FileTask isTaskExist(String taskId){
		synchronized (taskList) {
			for (BaseTask task : taskList) {
				FileTask fileTask = (FileTask)task;
				FileTaskInfo fileTaskInfo = fileTask.getTaskInfo();
				if(fileTaskInfo.getTaskId().equals(taskId)){
					return fileTask;
				}
			}
		}
		return null;
	}
	
	public boolean pauseFileTaskByAppID(String appId){
		synchronized (taskList) {
			for(BaseTask task : taskList){
				FileTask fileTask = (FileTask)task;
				FileTaskInfo fileTaskInfo = fileTask.getTaskInfo();
				// Tasks of type IMPORTANT lose their callback flag but keep their stored action,
				// so selection can still pick them. The method returns true whether or not any
				// task matched.
				if(fileTaskInfo.getAppId().equals(appId)){
					fileTask.setCallbackFlag(false);
					if (fileTaskInfo.getFileTaskType() != FileTaskInfo.ExecuteTaskType.IMPORTANT) {
						TransferDAO.getInstance().updateFileTaskUserAction(fileTaskInfo.getTaskId(), FileTaskInfo.TranferUserAction.PAUSE);
					}
				}
			}
		}
		return true;
	}
	
	public boolean pauseAllFileTask(){
		synchronized (taskList) {
			for(BaseTask task : taskList){
				FileTask fileTask = (FileTask)task;
				FileTaskInfo fileTaskInfo = fileTask.getTaskInfo();
				
				// Unlike the per-app pause, this stores PAUSE for every task, including IMPORTANT
				// ones.
				fileTask.setCallbackFlag(false);
				TransferDAO.getInstance().updateFileTaskUserAction(
						fileTaskInfo.getTaskId(), FileTaskInfo.TranferUserAction.PAUSE);
			}
		}
		return true;
	}
	
	public BaseTask getFileTask(String taskId){
		synchronized (taskList) {
			for (BaseTask task : taskList) {
				FileTask fileTask = (FileTask)task;
                FileTaskInfo fileTaskInfo = fileTask.getTaskInfo();
				if(fileTaskInfo.getTaskId().equals(taskId)){
					return task;
				}
			}
		}
		return null;
	}
	
	public void removeFileTask(String taskId){
		BaseTask task = getFileTask(taskId);
		synchronized (taskList) {
			taskList.remove(task);
		}
	}
	
	public void removeFileTask(FileTask task) {
		synchronized (taskList) {
			taskList.remove(task);
		}
	}
}
