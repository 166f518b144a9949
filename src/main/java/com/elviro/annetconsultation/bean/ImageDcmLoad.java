/*
 * Holds the settings for loading one image: flags, a key, a file path, study and series IDs, an
 * image number, a compression type, a transfer unit and a block length. Instances are filled
 * either by copying another instance or from an ImageTaskParam plus file and key details.
 * InitParam returns every field to its default.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class ImageDcmLoad implements Serializable{

	//Download
	public boolean bIsValid=false;
	public boolean bSendMsg=false;
	public boolean bIsTileM=false;
	
	public String strKey="";	
	public String strFilePath="";
	public String strStudyID="";
	public String strSerieUID="";
	public int nImageNo=0;
	public int nCompressType=0;
	public int nTransferUnit=0;
	public int nBlockLength=0;
	
	/**
	 * 512*1024 gives 524288, the block length that every copy from an ImageTaskParam receives.
	 */
	public static final int snBlockLenth=512*1024;

	//CopyFrom ImageDcmLoad
	public void CopyFrom(ImageDcmLoad srcLoadParam)
	{
		bIsValid=srcLoadParam.bIsValid;
		bSendMsg=srcLoadParam.bSendMsg;
		bIsTileM=srcLoadParam.bIsTileM;
		strKey=srcLoadParam.strKey;
		strFilePath=srcLoadParam.strFilePath;
		strStudyID=srcLoadParam.strStudyID;
		strSerieUID=srcLoadParam.strSerieUID;
		nImageNo=srcLoadParam.nImageNo;
		nCompressType=srcLoadParam.nCompressType;
		nTransferUnit=srcLoadParam.nTransferUnit;
		nBlockLength=srcLoadParam.nBlockLength;
	}
	
	//CopyFrom
	public void CopyFrom(ImageTaskParam srcTaskParam,String strFileP,String strImageKey,boolean bSendCallBackMsg,boolean bIsTileMode)
	{
		// bIsValid is not assigned here and keeps whatever value it had. The copy from another
		// ImageDcmLoad copies it.
		bSendMsg=bSendCallBackMsg;
		bIsTileM=bIsTileMode;
		strKey=strImageKey;
		strFilePath=strFileP;
		strStudyID=srcTaskParam.strStudyID;
		strSerieUID=srcTaskParam.strSerieUID;
		nImageNo=srcTaskParam.nInstanceNo;
		// The compression type is always reset to 0 here, whatever the source task holds.
		nCompressType=0;
		nTransferUnit=srcTaskParam.nTransferUnit;
		nBlockLength=snBlockLenth;
	}
	
	//InitParam
	public void InitParam()
	{
		bIsValid=false;
		bSendMsg=false;
		bIsTileM=false;
		strKey="";
		strFilePath="";
		strStudyID="";
		strSerieUID="";
		nImageNo=0;
		nCompressType=0;
		nTransferUnit=0;
		nBlockLength=0;
	}
	
}
