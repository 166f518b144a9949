/*
 * Carries a doctor's user id, organisation code, name, data account and department list through
 * plain accessors. toString prints all five fields and renders the list through its own toString.
 */
package com.elviro.annetconsultation.bean;

import java.util.List;

public class DoctorData {
    private String userId;
    private String orgCode;
    private String doctorName;
    private String dataAccount;
    /**
     * Null until setDeptList runs. The list reference is stored as given, so later changes the
     * caller makes to that list show up here.
     */
    private List<DeptBean> deptList;


    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDataAccount(String dataAccount) {
        this.dataAccount = dataAccount;
    }

    public String getDataAccount() {
        return dataAccount;
    }


    public void setDeptList(List<DeptBean> deptList) {
        this.deptList = deptList;
    }

    public List<DeptBean> getDeptList() {
        return deptList;
    }

    @Override
    public String toString() {
        return "DoctorData{" +
                "userId='" + userId + '\'' +
                ", orgCode='" + orgCode + '\'' +
                ", doctorName='" + doctorName + '\'' +
                ", dataAccount='" + dataAccount + '\'' +
                ", deptList=" + deptList +
                '}';
    }
}
