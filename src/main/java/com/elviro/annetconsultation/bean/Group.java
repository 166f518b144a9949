/*
 * Carries one chat group's attributes as strings, each field defaulting to the empty string so
 * getters return "" rather than null until a value is given. Four constructors fill larger and
 * larger subsets of the fields, and the rest are set afterwards through plain setters. toString
 * prints all fourteen fields for logging. Numeric-looking values such as the member count and the
 * grade are kept as text, so callers must parse them or compare them as strings.
 */
package com.elviro.annetconsultation.bean;

/**
 * 会话关系群组
 *
 */
public class Group {
    private String group_id = "";// 表示群组内部群号管理系统生成的ID
    private String creatDate = "";// 创建时间
    private String declare = "";// 群声明
    private String faceUrl = "";// 头像URL
    /**
     * 群组类型<br>
     * 小组：member<br>
     * 科室：care<br>
     * 点阵：dotMatrix<br>
     * 会诊：consultation<br>
     * 多学科：MDTwechat<br>
     * 多学科APP：MDTweb<br>
     * 单学科APP：subjectApp<br>
     * 医院群组：hos<br>
     * 主动会诊：consultationApp
     */
    private String type = "";

    private String group_name = "";// 会话群组名
    private String owner = "";// 群主用户ID
    /**
     * 权限<br>
     * 学校群：schoolGroup<br>
     * 主任群：doctorgroup<br>
     * 设备群：default<br>
     * allforbidden  禁止所有人发言<br>
     * nospeakingGroup  禁止所有人发言<br>
     * majordomoforbidden  只允许群主发言<br>
     * allfree 自由发言<br>
     * applyjoin 申请加群
     */

    private String permission = "";
    /**
     * Stored as a string, so a count of 12 arrives as "12" and must be parsed before any
     * arithmetic. A non-numeric value fails at that parse, not here.
     */
    private String count = "";// 群成员个数
    private String belong = "";// 所属ID
    /**
     * Held as text, so testing the grade is a string comparison such as "1".equals(group_grade),
     * not a numeric one.
     */
    private String group_grade = "";// 群组等级:0显示，1不显示
    private String hospital = "";// 医院id
    private String department = "";// 科室id
    private String isConsultation = "";// 是否会诊专用组slave:主治医生,资深医生/主处置:总住,主任/双处置
    // 0,不是 1，是

    public Group() {
    }

    /**
     * Sets only the ID and the name; the other twelve fields keep their empty-string defaults.
     */
    public Group(String group_id, String group_name) {
        this.group_id = group_id;
        this.group_name = group_name;
    }

    /**
     * Fills the ID, avatar URL, type and name. The creation date, owner, permission and the
     * remaining fields stay empty.
     */
    public Group(String group_id, String faceUrl, String type,
                 String group_name) {
        this.group_id = group_id;
        this.faceUrl = faceUrl;
        this.type = type;
        this.group_name = group_name;
    }

    /**
     * @param group_id    群组ID
     * @param creatDate   创建日期
     * @param declare     群声明
     * @param type        群类型
     * @param group_name  群名
     * @param owner       群主
     * @param permission  权限
     * @param count       群成员数量
     */
    public Group(String group_id, String creatDate, String declare,
                 String type, String group_name, String owner, String permission,
                 String count) {
        // Leaves faceUrl, belong, group_grade, hospital, department and isConsultation at "",
        // since none of them is a parameter of this constructor.
        this.group_id = group_id;
        this.creatDate = creatDate;
        this.declare = declare;
        this.type = type;
        this.group_name = group_name;
        this.owner = owner;
        this.permission = permission;
        this.count = count;
    }

    /**
     * @param group_id       群组ID
     * @param creatDate      创建日期
     * @param declare        群声明
     * @param faceUrl        群头像
     * @param type           群类型
     * @param group_name     群名
     * @param owner          群主
     * @param permission     权限
     * @param count          群成员数量
     * @param belong         所属ID
     * @param group_grade    : 群组等级:0显示，1不显示
     * @param hospital       医院id
     * @param department     科室id
     * @param isConsultation : 是否会诊专用组slave:主治医生,资深医生/主处置:总住,主任/双处置 0,不是 1，是
     */
    public Group(String group_id, String creatDate, String declare,
                 String faceUrl, String type, String group_name, String owner,
                 String permission, String count, String belong, String group_grade, String hospital,
                 String department, String isConsultation) {
        // The only constructor that sets every field. Arguments are stored as passed, so a null
        // argument replaces the empty-string default with null.
        this.group_id = group_id;
        this.creatDate = creatDate;
        this.declare = declare;
        this.faceUrl = faceUrl;
        this.type = type;
        this.group_name = group_name;
        this.owner = owner;
        this.permission = permission;
        this.count = count;
        this.belong = belong;
        this.group_grade = group_grade;
        this.hospital = hospital;
        this.department = department;
        this.isConsultation = isConsultation;
    }

    public String getGroup_id() {
        return group_id;
    }

    /**
     * The value is not checked. Passing null here, as with every setter of this class, makes the
     * matching getter return null from then on.
     */
    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getCreatDate() {
        return creatDate;
    }

    public void setCreatDate(String creatDate) {
        this.creatDate = creatDate;
    }

    public String getDeclare() {
        return declare;
    }

    public void setDeclare(String declare) {
        this.declare = declare;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public String getType() {
        return type;
    }

    /**
     * Any string is accepted. The value is not checked against the type names listed at the field,
     * so an unknown or misspelled type is stored as is.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getPermission() {
        return permission;
    }

    /**
     * Like setType, this stores any string without matching it against the listed permission
     * values.
     */
    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getBelong() {
        return belong;
    }

    public void setBelong(String belong) {
        this.belong = belong;
    }

    public String getGroup_grade() {
        return group_grade;
    }

    public void setGroup_grade(String group_grade) {
        this.group_grade = group_grade;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getIsConsultation() {
        return isConsultation;
    }

    public void setIsConsultation(String isConsultation) {
        this.isConsultation = isConsultation;
    }

    @Override
    public String toString() {
        // Wraps each value in single quotes, so an empty field shows as '' and a null one as
        // 'null'.
        return "Group{" +
                "group_id='" + group_id + '\'' +
                ", creatDate='" + creatDate + '\'' +
                ", declare='" + declare + '\'' +
                ", faceUrl='" + faceUrl + '\'' +
                ", type='" + type + '\'' +
                ", group_name='" + group_name + '\'' +
                ", owner='" + owner + '\'' +
                ", permission='" + permission + '\'' +
                ", count='" + count + '\'' +
                ", belong='" + belong + '\'' +
                ", group_grade='" + group_grade + '\'' +
                ", hospital='" + hospital + '\'' +
                ", department='" + department + '\'' +
                ", isConsultation='" + isConsultation + '\'' +
                '}';
    }
}
