/*
 * Presenter for the consultation advice form. It offers a course-length picker, a bottom popup
 * listing administration usages, and validation that packs the form into an AdviceBean returned
 * with result code 4000. Usages live in one shared list. loadUsages fills it from a server call,
 * or from built-in defaults on a non-success reply, and both the adapter and the item-click
 * handler read it by position. If the popup opens before the reply arrives, it shows an empty list
 * until notifyDataSetChanged refreshes the existing adapter.
 */
package com.elviro.annetconsultation.activity.createconsulationadvice;

import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elviro.annetconsultation.adapter.UsageAdapter;
import com.elviro.annetconsultation.bean.AdviceBean;
import com.elviro.annetconsultation.bean.AdviceUsage;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.view.popup.ActionPopup;
import com.elviro.annetconsultationszxyyl.R;
import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ConsulationAdvicePresenter extends BasePresenter<ConsulationAdviceContract.ConsulationAdviceView>
        implements AdapterView.OnItemClickListener {

    /**
     * Created on the first popup and reused afterwards, so loadUsages can notify it when the list
     * changes.
     */
    private UsageAdapter usageAdapter;
    /**
     * Keeps the last popup built so that onItemClick can dismiss it and showUsageDialog does not
     * stack a second one.
     */
    private ActionPopup usageDialog;

    /**
     * The single list instance bound to the adapter. It is cleared and refilled in place, never
     * reassigned, which keeps the adapter pointing at current data.
     */
    private List<AdviceUsage> usages = new ArrayList<>();

    public void showFrequencyPicker() {
        // Declared final because the select listener reads it by index.
        final ArrayList<String> days = new ArrayList<>();
        OptionsPickerView<String> optionsPickerView = new OptionsPickerView<>(view.getContext());
        days.add("1天");
        days.add("2天");
        days.add("3天");
        days.add("4天");
        days.add("5天");
        days.add("6天");
        days.add("一周");
        days.add("两周");
        days.add("一个月");
        // Picker positions follow the list order; only the first column is used.
        optionsPickerView.setPicker(days);
        optionsPickerView.setCyclic(false);
        optionsPickerView.setTitle(CommonUtil.getStringRes(R.string.select_course_type));
        optionsPickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int option1, int option2, int option3) {
                // option1 indexes straight into days; for example, option1 = 6 gives "一周" and
                // option1 = 8 gives "一个月".
                String day = days.get(option1);
                if (view != null) {
                    view.setDays(day);
                }
            }
        });
        optionsPickerView.show();
    }

    public void showUsageDialog(LinearLayout view) {
        // A new popup is built only when none exists or the previous one is closed, so a tap while
        // it is showing does nothing.
        if (usageDialog == null || !usageDialog.isShowing()) {
            // The parameter named view shadows the MVP field, so this.view is the contract view
            // and view is the anchor layout.
            View contentView = LayoutInflater.from(this.view.getContext()).inflate(R.layout.advice_select_usage, null);
            ListView usageListView = (ListView) contentView.findViewById(R.id.lv_select_usage);
            // The adapter is kept across popups, so each newly inflated ListView is given the same
            // adapter and list.
            if (usageAdapter == null) {
                usageAdapter = new UsageAdapter(this.view.getContext(), usages, R.layout.item_advice_usage);
            }
            usageListView.setAdapter(usageAdapter);
            // The presenter itself receives item clicks through onItemClick.
            usageListView.setOnItemClickListener(this);
            DialogUtil.applyDialogStyle(contentView);
            usageDialog = new ActionPopup.Builder(this.view.getContext())
                    .setContentView(contentView)
                    .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    .setDimAmount(0.8f)
                    .setAnimationStyle(R.style.AnimUp)
                    .build();

            // The anchor layout supplies only the window token; the popup sits at the bottom with
            // zero offsets.
            usageDialog.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes usages directly, which lines up with the adapter because both use
        // the same list.
        AdviceUsage usage = usages.get(position);
        // The popup is dismissed before the view check, so it closes even when the view has
        // detached.
        usageDialog.dismiss();
        if (this.view != null) {
            this.view.setUsageDescription(usage.getUsageDescription());
        }
    }

    public void submitAdvice(EditText nameInput, EditText perDosageInput, TextView frequencyCodeView,
                             TextView frequencyDescView, TextView usageDescView, TextView daysView) {

        String name = nameInput.getText().toString().trim();
        String perDosage = perDosageInput.getText().toString().trim();
        String frequencyCode = frequencyCodeView.getText().toString().trim();
        String frequencyDesc = frequencyDescView.getText().toString().trim();
        String usageDesc = usageDescView.getText().toString().trim();
        String days = daysView.getText().toString().trim();
        // Checks run in form order and only the first missing field is reported; for example, an
        // empty name and an empty dosage produce only the name message.
        if (CommonUtil.isEmpty(name)) {
            ToastUtil.showToast("医嘱名称不能为空");
        } else if (CommonUtil.isEmpty(perDosage)) {
            ToastUtil.showToast("每次量不能为空");
        } else if (CommonUtil.isEmpty(frequencyCode) || CommonUtil.isEmpty(frequencyDesc)) {
            ToastUtil.showToast("频次不能为空");
        } else if (CommonUtil.isEmpty(usageDesc)) {
            ToastUtil.showToast("用法不能为空");
        } else if (CommonUtil.isEmpty(days)) {
            ToastUtil.showToast("天数不能为空");
        } else {
            // Constructor order is name, usage, dosage, frequency description, frequency code,
            // days, which differs from the order of the reads above.
            AdviceBean adviceBean = new AdviceBean(name, usageDesc, perDosage, frequencyDesc, frequencyCode, days);
            Intent data = new Intent();
            data.putExtra("adviceBean", adviceBean);
            CreateConsulationAdviceActivity activity = (CreateConsulationAdviceActivity) view.getContext();
            // Result code 4000 returns the built advice to the screen that opened this one.
            activity.setResult(4000, data);
            activity.finish();
        }
    }

    /**
     * 加载用法
     */
    public void loadUsages() {
        // Volley delivers both callbacks on the main thread, so the shared list and the adapter
        // are updated on the UI thread.
        VolleyClient.getInstance().post("http://203.0.113.10:9876/v1/doctorAdvice/findAllUsage", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.logInfo(response.toString());
                ResponseMessage<List<AdviceUsage>> data = JsonBeanParser.parseResponseMessage(response,
                        new TypeToken<ResponseMessage<List<AdviceUsage>>>() {
                        }.getType());
                // The list is cleared before either branch, so each reply replaces the previous
                // contents instead of appending to them.
                usages.clear();
                // Success needs code "OK" and message exactly "success". A success reply with null
                // or empty data leaves the list empty, without defaults.
                if (data.getCode().equals("OK") && "success".equals(data.getMessage())) {
                    List<AdviceUsage> usagesFromServer = data.getData();
                    if (usagesFromServer != null && usagesFromServer.size() > 0) {
                        usages.addAll(usagesFromServer);
                    }
                } else {
                    // 服务器未返回用法时使用默认用法
                    usages.add(new AdviceUsage("静脉注射"));
                    usages.add(new AdviceUsage("皮下注射"));
                    usages.add(new AdviceUsage("肌肉注射"));
                    usages.add(new AdviceUsage("口服"));
                    usages.add(new AdviceUsage("舌下含服"));
                    usages.add(new AdviceUsage("雾化吸入"));
                    usages.add(new AdviceUsage("外用"));
                    usages.add(new AdviceUsage("直肠给药"));
                }
                // The adapter is null until the popup has opened once; in that case the filled
                // list appears when the adapter is created.
                if (usageAdapter != null) {
                    usageAdapter.notifyDataSetChanged();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the list is left as it was and no defaults are added.
                Logger.handleVolleyError(error);
            }
        });
    }
}
