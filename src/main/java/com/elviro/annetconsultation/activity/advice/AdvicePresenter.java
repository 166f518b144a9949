/*
 * Handles navigation and state for AdviceActivity. It opens the other-advice, search and confirm
 * screens with the patient's NewHospitalBean, and it deletes the cached search history. Search is
 * started with request code 1003. When search returns result 1004, the "adviceModelBeanList" it
 * sends back is stored, and a non-empty list's size is pushed to the view. openConfirmAdvice later
 * forwards that same list with request code 1001. Each screen launch casts view.getContext() to
 * AdviceActivity.
 */
package com.elviro.annetconsultation.activity.advice;

import android.content.Intent;

import com.elviro.annetconsultation.activity.confirmadvice.ConfirmAdviceActivity;
import com.elviro.annetconsultation.activity.othersadvice.OthersAdviceActivity;
import com.elviro.annetconsultation.activity.searchadvice.SearchAdviceActivity;
import com.elviro.annetconsultation.bean.AdviceModelBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.util.CacheUtil;
import com.elviro.annetconsultation.util.Logger;

import java.io.Serializable;
import java.util.List;

/**
 * 医嘱页面 逻辑处理类
 */

public class AdvicePresenter extends BasePresenter<AdviceContract.AdviceView> {

    /**
     * Assigned only in handleActivityResult and null until then. openConfirmAdvice sends it as it
     * stands.
     */
    private List<AdviceModelBean> adviceModelList;

    /** 切换医嘱类型 */
    public void toggleAdviceType() {
        // A null view means the presenter is detached, so the call is silently skipped. The other
        // methods guard the same way.
        if (view != null) {
            view.toggleAdviceType();
        }
    }

    /** 打开其他医嘱列表 */
    public void openOthersAdvice(NewHospitalBean hospitalBean) {
        if (view != null) {
            AdviceActivity activity = (AdviceActivity) view.getContext();
            Intent intent = new Intent(activity, OthersAdviceActivity.class);
            intent.putExtra("hospitalBean", hospitalBean);
            activity.startActivity(intent);
        }
    }

    /** 打开搜索医嘱 */
    public void openSearchAdvice(boolean isLongAdvice, NewHospitalBean hospitalBean, String searchStr) {
        if (view != null) {
            AdviceActivity activity = (AdviceActivity) view.getContext();
            Intent intent = new Intent(activity, SearchAdviceActivity.class);
            intent.putExtra("hospitalBean", hospitalBean);
            intent.putExtra("isTempAdvice", isLongAdvice);
            intent.putExtra("searchStr", searchStr);
            // 1003 must match the request code checked in handleActivityResult, or the returned
            // advice list is never picked up.
            activity.startActivityForResult(intent, 1003);
        }
    }

    /** 清空搜索历史 */
    public void clearSearchHistory() {
        // This is the same cache key that AdviceActivity reads in onResume, so deleting it stops
        // the history from being reloaded.
        CacheUtil.deleteCacheFile("SearchAdviceHistory");
    }

    /** 确认开立医嘱 */
    public void openConfirmAdvice(NewHospitalBean hospitalBean) {
        // Without a patient, nothing is launched and only a log line is written.
        if (hospitalBean == null) {
            Logger.logInfo(AdvicePresenter.class, "hospitalBean == null");
            return;
        }
        if (view != null) {
            AdviceActivity activity = (AdviceActivity) view.getContext();
            Intent intent = new Intent(activity, ConfirmAdviceActivity.class);
            intent.putExtra("adviceModelBeanList", (Serializable) adviceModelList);
            intent.putExtra("hospitalBean", hospitalBean);
            activity.startActivityForResult(intent, 1001);
        }
    }

    /** 处理其他的Activity返回的数据 */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result that carries no Intent, such as a cancelled screen, is ignored.
        if (data == null) {
            Logger.logInfo(AdvicePresenter.class, "data == null");
            return;
        }
        if (1003 == requestCode && 1004 == resultCode) {
            // The stored list is replaced on every 1003/1004 result, even when the new one is
            // empty or null. The view's count is updated only when the list is non-empty: three
            // returned items call updateAddCount(3).
            adviceModelList = (List<AdviceModelBean>) data.getSerializableExtra("adviceModelBeanList");
            if (adviceModelList != null && adviceModelList.size() > 0) {
                if (view != null) {
                    view.updateAddCount(adviceModelList.size());
                }
            }
        }
    }
}
