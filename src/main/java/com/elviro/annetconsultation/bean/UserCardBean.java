/*
 * Card data for one user, built empty or by copying id, department name, organization name, name
 * and face URL from an ExpertBean, an OrgFriendBean or a UserBaseInfoBean. The other seven fields,
 * such as the consultation opinion and its time, are filled only through setters. All fields start
 * as empty strings, but neither the constructors nor the setters guard against null.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class UserCardBean implements Serializable {

	private String cardSultationId = "";       // 会诊记录id
	private String consultationOpinion = "";     // 会诊结论
	private String departmentName = "";          // 科室名称
	private String departmentNo = "";            // 科室id
	private String gender = "";                  // 性别
	private String faceUrl = "";                 // 头像
	private String name = "";                    // 姓名
	private String opinionTime = "";             // 会诊结论时间
	private String orgCode = "";                 // 机构code
	private String orgName = "";                 // 机构名称
	private String role = "";                    // 职称
	private String userId = "";                  // 医生id
	
	public UserCardBean() {
		super();
	}

	/**
	 * Maps getDepartment and getHospitalName onto departmentName and orgName, and getHeadImageUrl
	 * onto faceUrl; values pass through unchanged, null included.
	 */
	public UserCardBean(ExpertBean expertBean) {
		this.userId = expertBean.getUserId();
		this.departmentName = expertBean.getDepartment();
		this.orgName = expertBean.getHospitalName();
		this.name = expertBean.getName();
		this.faceUrl = expertBean.getHeadImageUrl();
	}
	/**
	 * Copies the same five fields from an OrgFriendBean, whose getters use the deptName and
	 * headIconUrl naming.
	 */
	public UserCardBean(OrgFriendBean orgFriendBean) {
		this.userId = orgFriendBean.getUserId();
		this.departmentName = orgFriendBean.getDeptName();
		this.orgName = orgFriendBean.getOrgName();
		this.name = orgFriendBean.getName();
		this.faceUrl = orgFriendBean.getHeadIconUrl();
	}
	/**
	 * Going from a UserBaseInfoBean to a card and back keeps userId, name and the head icon URL
	 * but loses the department and organization names, because the reverse constructor copies only
	 * those three; nickName comes back equal to name.
	 */
	public UserCardBean(UserBaseInfoBean userBaseInfoBean) {
		this.userId = userBaseInfoBean.getUserId();
		this.departmentName = userBaseInfoBean.getDepartmentName();
		this.orgName = userBaseInfoBean.getOrgName();
		this.name = userBaseInfoBean.getName();
		this.faceUrl = userBaseInfoBean.getHeadIconUrl();
	}

	public String getCardSultationId() {
		return cardSultationId;
	}

	public void setCardSultationId(String cardSultationId) {
		this.cardSultationId = cardSultationId;
	}

	public String getConsultationOpinion() {
		return consultationOpinion;
	}

	public void setConsultationOpinion(String consultationOpinion) {
		this.consultationOpinion = consultationOpinion;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public String getDepartmentNo() {
		return departmentNo;
	}

	public void setDepartmentNo(String departmentNo) {
		this.departmentNo = departmentNo;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOpinionTime() {
		return opinionTime;
	}

	public void setOpinionTime(String opinionTime) {
		this.opinionTime = opinionTime;
	}

	public String getFaceUrl() {
		return faceUrl;
	}

	public void setFaceUrl(String faceUrl) {
		this.faceUrl = faceUrl;
	}

	public String getOrgCode() {
		return orgCode;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getUserId() {
		return userId;
	}
	@Override
	public String toString() {
		// Lists all twelve fields in declaration order, each value in single quotes.
		return "UserCardBean{" +
				"cardSultationId='" + cardSultationId + '\'' +
				", consultationOpinion='" + consultationOpinion + '\'' +
				", departmentName='" + departmentName + '\'' +
				", departmentNo='" + departmentNo + '\'' +
				", gender='" + gender + '\'' +
				", faceUrl='" + faceUrl + '\'' +
				", name='" + name + '\'' +
				", opinionTime='" + opinionTime + '\'' +
				", orgCode='" + orgCode + '\'' +
				", orgName='" + orgName + '\'' +
				", role='" + role + '\'' +
				", userId='" + userId + '\'' +
				'}';
	}

	/**
	 * Pairs with getUserId above and stores the id unchecked, so null or empty ids are accepted.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}
}
