/*
 * Extends PhotoLabel with a type code, a tag string and a selection flag, and also keeps a
 * separate PhotoLabel reference. The four-argument constructor copies the given label's user id,
 * name, creation time, public flag and id into the inherited fields and stores that same label
 * object, so the bean both is and holds the label.
 */
package com.elviro.annetconsultation.bean;

public class TagStateBean extends PhotoLabel {

	private String type = "0";
	private String tagStr = "";
	private boolean isSelect = false; // 记录标签选中与否
	/**
	 * Starts as a fresh PhotoLabel; only the four-argument constructor or the setter replaces it,
	 * and the three-argument constructor leaves the inherited fields at PhotoLabel's defaults.
	 */
	private PhotoLabel photoLabel = new PhotoLabel();

	public TagStateBean(String type, String tagStr, boolean isSelect) {
		super();
		this.type = type;
		this.tagStr = tagStr;
		this.isSelect = isSelect;
	}

	public TagStateBean(String type, String tagStr, boolean isSelect,
                        PhotoLabel photoLabel) {
		super();
		this.type = type;
		this.tagStr = tagStr;
		this.isSelect = isSelect;
		// Dereferences the label at once, so passing null makes construction fail with a
		// NullPointerException.
		this.setUserId(photoLabel.getUserId());
		this.setName(photoLabel.getName());
		this.setCreateTime(photoLabel.getCreateTime());
		this.setIsPublic(photoLabel.getIsPublic());
		this.setId(photoLabel.getId());
		this.setPhotoLabel(photoLabel);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTagStr() {
		return tagStr;
	}

	public void setTagStr(String tagStr) {
		this.tagStr = tagStr;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public PhotoLabel getPhotoLabel() {
		return photoLabel;
	}

	public void setPhotoLabel(PhotoLabel photoLabel) {
		this.photoLabel = photoLabel;
	}

	@Override
	public String toString() {
		// Shows only the three fields declared here, not the inherited label data.
		return "TagStateBean{" + "type='" + type + '\'' + ", tagStr='"
				+ tagStr + '\'' + ", isSelect=" + isSelect + '}';
	}
}
