/*
 * Shows a bundled HTML page from the app's assets in a WebView beneath a custom title bar whose
 * image button closes the screen.
 */
package com.calrafen.fastinfo;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

public class AgreementTextActivity extends BaseActivity  implements View.OnClickListener{

	
	private WebView services;
	private TextView activity_title_name;
	private ImageView title_btn;
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView adds content, or
		// Android throws; setFeatureInt below then installs the title layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_agreement_text);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.activity_title);
		services = (WebView) findViewById(R.id.services);
		WebSettings webSettings = services.getSettings();
		// With a wide viewport, the page lays out at its own width and starts zoomed out to fit
		// the screen.
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setDisplayZoomControls(false);
		services.loadUrl("file:///android_asset/services.html");

		activity_title_name = (TextView) findViewById(R.id.my_activity_title_text);
		title_btn = (ImageView) findViewById(R.id.title_btn);
        activity_title_name.setText(getString(R.string.title_agreement_text));
		title_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn:
			// Finishing returns to the previous activity on the back stack.
			finish();
			break;
		}
	}
}
