/*
 * Fetches advice classes through CdrApi and hands the list, or the failure message, to the
 * attached view.
 */
package com.elviro.annetconsultation.activity.selectadviceclass;

import com.elviro.annetconsultation.bean.AdviceClassBean;
import com.elviro.annetconsultation.bean.AdviceClasses;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.session.CdrApi;

import java.util.List;

public class SelectAdviceClassPresenter extends BasePresenter<SelectAdviceContract.SelectAdviceView> {

  /**
   * 根据是否是临时医嘱加载相应的医嘱类别
   *
   * @param isTempAdvice 是否加载临时医嘱的医嘱类别
   */
  public void loadAdviceClasses(boolean isTempAdvice) {
    // Temporary advice requests class set "2", and all other advice requests "1". A result that is
    // not an AdviceClasses is dropped without calling the view. Both callbacks skip the view when
    // it is null, so a reply that arrives with no view attached does nothing.
    new CdrApi().getOrderClass(isTempAdvice ? "2" : "1", new ResultCallback() {
      @Override
      public void onResult(Object result) {
        if (result instanceof AdviceClasses) {
          List<AdviceClassBean> classes = ((AdviceClasses) result).getOrderClass();

          if (view != null) view.showAdviceClasses(classes);
        }
      }

      @Override
      public void onMessage(String msg) {
        if (view != null) view.showError(msg);
      }
    });
  }
}
