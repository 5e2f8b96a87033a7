/*
 * Runs the nearby screen, which switches between a list fragment and a map fragment placed in the
 * same container, and offers a sort popup. initView adds both child fragments once, with the list
 * shown and the map hidden. The left title icon then swaps them and records which one is visible
 * in isShowingList. Each popup row saves a sort order of "1", "2" or "3" in shared preferences and
 * sends the same code to MyPopWindowHandler. Switching to the map also sends code 4 to
 * MyListToMapHandler.
 */
package com.calrafen.fastinfo.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.util.MyListToMapHandler;
import com.calrafen.fastinfo.util.MyPopWindowHandler;
import com.calrafen.fastinfo.util.SharedPreferencesUtil;

public class NearbyFragment extends Fragment implements OnClickListener {

	private View view;
	private TextView tvtitlename;
	private ImageView ivtitleleft, ivtitleright;
	/**
	 * True while the list is visible; the left-icon click reads it to decide which way to switch.
	 */
	private boolean isShowingList = true;// 当前是否正在显示列表页（这里是显示地图界面时为false）
	private PopupWindow pw;
	NearByMapFragment nbmf;
	NearByListFragment nblf;
	private PopupWindow window;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_nearby_layout, null);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findViewById();
		initView();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	private void findViewById() {
		// The title views are looked up in the host activity's window, not in this fragment's
		// layout, so they must exist there when onActivityCreated runs.
		tvtitlename = (TextView) getActivity().findViewById(R.id.tv_title_name);
		ivtitleleft = (ImageView) getActivity().findViewById(R.id.iv_title_left);
		ivtitleright = (ImageView) getActivity().findViewById(R.id.iv_title_right);
	}

	private void initView() {
		tvtitlename.setText("附近");
		ivtitleleft.setImageResource(R.drawable.near_map_image);
		ivtitleright.setImageResource(R.drawable.popup_menu);
		ivtitleleft.setOnClickListener(this);
		ivtitleright.setOnClickListener(this);
		nbmf = new NearByMapFragment();
		nblf = new NearByListFragment();
		// Both children are added to the activity's fragment manager and the map is hidden. Later
		// switches only show or hide them, so neither is recreated.
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.add(R.id.ll_nearby, nblf).add(
				R.id.ll_nearby, nbmf).hide(nbmf).show(nblf).commit();
		
		pw = new PopupWindow(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		View v = getActivity().getLayoutInflater().inflate(R.layout.popuwindow,
				null);
		LinearLayout lltime = (LinearLayout) v.findViewById(R.id.ll_popu_time);
		LinearLayout lldistance = (LinearLayout) v
				.findViewById(R.id.ll_popu_distance);
		LinearLayout llreward = (LinearLayout) v
				.findViewById(R.id.ll_popu_reward);
		lltime.setOnClickListener(this);
		lldistance.setOnClickListener(this);
		llreward.setOnClickListener(this);
		pw.setContentView(v);
		Drawable d = getResources().getDrawable(R.drawable.popupwindow_bg) ;
		pw.setBackgroundDrawable(d) ;
		// Focusable so the popup takes input while open; the dismiss listener restores the menu
		// icon that onClick swaps when it shows the popup.
		pw.setFocusable(true);
		pw.setOutsideTouchable(false);
		pw.setOnDismissListener(new PopupWindow.OnDismissListener(){

			@Override
			public void onDismiss() {
				ivtitleright.setImageResource(R.drawable.popup_menu);
			}} ) ;

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_title_left:

			// Switching to the map hides the sort icon, since sorting applies to the list, and
			// sends code 4 so the map side can react.
			if (isShowingList) {
				getActivity().getSupportFragmentManager().beginTransaction().show(nbmf)
						.hide(nblf).commit();
				ivtitleleft.setImageResource(R.drawable.map_icon2);
				ivtitleright.setVisibility(View.GONE);
				MyListToMapHandler.getInstance().sendEmptyMessage(4);
				isShowingList = false;
			} else {
				getActivity().getSupportFragmentManager().beginTransaction().show(nblf)
						.hide(nbmf).commit();
				ivtitleleft.setImageResource(R.drawable.near_map_image);
				ivtitleright.setVisibility(View.VISIBLE);
				isShowingList = true;
			}
			break;
		case R.id.ll_popu_time:
			pw.dismiss();
			// The order is saved before the message is sent, so whoever handles code 1 can read
			// the new value from preferences.
			SharedPreferencesUtil.saveTheOrderOfDataToShow(getActivity(), "1");
			MyPopWindowHandler.getInstance().sendEmptyMessage(1);
			break;
		case R.id.ll_popu_distance:
			pw.dismiss() ;
			SharedPreferencesUtil.saveTheOrderOfDataToShow(getActivity(), "2") ;
			MyPopWindowHandler.getInstance().sendEmptyMessage(2);
			break;
		case R.id.ll_popu_reward:
			pw.dismiss() ;
			SharedPreferencesUtil.saveTheOrderOfDataToShow(getActivity(), "3") ;
			MyPopWindowHandler.getInstance().sendEmptyMessage(3);
			break;
		case R.id.iv_title_right:
			ivtitleright.setImageResource(R.drawable.popup_menu2);
			// Anchored at the top right of the window, offset 20 px horizontally and 230 px
			// vertically.
			pw.showAtLocation(ivtitleright, Gravity.RIGHT|Gravity.TOP, 20, 230);
		default:
			break;
		}
	}
}
