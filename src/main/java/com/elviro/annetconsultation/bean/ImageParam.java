/*
 * Holds the values for drawing one image: source region, cache size, window values, destination
 * region, zoom, requested size and an operation mode. SetParam fills the fields from a flat array
 * of 21 floats, CopyFrom copies them from another instance, and InitParam zeroes them. isEmpty
 * tests whether they are all zero.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class ImageParam implements Serializable{

	public int nImageNo=0;
	public float fSrcStartX=0;
	public float fSrcStartY=0;
	public float fSrcWidth=0;
	public float fSrcHeight=0;	
	public int nCacheWidth=0;
	public int nCacheHeight=0;
	
	public float fWinWidth=0;
	public float fWinCenter=0;
	public float fDestStartX=0;
	public float fDestStartY=0;
	public float fDestWidth=0;
	public float fDestHeight=0;
	public float fLoadFromCache=0;
	
	public float fZoomRate=0;
	public float fOffsetX=0;
	public float fOffsetY=0;
	public float fZoomViewCenterX=0;
	public float fZoomViewCenterY=0;
	
	public int nRequestWidth=0;
	public int nRequestHeight=0;
	
	/**
	 * Not part of the 21-value array. SetParam, CopyFrom and isEmpty leave it alone, and only
	 * InitParam resets it, to -1.
	 */
	public int nOperateMode=-1;
	
	//SetParam
	public boolean SetParam(float[] fParam)
	{
		// Only an array of exactly 21 values is accepted. Any other length returns false and
		// leaves every field unchanged, and a null array throws NullPointerException.
		if(fParam.length==21)
		{
			// Integer fields are cast from float, which drops the fraction: 3.9 becomes 3 and -3.9
			// becomes -3.
			nImageNo=(int)fParam[0];
			fSrcStartX=fParam[1];
			fSrcStartY=fParam[2];
			fSrcWidth=fParam[3];
			fSrcHeight=fParam[4];
			nCacheWidth=(int)fParam[5];
			nCacheHeight=(int)fParam[6];
			
			fWinWidth=fParam[7];
			fWinCenter=fParam[8];
			fDestStartX=fParam[9];
			fDestStartY=fParam[10];
			fDestWidth=fParam[11];
			fDestHeight=fParam[12];
			fLoadFromCache=fParam[13];
			
			fZoomRate=fParam[14];
			fOffsetX=fParam[15];
			fOffsetY=fParam[16];
			fZoomViewCenterX=fParam[17];
			fZoomViewCenterY=fParam[18];
			
			nRequestWidth=(int)fParam[19];
			nRequestHeight=(int)fParam[20];
			
			return true;
		}
		return false;
	}
	
	//CopyFrom
	public boolean CopyFrom(ImageParam srcParam)
	{
		// Copies the same 21 fields that SetParam fills, leaves nOperateMode as it was, and always
		// returns true.
		nImageNo=srcParam.nImageNo;
		fSrcStartX=srcParam.fSrcStartX;
		fSrcStartY=srcParam.fSrcStartY;
		fSrcWidth=srcParam.fSrcWidth;
		fSrcHeight=srcParam.fSrcHeight;
		nCacheWidth=srcParam.nCacheWidth;
		nCacheHeight=srcParam.nCacheHeight;
		
		fWinWidth=srcParam.fWinWidth;
		fWinCenter=srcParam.fWinCenter;
		fDestStartX=srcParam.fDestStartX;
		fDestStartY=srcParam.fDestStartY;
		fDestWidth=srcParam.fDestWidth;
		fDestHeight=srcParam.fDestHeight;
		fLoadFromCache=srcParam.fLoadFromCache;
		
		fZoomRate=srcParam.fZoomRate;
		fOffsetX=srcParam.fOffsetX;
		fOffsetY=srcParam.fOffsetY;
		fZoomViewCenterX=srcParam.fZoomViewCenterX;
		fZoomViewCenterY=srcParam.fZoomViewCenterY;
		
		nRequestWidth=srcParam.nRequestWidth;
		nRequestHeight=srcParam.nRequestHeight;
		
		return true;
	}
	
	//InitParam
	public void InitParam(){
		nImageNo=0;
		fSrcStartX=0;
		fSrcStartY=0;
		fSrcWidth=0;
		fSrcHeight=0;	
		nCacheWidth=0;
		nCacheHeight=0;
		
		fWinWidth=0;
		fWinCenter=0;
		fDestStartX=0;
		fDestStartY=0;
		fDestWidth=0;
		fDestHeight=0;
		fLoadFromCache=0;
		
		fZoomRate=0;
		fOffsetX=0;
		fOffsetY=0;
		fZoomViewCenterX=0;
		fZoomViewCenterY=0;
		
		nRequestWidth=0;
		nRequestHeight=0;	
		
		nOperateMode=-1;
	}

	//nImageNo
	public void setnImageNo(int nImageNo) {
		this.nImageNo = nImageNo;
	}
	
	//isEmpty
	public boolean isEmpty()
	{
		// Compares only the 21 array fields with zero. An instance just after InitParam therefore
		// counts as empty even though nOperateMode is -1.
		if(nImageNo==0 && nImageNo==0 && fSrcStartX==0&& fSrcStartY==0&&fSrcWidth==0&&fSrcHeight==0&& nCacheWidth==0&&nCacheHeight==0&&fWinWidth==0&&fWinCenter==0&&fDestStartX==0&&fDestStartY==0&&fDestWidth==0&&fDestHeight==0&&fLoadFromCache==0&&fZoomRate==0&&fOffsetX==0&&fOffsetY==0&&fZoomViewCenterX==0&&fZoomViewCenterY==0&&nRequestWidth==0&&nRequestHeight==0)
		{
			return true;
		}
		return false;
	}
}
