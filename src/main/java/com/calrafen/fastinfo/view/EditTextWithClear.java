/*
 * Wraps an EditText inflated from a layout together with a clickable LinearLayout that empties the
 * field when tapped, and passes text, hint and input type through to that EditText. Calling
 * isShowClear(false) hides the clear area and attaches a watcher that shows it only while the
 * trimmed text is non-empty.
 */
package com.calrafen.fastinfo.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.calrafen.fastinfo.R;

public class EditTextWithClear extends FrameLayout{
	private EditText et;
	private LinearLayout ll;
	private boolean isShowClear ;//清空圖標是否顯示

	public EditTextWithClear(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.edittextwithclear, this);
		et = (EditText) findViewById(R.id.et_edittextwithclear);
		ll = (LinearLayout) findViewById(R.id.ll_edittextwithclear);
		// Tapping the clear area sets empty text; when the watcher from isShowClear(false) is
		// attached, that also hides the area again.
		ll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				et.setText("");
			}
		});
	}
	
	public void setWidthForClear(int w){
		LayoutParams lParams = (LayoutParams) ll.getLayoutParams();
		lParams.width = w;
		// Height is forced to fill the parent whatever width w is given.
		lParams.height = LayoutParams.MATCH_PARENT;
	}
	public void setText(CharSequence text) {
		// Null or empty text leaves the clear area's visibility unchanged; any non-empty text
		// shows it.
		if (!(text==null||text.length()==0||"".equals(text))) {
			ll.setVisibility(VISIBLE);
		}
		et.setText(text);
	}

	public Editable getText() {
		return et.getText();
	}

	public void setHint(CharSequence hint) {
		et.setHint(hint);
	}

	public void setInPutType(int type){
		et.setInputType(type);
	}

	/**
	 * True only shows the area and adds no watcher; each false call hides it and registers another
	 * watcher.
	 */
	public void isShowClear(boolean isShowClear) {
		if (isShowClear) {
			ll.setVisibility(View.VISIBLE);
		}else {
			ll.setVisibility(View.GONE);
			et.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {				
					// Whitespace-only text counts as empty, so "   " hides the area.
					if ("".equals(et.getText().toString().trim())) {
						ll.setVisibility(View.GONE);
					}else{
						ll.setVisibility(View.VISIBLE);
					}
					
				}
			});
		}
	}

	public void setEditable(boolean iseditable) {
		// Only false has an effect; passing true does not re-enable a field already disabled.
		if (!iseditable) {
			et.setFocusable(false);
			et.setEnabled(false);
			ll.setClickable(false);
		}
	}
}
