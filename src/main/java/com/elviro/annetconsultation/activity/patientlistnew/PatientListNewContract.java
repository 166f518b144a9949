/*
 * Declares the callbacks through which a presenter pushes hospitals, departments and patients, or
 * an error for each, into the new patient list view.
 */
package com.elviro.annetconsultation.activity.patientlistnew;

import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.PatientDepartmentBean;
import com.elviro.annetconsultation.mvp.MvpView;

import java.util.List;

public class PatientListNewContract {
    interface PatientListNewView extends MvpView {

        void showError(String error);

        /**
         * The hospital is passed back with the error so the view knows which hospital's department
         * load failed.
         */
        void showDepartmentError(String errInfo, NewHospitalBean hospitalBean);

        void showHospitals(List<NewHospitalBean> hospitals);

        void showDepartments(List<PatientDepartmentBean> departmentBeanList, NewHospitalBean hospitalBean);

        void showPatientsError(String info);

        void showPatients(List<PatientBean> data);
    }
}
