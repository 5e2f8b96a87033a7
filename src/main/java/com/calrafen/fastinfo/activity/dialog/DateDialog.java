/*
 * Shows a calendar for picking the date when something went missing. Picking a day or pressing
 * save writes "year-month-day " to IssueFragment.selectdate and closes the dialog; the other
 * button closes it without writing.
 */
package com.calrafen.fastinfo.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CalendarView;

import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.fragment.IssueFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 走失日期选择框: 选中的日期("yyyy-MM-dd ", 其后由调用者接上时:分)写入IssueFragment.selectdate后关闭
 */
public class DateDialog extends Dialog implements View.OnClickListener {
	private CalendarView calendar_view;

	public DateDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_dialog);
		calendar_view = (CalendarView) findViewById(R.id.calendar_view);
		// 走失时间不会晚于今天
		calendar_view.setMaxDate(System.currentTimeMillis());
		calendar_view.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
			@Override
			public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
				// The calendar's month counts from zero, so month 2 is written as 3. Numbers are
				// not zero-padded, and the trailing space leaves room for the time that follows.
				IssueFragment.selectdate = year + "-" + (month + 1) + "-" + dayOfMonth + " ";
				dismiss();
			}
		});
		findViewById(R.id.save).setOnClickListener(this);
		findViewById(R.id.dismiss).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save: // 确定当前显示的日期(如今天)
			// getDate() is the day the calendar currently shows, which is today until the user
			// moves it. It uses the same unpadded "year-month-day " shape as the listener above.
			IssueFragment.selectdate = new SimpleDateFormat("yyyy-M-d ").format(new Date(calendar_view.getDate()));
			dismiss();
			break;
		case R.id.dismiss:
			dismiss();
			break;
		}
	}

}
