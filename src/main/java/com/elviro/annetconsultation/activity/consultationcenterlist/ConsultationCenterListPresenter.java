/*
 * Loads the consultation centres for an org code with a Volley POST and reports the outcome to the
 * attached view. The response is parsed through `JsonBeanParser` into a `ResponseMessage` wrapping
 * a list of `OrgCenterBean`. Both callbacks dismiss the progress dialog before checking the view,
 * so it closes even when no view is attached. Network errors are logged and their message is
 * passed to `onCentersFailed`.
 */
package com.elviro.annetconsultation.activity.consultationcenterlist;

import com.elviro.annetconsultation.bean.OrgCenterBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class ConsultationCenterListPresenter extends BasePresenter<ConsultationCenterListContract.CenterListView> {

    /**
     * 加载机构可选的会诊中心，按机构分组
     */
    public void loadCenters(String orgCode) {
        // The org code is appended as the last path segment of the endpoint.
        String url = "http://203.0.113.10:9876/v1/org/getConsultationCenter/" + orgCode;
        VolleyClient.getInstance().post(url, response -> {
            DialogUtil.dismissProgress();
            ResponseMessage<List<OrgCenterBean>> result = JsonBeanParser.parseResponseMessage(response,
                    new TypeToken<ResponseMessage<List<OrgCenterBean>>>() {
                    }.getType());
            if (view == null) {
                return;
            }
            // Success requires both the code "OK" and the message "success" exactly. For example,
            // code "OK" with message "ok" is reported as a failure carrying that message.
            if ("OK".equals(result.getCode()) && "success".equals(result.getMessage())) {
                view.onCentersLoaded(result.getData());
            } else {
                view.onCentersFailed(result.getMessage());
            }
        }, error -> {
            DialogUtil.dismissProgress();
            Logger.handleVolleyError(ConsultationCenterListPresenter.class, error);
            if (view != null) {
                view.onCentersFailed(error.getMessage());
            }
        });
    }
}
