/*
 * Declares the callbacks through which OthersAdvicePresenter writes picker results back into the
 * order form: the chosen class, frequency, start time and type.
 */
package com.elviro.annetconsultation.activity.othersadvice;

import com.elviro.annetconsultation.bean.AdviceClassBean;
import com.elviro.annetconsultation.bean.AdviceTypeBean;
import com.elviro.annetconsultation.bean.FrequencyBean;
import com.elviro.annetconsultation.mvp.MvpView;

public class OthersAdviceContract {

    interface OthersAdviceView extends MvpView {

        void showAdviceClass(AdviceClassBean adviceClassBean);

        void showFrequency(FrequencyBean frequencyBean);

        void showStartTime(String dateTime);

        void showAdviceType(AdviceTypeBean adviceTypeBean);

    }

}
