/*
 * Holds four authorization flags for HIS record content, and each starts unselected. Callers set
 * flags one at a time through the setters, or all at once with selectAllEmrBean or clearEmrBean,
 * and then ask isSelectd whether any flag is still set. The class is Serializable, so a whole
 * selection can be passed on as one object.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

/**
 * 处理HIS授权选择情况的model
 */

public class AuthorizeEmrBean implements Serializable {
    /**
     * 所有授权 true ;无授权 false
     */
    private boolean isInHospital = false;
    /**
     * 所有授权 true ;无授权 false
     */
    private boolean isFirstCourse = false;
    /**
     * 所有授权 true ;无授权 false
     */
    private boolean isDailyVisit = false;
    /**
     * 所有授权 true ;无授权 false
     */
    private boolean isOther = false;

    public AuthorizeEmrBean() {

    }

    /**
     * Arguments map one to one onto the fields in declaration order, so (true, false, false,
     * false) authorizes only the in-hospital item.
     */
    public AuthorizeEmrBean(boolean isInHospital, boolean isFirstCourse, boolean isDailyVisit, boolean isOther) {
        this.isInHospital = isInHospital;
        this.isFirstCourse = isFirstCourse;
        this.isDailyVisit = isDailyVisit;
        this.isOther = isOther;
    }

    //***********************************GET/SET PART******************************************//

    public boolean isInHospital() {
        return isInHospital;
    }

    public void setInHospital(boolean inHospital) {
        isInHospital = inHospital;
    }

    public boolean isFirstCourse() {
        return isFirstCourse;
    }

    public void setFirstCourse(boolean firstCourse) {
        isFirstCourse = firstCourse;
    }

    public boolean isDailyVisit() {
        return isDailyVisit;
    }

    public void setDailyVisit(boolean dailyVisit) {
        isDailyVisit = dailyVisit;
    }

    public boolean isOther() {
        return isOther;
    }

    public void setOther(boolean other) {
        isOther = other;
    }

    //**************************工具类************************************//

    /**
     * 全选
     */
    public void selectAllEmrBean() {
        // Sets every flag, so isSelectd returns true afterwards.
        this.isInHospital = true;
        this.isFirstCourse = true;
        this.isDailyVisit = true;
        this.isOther = true;
    }

    /**
     * 全不选
     */
    public void clearEmrBean() {
        // Puts every flag back to its false default, so isSelectd returns false afterwards.
        this.isInHospital = false;
        this.isFirstCourse = false;
        this.isDailyVisit = false;
        this.isOther = false;
    }

    /**
     * 总提之下是否有选中
     */
    public boolean isSelectd() {
        // True as soon as any one of the four flags is set. All four false, as after clearEmrBean
        // or the no-argument constructor, gives false.
        return isInHospital || isFirstCourse || isDailyVisit || isOther;
    }

    @Override
    public String toString() {
        return "AuthorizeEmrBean [isInHospital=" + isInHospital
                + ", isFirstCourse=" + isFirstCourse
                + ", isDailyVisit=" + isDailyVisit
                + ", isOther=" + isOther + "]";
    }

}
