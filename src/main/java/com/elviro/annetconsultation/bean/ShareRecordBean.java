/*
 * Holds one shared patient record: patient identity and ward details, the owning organisation's
 * address and token, optional VPN settings, a CDS version and a patient token. All fields are
 * strings that start empty, except isVpn, which starts at "0". Getters and setters pass values
 * through unchanged, and getIsVpn is the only one that interprets its value. Unlike the other
 * beans in this package, the class does not implement Serializable.
 */
package com.elviro.annetconsultation.bean;

public class ShareRecordBean {

    /**
     * Patient identity and ward fields, stored as given with no format checks.
     */
    private String name = "";
    private String bedNum = "";
    private String gender = "";
    private String age = "";
    private String deptName = "";
    private String deptCode = "";
    private String patientSno = "";
    /**
     * Lowercase field name, but the accessors are getPatientNo and setPatientNo, so those names
     * are what a property-based mapper sees.
     */
    private String patientno = "";
    private String treattype = "";
    /**
     * Stored as plain text. No date parsing happens in this class.
     */
    private String powerTime = "";
    private String createTime = "";
    /**
     * Organisation connection details. orgPort stays a string, so callers convert it themselves.
     */
    private String orgCode = "";
    private String orgName = "";
    private String orgIP = "";
    private String orgPort = "";
    private String orgToken = "";
    /**
     * Starts at "0" so getIsVpn reports false until a setter stores "1".
     */
    private String isVpn = "0";
    /**
     * VPN connection details. They are held here and printed by toString, but nothing in this
     * class reads them.
     */
    private String vpnIp = "";
    private String vpnPort = "";
    private String vpnUser = "";
    private String vpnPassword = "";
    /**
     * Starts empty here, and getCdsVersion returns the raw string with no default or floor.
     */
    private String cdsVersion = "";
    /**
     * Stored and returned unchanged.
     */
    private String patientToken = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBedNum() {
        return bedNum;
    }

    public void setBedNum(String bedNum) {
        this.bedNum = bedNum;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getDeptCode() {
        return deptCode;
    }

    public void setDeptCode(String deptCode) {
        this.deptCode = deptCode;
    }

    public String getTreattype() {
        return treattype;
    }

    public void setTreattype(String treattype) {
        this.treattype = treattype;
    }

    public String getPowerTime() {
        return powerTime;
    }

    public void setPowerTime(String powerTime) {
        this.powerTime = powerTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getOrgIP() {
        return orgIP;
    }

    public void setOrgIP(String orgIP) {
        this.orgIP = orgIP;
    }

    public String getOrgPort() {
        return orgPort;
    }

    public void setOrgPort(String orgPort) {
        this.orgPort = orgPort;
    }

    public String getOrgToken() {
        return orgToken;
    }

    public void setOrgToken(String orgToken) {
        this.orgToken = orgToken;
    }

    public String getVpnIp() {
        return vpnIp;
    }

    public void setVpnIp(String vpnIp) {
        this.vpnIp = vpnIp;
    }

    public String getVpnPort() {
        return vpnPort;
    }

    public void setVpnPort(String vpnPort) {
        this.vpnPort = vpnPort;
    }

    public String getVpnUser() {
        return vpnUser;
    }

    public void setVpnUser(String vpnUser) {
        this.vpnUser = vpnUser;
    }

    public String getVpnPassword() {
        return vpnPassword;
    }

    public void setVpnPassword(String vpnPassword) {
        this.vpnPassword = vpnPassword;
    }

    public String getCdsVersion() {
        return cdsVersion;
    }

    public void setCdsVersion(String cdsVersion) {
        this.cdsVersion = cdsVersion;
    }

    public String getPatientSno() {
        return patientSno;
    }

    public void setPatientSno(String patientSno) {
        this.patientSno = patientSno;
    }

    /**
     * Reads the lowercase patientno field.
     */
    public String getPatientNo() {
        return patientno;
    }

    public void setPatientNo(String patientno) {
        this.patientno = patientno;
    }

    public String getPatientToken() {
        return patientToken;
    }

    public void setPatientToken(String patientToken) {
        this.patientToken = patientToken;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    /**
     * True only for exactly "1". Values such as "true", "01" or null give false.
     */
    public boolean getIsVpn() {
        return "1".equals(isVpn);
    }

    /**
     * Accepts any string, including null, without checking it.
     */
    public void setIsVpn(String isVpn) {
        this.isVpn = isVpn;
    }

    /**
     * Prints the raw isVpn string and every credential field, orgToken, vpnPassword and
     * patientToken, as stored.
     */
    @Override
    public String toString() {
        return "ShareRecordBean{" +
                "name='" + name + '\'' +
                ", bedNum='" + bedNum + '\'' +
                ", gender='" + gender + '\'' +
                ", age='" + age + '\'' +
                ", deptName='" + deptName + '\'' +
                ", deptCode='" + deptCode + '\'' +
                ", patientSno='" + patientSno + '\'' +
                ", patientno='" + patientno + '\'' +
                ", treattype='" + treattype + '\'' +
                ", powerTime='" + powerTime + '\'' +
                ", createTime='" + createTime + '\'' +
                ", orgCode='" + orgCode + '\'' +
                ", orgName='" + orgName + '\'' +
                ", orgIP='" + orgIP + '\'' +
                ", orgPort='" + orgPort + '\'' +
                ", orgToken='" + orgToken + '\'' +
                ", isVpn='" + isVpn + '\'' +
                ", vpnIp='" + vpnIp + '\'' +
                ", vpnPort='" + vpnPort + '\'' +
                ", vpnUser='" + vpnUser + '\'' +
                ", vpnPassword='" + vpnPassword + '\'' +
                ", cdsVersion='" + cdsVersion + '\'' +
                ", patientToken='" + patientToken + '\'' +
                '}';
    }
}
