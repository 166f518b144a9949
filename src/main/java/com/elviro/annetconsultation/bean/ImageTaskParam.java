/*
 * Carries the settings of one image load task as public fields that callers set directly; no
 * method here checks them or ties them together.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

/**
 * 单张图片的加载任务参数
 */
public class ImageTaskParam implements Serializable {

	public boolean bIsValid=false;
	public boolean bIsJpg=false;
	public boolean bIsMultiFrame=false;
	public boolean bLocalOperat=false;

	public String strStudyID="";
	public String strSerieUID="";
	public String strSerieFile="";
	public String strTileImgNo="";
	public int nInstanceNo=0;
	public int nImageType=0;
	public int nDisplayMode=0;
	public int nOperateMode=0;
	public int nCompressType=0;
	public int nTransferUnit=0;
	/**
	 * Starts at 1.0, the only non-zero numeric default in this class.
	 */
	public float fQuality=1.0f;
	public long lTaskTime=0;
	/**
	 * Allocated with 21 slots, all zero, so indexes 0 to 20 are valid from the start.
	 */
	public float[] FuncParam=new float[21];
}
