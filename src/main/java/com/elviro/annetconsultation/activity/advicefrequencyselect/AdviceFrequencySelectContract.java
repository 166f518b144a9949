/*
 * Declares the view callbacks the frequency presenter calls: one with the loaded list, one to show
 * the built-in defaults.
 */
package com.elviro.annetconsultation.activity.advicefrequencyselect;

import com.elviro.annetconsultation.bean.AdviceFrequencyBean;
import com.elviro.annetconsultation.mvp.MvpView;

import java.util.List;

public class AdviceFrequencySelectContract {
    interface AdviceFrequencySelectView extends MvpView {
        public void showFrequencies(List<AdviceFrequencyBean> list);
        public void showDefaultFrequencies();
    }
}
