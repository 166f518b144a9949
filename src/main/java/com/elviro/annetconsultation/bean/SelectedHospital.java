/*
 * Holds one chosen hospital or department for a consultation, with its location, service address,
 * data-access credentials, VPN settings and display text for a doctor. Most flags are kept as
 * strings and exposed as booleans that are true only for exactly "1". getCdrIP and getCdrPort
 * split cdrAddress at the colon, getAccountDataTimeout parses the stored timeout, and
 * getCdsVersion clamps the version number to at least 1.0.
 */
package com.elviro.annetconsultation.bean;

import com.elviro.annetconsultation.util.CommonUtil;

import java.io.Serializable;

/**
 * 已经选择的医院
 */
public class SelectedHospital implements Serializable {
    private String patientSno = "";//会诊病人
    private String departmentName = "";//科室名称
    /**
     * Defaults to "-1" rather than empty, so code comparing against "-1" sees an instance whose
     * department has not been set.
     */
    private String departmmentCode = "-1";//科室代码
    private String departPatientCount = "";//此科室的总病人数
    private String isSelected = "0";//是否已经选择
    private String orgCode = "";//下级机构代码
    private String orgName = "";//下级机构名称
    private String province = "";//所属省地址
    private String city = "";//所属市地址
    private String county = "";//所属区县地址
    private String webServiceAddress = "";//webservice地址
    /**
     * Read by getCdrIP and getCdrPort, which expect exactly one colon between host and port.
     */
    private String cdrAddress = "";//cdr通讯地址 格式：ip：port
    private String level = "";//机构等级
    private String disclaimer = "";//机构免责声明提示开关
    private String disclaimerContent = "";//机构免责声明提示内容
    /**
     * Stored as a string, but getIsThirdPartyValidation returns true only when it equals "1".
     */
    private String isThirdPartyValidation = "0";//是否第三方验证
    private String dataAccount;//数据账号
    private String dataToken;//cds验证token
    private String name;//姓名
    private String depCode;//科室代码
    private String deptName;//科室名称
    private String gender;//性别
    private String goodAt;//擅长
    private String office;//主任
    private String orgInfo;//机构简介
    //====================vpn信息
    private String isVpn="0";
    private String vpnIp="";
    private String vpnPort="";
    private String vpnUser="";
    private String vpnPassword="";
    //================网络超时参数
    private String accountDataTimeout="0";//数据请求停留时间
    private String disableDataAccountPermissions="0";//禁用机构数据带入权限  0不禁用  1禁用
    /**
     * Starts at "1", which is also the floor that getCdsVersion applies.
     */
    private String cdsVersion="1";//cds版本号

    public String getPatientSno() {
        return patientSno;
    }

    public void setPatientSno(String patientSno) {
        this.patientSno = patientSno;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getDepartmmentCode() {
        return departmmentCode;
    }

    public void setDepartmmentCode(String departmmentCode) {
        this.departmmentCode = departmmentCode;
    }

    public String getDepartPatientCount() {
        return departPatientCount;
    }

    public void setDepartPatientCount(String departPatientCount) {
        this.departPatientCount = departPatientCount;
    }

    public String getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(String isSelected) {
        this.isSelected = isSelected;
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

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getWebServiceAddress() {
        return webServiceAddress;
    }

    public void setWebServiceAddress(String webServiceAddress) {
        this.webServiceAddress = webServiceAddress;
    }

    public String getCdrAddress() {
        return cdrAddress;
    }

    public void setCdrAddress(String cdrAddress) {
        this.cdrAddress = cdrAddress;
    }

    /**
     * Takes the text before the first colon, so "host:9000" yields "host". An address with no
     * colon is returned whole, and an empty address gives "".
     */
    public String getCdrIP() {
        String cdrIp = "";
        if (!CommonUtil.isEmpty(cdrAddress)) {
            try {
                cdrIp = cdrAddress.split(":")[0];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cdrIp;
    }

    /**
     * Takes the second colon-separated piece through CommonUtil.toInt, so "host:9000" yields 9000.
     * With no colon the index 1 lookup throws, the exception is caught and printed, and the result
     * stays 0.
     */
    public int getCdrPort() {
        int cdrPort = 0;
        if (!CommonUtil.isEmpty(cdrAddress)) {
            try {
                cdrPort = CommonUtil.toInt(cdrAddress.split(":")[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cdrPort;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getDataAccount() {
        return dataAccount;
    }

    public void setDataAccount(String dataAccount) {
        this.dataAccount = dataAccount;
    }

    public String getDataToken() {
        return dataToken;
    }

    public void setDataToken(String dataToken) {
        this.dataToken = dataToken;
    }

    /**
     * Returns the same constant as getSerialVersionUID further down.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    /**
     * Fixed at 1L. Changing it makes earlier serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    public String getDisclaimer() {
        return disclaimer;
    }

    public void setDisclaimer(String disclaimer) {
        this.disclaimer = disclaimer;
    }

    public String getDisclaimerContent() {
        return disclaimerContent;
    }

    public void setDisclaimerContent(String disclaimerContent) {
        this.disclaimerContent = disclaimerContent;
    }

    public String getDepCode() {
        return depCode;
    }

    public void setDepCode(String depCode) {
        this.depCode = depCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGoodAt() {
        return goodAt;
    }

    public void setGoodAt(String goodAt) {
        this.goodAt = goodAt;
    }

    public String getOffice() {
        return office;
    }

    public void setOffice(String office) {
        this.office = office;
    }

    public String getOrgInfo() {
        return orgInfo;
    }

    public void setOrgInfo(String orgInfo) {
        this.orgInfo = orgInfo;
    }

    /**
     * Any value other than exactly "1", including null, gives false.
     */
    public boolean getIsThirdPartyValidation() {
        return "1".equals(isThirdPartyValidation);
    }

    public boolean getIsVpn() {
        return "1".equals(isVpn);
    }

    public String getVpnIp() {
        return vpnIp;
    }

    public String getVpnPort() {
        return vpnPort;
    }

    public String getVpnUser() {
        return vpnUser;
    }

    public String getVpnPassword() {
        return vpnPassword;
    }

    public void setIsVpn(String isVpn) {
        this.isVpn = isVpn;
    }

    public void setVpnIp(String vpnIp) {
        this.vpnIp = vpnIp;
    }

    public void setVpnPort(String vpnPort) {
        this.vpnPort = vpnPort;
    }

    public void setVpnUser(String vpnUser) {
        this.vpnUser = vpnUser;
    }

    public void setVpnPassword(String vpnPassword) {
        this.vpnPassword = vpnPassword;
    }

    /**
     * The string may come from either setter overload, so the returned value is whatever
     * CommonUtil.toInt makes of it.
     */
    public int getAccountDataTimeout() {
        return CommonUtil.toInt(accountDataTimeout);
    }

    /**
     * Stores the decimal text of the int, so 30 becomes "30" and reads back as 30.
     */
    public void setAccountDataTimeout(int accountDataTimeout) {
        this.accountDataTimeout = accountDataTimeout+"";
    }

    /**
     * True only for exactly "1". Per the field comment, that means data carry-over for the
     * organisation is disabled.
     */
    public boolean getDisableDataAccountPermissions() {
        return "1".equals(disableDataAccountPermissions);
    }

    public void setDisableDataAccountPermissions(String disableDataAccountPermissions) {
        this.disableDataAccountPermissions = disableDataAccountPermissions;
    }

    /**
     * Stores the text unchanged. It is parsed only when getAccountDataTimeout is read.
     */
    public void setAccountDataTimeout(String accountDataTimeout) {
        this.accountDataTimeout = accountDataTimeout;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * The string is parsed twice and anything below 1.0 is lifted to 1.0. For example, "0.5" gives
     * 1.0 and "2.1" gives 2.1.
     */
    public double getCdsVersion() {
        return (CommonUtil.stringToDouble(cdsVersion)<1.0)?1.0:CommonUtil.stringToDouble(cdsVersion);
    }

    public void setCdsVersion(String cdsVersion) {
        this.cdsVersion = cdsVersion;
    }

    /**
     * Prints every field as stored, including dataToken, vpnPassword and the raw flag strings
     * rather than their boolean forms.
     */
    @Override
    public String toString() {
        return "SelectedHospital{" +
                "patientSno='" + patientSno + '\'' +
                ", departmentName='" + departmentName + '\'' +
                ", departmmentCode='" + departmmentCode + '\'' +
                ", departPatientCount='" + departPatientCount + '\'' +
                ", isSelected='" + isSelected + '\'' +
                ", orgCode='" + orgCode + '\'' +
                ", orgName='" + orgName + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", county='" + county + '\'' +
                ", webServiceAddress='" + webServiceAddress + '\'' +
                ", cdrAddress='" + cdrAddress + '\'' +
                ", level='" + level + '\'' +
                ", disclaimer='" + disclaimer + '\'' +
                ", disclaimerContent='" + disclaimerContent + '\'' +
                ", isThirdPartyValidation='" + isThirdPartyValidation + '\'' +
                ", dataAccount='" + dataAccount + '\'' +
                ", dataToken='" + dataToken + '\'' +
                ", name='" + name + '\'' +
                ", depCode='" + depCode + '\'' +
                ", deptName='" + deptName + '\'' +
                ", gender='" + gender + '\'' +
                ", goodAt='" + goodAt + '\'' +
                ", office='" + office + '\'' +
                ", orgInfo='" + orgInfo + '\'' +
                ", isVpn='" + isVpn + '\'' +
                ", vpnIp='" + vpnIp + '\'' +
                ", vpnPort='" + vpnPort + '\'' +
                ", vpnUser='" + vpnUser + '\'' +
                ", vpnPassword='" + vpnPassword + '\'' +
                ", accountDataTimeout='" + accountDataTimeout + '\'' +
                ", disableDataAccountPermissions='" + disableDataAccountPermissions + '\'' +
                ", cdsVersion='" + cdsVersion + '\'' +
                '}';
    }
}
