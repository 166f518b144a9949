/*
 * Android service that queues same-screen tasks received from other devices and replays them one
 * at a time as local broadcasts; it also sends local tasks out through SameScreenServer. Binding
 * registers the service as RemoteController's callback and starts a one-thread scheduler. Each
 * tick of the scheduler posts a Handler message, which pops one queued task and broadcasts it.
 * Incoming tasks pass through checkTaskLose, which rebuilds missing ancestor levels with
 * getAddTask. addTask and checkAddTask then keep the queue as an ascending chain of levels.
 * screenTaskLast holds the last executed or sent task and is the reference point when the queue is
 * empty.
 */
package com.elviro.annetconsultation.samescreen;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.ScreenTask;
import com.elviro.annetconsultation.http.WebServiceTask;
import com.elviro.annetconsultation.util.Logger;

import java.util.LinkedList;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SameScreenService extends Service implements RemoteController.RemoteControllerCallback{
	private static final String TAG = "SameScreenService";

	public LocalBroadcastManager lbm;
	/**
	 * Pending tasks: the timer tick consumes them from the head, and checkAddTask appends at the
	 * tail or trims the tail.
	 */
	private LinkedList<ScreenTask> screenTasks = new LinkedList<ScreenTask>();
	/**
	 * Level of the task at the queue tail; cleanData resets it to 1.
	 */
	private int taskMinLevel = 1; // 任务的深度
	private ScreenBinder mScreenBinder = null;
	private static final int EXCUS_SAMESCREENTASK = 100;
	private static final int SEND_SAMESCREENTASK = EXCUS_SAMESCREENTASK + 50;
	/**
	 * Set when a task is executed or sent. getLastTask falls back to it when the queue is empty,
	 * and onBind clears it.
	 */
	private ScreenTask screenTaskLast;
	/**
	 * Armed on entering same-screen. The first incoming task above level 4 gets params[5] set to
	 * "1".
	 */
	private boolean bFirstTask = true;
	private ScheduledExecutorService execService;

	/*
	 * 创建Handler对象 接收TimerTask传递过来的消息 并作相应的处理
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EXCUS_SAMESCREENTASK:
				execScreenHandlerTask();
				break;
			case SEND_SAMESCREENTASK:
				screenTaskLast = (ScreenTask) msg.obj;
				sendScreenHandlerTask();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Runs on the scheduler thread and only posts a message, so queue work happens on the
	 * Handler's thread.
	 */
	TimerTask handlerTimerTask = new TimerTask() {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(EXCUS_SAMESCREENTASK);
		}
	};

	@SuppressLint("StaticFieldLeak")
	private void sendScreenHandlerTask() {
		// This sends screenTaskLast, which the Handler sets to the task carried by the message
		// just before calling this.
		new WebServiceTask<ScreenTask, Void, String>() {
			@Override
			protected String doInBackground(ScreenTask... params) {
				String resultdata;
				if (params == null) {
					resultdata = "0";
					return resultdata;
				} else {
					ScreenTask screenTask = params[0];
					boolean bReturn = SameScreenServer.getInstance().SendSameScreenInfo(screenTask.getTaskLevel(), screenTask.getTaskActivityID(), screenTask.getMnAction(), screenTask.getParams());
					Logger.logInfo("上传的参数：" + screenTask.toString());
					if (bReturn) {
						resultdata = "0";
					} else {
						resultdata = "1";
					}
					return resultdata;
				}
			}

			// 在doInBackground 执行完成后，onPostExecute 方法将被UI 线程调用
			@Override
			protected void onPostExecute(String result) {
				if (result.equals("0")) {
					Logger.logInfo("任务发送成功");
				} else {
					Logger.logInfo("任务发送失败");
				}
			}
		}.executeProxy(screenTaskLast);
	}

	/**
	 * Takes one task per tick. If the broadcast reached no receiver, that task is dropped and a
	 * message is posted at once so the next task runs without waiting for the next tick.
	 */
	private void execScreenHandlerTask() {
		if (screenTasks.size() > 0) {
			ScreenTask task = screenTasks.getFirst();
			screenTasks.removeFirst();
			if (!execScreenTask(task)) {
				Logger.logInfo("任务执行失败了，重新执行");
				if (screenTasks.size() > 0) {
					mHandler.sendEmptyMessage(EXCUS_SAMESCREENTASK);
				}
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		lbm = LocalBroadcastManager.getInstance(CCPApplication.getInstance());
		Logger.logInfo("启动同屏服务----->onCreate");
	}

	/**
	 * Level 1 tasks add nothing here. Other tasks are queued directly or, when levels look
	 * skipped, through addLoseTask.
	 */
	private void checkTaskLose(ScreenTask task) {
		Logger.logInfo("补全任务：" + task.toString());
		// 看是否有丢失的任务
		if (1 != task.getTaskLevel()) {
			ScreenTask lstTask = getLastTask();
			// When isFatherTask accepts lstTask, a gap of more than one level goes through
			// addLoseTask to fill the skipped levels. For example, last at 2 and new at 4 adds a
			// level 3 placeholder first. A gap of one is queued directly.
			if (task.isFatherTask(lstTask)) {
				Logger.logInfo("是父任务");
				// 1. 是否直接是父子关系
				if ((task.getTaskLevel() - lstTask.getTaskLevel()) > 1) {
					// 是否一级一级进来的
					addLoseTask(false, task, false);
				} else {
					addTask(task);
				}
			} else {
				// 2.一个root，所有任务都归属于同一个节点
				if (lstTask == null) {
					// With no reference task, the new task starts its own tree and all its
					// ancestors from level 2 up are synthesized.
					addLoseTask(false, task, true);
				} else {
					// 3.相同的任务
					if (lstTask.getTaskLevel() == task.getTaskLevel()) {
						// A same-level task is queued directly only when both tasks' synthesized
						// parents, one level up, compare equal; otherwise the ancestors are
						// rebuilt.
						if (getAddTask(lstTask.getTaskLevel() - 1, lstTask)
								.equals(getAddTask(task.getTaskLevel() - 1, task))) {
							addTask(task);
						} else {
							addLoseTask(false, task, false);
						}
					} else {
						addLoseTask(false, task, false);
					}
				}
			}
		}
	}

	private ScreenTask getLastTask() {
		if (screenTasks.size() > 0) {
			return screenTasks.getLast();
		} else {
			return screenTaskLast;
		}
	}

	private void addLoseTask(boolean bNeedUi, ScreenTask task, boolean isRoot) {
		// Records the deepest ancestor level added, 0 when none. For example, a root level 4 task
		// adds levels 2 and 3, so newFlag is 3.
		int newFlag = 0;
		// 判断是否缺任务
		int taskLevel = task.getTaskLevel();
		// 当仅仅为root时
		if (isRoot) {
			// 第一次进入
			if (taskLevel <= 2) {
				// 2级
				newFlag = 0;
			} else if (taskLevel <= 3) {
				// 2,3
				addTask(getAddTask(2, task));
				newFlag = 2;
			} else if (taskLevel <= 4) {
				// 2,3,4
				addTask(getAddTask(2, task));
				addTask(getAddTask(3, task));
				newFlag = 3;
			} else if (taskLevel <= 5) {
				// 2,3,4,5
				addTask(getAddTask(2, task));
				addTask(getAddTask(3, task));
				addTask(getAddTask(4, task));
				newFlag = 4;
			} else {
				// 2,3,4,5
				addTask(getAddTask(2, task));
				addTask(getAddTask(3, task));
				addTask(getAddTask(4, task));
				// For a task at level 6 or above, a level 5 ancestor is added only when its action
				// is 107.
				if (task.getMnAction() == 107) {
					addTask(getAddTask(5, task));
					newFlag = 5;
				} else {
					newFlag = 4;
				}
			}
		} else {
			ScreenTask lstTask = getLastTask();
			// 判断是否是父子任务关系
			if (task.isFatherTask(lstTask)) {
				// 补充丢弃的任务
				int leave = task.getTaskLevel() - lstTask.getTaskLevel();
				// Example: last level 2 and new level 5 give leave 3 and loop 3, so the loop adds
				// levels 3 and 4 and newFlag ends at 4.
				int loop = task.getTaskLevel() - (leave - 1);
				for (int i = 0; i < leave - 1; i++) {
					if (loop < task.getTaskLevel()) {
						addTask(getAddTask(loop, task));
						newFlag = loop;
						loop++;
					}
				}
			} else {
				// 则为另一条新树
				// 是否有关联到root任务
				ScreenTask ancestor;
				ScreenTask lastAncestor;
				boolean bNewRoot = false;
				if (taskLevel <= 2) {
					// 当为2级时
					newFlag = 0;
				} else {
					// 看自己的2级是否相同
					ancestor = getAddTask(2, task);
					// Ancestors are compared level by level with those derived from lstTask. Once
					// one differs (bNewRoot), every deeper ancestor is added without comparison,
					// because the chain below a new branch is all new.
					if (!ancestor.equals(getAddTask(2, lstTask))) {
						addTask(ancestor);// 插入一个root任务
						bNewRoot = true;
					}
					if (taskLevel <= 3) {
						newFlag = 2;
					} else {
						ancestor = getAddTask(3, task);
						lastAncestor = getAddTask(3, lstTask);
						if (bNewRoot) {
							addTask(ancestor);
						} else {
							if (!ancestor.equals(lastAncestor)) {
								addTask(ancestor);// 插入一个root任务
								bNewRoot = true;
							}
						}
						if (taskLevel <= 4) {
							newFlag = 3;
						} else {
							ancestor = getAddTask(4, task);
							lastAncestor = getAddTask(4, lstTask);
							if (bNewRoot) {
								addTask(ancestor);
								newFlag = 4;
							} else {
								if (!ancestor.equals(lastAncestor)) {
									addTask(ancestor);// 插入一个root任务
									bNewRoot = true;
									newFlag = 4;
								}
							}
							if (taskLevel > 5) {
								if (task.getMnAction() == 107) {
									ancestor = getAddTask(5, task);
									lastAncestor = getAddTask(5, lstTask);
									if (bNewRoot) {
										addTask(ancestor);
										newFlag = 5;
									} else {
										if (!ancestor.equals(lastAncestor)) {
											addTask(ancestor);
											newFlag = 5;
										}
									}
								}
							}
						}
					}
				}
			}
		}

		// When the deepest added ancestor is 4 or 5 and the task is level 5 or 6, params[5] is set
		// to "1". This needs at least six params.
		if ((4 == newFlag || 5 == newFlag) && (6 == task.getTaskLevel() || 5 == task.getTaskLevel())) {
			// 当为五级或六级时
			String[] states = task.getParams();
			states[5] = "1";
			task.setParams(states);
		}
		addTask(task);
	}

	/**
	 * Builds a placeholder at the given level from lastTask's patient number, with actions 0, 104,
	 * 0 and 7 for levels 2 to 5. Levels 3, 4 and 5 copy params 1, 1 to 3, and 1 to 18 only when
	 * lastTask is deeper than that level. Any other level yields an empty ScreenTask. Every
	 * placeholder gets sleep time 1000 and loseAdd true.
	 */
	private ScreenTask getAddTask(int level, ScreenTask lastTask) {
		ScreenTask retTask = new ScreenTask();
		String states[] = { lastTask.getPatientSno() };
		String _params[] = lastTask.getParams();
		int taskId = lastTask.getTaskActivityID();
		int _taskNo = lastTask.getTaskLevel();
		switch (level) {
		case 1: {
			Logger.logInfo("补全1级任务");
		}
			break;
		case 2: {
			retTask = new ScreenTask(0, 2, states, taskId, 0);
			Logger.logInfo("补全2级任务");
		}
			break;
		case 3: {
			if (_taskNo > 3) {
				states = new String[] { lastTask.getPatientSno(), _params[1] };
			}
			retTask = new ScreenTask(0, 3, states, taskId, 104);
			Logger.logInfo("补全3级任务");
		}
			break;
		case 4: {
			if (_taskNo > 4) {
				states = new String[] { lastTask.getPatientSno(), _params[1],
						_params[2], _params[3] };
			}
			retTask = new ScreenTask(0, 4, states, taskId, 0);
			Logger.logInfo("补全4级任务");
		}
			break;
		case 5: {
			if (_taskNo > 5) {
				states = new String[] { lastTask.getPatientSno(), _params[1],
						_params[2], _params[3], _params[4], _params[5],
						_params[6], _params[7], _params[8], _params[9],
						_params[10], _params[11], _params[12], _params[13],
						_params[14], _params[15], _params[16], _params[17],
						_params[18], };
			}
			retTask = new ScreenTask(0, 5, states, taskId, 7);
			Logger.logInfo("补全5级任务");
		}
			break;
		default:
			break;
		}
		// Index 5 exists here because the level 5 branch copied 19 entries from the deeper task.
		if (5 == retTask.getTaskLevel() && _taskNo > 5) {
			String[] retParams = retTask.getParams();
			retParams[5] = "1";
			retTask.setParams(retParams);
		}
		retTask.setSleepTime(1000);
		retTask.setLoseAdd(true);
		return retTask;
	}

	/**
	 * A level 1 task, or any task arriving while the queue is empty, resets the queue to just that
	 * task.
	 */
	private void addTask(ScreenTask task) {
		int taskLevel = task.getTaskLevel();
		if (1 != taskLevel) {
			if (screenTasks.size() > 0) {
				checkAddTask(task);
			} else {
				screenTasks.clear();// 如果此时有新Task，那么之前的任务执行就没有意义，清空
				screenTasks.add(task);
				taskMinLevel = taskLevel;
			}
		} else {
			screenTasks.clear();// 如果此时有新Task，那么之前的任务执行就没有意义，清空
			screenTasks.add(task);
			taskMinLevel = taskLevel;
		}
	}

	/**
	 * Example: queue levels [2,3,4] and a new level 3 task. Level 4 is removed and the call
	 * recurses with level 3, where the equal case replaces the old 3, leaving [2,3]. Level 6 tasks
	 * accumulate instead of replacing.
	 */
	private void checkAddTask(ScreenTask task) {
		int taskLevel = task.getTaskLevel();
		if (taskMinLevel < taskLevel) {
			screenTasks.add(task);
			taskMinLevel = taskLevel;
		} else if (taskMinLevel == taskLevel) {
			if (6 != taskMinLevel) {
				screenTasks.removeLast();
			}
			screenTasks.add(task);
			taskMinLevel = taskLevel;
		} else {
			screenTasks.removeLast();
			if (screenTasks.size() > 0) {
				taskMinLevel = screenTasks.getLast().getTaskLevel();
				checkAddTask(task);
			} else {
				screenTasks.add(task);
				taskMinLevel = taskLevel;
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or a missing extra counts as finished (true).
		boolean LastTaskFinish = intent == null || intent.getBooleanExtra("LastTaskFinish", true);
		Logger.logInfo("执行任务:" + screenTasks.size() + ":LastTaskFinish=" + LastTaskFinish);
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Returns true only if a receiver is registered for the action. On false,
	 * execScreenHandlerTask moves to the next task.
	 */
	private boolean execScreenTask(ScreenTask task) {
		Logger.logInfo("执行同屏任务：" + task.toString());
		screenTaskLast = task;

		Intent itSameScreenService = new Intent(
				RemoteController.ACTION_SAMESCREENCONTROL_MEDICAL_MAIN_ACTIVITY);
		itSameScreenService.putExtra("ScreenTaskState", true);
		itSameScreenService.putExtra("TASK", task);
		return lbm.sendBroadcast(itSameScreenService);
	}

	/**
	 * Clearing the callback stops RemoteController from forwarding to this destroyed service; the
	 * scheduler is also stopped.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.logInfo("服务停止了onDestroy RemoteController.setAdapterCallback(null);");
		RemoteController.setAdapterCallback(null);
		mScreenBinder = null;
		if (execService != null) {
			execService.shutdownNow();
			execService = null;
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * Each bind clears screenTaskLast and restarts the scheduler, so ticks begin again after the
	 * initial delay.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Logger.logInfo("启动同屏服务----->onBind RemoteController.setAdapterCallback(this);");
		mScreenBinder = new ScreenBinder();
		screenTaskLast = null;
		RemoteController.setAdapterCallback(this);
		startExecTask();
		return mScreenBinder;
	}

	private void startExecTask() {
		// 启动定时器,1000毫秒后触发TimerTask,之后每800毫秒触发一次
		if (execService != null) {
			execService.shutdownNow();
		}
		ScheduledExecutorService service = Executors
				.newScheduledThreadPool(1);
		execService = service;
		service.scheduleAtFixedRate(handlerTimerTask, 1000, 800,
				TimeUnit.MILLISECONDS);
	}

	/**
	 * Empties the queue and resets the tail level; screenTaskLast is kept.
	 */
	private void cleanData() {
		screenTasks.clear();
		taskMinLevel = 1;
	}

	/**
	 * 同屏的任务
	 */
	public class ScreenBinder extends Binder {
		/**
		 * When isSend is false, the task is incoming and goes through loss checking while holding
		 * a lock on ScreenTask.class. When isSend is true, the task is outgoing; the Handler
		 * uploads it in the background.
		 */
		public void postTask(ScreenTask task, Boolean isSend) {
			Logger.logInfo("postTask()");
			if (task != null) {
				Logger.logInfo("新任务来了,剩余任务：" + screenTasks.size());
				if (!isSend) {
					synchronized (ScreenTask.class) {
						if (bFirstTask) {
							if (task.getTaskLevel() > 4) {
								String[] states = task.getParams();
								states[5] = "1";
								task.setParams(states);
							}
						}
						bFirstTask = false;
						checkTaskLose(task);
					}
				} else {
					screenTaskLast = task;
					mHandler.obtainMessage(SEND_SAMESCREENTASK, task).sendToTarget();
				}
			}
		}

		/**
		 * setResponseState records the new state only when the server call succeeds.
		 */
		public boolean setResponseState(boolean bEnter)// 进入同屏
		{
			cleanData();
			if (bEnter) {
				bFirstTask = true;
			}
			return SameScreenServer.getInstance().setResponseState(bEnter);
		}
	}

	@Override
	public void onReceivedSameScreenState(boolean isEnter) {
		Logger.logInfo("同屏状态的改变" + isEnter);
	}

	/**
	 * RemoteController calls this only for levels 1 to 5. If nothing is bound yet, the task is
	 * logged and dropped.
	 */
	@Override
	public void onReceivedRemoteController(ScreenTask task) {// 其他设备接收同屏指令
		if (mScreenBinder != null)
			mScreenBinder.postTask(task, false);
		else {
			Logger.logInfo("mScreenBinder is null");
		}
	}
}
