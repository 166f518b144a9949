/*
 * Declares the callbacks a presenter uses to hand a loaded expert list, or a failure message, back
 * to the screen that shows it.
 */
package com.elviro.annetconsultation.activity.consultationcenterexpertlist;

import com.elviro.annetconsultation.bean.ConsultationCenterExpertBean;
import com.elviro.annetconsultation.mvp.MvpView;

import java.util.List;

public class ConsultationCenterExpertContract {

	interface ExpertListView extends MvpView{
		void onExpertsLoaded(List<ConsultationCenterExpertBean> experts);
		void onExpertsFailed(String message);
	}
}
