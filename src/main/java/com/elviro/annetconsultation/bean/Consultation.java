/*
 * Carries one consultation record in memory: applicant and appointment data, patient details, home
 * and referral organisations, VPN connection settings, a member list and payment state. Almost
 * every accessor returns or replaces its field as stored. Three methods derive a value instead:
 * getCdsVersion turns stored text into a double, getIsVpn turns a text flag into a boolean, and
 * getUserNameById searches the member list. Text fields start as empty strings, so their getters
 * yield "" rather than null until a setter passes something else. The name lookup only finds
 * someone once members holds them.
 */
package com.elviro.annetconsultation.bean;

import com.elviro.annetconsultation.util.CommonUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class Consultation implements Serializable {
    private String applicant = "";
    private String applicantUserName = "";
    private String applyTime = "";
    private String appointmentTime = "";
    /**
     * Integer type code, separate from the text field consultationType; it starts at 0, and this
     * class does not keep the two in step.
     */
    private int CONSULTATION_TYPE;
    /**
     * Stored as text and parsed on each read by getCdsVersion; the default text is "1" rather than
     * empty.
     */
    private String cdsVersion = "1";
    /**
     * No initializer, so this list is null until setConsultationCenterBelongs is called, and
     * callers of the getter must allow for null.
     */
    private ArrayList<ConsultationCenterBelong> consultationCenterBelongs;
    private String consultationId = "";
    /**
     * Counter held as an int that defaults to 0; setConsultationNewNums overwrites it rather than
     * adding to it.
     */
    private int consultationNewNums;
    private String consultationType = "";
    private String departmentName = "";
    private String departmentNo = "";
    private String diagnosis = "";
    /**
     * Has a getter but no setter here, so it stays false unless written by something other than
     * this class's methods.
     */
    private boolean effective;
    private boolean ignoreController;
    /**
     * Integer flag that defaults to 0; this class attaches no meaning to its values.
     */
    private int inSameScreen;
    private String invalidPrompt = "";
    /**
     * Text flag that defaults to "0"; only getIsVpn interprets it.
     */
    private String isVpn = "0";
    private String memberCount = "";
    private String memberNames = "";
    /**
     * Starts as an empty list, so getUserNameById finds nothing rather than failing; setMembers
     * can still replace it with null.
     */
    private ArrayList<ConsultationMember> members = new ArrayList<>();
    private String name = "";
    private String orgCode = "";
    /**
     * orgIP and orgPort stay text; nothing here validates them or parses the port.
     */
    private String orgIP = "";
    private String orgName = "";
    private String orgPort = "";
    private String patientAge = "";
    private String patientBedNo = "";
    private String patientDepartment = "";
    private String patientDeptCode = "";
    private String patientGender = "";
    private String patientHospital = "";
    private String patientName = "";
    private String patientNo = "";
    private String patientSno = "";
    private String patientSnoType = "";
    private String payStatus = "";
    /**
     * Price is kept as text, so any arithmetic needs the caller to parse it first.
     */
    private String price = "";
    private String purpose = "";
    /**
     * Like consultationCenterBelongs, this is null until its setter runs.
     */
    private ArrayList<ReferralCenterBelong> referralCenterBelongs;
    private String referralDepartmentName = "";
    private String referralDepartmentNo = "";
    private String referralOrgCode = "";
    private String referralOrgName = "";
    private String remark = "";
    private String rgb = "";
    private String sessionId = "";
    private String state = "";
    private String stateText = "";
    private String title = "";
    private String token = "";
    private String transCode = "";
    private String transConsultationId = "";
    private String transConsultationType = "";
    private String userId = "";
    /**
     * vpnIp, vpnPort, vpnUser and vpnPassword are separate raw strings; the port is not converted
     * to a number in this class.
     */
    private String vpnIp = "";
    private String vpnPassword = "";
    private String vpnPort = "";
    private String vpnUser = "";
    /**
     * Read through isReferralMode; no setter exists here, so it stays false unless something other
     * than this class's methods writes it.
     */
    private boolean referralMode;
    private String memberInfo = "";
    private String referralUserId = "";
    private String sameScreenRoomNo = "";
    private String sameScreenRoompwd = "";

    public String getApplicant() {
        return applicant;
    }

    public String getApplicantUserName() {
        return applicantUserName;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public String getAppointmentTime() {
        return appointmentTime;
    }

    public int getCONSULTATION_TYPE() {
        return CONSULTATION_TYPE;
    }

    /**
     * Parses cdsVersion through CommonUtil.stringToDouble on every call; nothing is cached, so a
     * later setCdsVersion is seen at once. How empty or non-numeric text converts is up to that
     * helper.
     */
    public double getCdsVersion() {
        return CommonUtil.stringToDouble(cdsVersion);
    }

    /**
     * Returns the stored list itself, which may be null; edits to it change this record.
     */
    public ArrayList<ConsultationCenterBelong> getConsultationCenterBelongs() {
        return consultationCenterBelongs;
    }

    public String getConsultationId() {
        return consultationId;
    }

    public int getConsultationNewNums() {
        return consultationNewNums;
    }

    public String getConsultationType() {
        return consultationType;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public String getDepartmentNo() {
        return departmentNo;
    }

    public String getDiagnosis() {
        return diagnosis;
    }

    public boolean getEffective() {
        return effective;
    }

    public boolean getIgnoreController() {
        return ignoreController;
    }

    public int getInSameScreen() {
        return inSameScreen;
    }

    public String getInvalidPrompt() {
        return invalidPrompt;
    }

    /**
     * True only for the exact text "1". "1" gives true, while the default "0", "true", " 1" and
     * null all give false, because the constant is the receiver of equals.
     */
    public boolean getIsVpn() {
        return "1".equals(isVpn);
    }

    public String getMemberCount() {
        return memberCount;
    }

    public String getMemberNames() {
        return memberNames;
    }

    /**
     * Returns the live list, not a copy; adding to it affects later getUserNameById lookups.
     */
    public ArrayList<ConsultationMember> getMembers() {
        return members;
    }

    public String getName() {
        return name;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public String getOrgIP() {
        return orgIP;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getOrgPort() {
        return orgPort;
    }

    public String getPatientAge() {
        return patientAge;
    }

    public String getPatientBedNo() {
        return patientBedNo;
    }

    public String getPatientDepartment() {
        return patientDepartment;
    }

    public String getPatientDeptCode() {
        return patientDeptCode;
    }

    public String getPatientGender() {
        return patientGender;
    }

    public String getPatientHospital() {
        return patientHospital;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getPatientNo() {
        return patientNo;
    }

    public String getPatientSno() {
        return patientSno;
    }

    public String getPatientSnoType() {
        return patientSnoType;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public String getPrice() {
        return price;
    }

    public String getPurpose() {
        return purpose;
    }

    /**
     * Carries the same null caveat as getConsultationCenterBelongs.
     */
    public ArrayList<ReferralCenterBelong> getReferralCenterBelongs() {
        return referralCenterBelongs;
    }

    public String getReferralDepartmentName() {
        return referralDepartmentName;
    }

    public String getReferralDepartmentNo() {
        return referralDepartmentNo;
    }

    public String getReferralOrgCode() {
        return referralOrgCode;
    }

    public String getReferralOrgName() {
        return referralOrgName;
    }

    public String getRemark() {
        return remark;
    }

    public String getRgb() {
        return rgb;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getState() {
        return state;
    }

    public String getStateText() {
        return stateText;
    }

    public String getTitle() {
        return title;
    }

    public String getToken() {
        return token;
    }

    public String getTransCode() {
        return transCode;
    }

    public String getTransConsultationId() {
        return transConsultationId;
    }

    public String getTransConsultationType() {
        return transConsultationType;
    }

    public String getUserId() {
        return userId;
    }

    public String getVpnIp() {
        return vpnIp;
    }

    public String getVpnPassword() {
        return vpnPassword;
    }

    public String getVpnPort() {
        return vpnPort;
    }

    public String getVpnUser() {
        return vpnUser;
    }

    public boolean isReferralMode() {
        return referralMode;
    }

    public void setApplicant(String applicant) {
        this.applicant = applicant;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public void setAppointmentTime(String appointmentTime) {
        this.appointmentTime = appointmentTime;
    }

    public void setCONSULTATION_TYPE(int CONSULTATION_TYPE) {
        this.CONSULTATION_TYPE = CONSULTATION_TYPE;
    }

    /**
     * Takes effect on the next getCdsVersion call, since parsing happens on each read.
     */
    public void setCdsVersion(String cdsVersion) {
        this.cdsVersion = cdsVersion;
    }

    /**
     * Keeps the caller's list reference; passing null returns the field to its unset state.
     */
    public void setConsultationCenterBelongs(ArrayList<ConsultationCenterBelong> consultationCenterBelongs) {
        this.consultationCenterBelongs = consultationCenterBelongs;
    }

    public void setConsultationId(String consultationId) {
        this.consultationId = consultationId;
    }

    public void setConsultationNewNums(int consultationNewNums) {
        this.consultationNewNums = consultationNewNums;
    }

    public void setConsultationType(String consultationType) {
        this.consultationType = consultationType;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public void setDepartmentNo(String departmentNo) {
        this.departmentNo = departmentNo;
    }

    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
    }

    public void setIgnoreController(boolean ignoreController) {
        this.ignoreController = ignoreController;
    }

    public void setInSameScreen(int inSameScreen) {
        this.inSameScreen = inSameScreen;
    }

    /**
     * Any value other than "1" reads back as false through getIsVpn.
     */
    public void setIsVpn(String isVpn) {
        this.isVpn = isVpn;
    }

    public void setMemberCount(String memberCount) {
        this.memberCount = memberCount;
    }

    public void setMemberInfo(String memberInfo) {
        this.memberInfo = memberInfo;
    }

    /**
     * Stores the list as given; null is allowed, and getUserNameById then returns "".
     */
    public void setMembers(ArrayList<ConsultationMember> members) {
        this.members = members;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public void setOrgIP(String orgIP) {
        this.orgIP = orgIP;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setOrgPort(String orgPort) {
        this.orgPort = orgPort;
    }

    public void setPatientAge(String patientAge) {
        this.patientAge = patientAge;
    }

    public void setPatientBedNo(String patientBedNo) {
        this.patientBedNo = patientBedNo;
    }

    public void setPatientDepartment(String patientDepartment) {
        this.patientDepartment = patientDepartment;
    }

    public void setPatientDeptCode(String patientDeptCode) {
        this.patientDeptCode = patientDeptCode;
    }

    public void setPatientGender(String patientGender) {
        this.patientGender = patientGender;
    }

    public void setPatientHospital(String patientHospital) {
        this.patientHospital = patientHospital;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public void setPatientNo(String patientNo) {
        this.patientNo = patientNo;
    }

    public void setPatientSno(String patientSno) {
        this.patientSno = patientSno;
    }

    public void setPatientSnoType(String patientSnoType) {
        this.patientSnoType = patientSnoType;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public void setReferralCenterBelongs(ArrayList<ReferralCenterBelong> referralCenterBelongs) {
        this.referralCenterBelongs = referralCenterBelongs;
    }

    public void setReferralDepartmentName(String referralDepartmentName) {
        this.referralDepartmentName = referralDepartmentName;
    }

    public void setReferralDepartmentNo(String referralDepartmentNo) {
        this.referralDepartmentNo = referralDepartmentNo;
    }

    public void setReferralOrgCode(String referralOrgCode) {
        this.referralOrgCode = referralOrgCode;
    }

    public void setReferralOrgName(String referralOrgName) {
        this.referralOrgName = referralOrgName;
    }

    public void setReferralUserId(String referralUserId) {
        this.referralUserId = referralUserId;
    }

    public void setSameScreenRoomNo(String sameScreenRoomNo) {
        this.sameScreenRoomNo = sameScreenRoomNo;
    }

    public void setSameScreenRoompwd(String sameScreenRoompwd) {
        this.sameScreenRoompwd = sameScreenRoompwd;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTransCode(String transCode) {
        this.transCode = transCode;
    }

    public void setTransConsultationId(String transConsultationId) {
        this.transConsultationId = transConsultationId;
    }

    public void setTransConsultationType(String transConsultationType) {
        this.transConsultationType = transConsultationType;
    }

    public void setVpnIp(String vpnIp) {
        this.vpnIp = vpnIp;
    }

    public void setVpnPassword(String vpnPassword) {
        this.vpnPassword = vpnPassword;
    }

    public void setVpnPort(String vpnPort) {
        this.vpnPort = vpnPort;
    }

    public void setVpnUser(String vpnUser) {
        this.vpnUser = vpnUser;
    }

    /**
     * Returns the name of the first member whose user id equals the argument, scanning members in
     * list order. With members [{id "u1", name "N1"}, {id "u2", name "N2"}], the argument "u2"
     * returns "N2" after two comparisons, and "u3" returns "". A later member that shares an id is
     * never reached.
     */
    public String getUserNameById(String userId) {
        // Guards against setMembers(null), so a null list is treated like an empty one.
        if (members != null) {
            for (ConsultationMember member : members) {
                // The member's id is the receiver of equals, so the match is exact, and
                // case-sensitive for strings.
                if (member.getUserId().equals(userId)) {
                    return member.getName();
                }
            }
        }
        // An empty string, not null, signals no match, so the result can be shown or concatenated
        // without a null check.
        return "";
    }
}
