/*
 * Groups the lab result beans of one examination report with its time and type, and counts how
 * many results are flagged up or down. The no-argument exception getters recount from the bean
 * list and cache each count in its field. The boolean overloads and toString only read those
 * cached fields, so they show the last recount or setter value.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;
import java.util.List;

public class LisTimeBean implements Serializable {
    private String examineTimes;
    private String examineType;
    private String reportTime;
    private int exceptionUp;
    private int exceptionDown;


    private List<LisDataBean> beans;

    public LisTimeBean() {
    }

    /**
     * The report time argument is stored in reportTime, and the list is kept by reference rather
     * than copied.
     */
    public LisTimeBean(String examineTimes, String examineType, String repoitTime,
                       List<LisDataBean> beans) {
        this.examineTimes = examineTimes;
        this.examineType = examineType;
        this.reportTime = repoitTime;
        this.beans = beans;
    }

    public String getExamineTimes() {
        return examineTimes;
    }

    public void setExamineTimes(String examineTimes) {
        this.examineTimes = examineTimes;
    }

    public String getExamineType() {
        return examineType;
    }

    public void setExamineType(String examineType) {
        this.examineType = examineType;
    }

    public String getReportTime() {
        return reportTime;
    }

    public void setReportTime(String repoitTime) {
        this.reportTime = repoitTime;
    }

    /**
     * The next getExceptionUp() call overwrites this whenever beans is non-empty, so the value
     * holds only while the list is null or empty.
     */
    public void setExceptionUp(int exceptionUp) {
        this.exceptionUp = exceptionUp;
    }

    public void setExceptionDown(int exceptionDown) {
        this.exceptionDown = exceptionDown;
    }

    /**
     * Counts beans whose isException is "1", so codes "1", "2", "1", "0" give 2. With a null or
     * empty list, the cached or set value is returned unchanged.
     */
    public int getExceptionUp() {
        if (beans != null && beans.size() > 0) {
            int out = 0;
            for (int i = 0; i < beans.size(); i++) {
                if ("1".equals(beans.get(i).getIsException())) {
                    out++;
                }
            }
            this.exceptionUp = out;
        }
        return exceptionUp;
    }

    /**
     * Works like getExceptionUp but counts code "2", so the same four codes give 1.
     */
    public int getExceptionDown() {
        if (beans != null && beans.size() > 0) {
            int out = 0;
            for (int i = 0; i < beans.size(); i++) {
                if ("2".equals(beans.get(i).getIsException())) {
                    out++;
                }
            }
            this.exceptionDown = out;
        }
        return exceptionDown;
    }

    public List<LisDataBean> getBeans() {
        return beans;
    }

    public void setBeans(List<LisDataBean> list) {
        this.beans = list;
    }

    @Override
    public String toString() {
        return "LisTimeBean [examineTimes=" + examineTimes + ", examineType=" + examineType + ", reportTime=" + reportTime + ", exceptionUp=" + exceptionUp + ", exceptionDown=" + exceptionDown + ", beans=" + beans + "]";
    }

    /**
     * Returns the cached count when b is true and 0 otherwise, without recounting; call
     * getExceptionUp() first if the list has changed.
     */
    public int getExceptionUp(boolean b) {
        return b ? exceptionUp : 0;
    }

    public int getExceptionDown(boolean b) {
        return b ? exceptionDown : 0;
    }
}
