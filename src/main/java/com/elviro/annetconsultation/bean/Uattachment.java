/*
 * Describes one attachment record and its parent entry as strings, plus a list of sub-attachments.
 * No constructor is declared, so every field, the list included, starts as null.
 * getUsubattachments returns that null or whatever list was set, and callers must check before
 * iterating.
 */
package com.elviro.annetconsultation.bean;

import java.util.List;

public class Uattachment {
	private String recordid;// 业务ID
	private String parentitemname;// 父级业务名称
	private String itemname;// 名称
	private String itemdesc;// 描述
	private String parentitemtype;// 父级业务类型
	private String parentsubitemid;// 父级病历数据id
	private String businesstype;// 业务类型
	/**
	 * Holds the list reference passed to the setter, not a copy, so changes made through the
	 * caller's list show up here as well.
	 */
	private List<Usubattachment> usubattachments;

	public String getItemname() {
		return itemname;
	}

	public void setItemname(String itemname) {
		this.itemname = itemname;
	}

	public String getItemdesc() {
		return itemdesc;
	}

	public void setItemdesc(String itemdesc) {
		this.itemdesc = itemdesc;
	}

	public String getRecordid() {
		return recordid;
	}

	public void setRecordid(String recordid) {
		this.recordid = recordid;
	}

	public String getParentitemtype() {
		return parentitemtype;
	}

	public void setParentitemtype(String parentitemtype) {
		this.parentitemtype = parentitemtype;
	}

	public String getParentitemname() {
		return parentitemname;
	}

	public void setParentitemname(String parentitemname) {
		this.parentitemname = parentitemname;
	}

	public String getParentsubitemid() {
		return parentsubitemid;
	}

	public void setParentsubitemid(String parentsubitemid) {
		this.parentsubitemid = parentsubitemid;
	}

	public String getBusinesstype() {
		return businesstype;
	}

	public void setBusinesstype(String businesstype) {
		this.businesstype = businesstype;
	}

	public List<Usubattachment> getUsubattachments() {
		return usubattachments;
	}

	/**
	 * Accepts null or an empty list alike; nothing here replaces either with a default.
	 */
	public void setUsubattachments(List<Usubattachment> usubattachments) {
		this.usubattachments = usubattachments;
	}

}
