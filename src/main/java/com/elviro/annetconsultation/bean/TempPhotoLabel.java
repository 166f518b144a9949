/*
 * Serializable pair of an attachment id and a label id, both empty by default; the @Expose marks
 * let a Gson instance that honors them include both fields in JSON.
 */
package com.elviro.annetconsultation.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class TempPhotoLabel implements Serializable {

	@Expose
	private String attachmentId = ""; // 图片id

	@Expose
	private String photoLabelId = ""; // 标签id

	public TempPhotoLabel() {
	}

	public String getAttachmentId() {
		return attachmentId;
	}

	public void setAttachmentId(String attachmentId) {
		this.attachmentId = attachmentId;
	}

	public String getPhotoLabelId() {
		return photoLabelId;
	}

	public void setPhotoLabelId(String photoLabelId) {
		this.photoLabelId = photoLabelId;
	}
}
