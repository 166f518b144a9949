/*
 * Declares the two callbacks through which the presenter reports the centre list: a loaded list,
 * or a failure message.
 */
package com.elviro.annetconsultation.activity.consultationcenterlist;

import com.elviro.annetconsultation.bean.OrgCenterBean;
import com.elviro.annetconsultation.mvp.MvpView;

import java.util.List;

public class ConsultationCenterListContract {

    interface CenterListView extends MvpView {
        void onCentersLoaded(List<OrgCenterBean> centers);

        void onCentersFailed(String message);
    }
}
