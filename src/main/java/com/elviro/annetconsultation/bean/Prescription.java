/*
 * Carries one prescription line as flat text. It holds facility and visit codes, patient data, the
 * diagnosis, the item with its price, quantity, dosage and frequency, the prescribing doctor,
 * dates, the executing department and several flags. All forty-six fields are Strings initialised
 * to "", and the class only stores and returns them, so no field is checked, parsed or derived
 * from another here. Callers fill it through setters and read it back unchanged, and toString
 * prints every field in declaration order. Because the class is Serializable, default Java
 * serialization writes the fields under these snake_case names, so renaming one changes the
 * serialized form.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

/**
 * 类名:Prescription
 * 开处方实体类
 **/

public class Prescription implements Serializable{

    /**
     * Nothing in this class checks that a field marked with an asterisk is filled: an empty string
     * passes through like any other value.
     */
    private String org_code="";//医疗机构代码 *
    private String recipe_no="";//处方号(唯一标识该处方)（临时处方不用传输）*
    private String clinic_code="";//门诊号/住院号 *
    /**
     * Only a string is held; keeping this value equal to a detail's group id is up to the caller,
     * since nothing here compares it with other Prescription objects.
     */
    private String groupid="";//处方组号   当组内只有一条处方明细时，组号与明细内组号一致。当组内多条处方明细时，组号与任意一条明细内组号一致
    private String recipe_type="";//处方类型  *
    private String paykind="";//支付类型(默认为自费)
    private String drug_quality="";//药品性质  *
    private String dept_code="";//科室代码  *
    private String dept_name="";//科室名称  *
    private String name="";//姓名  *
    private String age="";//年龄  *
    private String gender="";//性别  *
    private String address="";//地址（门急诊患者非必填）
    private String idno="";//证件号码（非必填）
    private String agent_name="";//代办人姓名（门急诊患者非必填）
    private String agent_idno="";//代办人证件号码（门急诊患者非必填）
    private String diagnosis="";//诊断  *
    private String anaphylaxis="";//过敏史（住院患者必填，门急诊患者非必填）
    private String item_code="";//项目/医嘱代码   *
    private String item_name="";//项目名称   *
    /**
     * Price, quantity and amount are stored as text with no arithmetic. With unit_price "2.50" and
     * qty "4", drug_sum is not set to "10.00" here, so the caller must set it and keep the three
     * consistent.
     */
    private String unit_price="";//单价  *
    private String qty="";//数量  *
    private String qty_unit="";//数量单位  *
    /**
     * days, times and dose_once are text too, so a value like "3" must be parsed by whoever needs
     * the number, and a non-numeric entry is accepted as is.
     */
    private String days="";//天数
    private String recipe_avge="";//用药频度
    private String recipe_avge_code="";//用药频度代码  *
    private String times="";//用法次数
    private String use_name="";//用法名称
    /**
     * Kept as text, so checks should compare with "0" or "1" as strings; the empty default matches
     * neither of the two listed codes.
     */
    private String urgent_flag="";//紧急标志（0：普通，1：紧急）
    private String dose_once="";//单次剂量
    private String dose_unit="";//剂量单位
    private String pack_qty="";//包装数量 *
    private String price_unit="";//计价单位
    private String drug_sum="";//金额  *
    private String doctor_code="";//开方医生工号  *
    private String doctor_name="";//开方医生姓名  *
    private String operate_date="";//开方日期  *
    private String begin_date="";//开始执行时间（处方开立时间）  *
    private String fexec_dept="";//执行科室（执药科室）  *
    /**
     * The code set in the note is not checked; any string, including "", is stored.
     */
    private String fexam_part="";//检查部位（孕产期标志）(0:无/1：产前/2:产时/3:产后)
    private String treat_type="";//治疗标记 (1:普通/2:单方)
    private String recipe_dept="";//处方科室
    private String remark="";//说明
    private String fsub_dept="";//申请科室
    /**
     * Like limit_flag below, this flag defaults to "" rather than "0". A reader that treats only
     * "1" as set will read an untouched bean as unset, while one that tests for "0" will not.
     */
    private String skin_test="";//皮试标识(0/1)
    private String limit_flag="";//限制使用(0/1)

    /**
     * The getter and setter pairs from here on store and return the field reference directly; a
     * setter passed null overwrites the "" default, and the matching getter then returns null.
     */
    public String getOrg_code() {
        return org_code;
    }

    public void setOrg_code(String org_code) {
        this.org_code = org_code;
    }

    public String getRecipe_no() {
        return recipe_no;
    }

    /**
     * Accepts "" as readily as a real number, so leaving it empty for a temporary prescription
     * needs no special call; the setter does not tell the two cases apart.
     */
    public void setRecipe_no(String recipe_no) {
        this.recipe_no = recipe_no;
    }

    public String getClinic_code() {
        return clinic_code;
    }

    public void setClinic_code(String clinic_code) {
        this.clinic_code = clinic_code;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getRecipe_type() {
        return recipe_type;
    }

    public void setRecipe_type(String recipe_type) {
        this.recipe_type = recipe_type;
    }

    public String getPaykind() {
        return paykind;
    }

    public void setPaykind(String paykind) {
        this.paykind = paykind;
    }

    public String getDrug_quality() {
        return drug_quality;
    }

    public void setDrug_quality(String drug_quality) {
        this.drug_quality = drug_quality;
    }

    public String getDept_code() {
        return dept_code;
    }

    /**
     * dept_code and dept_name are set independently, so nothing keeps the name matching the code.
     */
    public void setDept_code(String dept_code) {
        this.dept_code = dept_code;
    }

    public String getDept_name() {
        return dept_name;
    }

    public void setDept_name(String dept_name) {
        this.dept_name = dept_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIdno() {
        return idno;
    }

    public void setIdno(String idno) {
        this.idno = idno;
    }

    public String getAgent_name() {
        return agent_name;
    }

    public void setAgent_name(String agent_name) {
        this.agent_name = agent_name;
    }

    public String getAgent_idno() {
        return agent_idno;
    }

    /**
     * The agent fields accept "" for patients who need none, and there is no check that agent_name
     * and agent_idno are both filled or both empty.
     */
    public void setAgent_idno(String agent_idno) {
        this.agent_idno = agent_idno;
    }

    public String getDiagnosis() {
        return diagnosis;
    }

    /**
     * The diagnosis is stored as one free-text string; nothing splits several diagnoses into
     * separate entries.
     */
    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
    }

    public String getAnaphylaxis() {
        return anaphylaxis;
    }

    /**
     * No distinction by patient type is made here, so the inpatient requirement in the field note
     * has to be enforced by the caller.
     */
    public void setAnaphylaxis(String anaphylaxis) {
        this.anaphylaxis = anaphylaxis;
    }

    public String getItem_code() {
        return item_code;
    }

    public void setItem_code(String item_code) {
        this.item_code = item_code;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public String getUnit_price() {
        return unit_price;
    }

    public void setUnit_price(String unit_price) {
        this.unit_price = unit_price;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getQty_unit() {
        return qty_unit;
    }

    public void setQty_unit(String qty_unit) {
        this.qty_unit = qty_unit;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getRecipe_avge() {
        return recipe_avge;
    }

    public void setRecipe_avge(String recipe_avge) {
        this.recipe_avge = recipe_avge;
    }

    public String getRecipe_avge_code() {
        return recipe_avge_code;
    }

    /**
     * The coded frequency and its text in recipe_avge are set separately, so changing one does not
     * update the other.
     */
    public void setRecipe_avge_code(String recipe_avge_code) {
        this.recipe_avge_code = recipe_avge_code;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public String getUse_name() {
        return use_name;
    }

    public void setUse_name(String use_name) {
        this.use_name = use_name;
    }

    public String getUrgent_flag() {
        return urgent_flag;
    }

    public void setUrgent_flag(String urgent_flag) {
        this.urgent_flag = urgent_flag;
    }

    public String getDose_once() {
        return dose_once;
    }

    public void setDose_once(String dose_once) {
        this.dose_once = dose_once;
    }

    public String getDose_unit() {
        return dose_unit;
    }

    public void setDose_unit(String dose_unit) {
        this.dose_unit = dose_unit;
    }

    public String getPack_qty() {
        return pack_qty;
    }

    public void setPack_qty(String pack_qty) {
        this.pack_qty = pack_qty;
    }

    public String getPrice_unit() {
        return price_unit;
    }

    public void setPrice_unit(String price_unit) {
        this.price_unit = price_unit;
    }

    public String getDrug_sum() {
        return drug_sum;
    }

    /**
     * Stores the amount as given, with no recalculation from unit_price and qty.
     */
    public void setDrug_sum(String drug_sum) {
        this.drug_sum = drug_sum;
    }

    public String getDoctor_code() {
        return doctor_code;
    }

    public void setDoctor_code(String doctor_code) {
        this.doctor_code = doctor_code;
    }

    public String getDoctor_name() {
        return doctor_name;
    }

    public void setDoctor_name(String doctor_name) {
        this.doctor_name = doctor_name;
    }

    public String getOperate_date() {
        return operate_date;
    }

    /**
     * Dates are plain strings with no format imposed, so operate_date and begin_date can hold
     * different formats unless callers agree on one.
     */
    public void setOperate_date(String operate_date) {
        this.operate_date = operate_date;
    }

    public String getBegin_date() {
        return begin_date;
    }

    public void setBegin_date(String begin_date) {
        this.begin_date = begin_date;
    }

    public String getFexec_dept() {
        return fexec_dept;
    }

    public void setFexec_dept(String fexec_dept) {
        this.fexec_dept = fexec_dept;
    }

    public String getFexam_part() {
        return fexam_part;
    }

    public void setFexam_part(String fexam_part) {
        this.fexam_part = fexam_part;
    }

    public String getTreat_type() {
        return treat_type;
    }

    public void setTreat_type(String treat_type) {
        this.treat_type = treat_type;
    }

    public String getRecipe_dept() {
        return recipe_dept;
    }

    public void setRecipe_dept(String recipe_dept) {
        this.recipe_dept = recipe_dept;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getFsub_dept() {
        return fsub_dept;
    }

    public void setFsub_dept(String fsub_dept) {
        this.fsub_dept = fsub_dept;
    }

    public String getSkin_test() {
        return skin_test;
    }

    public void setSkin_test(String skin_test) {
        this.skin_test = skin_test;
    }

    public String getLimit_flag() {
        return limit_flag;
    }

    public void setLimit_flag(String limit_flag) {
        this.limit_flag = limit_flag;
    }

    /**
     * Produces one line naming all forty-six fields in declaration order with quoted values. A
     * null field prints as null between the quotes, and identifiers such as idno and name appear
     * in full.
     */
    @Override
    public String toString() {
        return "Prescription{" +
                "org_code='" + org_code + '\'' +
                ", recipe_no='" + recipe_no + '\'' +
                ", clinic_code='" + clinic_code + '\'' +
                ", groupid='" + groupid + '\'' +
                ", recipe_type='" + recipe_type + '\'' +
                ", paykind='" + paykind + '\'' +
                ", drug_quality='" + drug_quality + '\'' +
                ", dept_code='" + dept_code + '\'' +
                ", dept_name='" + dept_name + '\'' +
                ", name='" + name + '\'' +
                ", age='" + age + '\'' +
                ", gender='" + gender + '\'' +
                ", address='" + address + '\'' +
                ", idno='" + idno + '\'' +
                ", agent_name='" + agent_name + '\'' +
                ", agent_idno='" + agent_idno + '\'' +
                ", diagnosis='" + diagnosis + '\'' +
                ", anaphylaxis='" + anaphylaxis + '\'' +
                ", item_code='" + item_code + '\'' +
                ", item_name='" + item_name + '\'' +
                ", unit_price='" + unit_price + '\'' +
                ", qty='" + qty + '\'' +
                ", qty_unit='" + qty_unit + '\'' +
                ", days='" + days + '\'' +
                ", recipe_avge='" + recipe_avge + '\'' +
                ", recipe_avge_code='" + recipe_avge_code + '\'' +
                ", times='" + times + '\'' +
                ", use_name='" + use_name + '\'' +
                ", urgent_flag='" + urgent_flag + '\'' +
                ", dose_once='" + dose_once + '\'' +
                ", dose_unit='" + dose_unit + '\'' +
                ", pack_qty='" + pack_qty + '\'' +
                ", price_unit='" + price_unit + '\'' +
                ", drug_sum='" + drug_sum + '\'' +
                ", doctor_code='" + doctor_code + '\'' +
                ", doctor_name='" + doctor_name + '\'' +
                ", operate_date='" + operate_date + '\'' +
                ", begin_date='" + begin_date + '\'' +
                ", fexec_dept='" + fexec_dept + '\'' +
                ", fexam_part='" + fexam_part + '\'' +
                ", treat_type='" + treat_type + '\'' +
                ", recipe_dept='" + recipe_dept + '\'' +
                ", remark='" + remark + '\'' +
                ", fsub_dept='" + fsub_dept + '\'' +
                ", skin_test='" + skin_test + '\'' +
                ", limit_flag='" + limit_flag + '\'' +
                '}';
    }
}
