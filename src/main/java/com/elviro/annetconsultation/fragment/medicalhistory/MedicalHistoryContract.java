/*
 * Declares the contract between the medical history screen and its presenter: the view supplies
 * the patient and hospital and receives per-section readiness flags, while the presenter is
 * attached, loads data, and is then detached and destroyed.
 */
package com.elviro.annetconsultation.fragment.medicalhistory;

import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;

class MedicalHistoryContract {

    interface MedicalHistoryView {
        void setImagingReady(boolean isReady);//影像
        PatientBean getPatient();
        void setCdsReady(boolean isReady);
        void onFirstCourseLoaded();
        void setLabReady(boolean isReady);
        NewHospitalBean getHospital();
        void refreshDocuments();
        void setEmrReady(boolean isReady);
        void setOrderReady(boolean isReady);
    }

    interface MedicalHistoryPresenter {
        /**
         * 主动清理内存
         */
        void destroy();
        //加载病人数据
        void loadData();
        //绑定view
        void attach(MedicalHistoryView view);

        //解绑
        void detach();
    }


}
