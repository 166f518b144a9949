/*
 * Groups one user's balance, base info, certification and selected-hospital beans into a single
 * holder; each reference is stored and returned as is, with no copying or checks.
 */
package com.elviro.annetconsultation.bean;

public class UserInfoBean {
    /**
     * All four references start null and stay null until their setter is called, so callers must
     * check before reading through them.
     */
    private UserBalanceBean userBalanceBean;
    private UserBaseInfoBean userBaseInfoBean;
    private UserCertificationBean userCertificationBean;
    private SelectedHospital selectedHospital;

    public UserCertificationBean getUserCertificationBean() {
        return userCertificationBean;
    }

    public void setUserCertificationBean(UserCertificationBean userCertificationBean) {
        this.userCertificationBean = userCertificationBean;
    }

    public SelectedHospital getSelectedHospital() {
        return selectedHospital;
    }

    public void setSelectedHospital(SelectedHospital selectedHospital) {
        this.selectedHospital = selectedHospital;
    }

    public UserBalanceBean getUserBalanceBean() {
        return userBalanceBean;
    }

    public void setUserBalanceBean(UserBalanceBean userBalanceBean) {
        this.userBalanceBean = userBalanceBean;
    }

    public UserBaseInfoBean getUserBaseInfoBean() {
        return userBaseInfoBean;
    }

    public void setUserBaseInfoBean(UserBaseInfoBean userBaseInfoBean) {
        this.userBaseInfoBean = userBaseInfoBean;
    }

}
