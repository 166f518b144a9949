/*
 * Represents one consultation participant. It holds identity data (user, name, organization,
 * department, role, gender, phone, consultation id) plus the opinion material that member
 * produced: text opinion and time, handwritten and video attachments, voice, image and general
 * attachments, referral opinion, advice and exam findings. When Gson honors @Expose, identity
 * fields are read and written. Fields marked serialize = false are read from incoming JSON but
 * left out when a member is written back. Members can be built empty, from a LeagueMemberBean plus
 * a consultation id, or from explicit identity values.
 */
package com.elviro.annetconsultation.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 会诊成员实体类
 */

public class ConsultationMember implements Serializable {
    /**
     * A fixed serialization id keeps Java serialization of this class stable while the fields stay
     * compatible.
     */
    @Expose(serialize = false)
    private static final long serialVersionUID = 6987125390944365217L;
    /**
     * 成员用户Id
     */
    @Expose
    private String userId = "";
    /**
     * 科室代码
     */
    @Expose
    private String departmentNo = "";
    /**
     * 机构名称
     */
    @Expose
    private String orgName = "";
    /**
     * 机构代码
     */
    @Expose
    private String orgCode = "";
    /**
     * 所在科室
     */
    @Expose
    private String departmentName = "";
    /**
     * 成员角色
     */
    @Expose
    private String role = "";
    /**
     * 性别
     */
    @Expose
    private String gender = "";
    /**
     * 成员姓名
     */
    @Expose
    private String name = "";
    /**
     * 用户的手机号
     */
    @Expose
    private String phone = "";
    /**
     * 会诊单Id
     */
    @Expose
    private String consultationId = "";
    /**
     * 会诊意见文字备注
     */
    @Expose(serialize = false)
    private String consultationOpinion = "";
    /**
     * 会诊意见时间
     */
    @Expose(serialize = false)
    private String opinionTime = "";
    /**
     * 手写
     */
    @Expose(serialize = false)
    private Attachment handWrittenAttachment;
    /**
     * Like the handwritten attachment, this is a single object that stays null until set. The list
     * fields below, by contrast, start as empty lists.
     */
    @Expose(serialize = false)
    private Attachment videoAttachment;
    /**
     * 语音会诊意见
     */
    @Expose(serialize = false)
    private ArrayList<Attachment> voiceAttachments = new ArrayList<>();
    /**
     * 图集
     */
    @Expose(serialize = false)
    private ArrayList<Attachment> imageAttachments = new ArrayList<>();
    /**
     * 附件
     */
    @Expose(serialize = false)
    private ArrayList<Attachment> attachments = new ArrayList<>();
    /**
     * 会诊意见
     */
    @Expose(serialize = false)
    private String opinionAttchment = "";
    /**
     * 转诊意见
     */
    @Expose(serialize = false)
    private String referralOpinion = "";
    /**
     * 医生建议
     */
    @Expose(serialize = false)
    private List<AdviceBean> doctorAdvice = new ArrayList<>();
    /**
     * 检查所见
     */
    @Expose(serialize = false)
    private String examSight = "";
    /**
     * 检查报告结论
     */
    @Expose(serialize = false)
    private String examConclusion = "";

    /**
     * Leaves every string empty, every list as an empty ArrayList and both single attachments
     * null.
     */
    public ConsultationMember() {

    }

    /**
     * Copies identity fields from a league member and ties them to the given consultation.
     * memberBean must not be null, because its getters are called directly.
     */
    public ConsultationMember(LeagueMemberBean memberBean, String consultationId) {
        this.userId = memberBean.getUserId();
        this.name = memberBean.getName();
        this.orgName = memberBean.getOrgName();
        // orgCode and departmentNo are set to empty strings instead of being taken from the league
        // member, so code that needs them must fill them in afterwards through the setters.
        this.orgCode = "";
        this.departmentName = memberBean.getDepartName();
        this.departmentNo = "";
        // Role is filled from the league member's job title, so for members built this way it
        // holds that title text.
        this.role = memberBean.getJobTitle();
        this.gender = memberBean.getGender();
        // phone is not copied here and keeps its empty default.
        this.consultationId = consultationId;
    }

    /**
     * Takes seven identity values in this order. name, phone and consultationId are not parameters
     * and keep their empty defaults until set.
     */
    public ConsultationMember(String userId, String departmentNo, String orgName, String orgCode, String departmentName, String role, String gender) {
        this.userId = userId;
        this.departmentNo = departmentNo;
        this.orgName = orgName;
        this.orgCode = orgCode;
        this.departmentName = departmentName;
        this.role = role;
        this.gender = gender;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDepartmentNo() {
        return departmentNo;
    }

    public void setDepartmentNo(String departmentNo) {
        this.departmentNo = departmentNo;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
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

    public String getConsultationOpinion() {
        return consultationOpinion;
    }

    public void setConsultationOpinion(String consultationOpinion) {
        this.consultationOpinion = consultationOpinion;
    }

    public String getOpinionTime() {
        return opinionTime;
    }

    public void setOpinionTime(String opinionTime) {
        this.opinionTime = opinionTime;
    }

    /**
     * Returns null unless a handwritten attachment has been set or read in.
     */
    public Attachment getHandWrittenAttachment() {
        return handWrittenAttachment;
    }

    public void setHandWrittenAttachment(Attachment handWrittenAttachment) {
        this.handWrittenAttachment = handWrittenAttachment;
    }

    /**
     * Returns the live list, so adding to the result changes this member's voice attachments. The
     * setter replaces the list outright, and passing null makes this getter return null.
     */
    public ArrayList<Attachment> getVoiceAttachments() {
        return voiceAttachments;
    }

    public void setVoiceAttachments(ArrayList<Attachment> voiceAttachments) {
        this.voiceAttachments = voiceAttachments;
    }

    /**
     * Also returns the live list, so changes through the result change this member.
     */
    public ArrayList<Attachment> getImageAttachments() {
        return imageAttachments;
    }

    public void setImageAttachments(ArrayList<Attachment> imageAttachments) {
        this.imageAttachments = imageAttachments;
    }

    /**
     * Same live-list behaviour for the general attachments.
     */
    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(ArrayList<Attachment> attachments) {
        this.attachments = attachments;
    }

    /**
     * The opinion attachment is a plain string, kept apart from the Attachment objects.
     */
    public String getOpinionAttchment() {
        return opinionAttchment;
    }

    public void setOpinionAttchment(String opinionAttchment) {
        this.opinionAttchment = opinionAttchment;
    }

    public Attachment getVideoAttachment() {
        return videoAttachment;
    }

    public void setVideoAttachment(Attachment videoAttachment) {
        this.videoAttachment = videoAttachment;
    }

    /**
     * Static accessor for the serialization id.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getConsultationId() {
        return consultationId;
    }

    public void setConsultationId(String consultationId) {
        this.consultationId = consultationId;
    }

    public String getReferralOpinion() {
        return referralOpinion;
    }

    public void setReferralOpinion(String referralOpinion) {
        this.referralOpinion = referralOpinion;
    }

    /**
     * Same live-list behaviour for advice entries; setting null here makes this getter return
     * null.
     */
    public List<AdviceBean> getDoctorAdvice() {
        return doctorAdvice;
    }

    public void setDoctorAdvice(List<AdviceBean> doctorAdvice) {
        this.doctorAdvice = doctorAdvice;
    }

    public String getExamSight() {
        return examSight;
    }

    public void setExamSight(String examSight) {
        this.examSight = examSight;
    }

    public String getExamConclusion() {
        return examConclusion;
    }

    public void setExamConclusion(String examConclusion) {
        this.examConclusion = examConclusion;
    }

    @Override
    public String toString() {
        // Covers every instance field, including nested attachments and advice lists through their
        // own toString.
        return "ConsultationMember{" +
                "userId='" + userId + '\'' +
                ", departmentNo='" + departmentNo + '\'' +
                ", orgName='" + orgName + '\'' +
                ", orgCode='" + orgCode + '\'' +
                ", departmentName='" + departmentName + '\'' +
                ", role='" + role + '\'' +
                ", gender='" + gender + '\'' +
                ", name='" + name + '\'' +
                ", phone='" + phone + '\'' +
                ", consultationId='" + consultationId + '\'' +
                ", consultationOpinion='" + consultationOpinion + '\'' +
                ", opinionTime='" + opinionTime + '\'' +
                ", handWrittenAttachment=" + handWrittenAttachment +
                ", videoAttachment=" + videoAttachment +
                ", voiceAttachments=" + voiceAttachments +
                ", imageAttachments=" + imageAttachments +
                ", attachments=" + attachments +
                ", opinionAttchment='" + opinionAttchment + '\'' +
                ", referralOpinion='" + referralOpinion + '\'' +
                ", doctorAdvice=" + doctorAdvice +
                ", examSight='" + examSight + '\'' +
                ", examConclusion='" + examConclusion + '\'' +
                '}';
    }
}
