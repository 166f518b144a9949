/*
 * Department code and name pair whose only accessor is toString.
 */
package com.elviro.annetconsultation.bean;

/**
 * 医生所属科室（随 App 跳转启动时的医生数据一起传入）
 */
public class DeptBean {
    private String deptCode;
    private String deptName;

    @Override
    public String toString() {
        // The fields have no initializer, so an unset one prints as deptCode='null'.
        return "DeptBean{" +
            "deptCode='" + deptCode + '\'' +
            ", deptName='" + deptName + '\'' +
            '}';
    }
}
