/*
 * Describes one hospital the user works with: its identity, a focused department and patient,
 * connection settings and a data account, the last three split into nested serializable holders.
 * The no-argument constructor leaves the holders at their defaults and focusPatient null; the
 * Consultation constructor fills them in one pass from a single record. Because the nested classes
 * are members of this class, that constructor writes their private fields directly, which is the
 * only way shown here to set most of them. Getters return the live nested objects, so changes made
 * through them show in this bean.
 */
package com.elviro.annetconsultation.bean;

import com.elviro.annetconsultation.util.CommonUtil;

import java.io.Serializable;

public class NewHospitalBean implements Serializable {
    /**
     * Created by the field initializer and never replaced by any method here, so getFocusInfo does
     * not return null on a bean built by either constructor.
     */
    private NewHospitalBean.HospitalFocusInfoBean focusInfo = new HospitalFocusInfoBean();
    /**
     * Null after the no-argument constructor; only the Consultation constructor or setFocusPatient
     * gives it a value, so callers check it before use.
     */
    private PatientBean focusPatient;
    private boolean isSelected;
    private String logoUrl = "";
    private String orgCode = "";
    private String orgName = "";
    private NewHospitalBean.OrganizationConfigBean organizationConfig = new OrganizationConfigBean();
    private NewHospitalBean.UserDataAccountBean userDataAccount = new UserDataAccountBean();

    /**
     * Leaves focusPatient null and every string empty; the three nested holders exist but hold
     * only their defaults.
     */
    public NewHospitalBean() {
    }

    /**
     * 由会诊信息构建医院（打开他人分享的病历时使用）
     */
    public NewHospitalBean(Consultation consultation) {
        // Values are copied one by one; cdsAddress, cdsWebSocketPort and webServiceAddress are
        // never set in this constructor and stay empty strings.
        orgCode = consultation.getOrgCode();
        orgName = consultation.getOrgName();
        organizationConfig.cdsIp = consultation.getOrgIP();
        // The port arrives through getOrgPort and is turned into an int by CommonUtil.toInt,
        // because cdsPort is an int field.
        organizationConfig.cdsPort = CommonUtil.toInt(consultation.getOrgPort());
        organizationConfig.cdsVersion = consultation.getCdsVersion();
        // The VPN settings are copied as given; vpnPort stays a string here, unlike cdsPort.
        organizationConfig.isVpn = consultation.getIsVpn();
        organizationConfig.vpnIp = consultation.getVpnIp();
        organizationConfig.vpnPort = consultation.getVpnPort();
        organizationConfig.vpnUsername = consultation.getVpnUser();
        organizationConfig.vpnPassword = consultation.getVpnPassword();
        userDataAccount.dataToken = consultation.getToken();
        // The department code and name are written both here and on the patient below, so both
        // places start with the same values but can change independently afterwards.
        focusInfo.departmentCode = consultation.getPatientDeptCode();
        focusInfo.departmentName = consultation.getPatientDepartment();
        // A fresh PatientBean is made on every call, so each bean built from a consultation owns
        // its own patient object.
        focusPatient = new PatientBean();
        focusPatient.setPatientSno(consultation.getPatientSno());
        focusPatient.setPatientNo(consultation.getPatientNo());
        focusPatient.setPatientName(consultation.getPatientName());
        focusPatient.setAge(consultation.getPatientAge());
        focusPatient.setGender(consultation.getPatientGender());
        focusPatient.setBedNo(consultation.getPatientBedNo());
        focusPatient.setDeptNo(consultation.getPatientDeptCode());
        focusPatient.setDeptName(consultation.getPatientDepartment());
        focusPatient.setTreatType(consultation.getPatientSnoType());
    }

    /**
     * Returns the live holder, so setting a department through the returned object changes this
     * bean.
     */
    public NewHospitalBean.HospitalFocusInfoBean getFocusInfo() {
        return focusInfo;
    }

    public PatientBean getFocusPatient() {
        return focusPatient;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public String getOrgName() {
        return orgName;
    }

    public NewHospitalBean.OrganizationConfigBean getOrganizationConfig() {
        return organizationConfig;
    }

    public NewHospitalBean.UserDataAccountBean getUserDataAccount() {
        return userDataAccount;
    }

    /**
     * Replaces the patient reference with the given one, null included; the department in
     * focusInfo is not updated to match.
     */
    public void setFocusPatient(PatientBean focusPatient) {
        this.focusPatient = focusPatient;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    /**
     * Holds the focused department's code, name and a patient count, all strings starting empty;
     * the Consultation constructor fills only the code and name.
     */
    public static class HospitalFocusInfoBean implements Serializable {
        private String departmentCode = "";
        private String departmentName = "";
        private String departPatientCount = "";

        public String getDepartmentCode() {
            return departmentCode;
        }

        public String getDepartmentName() {
            return departmentName;
        }

        public void setDepartPatientCount(String departPatientCount) {
            this.departPatientCount = departPatientCount;
        }

        public void setDepartmentCode(String departmentCode) {
            this.departmentCode = departmentCode;
        }

        public void setDepartmentName(String departmentName) {
            this.departmentName = departmentName;
        }
    }

    /**
     * Holds connection and feature settings for one organization. Flags such as isDoctorAdvice,
     * isGaoPaiYi and isWatermark are strings, not booleans, so callers compare text rather than
     * test a truth value.
     */
    public static class OrganizationConfigBean implements Serializable {
        private int accountDataTimeout;
        private String cdsAddress = "";
        private String cdsIp = "";
        private int cdsPort;
        private double cdsVersion;
        private String cdsWebSocketPort = "";
        private boolean disableDataAccountPermissions;
        private String disclaimer = "";
        private String disclaimerContent = "";
        private String gaoPaiyiAddress = "";
        private String isDoctorAdvice = "";
        private String isGaoPaiYi = "";
        /**
         * The only boxed field here: it starts null, so unboxing the result of
         * getIsThirdPartyValidation into a boolean throws NullPointerException unless a value was
         * assigned.
         */
        private Boolean isThirdPartyValidation;
        private boolean isVpn;
        private String isWatermark = "";
        private String vpnIp = "";
        private String vpnPassword = "";
        private String vpnPort = "";
        private String vpnUsername = "";
        private String webServiceAddress = "";
        /**
         * Separate from the outer bean's orgCode; setting one leaves the other unchanged.
         */
        private String orgCode = "";

        public int getAccountDataTimeout() {
            return accountDataTimeout;
        }

        public String getCdsAddress() {
            return cdsAddress;
        }

        public String getCdsIp() {
            return cdsIp;
        }

        public int getCdsPort() {
            return cdsPort;
        }

        public double getCdsVersion() {
            return cdsVersion;
        }

        public String getCdsWebSocketPort() {
            return cdsWebSocketPort;
        }

        public boolean getDisableDataAccountPermissions() {
            return disableDataAccountPermissions;
        }

        public String getDisclaimer() {
            return disclaimer;
        }

        public String getDisclaimerContent() {
            return disclaimerContent;
        }

        public String getGaoPaiyiAddress() {
            return gaoPaiyiAddress;
        }

        public String getIsDoctorAdvice() {
            return isDoctorAdvice;
        }

        public String getIsGaoPaiYi() {
            return isGaoPaiYi;
        }

        public Boolean getIsThirdPartyValidation() {
            return isThirdPartyValidation;
        }

        public boolean getIsVpn() {
            return isVpn;
        }

        public String getIsWatermark() {
            return isWatermark;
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

        public String getVpnUsername() {
            return vpnUsername;
        }

        public String getWebServiceAddress() {
            return webServiceAddress;
        }
        public void setOrgCode(String orgCode) {
            this.orgCode = orgCode;
        }
    }

    /**
     * Holds the user's account data for this hospital; all strings start empty, and the
     * Consultation constructor fills only dataToken.
     */
    public static class UserDataAccountBean implements Serializable {
        private String dataAccount = "";
        private String dataToken = "";
        private String depCode = "";
        private String deptName = "";
        private String isReadDisclaimer = "";
        private String name = "";
        private String office = "";
        private String userId = "";

        public String getDataAccount() {
            return dataAccount;
        }

        public String getDataToken() {
            return dataToken;
        }

        public String getDepCode() {
            return depCode;
        }

        public String getDeptName() {
            return deptName;
        }

        public String getIsReadDisclaimer() {
            return isReadDisclaimer;
        }

        public String getName() {
            return name;
        }

        public String getOffice() {
            return office;
        }

        public String getUserId() {
            return userId;
        }

        public void setDataAccount(String dataAccount) {
            this.dataAccount = dataAccount;
        }

        public void setDataToken(String dataToken) {
            this.dataToken = dataToken;
        }

        public void setDepCode(String depCode) {
            this.depCode = depCode;
        }

        public void setDeptName(String deptName) {
            this.deptName = deptName;
        }

        public void setOffice(String office) {
            this.office = office;
        }
    }
}
