/*
 * Declares the callbacks SearchAdvicePresenter uses to push search results, failure messages, the
 * collected item count and advice type toggles to its screen.
 */
package com.elviro.annetconsultation.activity.searchadvice;

import com.elviro.annetconsultation.bean.AdviceDrugBean;
import com.elviro.annetconsultation.mvp.MvpView;

import java.util.List;

public class SearchAdviceContract {

    interface SearchAdviceView extends MvpView {
        void showDrugs(List<AdviceDrugBean> drugList);

        void showMessage(String message);

        void updateAddNum(int adviceNum);

        void toggleAdviceType();
    }
}
