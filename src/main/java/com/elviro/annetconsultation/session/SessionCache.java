/*
 * Caches the signed-in user's identity and the selected hospital's account, CDS and VPN settings
 * in static fields. Hospital getters call the synchronized loadHospital whenever their field is
 * empty, and it copies every available value from the DAO's selected hospital at once. User
 * getters load from the user balance and service DAOs. The name, phone and organization lookups
 * query with the userId field as it stands, so getUserId or setUserId must fill it first. reset
 * clears only the hospital fields; clearUser clears those and the user fields.
 */
package com.elviro.annetconsultation.session;

import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.UserBalanceBean;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.database.CacheDaoManager;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultationszxyyl.R;

/**
 * Core session data helper.
 */
public class SessionCache {

    private static String userId = "";
    private static String userName = "";
    private static String userOrgName = "";
    private static String userDepartmentName = "";

    private static String userPhone = "";
    private static String orgCode = "";   // Organization ID
    private static String orgName = "";
    private static String departmentName = "";
    private static String departmentCode = "";
    private static String dataAccount = "";
    private static String dataToken = "";
    private static String webServiceAddress = "";
    private static String cdsAddress = "";
    private static String vpnIp = "";
    private static String vpnPort = "";
    private static String vpnUsername = "";
    private static String vpnPassword = "";
    private static boolean useVpn = false;
    /**
     * Its getter does not trigger a load, so the value stays 1.0 until another getter runs
     * loadHospital with an organization config present.
     */
    private static double cdsVersion = 1.0;

    public static String getUserId() {
        if (CommonUtil.isEmpty(userId)) loadUser();
        return userId;
    }

    public static String getUserName() {
        // loadUserName falls back to userId. If userId is still empty, the name stays empty and
        // each call queries again.
        if (CommonUtil.isEmpty(userName)) loadUserName();
        return userName;
    }

    public static String getUserOrgName() {
        // A single loadUserOrg call fills both userOrgName and userDepartmentName.
        if (CommonUtil.isEmpty(userOrgName)) loadUserOrg();
        return userOrgName;
    }

    public static String getUserDepartmentName() {
        if (CommonUtil.isEmpty(userDepartmentName)) loadUserOrg();
        return userDepartmentName;
    }

    // ---------------------- Hospital / VPN related ----------------------

    public static String getOrgCode() {
        if (CommonUtil.isEmpty(orgCode)) loadHospital();
        return orgCode;
    }

    public static String getOrgName() {
        if (CommonUtil.isEmpty(orgName)) loadHospital();
        return orgName;
    }

    public static String getDepartmentName() {
        if (CommonUtil.isEmpty(departmentName)) loadHospital();
        return departmentName;
    }

    public static String getDepartmentCode() {
        if (CommonUtil.isEmpty(departmentCode)) loadHospital();
        return departmentCode;
    }

    public static String getDataAccount() {
        if (CommonUtil.isEmpty(dataAccount)) loadHospital();
        return dataAccount;
    }

    public static String getDataToken() {
        if (CommonUtil.isEmpty(dataToken)) loadHospital();
        return dataToken;
    }

    public static String getVpnIp() {
        if (CommonUtil.isEmpty(vpnIp)) loadHospital();
        return vpnIp;
    }

    public static String getVpnPort() {
        if (CommonUtil.isEmpty(vpnPort)) loadHospital();
        return vpnPort;
    }

    public static String getUserPhone() {
        if (CommonUtil.isEmpty(userPhone)) loadUserPhone();
        return userPhone;
    }

    public static String getVpnUsername() {
        if (CommonUtil.isEmpty(vpnUsername)) loadHospital();
        return vpnUsername;
    }

    public static String getVpnPassword() {
        if (CommonUtil.isEmpty(vpnPassword)) loadHospital();
        return vpnPassword;
    }

    /**
     * 本客户端不使用单独的应用标识，取空值
     */
    public static String getAppKey() {
        return "";
    }

    /**
     * 本客户端不区分客户端类型，取 0
     */
    public static int getClientType() {
        return 0;
    }

    public static boolean isUseVpn() {
        // No load happens here, so this reads false until another hospital getter has run
        // loadHospital.
        return useVpn;
    }

    public static String getCdsHost() {
        if (CommonUtil.isEmpty(cdsAddress)) loadHospital();
        // Splits "host:port" on ':' and returns the first segment; for "h:9000" the host is "h".
        return !CommonUtil.isEmpty(cdsAddress) ? cdsAddress.split(":")[0] : "";
    }

    public static int getCdsPort() {
        if (CommonUtil.isEmpty(cdsAddress)) loadHospital();
        // Requires cdsAddress to contain ':'. The segment after the first colon goes through
        // CommonUtil.toInt, so "h:9000" gives 9000, and an empty address gives 0.
        return !CommonUtil.isEmpty(cdsAddress) ? CommonUtil.toInt(cdsAddress.split(":")[1]) : 0;
    }

    public static double getCdsVersion() {
        return cdsVersion;
    }

    /**
     * Clears the cached hospital information
     */
    public static void reset() {
        // User fields are left alone. The cleared hospital values come back on the next hospital
        // getter call.
        orgCode = "";
        orgName = "";
        departmentName = "";
        departmentCode = "";
        dataAccount = "";
        dataToken = "";
        webServiceAddress = "";
        cdsAddress = "";
        vpnIp = "";
        vpnPort = "";
        vpnUsername = "";
        vpnPassword = "";
        useVpn = false;
        cdsVersion = 1.0;
    }

    /**
     * Synchronized on the SessionCache class, so concurrent loads do not interleave. With no
     * selected hospital nothing changes, and each getter call queries the DAO again. orgCode and
     * orgName are copied as given whenever a hospital is selected.
     */
    private synchronized static void loadHospital() {
        NewHospitalBean selectedHospital = DaoManager.getInstance().getHospitalDao().getSelected();
        if (selectedHospital != null) {
            orgCode = selectedHospital.getOrgCode();
            orgName = selectedHospital.getOrgName();
            // A missing focus info, user data account or organization config leaves its fields as
            // they were.
            if (selectedHospital.getFocusInfo() != null) {
                departmentName = selectedHospital.getFocusInfo().getDepartmentName();
                departmentCode = selectedHospital.getFocusInfo().getDepartmentCode();
            }
            if (selectedHospital.getUserDataAccount() != null) {
                dataAccount = selectedHospital.getUserDataAccount().getDataAccount();
                dataToken = selectedHospital.getUserDataAccount().getDataToken();
            }
            if (selectedHospital.getOrganizationConfig() != null) {
                webServiceAddress = selectedHospital.getOrganizationConfig().getWebServiceAddress();
                cdsAddress = selectedHospital.getOrganizationConfig().getCdsAddress();
                vpnIp = selectedHospital.getOrganizationConfig().getVpnIp();
                vpnPort = selectedHospital.getOrganizationConfig().getVpnPort();
                vpnUsername = selectedHospital.getOrganizationConfig().getVpnUsername();
                vpnPassword = selectedHospital.getOrganizationConfig().getVpnPassword();
                useVpn = selectedHospital.getOrganizationConfig().getIsVpn();
                cdsVersion = selectedHospital.getOrganizationConfig().getCdsVersion();
            }
        }
    }

    private static void loadUser() {
        // getBalance is dereferenced without a check, so a balance record must exist. An empty
        // user id there leaves the cached userId unchanged.
        UserBalanceBean userAccount = CacheDaoManager.getInstance().getUserBalanceDao().getBalance();
        if (!CommonUtil.isEmpty(userAccount.getUserId())) {
            userId = userAccount.getUserId();
        }
    }

    /**
     * Empty input is ignored, so this cannot clear userId; only clearUser does.
     */
    public static void setUserId(String userId) {
        if (!CommonUtil.isEmpty(userId)) {
            SessionCache.userId = userId;
        }
    }

    /**
     * Queries with the userId field directly instead of calling getUserId. The name is taken from
     * name, then nickname, then userId, in that order.
     */
    private static void loadUserName() {
        UserBaseInfoBean user = CacheDaoManager.getInstance().getServiceDao().queryUserBaseInfo(userId);
        if (user != null) {
            if (!CommonUtil.isEmpty(user.getName()))
                userName = user.getName();
            else if (!CommonUtil.isEmpty(user.getNickName()))
                userName = user.getNickName();
            else
                userName = userId;
        } else {
            userName = userId;
        }

    }

    private static void loadUserPhone() {
        UserBaseInfoBean user = CacheDaoManager.getInstance().getServiceDao().queryUserBaseInfo(userId);
        // An existing user without a phone leaves userPhone as it was. If it is empty, each
        // getUserPhone call queries again.
        if (user != null) {
            if (!CommonUtil.isEmpty(user.getPhone()))
                userPhone = user.getPhone();
        } else {
            userPhone = "";
        }
    }

    private static void loadUserOrg() {
        UserBaseInfoBean user = CacheDaoManager.getInstance().getServiceDao().queryUserBaseInfo(userId);

        if (user != null) {
            // Both names become the not_have resource string when either one is missing, so an
            // organization with no department shows not_have for both.
            if (CommonUtil.isEmpty(user.getOrgName()) || CommonUtil.isEmpty(user.getDepartmentName())) {
                userOrgName = CommonUtil.getStringRes(R.string.not_have);
                userDepartmentName = CommonUtil.getStringRes(R.string.not_have);
            } else {
                userOrgName = user.getOrgName();
                userDepartmentName = user.getDepartmentName();
            }
        } else {
            userOrgName = CommonUtil.getStringRes(R.string.not_have);
            userDepartmentName = CommonUtil.getStringRes(R.string.not_have);
        }
    }

    /**
     * Clears all cached user and hospital information
     */
    public static void clearUser() {
        // reset clears the hospital fields first; the user fields blanked here reload lazily on
        // their next getter call.
        reset();
        userId = "";
        userName = "";
        userPhone = "";
        userOrgName = "";
        userDepartmentName = "";
    }

    /**
     * Reads the DAO on every call instead of the cached fields, so the result follows the current
     * selection. It returns empty when there is no selected hospital or no data account; otherwise
     * it joins the org name and the account name with a space.
     */
    public static String getSelectedHospitalDescription() {
        NewHospitalBean selectedHospital = DaoManager.getInstance().getHospitalDao().getSelected();
        if (selectedHospital == null) {
            Logger.logInfo(SessionCache.class, "selectedHospital == null");
            return "";
        }
        NewHospitalBean.UserDataAccountBean userDataAccount = selectedHospital.getUserDataAccount();

        if (userDataAccount == null) {
            Logger.logInfo(SessionCache.class, "userDataAccount == null");
            return "";
        }

        return selectedHospital.getOrgName() + " " + userDataAccount.getName();
    }
}
