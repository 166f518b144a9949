/*
 * Declares how MDTExpertPresenter hands a team list or an error message back to MDTExpertActivity.
 */
package com.elviro.annetconsultation.activity.mdtexpert;

import com.elviro.annetconsultation.bean.ConsultationCenterBean;
import com.elviro.annetconsultation.mvp.MvpView;

import java.util.List;

public class MDTExpertContract {

    interface MDTExpertView extends MvpView {
        void onTeamsLoaded(List<ConsultationCenterBean> teams);

        void onTeamsFailed(String message);
    }
}
