/*
 * Bottom popup for choosing an appointment day and then a time slot. The constructor inflates the
 * content, wires the views and sizes the window. show() places it at the bottom of the activity,
 * resets it to the calendar and dims the activity window; the overridden dismiss() restores full
 * opacity. Tapping an available day writes it into the tip text and swaps to the time grid, and
 * tapping that tip swaps back to the calendar.
 */
package com.elviro.annetconsultation.view.datatimepicker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elviro.annetconsultation.util.DensityUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;

public class DatePopupWindow extends PopupWindow {
    private TextView dateTipView;  // 日期提示语
    private TextView titleTipView; // 标题提示语
    private ImageView closeView;   // 关闭按钮
    private AnnetDatePicker datePicker;
    private LinearLayout timePickerLayout;
    private Button confirmButton;
    private RecyclerView timeRecycler;
    private Activity activity;
    private TimeAdapter timeAdapter;

    private View contentView;

    /**
     * Same list object handed to TimeAdapter, so filling it here is what the time grid displays.
     */
    private ArrayList<TimeSlot> timeSlots = new ArrayList<>();



    public DatePopupWindow(Activity mContext) {
        super(mContext);
        activity = mContext;
        LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = mLayoutInflater.inflate(R.layout.layout_date_time_select, null);
        bindViews(contentView);
        setContentView(contentView);
        setupWindow();
    }

    @SuppressLint("SetTextI18n")
    private void bindViews(View contentView) {
        dateTipView = contentView.findViewById(R.id.tv_tip_date);
        /**
         * 点击切换回月份显示界面
         */
        dateTipView.setOnClickListener(v -> {
            datePicker.setVisibility(View.VISIBLE);
            timePickerLayout.setVisibility(View.GONE);
        });
        titleTipView = contentView.findViewById(R.id.tv_title_tip);
        closeView = contentView.findViewById(R.id.iv_close);
        closeView.setOnClickListener(v -> dismiss());
        datePicker = contentView.findViewById(R.id.date_date_picker);
        datePicker.setVisibility(View.VISIBLE);
        // The lambda reads timePickerLayout, which is assigned further down in this method; that
        // works because the lambda only runs on a later tap, after bindViews has finished.
        datePicker.setOnDayClickListener((available, year, month, dayOfMonth) -> {
            /**
             * 可选状态时切换到时间选择界面
             */
            if(available){
                // The month arrives 1-based from DayAdapter, so month index 2 shows as 3, and the
                // parts are joined without zero padding.
                dateTipView.setText(year + "-" + month + "-" + dayOfMonth);
                datePicker.setVisibility(View.GONE);
                timePickerLayout.setVisibility(View.VISIBLE);
            }
        });
        timePickerLayout = contentView.findViewById(R.id.ll_time_picker);
        timePickerLayout.setVisibility(View.GONE);
        timeRecycler = contentView.findViewById(R.id.rv_time_picker);
        // Three slots per row, so the twelve generated slots fill four rows.
        timeRecycler.setLayoutManager(new GridLayoutManager(activity, 3));
        timeAdapter = new TimeAdapter(timeSlots);
        timeRecycler.setAdapter(timeAdapter);
        // Fills the list the adapter already holds, so the slots appear when the grid is first
        // laid out.
        loadTimeSlots();
        confirmButton = contentView.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(v -> confirmSelection());
    }

    /**
     * Builds twelve one-hour slots labelled 0:30-1:30 up to 11:30-12:30. i % 4 != 0 marks indices
     * 0, 4 and 8 as unavailable and the other nine as bookable. Clearing first keeps repeated
     * calls from appending duplicates.
     */
    private void loadTimeSlots() {
        timeSlots.clear();
        for(int i = 0; i < 12; i++){
            String text = i + ":30-" + (i+1) + ":30";
            timeSlots.add(new TimeSlot(text, i % 4 != 0));
        }
    }

    private void confirmSelection() {
        datePicker.getSelectDate();
    }

    private void setupWindow() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        //设置弹窗宽
        setWidth(outMetrics.widthPixels);
        //设置弹窗高
        setHeight(DensityUtil.dpToPx(370.0F));
        //设置可聚焦
        setFocusable(true);
        //设置点击除外区域不可关闭
        setOutsideTouchable(false);
        //设置弹窗背景
        setBackgroundDrawable(new ColorDrawable());
        setOutsideTouchable(true);
        //设置弹窗加载动画
        setAnimationStyle(R.style.AnimUp);
    }

    //显示弹窗
    public void show() {
        //设置弹窗对齐方式和位置坐标
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // Views are reset after showing, so a popup reopened while on the time grid starts on the
        // calendar again.
        datePicker.setVisibility(View.VISIBLE);
        timePickerLayout.setVisibility(View.GONE);
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        // Dims the whole activity behind the popup; dismiss() sets it back to 1.0.
        layoutParams.alpha = 0.3f;
        activity.getWindow().setAttributes(layoutParams);
    }


    @Override
    public void dismiss() {
        // PopupWindow routes its own closing, such as an outside touch, through dismiss(), so this
        // alpha reset also covers those closes as well as the close icon.
        super.dismiss();
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.alpha = 1.0f;
        activity.getWindow().setAttributes(layoutParams);
    }
}
