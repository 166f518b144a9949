/*
 * Keeps static, per-process memory of patient search results and recently picked patients for
 * three patient categories; nothing survives the process. Search lists are stored by reference and
 * stay null until set or after clearAll. Focus lists are owned here, returned as copies, and kept
 * newest-first with one entry per patient number.
 */
package com.elviro.annetconsultation.ui;

import com.elviro.annetconsultation.bean.PatientBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 患者搜索页的内存缓存：住院、出院、门诊三类各自的上次搜索结果和选中过的患者（新选中的在前）。
 */
public class PatientHistoryCache {

    private static List<PatientBean> searchInHospital;
    private static List<PatientBean> searchLeaveHospital;
    private static List<PatientBean> searchOutpatient;

    private static final List<PatientBean> focusInHospital = new ArrayList<>();
    private static final List<PatientBean> focusLeaveHospital = new ArrayList<>();
    private static final List<PatientBean> focusOutpatient = new ArrayList<>();

    public static List<PatientBean> getSearchHistoryInHospital() {
        // Returns the stored list itself, so changes the caller makes show up in the cache.
        return searchInHospital;
    }

    public static void setSearchHistoryInHospital(List<PatientBean> beans) {
        searchInHospital = beans;
    }

    public static List<PatientBean> getSearchHistoryLeaveHospital() {
        return searchLeaveHospital;
    }

    public static void setSearchHistoryLeaveHospital(List<PatientBean> beans) {
        searchLeaveHospital = beans;
    }

    public static List<PatientBean> getSearchHistoryOutpatient() {
        return searchOutpatient;
    }

    public static void setSearchHistoryOutpatient(List<PatientBean> beans) {
        searchOutpatient = beans;
    }

    public static List<PatientBean> getFocusHistoryInHospital() {
        // Returns a copy so callers cannot disturb the order that addFocus keeps.
        return new ArrayList<>(focusInHospital);
    }

    public static List<PatientBean> getFocusHistoryLeaveHospital() {
        return new ArrayList<>(focusLeaveHospital);
    }

    public static List<PatientBean> getFocusHistoryOutpatient() {
        return new ArrayList<>(focusOutpatient);
    }

    public static void addFocusInHospital(PatientBean bean) {
        addFocus(focusInHospital, bean);
    }

    public static void addFocusLeaveHospital(PatientBean bean) {
        addFocus(focusLeaveHospital, bean);
    }

    public static void addFocusOutpatient(PatientBean bean) {
        addFocus(focusOutpatient, bean);
    }

    private static void addFocus(List<PatientBean> history, PatientBean bean) {
        // Walks backward so removals do not shift indexes not yet checked; adding A to [A, B, A]
        // removes indexes 2 and 0, leaving [B], and the insert below makes it [A, B].
        for (int i = history.size() - 1; i >= 0; i--) {
            // Each stored entry's patient number must be non-null, or equals throws.
            if (history.get(i).getPatientSno().equals(bean.getPatientSno())) {
                history.remove(i);
            }
        }
        // There is no size cap; the list grows by one for each distinct patient.
        history.add(0, bean);
    }

    public static void clearAll() {
        searchInHospital = null;
        searchLeaveHospital = null;
        searchOutpatient = null;
        focusInHospital.clear();
        focusLeaveHospital.clear();
        focusOutpatient.clear();
    }
}
