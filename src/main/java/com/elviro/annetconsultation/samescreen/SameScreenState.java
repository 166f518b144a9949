/*
 * Value holder for the same-screen mode flag and whether the local task has finished. The defaults
 * are false and true, and toString prints both flags.
 */
package com.elviro.annetconsultation.samescreen;

/**
 * 同屏状态类，用于保存或者发送该类对象，用于传递当前同屏状态等
 */
public class SameScreenState {
    public SameScreenState(){
    };
    /**
     * Sets the two flags only; pageIdNow stays 0.
     */
    public SameScreenState(boolean msSameScreenMode,boolean mbTaskFinish){
        this.isSameScreenMode=msSameScreenMode;
        this.isTaskFinish=mbTaskFinish;
    }
    private boolean isSameScreenMode=false;//true:同屏状处,false:协助状态
    private boolean isTaskFinish=true;//true:本地任务结束了，false:本地任务还没结束
    private  int pageIdNow=0;

    public boolean isSameScreenMode() {
        return isSameScreenMode;
    }

    public boolean isTaskFinish() {
        return isTaskFinish;
    }

    @Override
    public String toString() {
        super.toString();
        return "isSameScreenMode="+isSameScreenMode+"::::::::::::::::::::::isTaskFinish="+isTaskFinish;
    }
}
