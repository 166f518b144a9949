/*
 * Drives navigation for the order form. Each open method starts a picker activity for a result
 * under its own request code, and handleActivityResult maps the returned request and result code
 * pair to the matching view callback. The start time is picked in a dialog instead of an activity,
 * and confirmAdvice sends the finished order to the confirmation screen. Every method that starts
 * an activity casts the view's context to OthersAdviceActivity, so those methods work only while
 * the presenter is attached to that activity.
 */
package com.elviro.annetconsultation.activity.othersadvice;

import android.content.Intent;

import com.elviro.annetconsultation.activity.confirmadvice.ConfirmAdviceActivity;
import com.elviro.annetconsultation.activity.createadvice.CreateAdvicePresenter;
import com.elviro.annetconsultation.activity.selectadviceclass.SelectAdviceClassActivity;
import com.elviro.annetconsultation.activity.selectadvicefrequency.SelectAdviceFrequencyActivity;
import com.elviro.annetconsultation.activity.selectadvicetype.SelectAdviceTypeActivity;
import com.elviro.annetconsultation.bean.AdviceClassBean;
import com.elviro.annetconsultation.bean.AdviceModelBean;
import com.elviro.annetconsultation.bean.AdviceTypeBean;
import com.elviro.annetconsultation.bean.FrequencyBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.util.Logger;
import com.bigkoo.pickerview.TimePickerView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OthersAdvicePresenter extends BasePresenter<OthersAdviceContract.OthersAdviceView> {

    /**
     * 打开医嘱分类页面
     */
    public void openAdviceClassPage(boolean tempAdvice) {
        if (view != null) {
            OthersAdviceActivity context = (OthersAdviceActivity) view.getContext();
            Intent intent = new Intent(context, SelectAdviceClassActivity.class);
            intent.putExtra("isTempAdvice", tempAdvice);
            // Request code 100 pairs with result code 200 in handleActivityResult.
            context.startActivityForResult(intent, 100);
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result intent is ignored whatever the codes, for example when a picker closes
        // without setting result data.
        if (data == null) {
            Logger.logInfo(OthersAdvicePresenter.class, "data == null");
            return;
        }
        // Each branch needs both codes to match. A picker that returns any other result code falls
        // through and changes nothing, and each picker uses its own extra key.
        if (100 == requestCode && 200 == resultCode) {
            AdviceClassBean adviceClassBean = (AdviceClassBean) data.getSerializableExtra("adviceClassBean");
            if (view != null) {
                view.showAdviceClass(adviceClassBean);
            }
        } else if (500 == requestCode && 600 == resultCode) {
            FrequencyBean frequencyBean = (FrequencyBean) data.getSerializableExtra("frequencyBean");
            if (view != null) {
                view.showFrequency(frequencyBean);
            }
        } else if (700 == requestCode && 800 == resultCode) {
            AdviceTypeBean adviceTypeBean = (AdviceTypeBean) data.getSerializableExtra("adviceTypeBean");
            if (view != null) {
                view.showAdviceType(adviceTypeBean);
            }
        }
    }

    public void openFrequencyPage() {
        if (view != null) {
            OthersAdviceActivity context = (OthersAdviceActivity) view.getContext();
            Intent intent = new Intent(context, SelectAdviceFrequencyActivity.class);
            // Request code 500 pairs with result code 600; no term is passed to this picker.
            context.startActivityForResult(intent, 500);
        }
    }

    public void showStartTimePicker() {
        // The dialog offers month, day, hour and minute and opens at the current time.
        TimePickerView timePicker = new TimePickerView(view.getContext(), TimePickerView.Type.MONTH_DAY_HOUR_MIN);
        Calendar calendar = Calendar.getInstance();
        // Both ends of the range are the current year, so no other year can be chosen.
        timePicker.setRange(calendar.get(Calendar.YEAR), calendar.get(Calendar.YEAR));
        timePicker.setTime(calendar.getTime());
        timePicker.setCyclic(false);
        timePicker.setCancelable(true);
        timePicker.setTitle("开始时间");
        timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // Month, day, hour and minute are zero-padded, so 5 March at 9:07 appears as
                // 03月05日 09:07 after the year.
                String dateTime = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(date);
                if (view != null) {
                    view.showStartTime(dateTime);
                }
            }
        });
        timePicker.show();
    }

    public void confirmAdvice(AdviceModelBean adviceModelBean, NewHospitalBean hospitalBean) {
        // Each of the three checks only logs and returns, so nothing visible happens on tap.
        if (adviceModelBean == null) {
            Logger.logInfo(CreateAdvicePresenter.class, "adviceModelBean == null");
            return;
        }
        if (hospitalBean == null) {
            Logger.logInfo(CreateAdvicePresenter.class, "hospitalBean == null");
            return;
        }
        if (hospitalBean.getFocusPatient() == null) {
            Logger.logInfo(CreateAdvicePresenter.class, "focusPatient == null");
            return;
        }
        if (view != null) {
            OthersAdviceActivity context = (OthersAdviceActivity) view.getContext();
            Intent intent = new Intent(context, ConfirmAdviceActivity.class);
            // The confirm screen takes a list, so the single order is wrapped in one; the cast
            // holds because ArrayList is Serializable.
            List<AdviceModelBean> adviceModelBeanList = new ArrayList<>();
            adviceModelBeanList.add(adviceModelBean);
            intent.putExtra("adviceModelBeanList", (Serializable) adviceModelBeanList);
            intent.putExtra("hospitalBean", hospitalBean);
            // Started without a result, so nothing from this screen comes back to
            // handleActivityResult.
            context.startActivity(intent);
        }
    }

    public void openAdviceTypePage(boolean tempAdvice) {
        if (view != null) {
            OthersAdviceActivity context = (OthersAdviceActivity) view.getContext();
            Intent intent = new Intent(context, SelectAdviceTypeActivity.class);
            intent.putExtra("isTempAdvice", tempAdvice);
            // Request code 700 pairs with result code 800 in handleActivityResult.
            context.startActivityForResult(intent, 700);
        }
    }

}
