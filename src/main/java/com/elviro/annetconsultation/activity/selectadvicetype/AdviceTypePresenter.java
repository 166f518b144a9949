/*
 * Loads advice types from the remote order type call and forwards the outcome to the attached
 * view, passing the list on success and the message on failure.
 */
package com.elviro.annetconsultation.activity.selectadvicetype;

import com.elviro.annetconsultation.bean.AdviceTypeBean;
import com.elviro.annetconsultation.bean.AdviceTypes;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.session.CdrApi;

import java.util.List;

public class AdviceTypePresenter extends BasePresenter<AdviceTypeContract.AdviceTypeView> {
    public void loadAdviceTypes(boolean isTempAdvice){
        // Temporary advice asks for type code "2", otherwise "1"; both callbacks check that a view
        // is still attached before calling it.
        new CdrApi().getOrderType(isTempAdvice ? "2" : "1", new ResultCallback() {
            @Override
            public void onResult(Object entity) {
                // An entity that is not AdviceTypes is dropped silently, so the view gets neither
                // a list nor a failure.
                if (entity instanceof AdviceTypes){
                    List<AdviceTypeBean> orderType = ((AdviceTypes) entity).getOrderType();
                    if (null != view){
                        view.showAdviceTypes(orderType);
                    }
                }
            }

            @Override
            public void onMessage(String message) {
                if (null != view) {
                    view.showLoadFailed(message);
                }
            }
        });
    }
}
