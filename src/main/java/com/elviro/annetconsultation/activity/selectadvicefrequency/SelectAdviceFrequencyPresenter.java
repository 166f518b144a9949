/*
 * Loads frequency groups and handles the round trip to the search screen. Each load method passes
 * a group key ("day", "week" or "other") to loadFrequencies. loadFrequencies queries CdrApi and
 * hands the list or message to the view. openSearch starts the search screen with request code
 * 100. onActivityResult turns that screen's result code 200 into this screen's own result 600 and
 * finishes it.
 */
package com.elviro.annetconsultation.activity.selectadvicefrequency;

import android.content.Intent;

import com.elviro.annetconsultation.activity.searchadvicefrequency.SearchAdviceFrequencyActivity;
import com.elviro.annetconsultation.session.CdrApi;
import com.elviro.annetconsultation.bean.AdviceFrequences;
import com.elviro.annetconsultation.bean.FrequencyBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.util.Logger;

public class SelectAdviceFrequencyPresenter extends BasePresenter<SelectAdviceFrequencyContract.SelectAdviceFrequencyView> {

    /**
     * The key goes to getOrderFrequence unchanged. A result that is not an AdviceFrequences is
     * ignored, so the grid keeps what it showed.
     */
    public void loadFrequencies(String orderFrequence) {
        new CdrApi().getOrderFrequence(orderFrequence, new ResultCallback() {
            @Override
            public void onResult(Object Obj) {
                if(Obj instanceof AdviceFrequences) {
                    AdviceFrequences dayFrequences = (AdviceFrequences) Obj;
                    view.showFrequencies(dayFrequences.getOrderFrequence());
                }
            }

            @Override
            public void onMessage(String message) {
                view.showError(message);
            }
        });
    }

    public void loadDayFrequencies() {
        loadFrequencies("day");
    }

    public void loadWeekFrequencies() {
        loadFrequencies("week");
    }

    public void loadOtherFrequencies() {
        loadFrequencies("other");
    }

    public void openSearch() {
        if (null == view) return;
        // Casting the context ties openSearch and onActivityResult to
        // SelectAdviceFrequencyActivity.
        SelectAdviceFrequencyActivity activity = (SelectAdviceFrequencyActivity)view.getContext();
        if (null == activity) return;

        Intent intent = new Intent(activity, SearchAdviceFrequencyActivity.class);
        // Request code 100 is the value onActivityResult checks to recognise the search screen's
        // answer.
        activity.startActivityForResult(intent, 100);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null == data) {
            Logger.logInfo(SelectAdviceFrequencyPresenter.class, "onActivityResult ---- data == null");
            return;
        }

        if (null == view) {
            return;
        }

        SelectAdviceFrequencyActivity activity = (SelectAdviceFrequencyActivity)view.getContext();
        if (null == activity) return;

        // pass the frequency chosen on the search screen back to the caller
        if (100 == requestCode) {
            // Only result code 200 from the search screen counts as a pick. Any other code, such
            // as RESULT_CANCELED (0) after a back press, leaves this screen open.
            if (200 == resultCode) {
                FrequencyBean bean = (FrequencyBean) data.getSerializableExtra("frequencyBean");
                Intent intent = new Intent();
                // The bean is re-sent under the same key, so the caller reads it the same way as a
                // direct grid pick. A missing extra is passed on as null.
                intent.putExtra("frequencyBean", bean);
                activity.setResult(600, intent);
                activity.finish();
            }
        }
    }

}
