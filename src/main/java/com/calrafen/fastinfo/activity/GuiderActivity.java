/*
 * Shows a four-page swipeable introduction and leaves it from a button on the last page.
 * findViewById inflates the pages and looks up the button and pager, then initView puts the pages
 * in a pager adapter and wires the click, so the two must run in that order. Tapping the button
 * opens MainActivity only when SharedPreferencesUtil reports the first-apply tag, and always
 * closes this screen.
 */
package com.calrafen.fastinfo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.calrafen.fastinfo.BaseActivity;
import com.calrafen.fastinfo.FIApplication;
import com.calrafen.fastinfo.MainActivity;
import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.adapter.MyPagerAdapter;
import com.calrafen.fastinfo.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class GuiderActivity extends BaseActivity implements OnClickListener{
	private ViewPager vp;

	private View guider1,guider2,guider3,guider4;
	
	private ImageView iv1,iv2,iv3,iv4;
	
	private ImageView bt;
	
	/**
	 * Page order in this list is the swipe order, so guider4 (holding the button) is the last
	 * page.
	 */
	private List<View> views;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.activity_guider);
		FIApplication.getInstance().addActivity(this);
		findViewById();
		initView();
	}


	/**
	 * The pages are inflated with no parent, so they have no layout params until the pager
	 * attaches them.
	 */
	private void findViewById() {
		guider1 = LayoutInflater.from(this).inflate(R.layout.guider1, null);
		guider2 = LayoutInflater.from(this).inflate(R.layout.guider2, null);
		guider3 = LayoutInflater.from(this).inflate(R.layout.guider3, null);
		guider4 = LayoutInflater.from(this).inflate(R.layout.guider4, null);

		// The button lives inside the fourth page's layout, so it must be found on guider4 rather
		// than on the activity.
		bt = (ImageView) guider4.findViewById(R.id.iv_bt);
		
		vp = (ViewPager) findViewById(R.id.vp_guider);
	}


	private void initView() {
		views = new ArrayList<View>();

		bt.setOnClickListener(this);
		
		views.add(guider1);
		views.add(guider2);
		views.add(guider3);
		views.add(guider4);
		vp.setAdapter(new MyPagerAdapter(views));
		vp.setCurrentItem(0);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_bt:
			// When the tag is false no new screen is started, and finish() simply returns to
			// whatever activity lies beneath.
			if (SharedPreferencesUtil.getFirstApplyTag(this)) {
				Intent intent = new Intent();
				intent.setClass(this, MainActivity.class);
				startActivity(intent);
			}	
			finish();
			break;

		default:
			break;
		}
	}
}
