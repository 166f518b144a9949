/*
 * Holds one execution record as three strings: whether it ran, its state and its time, with plain
 * getters and setters.
 */
package com.elviro.annetconsultation.bean;

public class AnesthesiaTimeBean{

    private String isExecute;
    private String executeState;
    private String executeTime; //时间

    /**
     * Starts all three fields as "" so getters return non-null until a setter stores null.
     */
    public AnesthesiaTimeBean() {
        this.isExecute = "";
        this.executeState = "";
        this.executeTime = "";
    }

    /**
     * Stores the arguments as given with no check, so a null argument comes back unchanged from
     * its getter.
     */
    public AnesthesiaTimeBean(String isExecute, String executeState, String executeTime) {
        this.isExecute = isExecute;
        this.executeState = executeState;
        this.executeTime = executeTime;
    }

    public String getIsExecute() {
        return isExecute;
    }

    public void setIsExecute(String isExecute) {
        this.isExecute = isExecute;
    }

    public String getExecuteState() {
        return executeState;
    }

    public void setExecuteState(String executeState) {
        this.executeState = executeState;
    }

    public String getExecuteTime() {
        return executeTime;
    }

    public void setExecuteTime(String executeTime) {
        this.executeTime = executeTime;
    }

	@Override
	public String toString() {
		return "AnesthesiaTimeBean{" +
			"isExecute='" + isExecute + '\'' +
			", executeState='" + executeState + '\'' +
			", executeTime='" + executeTime + '\'' +
			'}';
	}
}
