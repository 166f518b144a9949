/*
 * Declares the two callbacks the consultation advice presenter uses to fill the days and usage
 * fields.
 */
package com.elviro.annetconsultation.activity.createconsulationadvice;

import com.elviro.annetconsultation.mvp.MvpView;

public class ConsulationAdviceContract {
    interface ConsulationAdviceView extends MvpView {

        void setDays(String days);

        void setUsageDescription(String usageDescription);
    }
}
