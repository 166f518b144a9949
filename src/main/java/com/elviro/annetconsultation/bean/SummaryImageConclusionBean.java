/*
 * Plain data holder for one image conclusion made of four strings, each starting as the empty
 * string, so a bean built with the no-argument constructor returns no null from its getters until
 * something stores one.
 */
package com.elviro.annetconsultation.bean;

/***
 * <summary> 
 * 影像结论
 */
public class SummaryImageConclusionBean {

	private String ImageType = ""; // 影像类型
	private String ImageName = ""; // 影像名称
	private String examineTime = ""; // 检查时间
	private String content = ""; // 内容

	public SummaryImageConclusionBean() {
		super();
	}

	/**
	 * Copies the four arguments as given, without null checks, so passing null replaces the
	 * empty-string default.
	 */
	public SummaryImageConclusionBean(String ImageType, String ImageName,
			String examineTime, String content) {
		super();
		this.ImageType = ImageType;
		this.ImageName = ImageName;
		this.examineTime = examineTime;
		this.content = content;
	}

	public String getImageType() {
		return ImageType;
	}

	public void setImageType(String ImageType) {
		this.ImageType = ImageType;
	}

	public String getImageName() {
		return ImageName;
	}

	public void setImageName(String ImageName) {
		this.ImageName = ImageName;
	}

	public String getExamineTime() {
		return examineTime;
	}

	public void setExamineTime(String examineTime) {
		this.examineTime = examineTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		// Prints all four fields in declaration order without quotes, so an empty value shows as
		// nothing after its equals sign.
		return "SummaryImageConclusionBean [ImageType=" + ImageType
				+ ", ImageName=" + ImageName + ", examineTime=" + examineTime
				+ ", content=" + content + "]";
	}

}
