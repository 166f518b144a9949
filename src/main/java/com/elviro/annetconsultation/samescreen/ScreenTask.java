/*
 * Holds one screen task: an action code, a level, an activity id, a patient number taken from the
 * first parameter, a string parameter array and flags for finishing and sleep delay. Its equals
 * method decides when two separately built tasks count as the same work, using per-index rules for
 * the parameters.
 */
package com.elviro.annetconsultation.samescreen;

import com.elviro.annetconsultation.util.CommonUtil;

import java.io.Serializable;
import java.util.Arrays;

public class ScreenTask implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private int taskId;
	
	private int taskLevel = 0;
	private String[] params;
	private int taskActivityID;
	private int mnAction;
	private boolean taskfinsh = false;
	/**
	 * Delay defaults to 10; getSleepTime can replace it with 1000.
	 */
	private int sleepTime = 10;
	private String patientSno = "";
	private boolean isLoseAdd = false;
	
	public ScreenTask() {
		
	}
	
	/**
	 * params must be non-null with at least one element, since params[0] becomes the patient
	 * number; an empty array throws ArrayIndexOutOfBoundsException.
	 */
	public ScreenTask(int taskId, int taskLevel, String params[], int taskActivityID, int mnAction){
		super();
		this.taskLevel = taskLevel;
		this.params = params;
		this.taskActivityID = taskActivityID;
		this.mnAction = mnAction;
		this.patientSno = params[0];
		this.taskId = taskId;
	}

	public ScreenTask getFatherTask(){
		ScreenTask fatherTask = new ScreenTask();
		
		return fatherTask;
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

	public boolean isTaskfinsh() {
		return taskfinsh;
	}

	public void setTaskfinsh(boolean taskfinsh) {
		this.taskfinsh = taskfinsh;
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
		// Once isLoseAdd is true the stored delay is overwritten with 1000, so clearing the flag
		// later does not bring back the earlier value.
		if(isLoseAdd){
			sleepTime = 1000;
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

	@Override
	public boolean equals(Object o) {
		boolean flag = false;
		if( o != null && o instanceof ScreenTask ){
			if( this == (ScreenTask)o ){
				return true;
			}
			
			ScreenTask screenTask = (ScreenTask)o;
			if(screenTask != null){
				String[] params2 = screenTask.getParams();
				String patientSno2 = screenTask.getPatientSno();
				int taskLevel2 = screenTask.getTaskLevel();
				int taskActivityID2 = screenTask.getTaskActivityID();
				if(taskLevel2 == taskLevel && patientSno2.equals(patientSno) && taskActivityID2 == taskActivityID){
					if(params != null){
						if(params2 != null && params.length == params2.length){
							for(int i = 0; i < params.length; i++){
								// Index 5 and every index above 11 are skipped, so in a 14-element
								// array indices 5, 12 and 13 may differ freely.
								if(i > 11 || 5 == i){//第5项及11以后的参数不参与比较
									continue;
								}
								
								// Indices 3 and 4 match when CommonUtil.toInt yields the same
								// number for both strings, even if their text differs.
								if(i >= 3 && i <= 4){//按整数比较
									int sourceRate = CommonUtil.toInt(params[i]);
									int targetRate = CommonUtil.toInt(params2[i]);
									if(sourceRate != targetRate){
										return flag;
									}
								}else if(i>= 6 && i<= 11){//按数值比较
									double sourceMovex = CommonUtil.stringToDouble(params[i]);
									double tempMovex = CommonUtil.stringToDouble(params2[i]);
									double resultMove = sourceMovex - tempMovex;
									if(resultMove != 0){
										return flag;
									}
								}else{//其它的参数文字精确匹配
									if( !params[i].equals(params2[i])){
										return flag;
									}
								}
							}
						}else{
							return flag;
						}
					}else{
						return flag;
					}
				}else{
					return flag;
				}
			}
			flag = true;
		}
		return flag;
	}

	@Override
	public String toString() {
		return "ScreenTask{" +
				"taskId=" + taskId +
				", taskLevel=" + taskLevel +
				", params=" + Arrays.toString(params) +
				", taskActivityID=" + taskActivityID +
				", mnAction=" + mnAction +
				", taskfinsh=" + taskfinsh +
				", sleepTime=" + sleepTime +
				", patientSno='" + patientSno + '\'' +
				", isLoseAdd=" + isLoseAdd +
				'}';
	}
	


}
