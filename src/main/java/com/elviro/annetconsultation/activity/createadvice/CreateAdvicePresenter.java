/*
 * Drives the create-advice screen. It opens selection screens for advice type, frequency, usage
 * and pharmacy, each with its own request code. handleActivityResult matches each request code
 * with its expected result code and passes the returned bean to the view. It also shows a remark
 * editor with the keyboard, shows a start-time picker limited to the current year, and returns a
 * template advice to the caller with result code 1002. Most methods reach the activity by casting
 * view.getContext() to CreateAdviceActivity, so the view must belong to that activity.
 */
package com.elviro.annetconsultation.activity.createadvice;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.searchadviceusage.SearchAdviceUsageActivity;
import com.elviro.annetconsultation.activity.selectadvicedrugroom.SelectAdviceDrugRoomActivity;
import com.elviro.annetconsultation.activity.selectadvicefrequency.SelectAdviceFrequencyActivity;
import com.elviro.annetconsultation.activity.selectadvicetype.SelectAdviceTypeActivity;
import com.elviro.annetconsultation.bean.AdviceDrugBean;
import com.elviro.annetconsultation.bean.AdviceModelBean;
import com.elviro.annetconsultation.bean.AdviceTypeBean;
import com.elviro.annetconsultation.bean.AdviceUsageBean;
import com.elviro.annetconsultation.bean.DrugStoreBean;
import com.elviro.annetconsultation.bean.FrequencyBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultationszxyyl.R;
import com.bigkoo.pickerview.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CreateAdvicePresenter extends BasePresenter<CreateAdviceContract.CreateAdviceView> {

    /**
     * 显示输入备注
     */
    public void showRemarkInput(LinearLayout remarkLayout) {
        // Returns silently when either is null, so a call after the view has detached does
        // nothing.
        if (null == remarkLayout || null == view) {
            return;
        }
        CreateAdviceActivity mContext = (CreateAdviceActivity) view.getContext();
        // Acts only while the layout is hidden; a second call while the editor is visible leaves
        // the layout and keyboard as they are.
        if (View.GONE == remarkLayout.getVisibility()) {
            // 显示AdviceRemarkEditText
            remarkLayout.setVisibility(View.VISIBLE);
            // The lookup is scoped to remarkLayout, so that layout must contain et_advice_remark.
            EditText adviceRemarkEditText = (EditText) remarkLayout.findViewById(R.id.et_advice_remark);
            // 设置adviceRemarkEditText可编辑
            adviceRemarkEditText.setFocusable(true);
            // Both focus flags are set before requestFocus because requestFocus does not move
            // focus to a view that cannot take it.
            adviceRemarkEditText.setFocusableInTouchMode(true);
            // 获取焦点
            adviceRemarkEditText.requestFocus();
            // 显示输入法
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // 更改显示或隐藏键盘的状态
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 打开医嘱类型选择
     *
     * @param isTempAdvice 是否为临时医嘱
     */
    public void openAdviceTypeSelect(boolean isTempAdvice) {
        if (null == view) {
            return;
        }
        CreateAdviceActivity mContext = (CreateAdviceActivity) view.getContext();
        Intent intent = new Intent(mContext, SelectAdviceTypeActivity.class);
        // Passes the temporary-advice flag as an extra keyed "isTempAdvice".
        intent.putExtra("isTempAdvice", isTempAdvice);
        // Request code 700 pairs with result code 800 in handleActivityResult; changing either
        // side stops the chosen type from reaching the view.
        mContext.startActivityForResult(intent, 700);
    }

    /**
     * 打开频率选择
     */
    public void openFrequencySelect() {
        if (null == view) {
            return;
        }
        CreateAdviceActivity mContext = (CreateAdviceActivity) view.getContext();
        Intent intent = new Intent(mContext, SelectAdviceFrequencyActivity.class);
        // Request code 500 pairs with result code 600 in handleActivityResult.
        mContext.startActivityForResult(intent, 500);
    }

    /**
     * 打开用法选择
     */
    public void openUsageSearch() {
        if (null == view) {
            return;
        }
        CreateAdviceActivity mContext = (CreateAdviceActivity) view.getContext();
        Intent intent = new Intent(mContext, SearchAdviceUsageActivity.class);
        // Request code 300 pairs with result code 400 in handleActivityResult.
        mContext.startActivityForResult(intent, 300);
    }

    /**
     * 打开药房选择
     */
    public void openDrugRoomSelect(AdviceDrugBean adviceDrugBean) {
        if (null == view) {
            return;
        }
        CreateAdviceActivity mContext = (CreateAdviceActivity) view.getContext();
        Intent intent = new Intent(mContext, SelectAdviceDrugRoomActivity.class);
        // Sends the current drug to the pharmacy screen under the key "adviceDrugBean".
        intent.putExtra("adviceDrugBean", adviceDrugBean);
        // Request code 100 pairs with result code 200 in handleActivityResult.
        mContext.startActivityForResult(intent, 100);
    }

    /**
     * 显示医嘱开始时间选择
     */
    public void showStartTimePicker() {
        // The picker type offers month, day, hour and minute, so the year cannot be chosen.
        TimePickerView pvTime = new TimePickerView(view.getContext(), TimePickerView.Type.MONTH_DAY_HOUR_MIN);
        Calendar calendar = Calendar.getInstance();
        // Start and end of the range are both the current year, so every selectable date falls
        // within this year.
        pvTime.setRange(calendar.get(Calendar.YEAR), calendar.get(Calendar.YEAR));
        // The picker opens on the present moment.
        pvTime.setTime(calendar.getTime());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        pvTime.setTitle("开始时间");
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // No locale is passed, so the default locale and time zone are used, and the
                // result carries the year characters and a seconds field.
                SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                String startTime = format.format(date);
                // The view may detach while the picker is open, so it is checked when the callback
                // fires rather than when the picker is built.
                if (view != null) {
                    view.showStartTime(startTime);
                }
            }
        });
        pvTime.show();
    }

    /**
     * 保存备注
     */
    public void saveRemark(TextView adviceRemarkTextView, EditText adviceRemarkEditText, LinearLayout remarkLayout) {
        // The text is trimmed before display, so whitespace-only input becomes an empty remark.
        UiHelper.setTextViewValue(adviceRemarkTextView, adviceRemarkEditText.getText().toString().trim());
        // Resetting to GONE restores the state that showRemarkInput checks, so the next call
        // reopens the editor.
        remarkLayout.setVisibility(View.GONE);
    }

    /**
     * 处理startActivityForResult方法的回调
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that carry no Intent are logged and ignored before any code is checked.
        if (null == data) {
            Logger.logInfo(CreateAdvicePresenter.class, "onActivityResult ---- data == null");
            return;
        }

        // Both codes must match. For example, request 100 with result 0 falls through every branch
        // and changes nothing.
        if (100 == requestCode && 200 == resultCode) {
            // 选择药房的回调
            DrugStoreBean drugBean = (DrugStoreBean) data.getSerializableExtra("drugStoreBean");
            // The extra may be absent, and the resulting null bean is passed to the view
            // unchanged.
            if (null != view) {
                view.showDrugRoom(drugBean);
            }
        } else if (300 == requestCode && 400 == resultCode) {
            // 选择用法的回调
            AdviceUsageBean adviceUsageBean = (AdviceUsageBean) data.getSerializableExtra("adviceUsageBean");
            if (null != view) {
                view.showUsage(adviceUsageBean);
            }
        } else if (500 == requestCode
                && 600 == resultCode) {
            // 选择频率的回调
            FrequencyBean frequencyBean = (FrequencyBean) data.getSerializableExtra("frequencyBean");
            if (null != view) {
                view.showFrequency(frequencyBean);
            }
        } else if (700 == requestCode
                && 800 == resultCode) {
            // 选择医嘱类型的回调
            AdviceTypeBean adviceTypeBean = (AdviceTypeBean) data.getSerializableExtra("adviceTypeBean");
            if (null != view) {
                view.showAdviceType(adviceTypeBean);
            }
        }
    }

    /**
     * 返回模板医嘱
     */
    public void returnAdviceModel(AdviceModelBean adviceModel, NewHospitalBean hospitalBean) {
        // The guards run in order, and the first failure logs and returns without setting a
        // result, so the screen stays open.
        if (null == adviceModel) {
            Logger.logInfo(CreateAdvicePresenter.class, "adviceModelBean == null");
            return;
        }

        if (null == hospitalBean) {
            Logger.logInfo(CreateAdvicePresenter.class, "hospitalBean == null");
            return;
        }

        // hospitalBean serves only as a precondition here; without a focused patient the template
        // is not returned.
        if (null == hospitalBean.getFocusPatient()) {
            Logger.logInfo(CreateAdvicePresenter.class, "focusPatient == null");
            return;
        }

        if (null == view) {
            return;
        }

        CreateAdviceActivity context = (CreateAdviceActivity) view.getContext();
        Intent intent = new Intent();
        intent.putExtra("adviceModelBean", adviceModel);
        // The caller receives the template under "adviceModelBean" with result code 1002; finish()
        // delivers it.
        context.setResult(1002, intent);
        context.finish();
    }
}
