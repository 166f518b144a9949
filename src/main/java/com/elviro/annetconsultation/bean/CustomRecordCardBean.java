/*
 * Builds a serializable card that carries a sender id, a session id and a list of member entries.
 * The two-argument setMembers turns a map of mixed contact objects into member entries through
 * filterMap. filterMap first adds the current user taken from SessionCache, then converts each map
 * value that is an OrgFriendBean, UserBaseInfoBean or ExpertBean and skips values of any other
 * type. Both setMembers overloads write the same members field, so whichever runs last decides
 * what getMembers returns.
 */
package com.elviro.annetconsultation.bean;

import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomRecordCardBean implements Serializable {
    private String sendUserId = "";
    private String sessionId = "";
    /**
     * Stays null until one of the setMembers overloads stores a list, and toString then prints
     * "null" for it.
     */
    private List<CustomRecordMemberBean> members;

    public String getSendUserId() {
        return sendUserId;
    }

    public void setSendUserId(String sendUserId) {
        this.sendUserId = sendUserId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public List<CustomRecordMemberBean> getMembers() {
        return members;
    }

    public void setMembers(List<CustomRecordMemberBean> members) {
        this.members = members;
    }

    /**
     * Stores the converted list only when it holds at least one entry; otherwise it logs and keeps
     * whatever members held before. friendsList must be non-null, because filterMap iterates its
     * entrySet. The sessionId argument is copied into each converted entry, not into this bean's
     * own sessionId field.
     */
    public void setMembers(HashMap<String, Object> friendsList, String sessionId) {
        List<CustomRecordMemberBean> customMembers = filterMap(friendsList, sessionId);
        if (customMembers == null || customMembers.size() < 1) {
            Logger.logInfo(CustomRecordCardBean.class, "customMembers == null || customMembers.size() < 1");
        } else {
            members = customMembers;
        }
    }

    /**
     * The returned list always holds the current user's entry first, so its size is at least 1.
     * The remaining entries follow HashMap iteration order, which is not defined. Example: a map
     * holding one ExpertBean and one String value yields two entries, the self entry and then the
     * expert.
     */
    private List<CustomRecordMemberBean> filterMap(HashMap<String, Object> friendsList, String sessionId) {
        List<CustomRecordMemberBean> resultList = new ArrayList<>();
        addSelfNetInfo(resultList);
        for (Map.Entry<String, Object> item : friendsList.entrySet()) {
            Object object = item.getValue();
            // Each branch copies its source's identity, department, organisation, gender and role
            // fields into the same member fields. The UserBaseInfoBean branch sets no department
            // number.
            if (object instanceof OrgFriendBean) {
                OrgFriendBean orgFriendBean = (OrgFriendBean) object;
                CustomRecordMemberBean memberBean = new CustomRecordMemberBean();
                memberBean.setSessionId(sessionId);
                memberBean.setUserId(orgFriendBean.getUserId());
                memberBean.setDepartmentName(orgFriendBean.getDeptName());
                memberBean.setDepartmentNo(orgFriendBean.getDeptCode());
                memberBean.setName(orgFriendBean.getName());
                memberBean.setOrgName(orgFriendBean.getOrgName());
                memberBean.setOrgCode(orgFriendBean.getOrgCode());
                memberBean.setGender(orgFriendBean.getGender());
                memberBean.setRole(orgFriendBean.getOffice());
                resultList.add(memberBean);
            } else if (object instanceof UserBaseInfoBean) {
                UserBaseInfoBean baseInfoBean = (UserBaseInfoBean) object;
                CustomRecordMemberBean memberBean = new CustomRecordMemberBean();
                memberBean.setSessionId(sessionId);
                memberBean.setUserId(baseInfoBean.getUserId());
                memberBean.setDepartmentName(baseInfoBean.getDepartmentName());
                memberBean.setName(baseInfoBean.getName());
                memberBean.setOrgName(baseInfoBean.getOrgName());
                memberBean.setOrgCode(baseInfoBean.getOrgCode());
                memberBean.setGender(baseInfoBean.getGender());
                memberBean.setRole(baseInfoBean.getRole());
                resultList.add(memberBean);
            } else if (object instanceof ExpertBean) {
                ExpertBean expertBean = (ExpertBean) object;
                CustomRecordMemberBean memberBean = new CustomRecordMemberBean();
                memberBean.setSessionId(sessionId);
                memberBean.setUserId(expertBean.getUserId());
                // For an expert, the hospital name and code fill the organisation fields, and the
                // professional title fills the role.
                memberBean.setDepartmentName(expertBean.getDepartment());
                memberBean.setDepartmentNo(expertBean.getDepartCode());
                memberBean.setName(expertBean.getName());
                memberBean.setOrgName(expertBean.getHospitalName());
                memberBean.setOrgCode(expertBean.getHospitalCode());
                memberBean.setGender(expertBean.getGender());
                memberBean.setRole(expertBean.getProfessional());
                resultList.add(memberBean);
            }
        }
        return resultList;
    }

    /**
     * The self entry gets only a user id and a name from SessionCache. It has no session id,
     * department, organisation, gender or role.
     */
    private void addSelfNetInfo(List<CustomRecordMemberBean> resultList) {
        CustomRecordMemberBean memberBean = new CustomRecordMemberBean();
        memberBean.setUserId(SessionCache.getUserId());
        memberBean.setName(SessionCache.getUserName());
        resultList.add(memberBean);
    }

    @Override
    public String toString() {
        return "CustomRecordCardBean{" +
                "sendUserId='" + sendUserId + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", members=" + members +
                '}';
    }
}
