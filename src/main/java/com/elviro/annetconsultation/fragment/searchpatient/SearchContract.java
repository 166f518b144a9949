/*
 * Pairs the patient search screen with its presenter. The presenter runs searches, history and
 * selection actions and returns results through SearchView.showPatients, while getBaseActivity
 * gives it the host activity.
 */
package com.elviro.annetconsultation.fragment.searchpatient;

import com.elviro.annetconsultation.activity.BaseActivity_;
import com.elviro.annetconsultation.bean.PatientBean;

import java.util.List;

public class SearchContract {
    interface Presenter{
        void clearHistory();
        void attachView(SearchContract.SearchView view);
        void start();
        void search(String input);
        void selectPatient(PatientBean bean);
        void searchOutpatient(String input,String type,String start);
        void searchLeaveHospital(String input,String type,String start);
    }
    public interface SearchView{
        void showPatients(List<PatientBean> patients);
        BaseActivity_ getBaseActivity();
    }
}
