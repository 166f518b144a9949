/*
 * Holds one order category as three strings, a name plus isValid and isDrug markers, all set to ""
 * by the only constructor so getters return non-null until a setter stores null.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class AdviceClassBean implements Serializable{

	private String orderName;//医嘱分类名称
	private String isValid;
	private String isDrug;

	public String getOrderName() {
		return orderName;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}

	public String getIsValid() {
		return isValid;
	}

	public void setIsValid(String isValid) {
		this.isValid = isValid;
	}

	public String getIsDrug() {
		return isDrug;
	}

	public void setIsDrug(String isDrug) {
		this.isDrug = isDrug;
	}

	public AdviceClassBean() {
		super();
		this.orderName = "";
		this.isValid = "";
		this.isDrug = "";
	}

	@Override
	public String toString() {
		return "AdviceClassBean{" +
			"orderName='" + orderName + '\'' +
			", isValid='" + isValid + '\'' +
			", isDrug='" + isDrug + '\'' +
			'}';
	}
}
