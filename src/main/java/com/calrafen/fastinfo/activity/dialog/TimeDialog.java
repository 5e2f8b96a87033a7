/*
 * Shows a 24-hour time picker. Its picker_dismiss button saves the chosen hour and minute into
 * IssueFragment's static fields and closes the dialog.
 */
package com.calrafen.fastinfo.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.fragment.IssueFragment;

/**
 * 走失时刻选择框: 选中的时、分(24小时制)写入IssueFragment.hour和minute后关闭
 */
public class TimeDialog extends Dialog {
	private TimePicker tpPicker;

	public TimeDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_picker_dialog);
		tpPicker = (TimePicker) findViewById(R.id.tpPicker);
		// In 24-hour view getHour() returns 0–23, so an afternoon time is stored as, for example,
		// 15 rather than 3.
		tpPicker.setIs24HourView(true);
		findViewById(R.id.picker_dismiss).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This button both saves and closes; there is no path here that closes without
				// writing the time.
				IssueFragment.hour = tpPicker.getHour();
				IssueFragment.minute = tpPicker.getMinute();
				dismiss();
			}
		});
	}

}
