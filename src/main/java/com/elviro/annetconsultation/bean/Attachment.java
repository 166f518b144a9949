/*
 * Describes one attachment of a consultation, order or referral, together with the local state of
 * moving it to or from the server. Gson annotations split the fields in two. The eight with plain
 * @Expose go into outgoing JSON. The eleven marked serialize = false are only read from incoming
 * JSON and otherwise track the local path, voice length, ordering flag, selection and transfer
 * results. Seven constructors fill different subsets, all starting from the declared defaults, and
 * setUpdateSuccess ties the success flag to the finished flag.
 */
package com.elviro.annetconsultation.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Attachment implements Serializable {
	@Expose
	private String consultationId = ""; //会诊Id
	@Expose
	private String medicalId = "";	//医嘱Id
	@Expose
	private String referralId = "";	//邀请Id
	@Expose
	private String attachmentType= "";	 //附件类别
	@Expose
	private String attachmentUrl = "";//声音图片的url
	@Expose
	private String attachmentOwner = "";	//附件拥有者的医生id
	@Expose
	private String attachmentAttribute = "";//附件用途
	@Expose
	private String medicalAttachmentId = "";	//医嘱附件Id
	@Expose(serialize = false)
	private String consultationAttachmentId = "";//附件存在远程服务器中的Id
	@Expose(serialize = false)
	private String attachmentLocal = "";//本地保存的路径
	@Expose(serialize = false)
	private String voiceTime = "";	//语音时长
	@Expose(serialize = false)
	private String isMyVoice = "1";	//是不是我的照片语音
	@Expose(serialize = false)
	private String recordId = "";	//notes对应的引用Id
	@Expose(serialize = false)
	private String flag = "";	//临时变量,目前用为排序图片的位置
	/**
	 * Stored as Boolean objects, so a setter can store null; code that unboxes the getter's result
	 * into a boolean would then throw NullPointerException.
	 */
	@Expose(serialize = false)
	private Boolean isUpdateSuccess = false;//用于标记上传是否成功
	@Expose(serialize = false)
	private Boolean isDownloadSuccess = false;//用于标记下载是否成功
	@Expose(serialize = false)
	private Boolean isUpdateFinish = false;//上传/下载是否结束(无论结果是否成功,只要是结束了就为true)
	@Expose(serialize = false)
	private Boolean isSelect = false;//是否选中
	@Expose(serialize = false)
	private int progress = 0;//上传进度

	/**
	 * Sets three fields to "", the same values they are declared with, so every field keeps its
	 * declared default.
	 */
	public Attachment() {
		this.attachmentType = "";
		this.attachmentUrl = "";
		this.attachmentLocal = "";
	}

	/**
	 * Fills only the purpose; everything else keeps its declared default, with isMyVoice at "1".
	 */
	public Attachment(String attachmentAttribute) {
		this.attachmentAttribute = attachmentAttribute;
	}

	/**
	 * Argument order is type, local path, then URL. The five- and six-argument constructors take
	 * URL before local path, so switching between them without reordering swaps the two paths.
	 */
	public Attachment(String attachmentType, String attachmentLocal, String attachmentUrl) {
		this.attachmentType = attachmentType;
		this.attachmentLocal = attachmentLocal;
		this.attachmentUrl = attachmentUrl;
	}

	/**
	 * Leaves attachmentUrl at "" and isMyVoice at "1"; the consultation id comes first here,
	 * unlike in the other constructors.
	 */
	public Attachment(String consultationId, String attachmentType, String attachmentLocal, String voiceTime) {
		this.consultationId = consultationId;
		this.attachmentType = attachmentType;
		this.attachmentLocal = attachmentLocal;
		this.voiceTime = voiceTime;
	}

	public Attachment(String attachmentType, String attachmentUrl, String attachmentLocal, String voiceTime, String isMyVoice) {
		this.attachmentType = attachmentType;
		this.attachmentUrl = attachmentUrl;
		this.attachmentLocal = attachmentLocal;
		this.voiceTime = voiceTime;
		this.isMyVoice = isMyVoice;
	}

	public Attachment(String attachmentType, String attachmentUrl, String attachmentLocal, String attachmentAttribute, String voiceTime, String isMyVoice) {
		this.attachmentType = attachmentType;
		this.attachmentUrl = attachmentUrl;
		this.attachmentLocal = attachmentLocal;
		this.attachmentAttribute = attachmentAttribute;
		this.voiceTime = voiceTime;
		this.isMyVoice = isMyVoice;
	}

	/**
	 * The only constructor that sets consultationAttachmentId, the server-side id, which is read
	 * from JSON but never written to outgoing JSON.
	 */
	public Attachment(String consultationAttachmentId, String consultationId, String attachmentType, String attachmentUrl, String attachmentLocal, String voiceTime, String isMyVoice) {
		this.consultationAttachmentId = consultationAttachmentId;
		this.consultationId = consultationId;
		this.attachmentType = attachmentType;
		this.attachmentUrl = attachmentUrl;
		this.attachmentLocal = attachmentLocal;
		this.voiceTime = voiceTime;
		this.isMyVoice = isMyVoice;
	}

	public Boolean getSelect() {
		return isSelect;
	}

	public void setSelect(Boolean select) {
		isSelect = select;
	}

	public String getConsultationId() {
		return consultationId;
	}
	public void setConsultationId(String consultationId) {
		this.consultationId = consultationId;
	}
	public String getMedicalId() {
		return medicalId;
	}
	public void setMedicalId(String medicalId) {
		this.medicalId = medicalId;
	}
	public String getReferralId() {
		return referralId;
	}
	public void setReferralId(String referralId) {
		this.referralId = referralId;
	}
	public String getAttachmentType() {
		return attachmentType;
	}
	public void setAttachmentType(String attachmentType) {
		this.attachmentType = attachmentType;
	}
	public String getAttachmentUrl() {
		return attachmentUrl;
	}
	public void setAttachmentUrl(String attachmentUrl) {
		this.attachmentUrl = attachmentUrl;
	}
	public String getAttachmentOwner() {
		return attachmentOwner;
	}
	public void setAttachmentOwner(String attachmentOwner) {
		this.attachmentOwner = attachmentOwner;
	}
	public String getAttachmentAttribute() {
		return attachmentAttribute;
	}
	public void setAttachmentAttribute(String attachmentAttribute) {
		this.attachmentAttribute = attachmentAttribute;
	}
	public String getConsultationAttachmentId() {
		return consultationAttachmentId;
	}
	public void setConsultationAttachmentId(String consultationAttachmentId) {
		this.consultationAttachmentId = consultationAttachmentId;
	}
	public String getAttachmentLocal() {
		return attachmentLocal;
	}
	public void setAttachmentLocal(String attachmentLocal) {
		this.attachmentLocal = attachmentLocal;
	}
	public String getVoiceTime() {
		return voiceTime;
	}
	public void setVoiceTime(String voiceTime) {
		this.voiceTime = voiceTime;
	}
	public String getIsMyVoice() {
		return isMyVoice;
	}
	public void setIsMyVoice(String isMyVoice) {
		this.isMyVoice = isMyVoice;
	}
	public String getMedicalAttachmentId() {
		return medicalAttachmentId;
	}
	public void setMedicalAttachmentId(String medicalAttachmentId) {
		this.medicalAttachmentId = medicalAttachmentId;
	}
	public String getRecordId() {
		return recordId;
	}
	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}

	public Boolean getUpdateSuccess() {
		return isUpdateSuccess;
	}

	/**
	 * Storing any result, true or false, also sets isUpdateFinish, so finished means the upload
	 * ended either way. setDownloadSuccess does not do this, so a download must call
	 * setUpdateFinish itself.
	 */
	public void setUpdateSuccess(Boolean updateSuccess) {
		isUpdateSuccess = updateSuccess;
		this.isUpdateFinish=true;
	}

	public Boolean getDownloadSuccess() {
		return isDownloadSuccess;
	}

	public void setDownloadSuccess(Boolean downloadSuccess) {
		isDownloadSuccess = downloadSuccess;
	}

	public Boolean getUpdateFinish() {
		return isUpdateFinish;
	}

	public void setUpdateFinish(Boolean updateFinish) {
		isUpdateFinish = updateFinish;
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * No range check is made; the value is stored as given.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
	}

	/**
	 * Leaves progress out of the text.
	 */
	@Override
	public String toString() {
		return "Attachment{" +
			"consultationId='" + consultationId + '\'' +
			", medicalId='" + medicalId + '\'' +
			", referralId='" + referralId + '\'' +
			", attachmentType='" + attachmentType + '\'' +
			", attachmentUrl='" + attachmentUrl + '\'' +
			", attachmentOwner='" + attachmentOwner + '\'' +
			", attachmentAttribute='" + attachmentAttribute + '\'' +
			", consultationAttachmentId='" + consultationAttachmentId + '\'' +
			", attachmentLocal='" + attachmentLocal + '\'' +
			", voiceTime='" + voiceTime + '\'' +
			", isMyVoice='" + isMyVoice + '\'' +
			", medicalAttachmentId='" + medicalAttachmentId + '\'' +
			", recordId='" + recordId + '\'' +
			", flag='" + flag + '\'' +
			", isUpdateSuccess=" + isUpdateSuccess +
			", isDownloadSuccess=" + isDownloadSuccess +
			", isUpdateFinish=" + isUpdateFinish +
			", isSelect=" + isSelect +
			'}';
	}
}
