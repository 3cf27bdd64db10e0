/*
 * Pools package download tasks and picks the next one by priority and network type.
 * getTaskWithRules requires the user to be logged in online with the command connection up. It
 * then puts unclaimed tasks of task type 1 first and returns the first one the current network
 * allows, flagging it as executing under the list lock. addTask removes duplicates by task id,
 * widens an existing task's network rule and swaps in its callback, and it persists new tasks
 * through TransferDAO. Tasks are grouped per application by the id prefix appId + "_", which both
 * version queries rely on.
 */
package com.lorretec.easymi.engine.modal.transfer.taskpool;

import android.content.Context;

import com.lorretec.common.log.Log;
import com.lorretec.common.util.NetworkUtil;
import com.lorretec.easymi.engine.interfaceLayer.CommunicatorManagerInterface;
import com.lorretec.easymi.engine.interfaceLayer.TransferManagerInterface;
import com.lorretec.easymi.engine.interfaceLayer.bean.transfer.PackageTaskInfo;
import com.lorretec.easymi.engine.interfaceLayer.bean.user.User;
import com.lorretec.easymi.engine.modal.communicator.CommunicatorManager;
import com.lorretec.easymi.engine.modal.transfer.TransferDAO;
import com.lorretec.easymi.engine.modal.transfer.task.BaseTask;
import com.lorretec.easymi.engine.modal.transfer.task.PackageTask;
import com.lorretec.easymi.engine.modal.user.UserManager;

import java.util.ArrayList;

public class PkgTaskPool extends BaseTaskPool {

	public static final String TAG = "Engine.PkgTaskPool";
	
	/**
	 * The context lets getTaskWithRules ask NetworkUtil for the current network type.
	 */
	public PkgTaskPool(Context context){
		this.context = context;
	}
	
	/**
	 * 包任务的规则: 优先取类型为1的任务, 没有时再取其他任务;
	 * 非wifi网络下只取允许全部网络下载的任务
	 */
	@Override
	public BaseTask getTaskWithRules() {
		Log.info(TAG, "getTaskWithRules()");
		Log.debug(TAG, "now the pkgTaskPool has <" + taskList.size() +"> task");
		Log.debug(TAG, "current netType>>" + (NetworkUtil.getCurrentNetType(context)));
		
		synchronized (taskList) {
			if(!(UserManager.getInstance().getUserState() == User.UserState.ONLINE_LOGIN && 
					CommunicatorManager.getInstance().getCmdConnectState() == CommunicatorManagerInterface.ConnState.CONNECT)){
				return null;
			}
			
			ArrayList<BaseTask> compulsoryTaskList = new ArrayList<BaseTask>();
			ArrayList<BaseTask> nonCompulsoryTaskList = new ArrayList<BaseTask>();
			
			// 将包任务按照级别加以区分
			for (BaseTask task : taskList) {
				PackageTask packageTask = (PackageTask)task;
				PackageTaskInfo packageTaskInfo = packageTask.getTaskInfo();
				// 若该任务为执行状态, 不参与取任务
				boolean ifExecute = task.isExecuteFlag();
				
				// Each call rebuilds both lists from scratch and skips tasks already claimed, so
				// the priority order is worked out again every time.
				if(packageTaskInfo.getTaskType() == 1){
					if(!ifExecute){
						compulsoryTaskList.add(task);
					}
				} else {
					if(!ifExecute){
						nonCompulsoryTaskList.add(task);
					}
				}
			}
			
			ArrayList<BaseTask> selectList = null;
			
			// 决定优先取高级任务或者低级任务
			if(compulsoryTaskList.size() != 0){
				selectList = compulsoryTaskList;
				selectList.addAll(nonCompulsoryTaskList);
			} else {
				if(nonCompulsoryTaskList.size() !=0 && compulsoryTaskList.size() == 0){
					selectList = nonCompulsoryTaskList;
				} else {
					return null;
				}
			}
		
			for (BaseTask t : selectList) {
				System.out.println(t.toString());
				Log.debug(TAG, "task "  + t.toString());
				if(!t.isExecuteFlag()){
					PackageTask pt = (PackageTask)t;
					PackageTaskInfo pti = pt.getTaskInfo();
					System.out.println("get task : the task type is >>" +pti.getNetType());
					// wifi 允许全部任务
					if(NetworkUtil.getCurrentNetType(context) == TransferManagerInterface.NetType.WIFI) {
						t.setExecuteFlag(true);
						Log.debug("ZZ", "app_id>>"+pti.getAppId());
						return t;
					} else {
					// 2G/3G不允许下载仅wifi可下载的任务
						if(pti.getNetType() == TransferManagerInterface.NetType.ALL){
							t.setExecuteFlag(true);
							return t;
						}
					}
				}
			}
			return null;
		}
	}

	@Override
	public synchronized AddTaskResult addTask(BaseTask task) {
		Log.info(TAG, "addTask(" + task +")");
		AddTaskResult state;
		PackageTask pt = (PackageTask) task;
		PackageTaskInfo pti = pt.getTaskInfo();
		
		String taskId = pti.getTaskId();
		
		synchronized (taskList) {
			// 任务是否已经存在 
			for(BaseTask task_ : taskList){
				PackageTask packageTask = (PackageTask)task_;
				PackageTaskInfo pti_ = packageTask.getTaskInfo();
				
				Log.debug(TAG, "new task>>>"+pti.getTaskId());
				Log.debug(TAG, "exist task>>>"+pti_.getTaskId());
				
				// On a duplicate, the stored net type is overwritten only while it is not ALL, so
				// a task allowed on every network keeps that setting. The pool is woken even for a
				// duplicate, so a widened rule can take effect at once.
				if(pti_.getTaskId().equals(taskId)){
					// 更新任务标识
					if(pti_.getNetType() != TransferManagerInterface.NetType.ALL){
						pti_.setNetType(pti.getNetType());
						// 更新数据库
						TransferDAO.getInstance().updatePkgDLFlag(taskId, pti.getNetType());
					}
					
					System.out.println("now the exist task type change to " + pti_.getNetType());
                    // 替换callback
                    if (task.getCallBack() != null) {
                        task_.setCallBack(task.getCallBack());
                    }
					threadPool.notifyNewTask();
										
					return AddTaskResult.TASK_EXIST;
				}
			}
			
			// 无相同任务,添加入任务池
			Log.debug(TAG, "taskList : add  a new Task");
			TransferDAO.getInstance().insertPkgTask(pti);
			taskList.add(task);
		}
		
		// 通知对象
		threadPool.notifyNewTask();
		state = AddTaskResult.SUCCESS;
		
		return state;
	}
	
	public BaseTask isTaskExist(String taskId){
		synchronized (taskList) {
			for (BaseTask task : taskList) {
				PackageTask packageTask = (PackageTask)task;
				PackageTaskInfo pti = packageTask.getTaskInfo();
				if(pti.getTaskId().equals(taskId)){
					return task;
				}
			}
		}
		return null;
	}
	
	public ArrayList<PackageTask> getAppAllVersionTask(String appId){
		ArrayList<PackageTask> taskArray = new ArrayList<PackageTask>();
		synchronized (taskList) {
			for(BaseTask task : taskList){
				PackageTask packageTask = (PackageTask)task;
				PackageTaskInfo pti = packageTask.getTaskInfo();
				// The underscore stops one app id from matching another that merely begins with
				// it: appId "12" matches task "12_3" but not "123_1".
				if(pti.getTaskId().startsWith(appId+"_")){
					// 是该应用
					taskArray.add(packageTask);
				}
			}
		}
		return taskArray;
	}
	
	public ArrayList<PackageTask> getNeedStopTask(String appId, String version){
		Log.debug(TAG, "getNeedStopTask("+appId+","+version+")");
		ArrayList<PackageTask> taskArray = new ArrayList<PackageTask>();
		synchronized (taskList) {
			for(BaseTask task : taskList){
				PackageTask packageTask = (PackageTask)task;
				PackageTaskInfo pti = packageTask.getTaskInfo();
				
				Log.debug(TAG, "exist task's version >"+pti.getVersion());
				Log.debug(TAG, "the new task' version>"+version);
				Log.debug(TAG, "task id >"+pti.getTaskId());
				
				// Versions are compared as integers, and only strictly lower ones count. For
				// version "5", a task at "4" is returned and one at "5" is not. A non-numeric
				// version makes parseInt throw NumberFormatException.
				if (pti.getTaskId().startsWith(appId+"_") && 
						Integer.parseInt(pti.getVersion()) < Integer.parseInt(version)) {
					// 是该应用且是历史版本
					taskArray.add(packageTask);
				}
			}
		}
		return taskArray;
	}
}
