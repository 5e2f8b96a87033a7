/*
 * A two-button confirmation dialog: the yes choice opens the nearby-reply screen and closes both
 * the dialog and the screen that hosts it, while the no choice only closes the dialog. onCreate
 * inflates the layout and then calls init, which wires both buttons to the single onClick handler,
 * so the button fields stay null until the dialog is first created.
 */
package com.calrafen.fastinfo.activity.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.activity.NearbyReplyActivity;

public class GrabSingleDialog extends Dialog implements
		android.view.View.OnClickListener {
	/**
	 * Set by both constructors; used to start the next screen and to finish the host.
	 */
	Context context;
	private TextView grabSingleYes, grabSingleNo;

	public GrabSingleDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public GrabSingleDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grabsingle_dialog);
		init();
	}

	public void init() {
		grabSingleYes = (TextView) findViewById(R.id.grabsingle_dialog_yes);
		grabSingleNo = (TextView) findViewById(R.id.grabsingle_dialog_no);
		grabSingleYes.setOnClickListener(this);
		grabSingleNo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.grabsingle_dialog_yes:
			Intent intent = new Intent();
			intent.setClass(context, NearbyReplyActivity.class);
			// The cast below needs the dialog to be built with an Activity context. The new screen
			// is started and the dialog closed before the host finishes.
			context.startActivity(intent);
			this.dismiss();
			((Activity) context).finish();
			break;
		case R.id.grabsingle_dialog_no:
			this.dismiss();
			break;

		default:
			break;
		}

	}

}
