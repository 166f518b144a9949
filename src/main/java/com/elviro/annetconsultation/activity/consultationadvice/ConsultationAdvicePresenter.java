/*
 * Ends the advice screen, returning the confirmed advice to the caller.
 */
package com.elviro.annetconsultation.activity.consultationadvice;

import android.content.Intent;

import com.elviro.annetconsultation.bean.AdviceBean;
import com.elviro.annetconsultation.mvp.BasePresenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ConsultationAdvicePresenter extends BasePresenter<ConsultationAdviceContract.ConsultationAdviceView> {

    /**
     * Null becomes an empty ArrayList, so "confirmAdvices" is always present. Result code 600 is
     * set and the activity finished only when view and its context are non-null; otherwise nothing
     * happens.
     */
    public void finishWithAdvices(List<AdviceBean> confirmAdvices) {
        Intent intent = new Intent();
        intent.putExtra("confirmAdvices", confirmAdvices != null ? (Serializable) confirmAdvices : (Serializable) new ArrayList<AdviceBean>());
        if (view != null) {
            ConsultationAdviceActivity activity = (ConsultationAdviceActivity) view.getContext();
            if (activity != null) {
                activity.setResult(600, intent);
                activity.finish();
            }
        }
    }
}
