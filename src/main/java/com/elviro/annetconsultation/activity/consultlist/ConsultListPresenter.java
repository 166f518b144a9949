/*
 * Reads the bundled consult.json asset, parses it into ConsultBean objects and passes the list to
 * the attached view. Any exception from reading or parsing is logged and reported through
 * showError.
 */
package com.elviro.annetconsultation.activity.consultlist;

import com.elviro.annetconsultation.bean.ConsultBean;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.mvp.BasePresenter;

import java.util.List;

public class ConsultListPresenter extends BasePresenter<ConsultContract.ConsultView> {

    public void loadConsults() {
        try {
            String json = CommonUtil.readAssetText("consult.json");
            List<ConsultBean> consults = JsonBeanParser.parseBeanList(json,ConsultBean.class);
            // The view may already be detached, so each callback is guarded.
            if(view != null) {
                view.showConsults(consults);
            }
        } catch (Exception e) {
            Logger.logException(e);
            if(view != null) {
                view.showError(e.getMessage());
            }
        }
    }
}
