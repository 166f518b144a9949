/*
 * Declares the callbacks through which the advice presenter returns the order type, usage, drug
 * room, frequency and start time the user picked.
 */
package com.elviro.annetconsultation.activity.createadvice;

import com.elviro.annetconsultation.bean.AdviceTypeBean;
import com.elviro.annetconsultation.bean.AdviceUsageBean;
import com.elviro.annetconsultation.bean.DrugStoreBean;
import com.elviro.annetconsultation.bean.FrequencyBean;
import com.elviro.annetconsultation.mvp.MvpView;

/**
 * 说 明：CreateAdviceActivity 的 View
 */
public class CreateAdviceContract {

    interface CreateAdviceView extends MvpView {

        void showAdviceType(AdviceTypeBean adviceType);

        void showUsage(AdviceUsageBean usage);

        void showDrugRoom(DrugStoreBean drugStore);

        void showFrequency(FrequencyBean frequency);

        /**
         * Unlike the other callbacks, this one receives text that is already formatted, not a
         * bean.
         */
        void showStartTime(String startTime);


    }

}
