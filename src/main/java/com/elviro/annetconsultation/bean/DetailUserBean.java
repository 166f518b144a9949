/*
 * Flattens user records of several kinds into one profile of ten strings for display. The
 * constructor checks the argument's runtime type in a fixed order and copies the getters that type
 * offers, mapping differently named fields such as office, role, position or jobTitle onto
 * profession. Fields a source lacks keep their empty-string defaults, and introduction and
 * userType are only ever taken from another DetailUserBean. No setters exist, so after
 * construction an instance is only read.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class DetailUserBean implements Serializable {
    private String deptName = "";
    private String faceUrl = "";
    private String goodAt = "";
    private String introduction = "";
    private String name = "";
    private String orgName = "";
    private String phone = "";
    private String profession = "";
    private String userId = "";
    private String userType = "";

    /**
     * 由各类用户实体（通讯录好友、用户基本信息、群成员、名片、联盟成员、会诊中心专家）构建
     */
    public DetailUserBean(Serializable user) {
        // A null argument or an unlisted type matches no branch, which leaves all ten fields as
        // "". The copy branch is the only one that carries every field, including goodAt, phone,
        // introduction and userType.
        if (user instanceof DetailUserBean) {
            DetailUserBean u = (DetailUserBean) user;
            userId = u.userId;
            name = u.name;
            orgName = u.orgName;
            deptName = u.deptName;
            faceUrl = u.faceUrl;
            phone = u.phone;
            profession = u.profession;
            goodAt = u.goodAt;
            introduction = u.introduction;
            userType = u.userType;
        } else if (user instanceof OrgFriendBean) {
            OrgFriendBean u = (OrgFriendBean) user;
            userId = u.getUserId();
            name = u.getName();
            orgName = u.getOrgName();
            deptName = u.getDeptName();
            faceUrl = u.getHeadIconUrl();
            profession = u.getOffice();
            goodAt = u.getGoodAt();
        } else if (user instanceof UserBaseInfoBean) {
            UserBaseInfoBean u = (UserBaseInfoBean) user;
            userId = u.getUserId();
            name = u.getName();
            orgName = u.getOrgName();
            deptName = u.getDepartmentName();
            faceUrl = u.getHeadIconUrl();
            phone = u.getPhone();
            goodAt = u.getGoodAt();
        } else if (user instanceof TIMUserProfileBean) {
            TIMUserProfileBean u = (TIMUserProfileBean) user;
            userId = u.getIdentifier();
            name = u.getName();
            orgName = u.getOrgName();
            deptName = u.getDepartmentName();
            faceUrl = u.getFaceUrl();
            profession = u.getProfessional();
        } else if (user instanceof UserCardBean) {
            UserCardBean u = (UserCardBean) user;
            userId = u.getUserId();
            name = u.getName();
            orgName = u.getOrgName();
            deptName = u.getDepartmentName();
            faceUrl = u.getFaceUrl();
            profession = u.getRole();
        } else if (user instanceof LeagueMemberBean) {
            LeagueMemberBean u = (LeagueMemberBean) user;
            userId = u.getUserId();
            name = u.getName();
            orgName = u.getOrgName();
            deptName = u.getDepartName();
            faceUrl = u.getLogoUrl();
            profession = u.getJobTitle();
        } else if (user instanceof ConsultationCenterExpertBean) {
            ConsultationCenterExpertBean u = (ConsultationCenterExpertBean) user;
            userId = u.getUserId();
            name = u.getName();
            orgName = u.getOrgName();
            deptName = u.getDepartmentName();
            faceUrl = u.getFaceUrl();
            profession = u.getPosition();
        }
    }

    public String getDeptName() {
        return deptName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getGoodAt() {
        return goodAt;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getName() {
        return name;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getPhone() {
        return phone;
    }

    public String getProfession() {
        return profession;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserType() {
        return userType;
    }
}
