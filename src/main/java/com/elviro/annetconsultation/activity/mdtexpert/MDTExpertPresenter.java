/*
 * Fetches an organisation's MDT teams with a POST whose path ends in the org code, and passes the
 * list or an error text to the view.
 */
package com.elviro.annetconsultation.activity.mdtexpert;

import com.elviro.annetconsultation.bean.ConsultationCenterBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class MDTExpertPresenter extends BasePresenter<MDTExpertContract.MDTExpertView> {

    /**
     * 加载机构的MDT专家团，每个专家团带专家标签，用于加载团内专家
     */
    public void loadTeams(String orgCode) {
        String url = "http://203.0.113.10:9876/v1/org/getMdtTeam/" + orgCode;
        VolleyClient.getInstance().post(url, response -> {
            // The activity's progress dialog is closed first, even when the view is already gone.
            DialogUtil.dismissProgress();
            ResponseMessage<List<ConsultationCenterBean>> result = JsonBeanParser.parseResponseMessage(response,
                    new TypeToken<ResponseMessage<List<ConsultationCenterBean>>>() {
                    }.getType());
            if (view == null) {
                return;
            }
            // Only code "OK" together with message "success" counts as a result; otherwise the
            // server's message is passed on as the failure text.
            if ("OK".equals(result.getCode()) && "success".equals(result.getMessage())) {
                view.onTeamsLoaded(result.getData());
            } else {
                view.onTeamsFailed(result.getMessage());
            }
        }, error -> {
            // Transport errors also close the dialog and report Volley's error message.
            DialogUtil.dismissProgress();
            Logger.handleVolleyError(MDTExpertPresenter.class, error);
            if (view != null) {
                view.onTeamsFailed(error.getMessage());
            }
        });
    }
}
