/*
 * Loads the academic list for the logged-in user through the academic manager and forwards it to
 * the attached view. Results arrive asynchronously through a callback. Each branch checks that a
 * view is still attached before calling it, and a result that is not a List is dropped.
 */
package com.elviro.annetconsultation.activity.academiclist;

import com.elviro.annetconsultation.bean.AcademicBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.engine.AcademicManager;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.util.CommonUtil;

import java.util.List;

public class AcademicListPresenter extends BasePresenter<AcademicListContract.View> {

    public void loadAcademics() {
        String userId = SessionCache.getUserId();
        // The fixed arguments 1 and 100 are sent on every load together with the session user id.
        AcademicManager.getInstance().getAcademicList(userId, 1, 100, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                if (null != view && result instanceof List) {
                    List<AcademicBean> academicBeans = (List<AcademicBean>) result;
                    // A non-empty list is sorted before display. An empty one only shows a toast
                    // and leaves whatever list the screen already holds.
                    if (academicBeans.size() > 0) {
                        view.showAcademics(CommonUtil.sortAcademics(academicBeans));
                    } else {
                        view.showToast("获取数据为空！");
                    }
                }
            }

            @Override
            public void onMessage(String content) {
                if (null != view) {
                    view.showToast(content);
                }
            }
        });
    }
}
