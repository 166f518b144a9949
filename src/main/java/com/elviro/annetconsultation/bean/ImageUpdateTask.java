/*
 * Carries the settings of an image update task as public fields, with the same 1.0 quality default
 * and zeroed 21-slot array as ImageTaskParam.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

/**
 * 图片更新任务参数
 */
public class ImageUpdateTask implements Serializable {

	public boolean bLocalOperat=false;

	public String strSerieUID="";
	public int nType=0;
	public int nOperateMode=0;
	public int nUpadateSeDpMode=0;
	public float fQuality=1.0f;
	public long lTaskTime=0;
	public float[] FuncParam=new float[21];
}
