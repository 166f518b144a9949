/*
 * Declares the view callbacks for a consultation list screen that covers two sets, ordinary and
 * transferred consultations. Each set has a method to show items with an append flag, one for a
 * load failure and one for an unread indicator.
 */
package com.elviro.annetconsultation.activity.patientconsultationlist;

import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.mvp.MvpView;

import java.util.List;

/**
 * 就诊患者
 */
public class PatientConsultationListContract {

    interface ConsultationListView extends MvpView {

        void showConsultations(List<Consultation> consultations, boolean append);

        void onConsultationLoadFailed(String error);

        void setTransUnreadVisible( boolean show );

        void showTransConsultations(List<Consultation> consultations, boolean append);

        void onTransLoadFailed(String error);

        void setConsultationUnreadVisible( boolean show );
    }
}
