/*
 * Profile of one user, built from a UserCardBean, from a TIM user profile, from an id plus a sort
 * name, or from all seventeen exposed fields at once. Every exposed string defaults to empty, and
 * each setter for those fields turns null into an empty string, but the constructors copy values
 * as given. Four more fields carry no @Expose and are left out when Gson is set to honor the
 * annotation. getSortName fills an empty sort name lazily from name, phone or user id.
 */
package com.elviro.annetconsultation.bean;

import com.elviro.annetconsultation.util.CommonUtil;
import com.google.gson.annotations.Expose;
import com.tencent.TIMUserProfile;

import java.io.Serializable;

public class UserBaseInfoBean implements Serializable {

    /**
     * Fixed serial version, so serialized instances still read back after compatible field
     * changes; changing it makes older serialized data fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1213790181683165229L;
    @Expose
    private String userId = "";
    @Expose
    private String birthday = "";
    @Expose
    private String gender = "";
    @Expose
    private String nickName = "";
    @Expose
    private String headIconUrl = "";
    @Expose
    private String signature = "";
    @Expose
    private String goodAt = "";
    @Expose
    private String orgCode = "";
    @Expose
    private String orgName = "";
    @Expose
    private String departmentName = "";
    @Expose
    private String phone = "";
    @Expose
    private String email = "";
    @Expose
    private String openId = "";
    @Expose
    private String name = "";
    @Expose
    private String city = "";
    @Expose
    private String role = "";
    @Expose
    private String expert = "";
    private String friendType = "0";      // 会诊聊天室显示好友类型 0 : 会议所有成员  1 ：好友
    private boolean isSelect = false;    // 通讯录和会诊列表使用：是否被选中
    private String sortName = "";        // 通讯录使用：排序名称
    private boolean isNotice = false;    // 通讯录使用：卡片排序控制

    public UserBaseInfoBean() {
    }

    /**
     * Copies only id, name and face URL from the card, with the card's name filling both name and
     * nickName; fields are assigned directly rather than through the null-guarding setters, so a
     * null from the card stays null.
     */
    public UserBaseInfoBean(UserCardBean userCardBean) {
        this.userId = userCardBean.getUserId();
        this.name = userCardBean.getName();
        this.nickName = userCardBean.getName();
        this.headIconUrl = userCardBean.getFaceUrl();
        this.isSelect = false;
    }

    /**
     * Maps the profile identifier to userId and its nickname to both name and nickName; like the
     * card constructor it bypasses the setters, so any null from the profile is kept.
     */
    public UserBaseInfoBean(TIMUserProfile timUserProfile) {
        this.userId = timUserProfile.getIdentifier();
        this.name = timUserProfile.getNickName();
        this.nickName = timUserProfile.getNickName();
        this.headIconUrl = timUserProfile.getFaceUrl();
        this.signature = timUserProfile.getSelfSignature();
        this.isSelect = false;
    }

    /**
     * Leaves every other field at its default; a non-empty sortName given here stops getSortName
     * from deriving one.
     */
    public UserBaseInfoBean(String userId, String sortName) {
        this.userId = userId;
        this.sortName = sortName;
    }

    /**
     * Assigns all seventeen exposed fields and the selection flag directly, so nulls are kept;
     * friendType, sortName and isNotice keep their defaults.
     */
    public UserBaseInfoBean(String userId, String birthday, String gender,
                            String nickName, String headIconUrl, String signature,
                            String goodAt, String orgCode, String orgName,
                            String departmentName, String phone, String email,
                            String openId, String name, String city, String role,
                            String expert, boolean isSelect) {
        super();
        this.userId = userId;
        this.birthday = birthday;
        this.gender = gender;
        this.nickName = nickName;
        this.headIconUrl = headIconUrl;
        this.signature = signature;
        this.goodAt = goodAt;
        this.orgCode = orgCode;
        this.orgName = orgName;
        this.departmentName = departmentName;
        this.phone = phone;
        this.email = email;
        this.openId = openId;
        this.name = name;
        this.city = city;
        this.role = role;
        this.expert = expert;
        this.isSelect = isSelect;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        // Like every setter for an exposed field, replaces null with an empty string, so after a
        // setter call that field's getter never returns null.
        if (userId == null) {
            this.userId = "";
            return;
        }
        this.userId = userId;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        if (birthday == null) {
            this.birthday = "";
            return;
        }
        this.birthday = birthday;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        if (gender == null) {
            this.gender = "";
            return;
        }
        this.gender = gender;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        if (nickName == null) {
            this.nickName = "";
            return;
        }
        this.nickName = nickName;
    }

    public String getHeadIconUrl() {
        return headIconUrl;
    }

    public void setHeadIconUrl(String headIconUrl) {
        if (headIconUrl == null) {
            this.headIconUrl = "";
            return;
        }
        this.headIconUrl = headIconUrl;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        if (signature == null) {
            this.signature = "";
            return;
        }
        this.signature = signature;
    }

    public String getGoodAt() {
        return goodAt;
    }

    public void setGoodAt(String goodAt) {
        if (goodAt == null) {
            this.goodAt = "";
            return;
        }
        this.goodAt = goodAt;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        if (orgCode == null) {
            this.orgCode = "";
            return;
        }
        this.orgCode = orgCode;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        if (orgName == null) {
            this.orgName = "";
            return;
        }
        this.orgName = orgName;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        if (departmentName == null) {
            this.departmentName = "";
            return;
        }
        this.departmentName = departmentName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        if (phone == null) {
            this.phone = "";
            return;
        }
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        if (email == null) {
            this.email = "";
            return;
        }
        this.email = email;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        if (openId == null) {
            this.openId = "";
            return;
        }
        this.openId = openId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        if (name == null) {
            this.name = "";
            return;
        }
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        if (city == null) {
            this.city = "";
            return;
        }
        this.city = city;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        if (role == null) {
            this.role = "";
            return;
        }
        this.role = role;
    }

    public String getExpert() {
        return expert;
    }

    public void setExpert(String expert) {
        if (expert == null) {
            this.expert = "";
            return;
        }
        this.expert = expert;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    /**
     * Static accessor for the serial version constant; calling it has no effect on serialization.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getSortName() {
        // Picks the first of sortName, name, phone and userId that CommonUtil.isEmpty does not
        // report as empty, then stores it through setSortName, so later calls return the cached
        // value even if name changes. Example: sortName "", name "", phone "123" gives sortName
        // "123". If all four are empty, userId is stored anyway and the check runs again on the
        // next call.
        if (CommonUtil.isEmpty(sortName)) {
            if (CommonUtil.isEmpty(name)) {
                if (CommonUtil.isEmpty(phone))
                    setSortName(getUserId());
                else
                    setSortName(getPhone());
            } else
                setSortName(getName());
        }
        return sortName;
    }

    public void setSortName(String sortName) {
        // Stores the value unchecked; setting an empty value makes the next getSortName derive a
        // new one.
        this.sortName = sortName;
    }

    public boolean isNotice() {
        return isNotice;
    }

    public void setNotice(boolean isNotice) {
        this.isNotice = isNotice;
    }

    public String getFriendType() {
        return friendType;
    }

    public void setFriendType(String friendType) {
        this.friendType = friendType;
    }

    @Override
    public String toString() {
        // Includes every field, exposed or not, with sortName shown as stored rather than derived
        // through getSortName.
        return "UserBaseInfoBean{" +
                "userId='" + userId + '\'' +
                ", birthday='" + birthday + '\'' +
                ", gender='" + gender + '\'' +
                ", nickName='" + nickName + '\'' +
                ", headIconUrl='" + headIconUrl + '\'' +
                ", signature='" + signature + '\'' +
                ", goodAt='" + goodAt + '\'' +
                ", orgCode='" + orgCode + '\'' +
                ", orgName='" + orgName + '\'' +
                ", departmentName='" + departmentName + '\'' +
                ", phone='" + phone + '\'' +
                ", email='" + email + '\'' +
                ", openId='" + openId + '\'' +
                ", name='" + name + '\'' +
                ", city='" + city + '\'' +
                ", role='" + role + '\'' +
                ", expert='" + expert + '\'' +
                ", friendType='" + friendType + '\'' +
                ", isSelect=" + isSelect +
                ", sortName='" + sortName + '\'' +
                ", isNotice=" + isNotice +
                '}';
    }
}
