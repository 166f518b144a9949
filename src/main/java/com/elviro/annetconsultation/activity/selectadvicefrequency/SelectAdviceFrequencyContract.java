/*
 * Declares how the frequency presenter reports to its screen: a list of frequencies to show, or an
 * error message when loading fails.
 */
package com.elviro.annetconsultation.activity.selectadvicefrequency;

import com.elviro.annetconsultation.bean.FrequencyBean;
import com.elviro.annetconsultation.mvp.MvpView;

import java.util.List;

public class SelectAdviceFrequencyContract {

    interface SelectAdviceFrequencyView extends MvpView {

        void showFrequencies(List<FrequencyBean> frequencyBeans);

        void showError(String errorMessage);

    }
}
