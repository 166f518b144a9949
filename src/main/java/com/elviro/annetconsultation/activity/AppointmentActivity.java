/*
 * Shows a date picker and a time picker set to the current moment, and mirrors each change into
 * two text labels. The confirm and close buttons both show a toast and finish the activity without
 * setting a result.
 */
package com.elviro.annetconsultation.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.Calendar;

/**
 * 预约时间页面
 */
public class AppointmentActivity extends BaseActivity implements View.OnClickListener{

	private TextView timeTextView;
	private TextView dateTextView;
	private DatePicker datePicker;
	private TimePicker timePicker;
	private TextView tvAppointmentYes;
	private ImageView ivAppointmentNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_time_picker);
		initView();
	}

	private void initView() {
		timeTextView = (TextView) findViewById(R.id.tv_appointment_time);
		dateTextView = (TextView) findViewById(R.id.tv_appointment_date);
		tvAppointmentYes = (TextView) findViewById(R.id.tv_appointment_define);
		ivAppointmentNo = (ImageView) findViewById(R.id.iv_appointment_close_black);
		datePicker = (DatePicker) findViewById(R.id.date_picker);
		timePicker = (TimePicker) findViewById(R.id.time_picker);
		tvAppointmentYes.setOnClickListener(this);
		ivAppointmentNo.setOnClickListener(this);
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour=c.get(Calendar.HOUR_OF_DAY);
		int minute=c.get(Calendar.MINUTE);
        // Calendar months start at 0, so one is added for display; for example, MONTH 0 shows as
        // 1.
        dateTextView.setText(year+"年"+(month+1)+"月"+day+"日");
		timePicker.getContext();
		// Minutes are padded to two digits but hours are not, so 9 hours 5 minutes shows as
		// "9:05".
		timeTextView.setText(hour+":"+(minute < 10 ? "0" : "")+minute);
		// init sets the picker to today and registers a listener that rewrites the date label with
		// the same plus-one month rule.
		datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				dateTextView.setText(year+"年"+(monthOfYear+1)+"月"+dayOfMonth+"日");

			}
		});
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				timeTextView.setText(hourOfDay+":"+(minute < 10 ? "0" : "")+minute);
			}
		});

	}

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_appointment_close_black:
                ToastUtil.show("点击取消");
                finish();
                break;
            case R.id.tv_appointment_define:
                ToastUtil.show("点击确定");
                finish();
                break;
            default:
        }
    }
}
