/*
 * Holds the advice items collected on the search screen and drives drug search and navigation for
 * it. Each search goes through CdrApi; results are shown on the view, and the term with its advice
 * type is appended to a history list stored in CacheUtil under SearchAdviceHistory. Items return
 * from the creation screen as results with request code 1001 and result code 1002 and are added to
 * adviceModels. That list is passed both to the confirm screen and back as the result when
 * finishing. Several methods cast view.getContext() to SearchAdviceActivity, so the view must be
 * that activity.
 */
package com.elviro.annetconsultation.activity.searchadvice;

import android.content.Intent;

import com.elviro.annetconsultation.activity.confirmadvice.ConfirmAdviceActivity;
import com.elviro.annetconsultation.activity.createadvice.CreateAdviceActivity;
import com.elviro.annetconsultation.bean.AdviceDrugBean;
import com.elviro.annetconsultation.bean.AdviceDrugs;
import com.elviro.annetconsultation.bean.AdviceModelBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.SearchAdviceBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.session.CdrApi;
import com.elviro.annetconsultation.util.CacheUtil;
import com.elviro.annetconsultation.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchAdvicePresenter extends BasePresenter<SearchAdviceContract.SearchAdviceView> {

    /**
     * Items only accumulate here for the presenter's lifetime; nothing in this class removes them.
     */
    private List<AdviceModelBean> adviceModels = new ArrayList<>();
    private List<SearchAdviceBean> searchHistory = new ArrayList<>();


    /**
     * 打开添加并编辑医嘱项目的界面
     */
    public void openCreateAdvice(AdviceDrugBean adviceDrugBean, NewHospitalBean hospitalBean, boolean isTempAdvice) {
        SearchAdviceActivity activity = (SearchAdviceActivity) view.getContext();
        Intent intent = new Intent(activity, CreateAdviceActivity.class);
        intent.putExtra("adviceDrugBean", adviceDrugBean);
        intent.putExtra("hospitalBean", hospitalBean);
        intent.putExtra("isTempAdvice", isTempAdvice);
        // Request code 1001 is the one handleActivityResult checks before accepting a returned
        // item.
        activity.startActivityForResult(intent, 1001);
    }


    /**
     * 查询药品
     */
    public void searchDrugs(String searchStr, boolean isTempAdvice) {

        new CdrApi().searchOrderDrug(searchStr, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                if (result instanceof AdviceDrugs) {
                    AdviceDrugs adviceDrugs = (AdviceDrugs) result;

                    view.showDrugs(adviceDrugs.getOrderDrug());
                    // 根据搜索词保存搜索历史
                    Object object = CacheUtil.readObjectFromCache("SearchAdviceHistory");
                    if (object != null) {
                        // 搜索过
                        searchHistory = (List<SearchAdviceBean>) object;
                    }

                    SearchAdviceBean searchBean = new SearchAdviceBean(isTempAdvice, searchStr);
                    // 存在的则删除
                    for (int i = 0; i < searchHistory.size(); i++) {
                        if (searchHistory.get(i).getSearchStr().equals(searchBean.getSearchStr())) {
                            searchHistory.remove(i);
                        }
                    }

                    // The new term is appended at the end, so the most recent search is last in
                    // the saved list.
                    searchHistory.add(searchBean);
                    CacheUtil.writeObjectToCache(searchHistory, "SearchAdviceHistory");
                }

            }

            @Override
            public void onMessage(String message) {

                view.showMessage(message);
            }
        });

    }


    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A null data intent is only logged, so a screen closed without result data changes
        // nothing.
        if (data == null) {
            Logger.logInfo(SearchAdvicePresenter.class, "onActivityResult ---- data == null");
        } else if ((1001 == requestCode)
                && (1002 == resultCode)) {
            // 添加到列表
            AdviceModelBean adviceModelBean = (AdviceModelBean) data.getSerializableExtra("adviceModelBean");
            if (adviceModelBean != null) {
                adviceModels.add(adviceModelBean);
            }
            // The count is refreshed whenever the codes match, even if the extra held no item.
            if (view != null) {
                view.updateAddNum(adviceModels.size());
            }
        }
    }

    /**
     * 打开确认医嘱界面
     */
    public void openConfirmAdvice(NewHospitalBean hospitalBean) {
        SearchAdviceActivity activity = (SearchAdviceActivity) view.getContext();
        Intent intent = new Intent(activity, ConfirmAdviceActivity.class);
        // The confirm screen is also started with 1001, so any result it returns with code 1002
        // and an adviceModelBean extra is added the same way.
        intent.putExtra("adviceModelBeanList", (Serializable) adviceModels);
        intent.putExtra("hospitalBean", hospitalBean);
        activity.startActivityForResult(intent, 1001);
    }

    public void toggleAdviceType() {
        if (view!=null){
            view.toggleAdviceType();
        }
    }

    public void finishWithResult() {
        SearchAdviceActivity activity = (SearchAdviceActivity) view.getContext();
        Intent intent = new Intent();
        if (adviceModels != null) {
            // Result code 1004 carries the collected list, which may be empty, back to the screen
            // that opened this one.
            intent.putExtra("adviceModelBeanList", (Serializable) adviceModels);
            activity.setResult(1004, intent);
        }
        activity.finish();
    }


}
