/*
 * Describes a queued screen task for one patient page, built from a level, an activity ID, an
 * action and a parameter array whose first entry is the patient sno. equals decides whether two
 * tasks are duplicates and isFatherTask decides whether a task of lower level is covered by this
 * one. Both comparisons work index by index on the parameter arrays. getSleepTime lengthens the
 * delay once the task has been marked as lost.
 */
package com.elviro.annetconsultation.bean;

import com.elviro.annetconsultation.util.CommonUtil;

import java.io.Serializable;
import java.util.Arrays;

public class ScreenTask implements Serializable {

    private static final long serialVersionUID = 1L;

    private int taskId;

    private int taskLevel = 0;

    private String[] params;//添加任务传送的参数

    private int taskActivityID;

    private int mnAction;

    private boolean taskFinish = false;

    /**
     * Delay value returned by getSleepTime. It is replaced by 1000 once isLoseAdd is true.
     */
    private int sleepTime = 10;

    private String patientSno = "";//记录病人的sno

    private boolean isLoseAdd = false;//记录当前页面的任务是否曾经丢过


    public ScreenTask() {
    }

    public ScreenTask(int taskId, int tasklevel, String[] params, int taskActivityID, int Action) {
        taskLevel = tasklevel;
        this.params = params;
        this.taskActivityID = taskActivityID;
        mnAction = Action;
        // params must be non-null with at least one element. Otherwise the constructor throws
        // NullPointerException or ArrayIndexOutOfBoundsException.
        patientSno = params[0];
        this.taskId = taskId;
    }

    public String[] getParams() {
        return params;
    }

    public void setParams(String[] params) {
        this.params = params;
    }

    public int getTaskActivityID() {
        return taskActivityID;
    }

    public void setTaskActivityID(int taskActivityID) {
        this.taskActivityID = taskActivityID;
    }

    public boolean isTasktaskFinish() {
        return taskFinish;
    }

    public void setTasktaskFinish(boolean taskFinish) {
        this.taskFinish = taskFinish;
    }

    public int getTaskLevel() {
        return taskLevel;
    }

    public void setTaskLevel(int taskLevel) {
        this.taskLevel = taskLevel;
    }

    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }

    public int getSleepTime() {
        // The 1000 is written into the field and not just returned, so it stays after
        // setLoseAdd(false) unless setSleepTime is called again.
        if (isLoseAdd) {
            sleepTime = 1000;//如果丢掉了任务,休眠时间更长了
        }
        return sleepTime;
    }

    public int getMnAction() {
        return mnAction;
    }

    public void setMnAction(int mnAction) {
        this.mnAction = mnAction;
    }

    public String getPatientSno() {
        return patientSno;
    }

    public void setPatientSno(String patientSno) {
        this.patientSno = patientSno;
    }

    public boolean isLoseAdd() {
        return isLoseAdd;
    }

    public void setLoseAdd(boolean isLoseAdd) {
        this.isLoseAdd = isLoseAdd;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }


    /**
     * Two tasks are equal when level, patientSno, activity ID and params length match and the
     * params agree index by index. taskId, mnAction, taskFinish and sleepTime are ignored.
     */
    @Override
    public boolean equals(Object object) {
        boolean isEquals = false;
        if (object == null || !(object instanceof ScreenTask)) {
            return isEquals;
        }


        if (this == (ScreenTask) object) {
            isEquals = true;
            return isEquals;
        }
        ScreenTask param = (ScreenTask) object;
        String[] ScreenTaskParams = param.getParams();
        String patientSno = param.getPatientSno();
        int task_level = param.getTaskLevel();
        int activityId = param.getTaskActivityID();
        // This reads the other task's patientSno and calls equals on it, so that task's sno must
        // not be null.
        if (task_level != taskLevel || !patientSno.equals(this.patientSno)) {
            return isEquals;
        }
        if (activityId != taskActivityID) {
            return false;
        }
        if (params == null || ScreenTaskParams == null || params.length != ScreenTaskParams.length) {
            return isEquals;
        }

        // 第5个及第11个之后的参数不参与比较
        for (int i = 0; i < params.length; i++) {
            if (i > 11 || 5 == i) {
                continue;
            }
            if (i >= 3 && i <= 4) {
                if (CommonUtil.toInt(params[i]) != CommonUtil.toInt(ScreenTaskParams[i])) {
                    return false;
                }
            } else if (i >= 6 && i <= 11) {
                double currentValue = CommonUtil.stringToDouble(params[i]);
                double targetValue = CommonUtil.stringToDouble(ScreenTaskParams[i]);
                if (Math.abs(currentValue - targetValue) > 0.1) {
                    return false;
                }
            } else {
                if (!params[i].equals(ScreenTaskParams[i])) {
                    return false;
                }
            }
        }

        return true;
    }


    /**
     * @param smallTask 比当前层级低的子任务
     */
    public boolean isFatherTask(ScreenTask smallTask) {
        // The child must have a strictly lower level and the same activity ID. The loop runs over
        // the child's parameter count, so this task's params must be at least that long and
        // neither array may hold a null where the child has an entry.
        boolean isFather = false;
        if (smallTask == null) {
            return false;
        }
        int small_task_level = smallTask.getTaskLevel();
        String[] smallTaskParams = smallTask.getParams();
        if (small_task_level < taskLevel) {
            if (smallTask.getTaskActivityID() == taskActivityID) {
                int length = smallTaskParams.length;
                isFather = true;
                for (int i = 0; i < length; i++) {
                    if (!smallTaskParams[i].equals(params[i])) {
                        isFather = false;
                    }
                    // 第5个参数及之前的差异被忽略
                    if (5 == i) {
                        if (!isFather) {
                            isFather = true;
                        }
                    }
                }
            }


        }

        return isFather;
    }

    @Override
    public String toString() {
        return "ScreenTask{" +
                "taskId=" + taskId +
                ", taskLevel=" + taskLevel +
                ", params=" + Arrays.toString(params) +
                ", taskActivityID=" + taskActivityID +
                ", mnAction=" + mnAction +
                ", taskFinish=" + taskFinish +
                ", sleepTime=" + sleepTime +
                ", patientSno='" + patientSno + '\'' +
                ", isLoseAdd=" + isLoseAdd +
                '}';
    }
}
