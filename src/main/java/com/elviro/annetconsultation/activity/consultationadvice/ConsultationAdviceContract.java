/*
 * Groups the advice screen's view contract; ConsultationAdviceView adds nothing to MvpView.
 */
package com.elviro.annetconsultation.activity.consultationadvice;

import com.elviro.annetconsultation.mvp.MvpView;

public class ConsultationAdviceContract {
    interface ConsultationAdviceView extends MvpView {
    }
}
