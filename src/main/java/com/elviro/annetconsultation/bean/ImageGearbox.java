/*
 * Keeps the last twenty load-speed samples in a ring and turns their average into a quality
 * factor. AddSpeed writes samples and GetAverSpeed averages them. The two quality methods map that
 * average to a factor, and GetQuality2 also depends on SetLastLoadTime having stored a nonzero
 * time and size.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class ImageGearbox implements Serializable{
	//Speed Detect
	private int nPos=0;
	private final int nRecord=20;
	private float[] Speed=new float[nRecord];
	private float fLastLoadTime=0.0f;
	private float fLastLoadDataSize=0.0f;
	private final float fDefineSpeed=512;
	
	//ImageGearbox()
	public ImageGearbox()
	{		
		for(int i=0;i<nRecord;i++)
		{
			Speed[i]=0.0f;
		}
	}
	
	//AddSpeed
	public void AddSpeed(float nSpeed)
	{
		synchronized (this) {
			// The write index wraps before the write. After twenty samples nPos is 20, so the 21st
			// sample replaces slot 0, the oldest.
			if(nPos>=nRecord)
			{
				nPos-=nRecord;
			}
			Speed[nPos]=nSpeed;
			nPos++;
		}
	}
	
	//GetAverSpeed
	public float GetAverSpeed()
	{
		synchronized (this) {
			float aver=0.0f;
			int nValidCount=0;
			for(int i=0;i<nRecord;i++)
			{
				// Zero or negative entries, unused slots included, are skipped: 400 and 600 plus
				// eighteen empty slots average 500. With no positive entry, the default of 512 is
				// returned.
				if(Speed[i]>0.0f){
					aver+=Speed[i];
					nValidCount++;
				}
			}
			if(nValidCount>0){
				aver=aver/nValidCount;
			}else{
				aver=fDefineSpeed;
			}
			return aver;
		}
	}
	
	//GetQuality
	public float GetQuality(int nMode,int nW,int  nH,int  nB,String strModal)
	{
		float fQuality=1.0f;
		float averSpeed=GetAverSpeed();
		
		if(nMode==1)
		{
			// strModal is compared only when nMode is 1, and a null strModal then throws. An
			// average of 500 gives 0.55 for "DX" or "CR", and 0.85 otherwise.
			if(strModal.compareTo("DX")==0 || strModal.compareTo("CR")==0){//DX和CR速度要快一些
				if(averSpeed>640.0f){
					fQuality=1.0f;
				}else if(averSpeed>512.0f){
					fQuality=0.85f;
				}
				else if(averSpeed>384.0f){
					fQuality=0.55f;
				}
				else if(averSpeed>256.0f){
					fQuality=0.35f;
				}
				else if(averSpeed>192.0f){
					fQuality=0.25f;
				}
				else if(averSpeed>128.0f){
					fQuality=0.2f;
				}
				else if(averSpeed>64.0f){
					fQuality=0.15f;
				}
				else{
					fQuality=0.1f;
				}
			}else{
				if(averSpeed>512.0f){
					fQuality=1.0f;
				}else if(averSpeed>384.0f){
					fQuality=0.85f;
				}
				else if(averSpeed>256.0f){
					fQuality=0.55f;
				}
				else if(averSpeed>128.0f){
					fQuality=0.25f;
				}
				else if(averSpeed>64.0f){
					fQuality=0.05f;
				}
				else if(averSpeed>32.0f){
					fQuality=0.03f;
				}
				else{
					fQuality=0.01f;
				}
			}
		}
		else{
			if(averSpeed>512.0f){
				fQuality=1.0f;
			}else if(averSpeed>384.0f){
				fQuality=0.85f;
			}
			else if(averSpeed>256.0f){
				fQuality=0.65f;
			}
			else{
				fQuality=0.5f;
			}
		}
		
		return fQuality;
	}

	//GetQuality2
	public float GetQuality2(int nMode,int nDim,float fCompRatio,String strModal)
	{
		float fQuality=0.001f;
		float averSpeed=GetAverSpeed();
		
		// Without a nonzero time and size from SetLastLoadTime, the 0.001 floor is returned.
		if((fLastLoadTime!=0.0f) && (fLastLoadDataSize!=0.0f))
		{
			if(nMode==1)
			{
				if(averSpeed>512.0f &&( strModal.compareTo("CT")==0 || strModal.compareTo("MR")==0))
				{
					fQuality=1.0f;
				}
				else
				{
					float fFirImageLimitTime=0.0f;
					
					// A time under 80 is raised to 80*(average/512+1) and stored, so later calls
					// use the raised value. For example, an average of 256 gives 120, and a size
					// of 6 with a ratio of 10 then gives 80*6/1200 = 0.4.
					if(fLastLoadTime<80.0f){
					fFirImageLimitTime=80.0f*(averSpeed/fDefineSpeed+1.0f);
					fLastLoadTime=fFirImageLimitTime;
					}
					
					fQuality=80.0f*fLastLoadDataSize/(fLastLoadTime*fCompRatio);						
				}
			}
			else{
				if(averSpeed>512.0f)
				{
					fQuality=1.0f;
				}else{
					float fFirImageLimitTime=0.0f;	
					
					if(fLastLoadTime<100.0f)
					{
						fFirImageLimitTime=100.0f*(averSpeed/fDefineSpeed+1.0f);
						fLastLoadTime=fFirImageLimitTime;
					}
										
					fQuality=100.0f*fLastLoadDataSize/(fLastLoadTime*fCompRatio);
				}
			}
		}
		
		if(fQuality<0.001f){
			fQuality =0.001f;
		}else if(fQuality>1.0f){
			fQuality=1.0f;
		}
		
		
		return fQuality;
	}
	
	
	//SetLastLoadTime
	public void SetLastLoadTime(float LoadTime,float LoadDataSize)
	{
		fLastLoadTime=LoadTime;
		fLastLoadDataSize=LoadDataSize;
	}
}
