/*
 * A dialog with a two-option radio group whose selection handling comes from the caller. onCreate
 * inflates the layout and looks up the views, so initView works only after the dialog has been
 * created (for example after show()); before that, sex_group is still null.
 */
package com.calrafen.fastinfo.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calrafen.fastinfo.R;

public class SexDialog extends Dialog {
	Context context;
	private RadioGroup sex_group;
	private RadioButton sex_man, sex_woman;

	public SexDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sex_dialog);
		findViewById();
	};

	public void findViewById() {
		sex_group = (RadioGroup) findViewById(R.id.sex_group);
		sex_man = (RadioButton) findViewById(R.id.radio_sex_man);
		sex_woman = (RadioButton) findViewById(R.id.radio_sex_woman);
	}

	public void initView(RadioGroup.OnCheckedChangeListener chengeListener) {
		sex_group.setOnCheckedChangeListener(chengeListener);
	}

}
