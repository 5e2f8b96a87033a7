/*
 * Builds the personal page: onCreateView inflates the layout, onActivityCreated looks the views up
 * once, and initView runs on each onResume so the avatar, name, quit row and rating stars match
 * the stored login state. Row clicks go through onClick, which checks the stored login flag and
 * then either opens the matching activity or asks the user to log in. Confirming logout sends a
 * logout request in the background. It then clears the login flag without waiting for the reply,
 * redraws the page and opens the login screen. initAvatar keeps downloaded avatars as files on
 * external storage, and setCostomMsg raises a badge counter.
 */
package com.calrafen.fastinfo.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrafen.fastinfo.MainActivity;
import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.activity.AuthenticationActivity;
import com.calrafen.fastinfo.activity.InComeActivity;
import com.calrafen.fastinfo.activity.LoginActivity;
import com.calrafen.fastinfo.activity.MyAccount;
import com.calrafen.fastinfo.activity.MyNews;
import com.calrafen.fastinfo.activity.MyPersonalIntegrity;
import com.calrafen.fastinfo.activity.PDActivity;
import com.calrafen.fastinfo.activity.SettingActivity;
import com.calrafen.fastinfo.net.ImageLoader;
import com.calrafen.fastinfo.net.JsonGetCallback;
import com.calrafen.fastinfo.net.MyAsyncTask;
import com.calrafen.fastinfo.urlcontains.UrlConstants;
import com.calrafen.fastinfo.util.AlertDialogUtil;
import com.calrafen.fastinfo.util.FileUtil;
import com.calrafen.fastinfo.util.ImageTools;
import com.calrafen.fastinfo.util.SharedPreferencesUtil;
import com.calrafen.fastinfo.view.CircularImage;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的界面
 */
public class MyFragment extends Fragment implements OnClickListener {
	/**
	 * Root view from onCreateView; findViewById reads every child from it, so it must be set
	 * before that runs.
	 */
	private View view;
	private LinearLayout llpd, llnews, llincome, llreputation, llauthentication, llaccount ,llquit;
	private AlertDialog.Builder mBuilder;
	private AlertDialog mAlertDialog;
	private TextView tvtitlename, tvgotologin ;
	/**
	 * Static, so code outside this fragment can reach the badge; it points at the view from
	 * whichever instance last ran findViewById.
	 */
	public static TextView tvnoticenum_item;
	private CircularImage ciavatar;
    /**
     * Folder where initAvatar looks for and writes cached avatar files, built from the external
     * storage root when the fragment is created.
     */
    private String imagefolder = Environment.getExternalStorageDirectory()+"/android/data/com/xinerkuaifei/avatar";
    private ImageView ivtitleright ;
    /**
     * Badge count raised by setCostomMsg; this class only ever increments it from 0.
     */
    private int noticenum_item = 0;
    /**
     * Kept from onCreateView; tempActivity uses it as the intent context, so navigation relies on
     * onCreateView having run.
     */
    private MainActivity mainActivity ;
    /**
     * Two rows of five boxes drawn as star ratings, one row for sending and one for receiving.
     */
    private CheckBox cbget1,cbget2,cbget3,cbget4,cbget5,cbsend1,cbsend2,cbsend3,cbsend4,cbsend5;
    
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_my_layout, null);
		mainActivity = (MainActivity)getActivity();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Lookups happen once here; initView in onResume depends on these fields, and
		// onActivityCreated runs before onResume.
		findViewById();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rerunning initView on every resume refreshes the page after returning from login or
		// logout; it also re-registers listeners and builds a new dialog each time.
		initView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	public void findViewById() {
		tvtitlename = (TextView) view.findViewById(R.id.tv_title_name);
		ivtitleright = (ImageView)view.findViewById(R.id.iv_title_right) ;
		llpd = (LinearLayout) view.findViewById(R.id.ll_pd);
		llnews = (LinearLayout) view.findViewById(R.id.ll_news);
		llincome = (LinearLayout) view.findViewById(R.id.ll_income);
		llreputation = (LinearLayout) view.findViewById(R.id.ll_reputation);
		llauthentication = (LinearLayout) view
				.findViewById(R.id.ll_authentication);
		llaccount = (LinearLayout)view.findViewById(R.id.ll_account) ;
		ivtitleright = (ImageView)view.findViewById(R.id.iv_title_right) ;
		ciavatar = (CircularImage) view.findViewById(R.id.ci_avatar);
		tvgotologin = (TextView) view.findViewById(R.id.tv_gotologin);
		llquit = (LinearLayout)view.findViewById(R.id.ll_quit) ;
		tvnoticenum_item = (TextView) view
				.findViewById(R.id.tv_newsnotice_item);
		cbget1 = (CheckBox)view.findViewById(R.id.cb_receive1) ;
		cbget2 = (CheckBox)view.findViewById(R.id.cb_receive2) ;
		cbget3 = (CheckBox)view.findViewById(R.id.cb_receive3) ;
		cbget4 = (CheckBox)view.findViewById(R.id.cb_receive4) ;
		cbget5 = (CheckBox)view.findViewById(R.id.cb_receive5) ;
		cbsend1 = (CheckBox)view.findViewById(R.id.cb_send1) ;
		cbsend2 = (CheckBox)view.findViewById(R.id.cb_send2) ;
		cbsend3 = (CheckBox)view.findViewById(R.id.cb_send3) ;
		cbsend4 = (CheckBox)view.findViewById(R.id.cb_send4) ;
		cbsend5 = (CheckBox)view.findViewById(R.id.cb_send5) ;
	}

	private void initView() {
		tvtitlename.setText("我的");
		ivtitleright.setImageResource(R.drawable.my_setting);
		llpd.setOnClickListener(this);
		llaccount.setOnClickListener(this) ;
		llnews.setOnClickListener(this);
		llincome.setOnClickListener(this);
		llreputation.setOnClickListener(this);
		llauthentication.setOnClickListener(this);
		ivtitleright.setOnClickListener(this) ;
		llquit.setOnClickListener(this) ;
		
		// A new dialog on each resume; prompt and the logout confirmation both reuse this instance
		// through AlertDialogUtil.
		mBuilder = new AlertDialog.Builder(getActivity());
		mAlertDialog = mBuilder.create();
		
		
		if (SharedPreferencesUtil.getLoginTag(getActivity())) {
			// A face URL is used only if it is non-null and non-blank after trimming; for example
			// "  " trims to "" and falls back to the default avatar.
			if(SharedPreferencesUtil.getUserInfo(getActivity()).getFace()!=null&&!SharedPreferencesUtil.getUserInfo(getActivity()).getFace().trim().equals("")){
			ImageLoader.getInstance(getActivity()).displayImage(SharedPreferencesUtil.getUserInfo(getActivity()).getFace(), ciavatar);
			}else{
				ciavatar.setImageResource(R.drawable.default_avatar);
			}
			tvgotologin.setText(SharedPreferencesUtil.getUserInfo(getActivity()).getName());
			tvgotologin.setTextColor(getResources().getColor(R.color.black));
			llquit.setVisibility(View.VISIBLE) ;
			System.out.println("=========发单诚信"+SharedPreferencesUtil.getUserInfo(getActivity()).getSendcerity());
			System.out.println("接单诚信========="+SharedPreferencesUtil.getUserInfo(getActivity()).getGetcerity());
			String sendcerity = SharedPreferencesUtil.getUserInfo(getActivity()).getSendcerity();
			String getcerity = SharedPreferencesUtil.getUserInfo(getActivity()).getGetcerity();
			// All ten boxes are cleared first because the branches below only check boxes; without
			// this, a level drop from 4 to 2 would leave boxes 3 and 4 checked.
			for (CheckBox cb : new CheckBox[] { cbsend1, cbsend2, cbsend3, cbsend4, cbsend5, cbget1, cbget2, cbget3, cbget4, cbget5 }) {
				cb.setChecked(false);// 先清空, 下面按当前等级勾选
			}
			// Ladder for the send rating: trimmed "3" checks boxes 1 to 3. Any value other than
			// "1" to "5", such as null, "0" or "6", leaves the row empty. The values are distinct,
			// so at most one branch matches.
			if(sendcerity != null&&sendcerity.trim().equals("1")){
				cbsend1.setChecked(true);
			} 
			if(sendcerity != null&&sendcerity.trim().equals("2")){
				cbsend1.setChecked(true);
				cbsend2.setChecked(true);
			} 
			if(sendcerity != null&&sendcerity.trim().equals("3")){
				cbsend1.setChecked(true);
				cbsend2.setChecked(true);
				cbsend3.setChecked(true);
			} 
			if(sendcerity != null&&sendcerity.trim().equals("4")){
				cbsend1.setChecked(true);
				cbsend2.setChecked(true);
				cbsend3.setChecked(true);
				cbsend4.setChecked(true);
			} 
			if(sendcerity != null&&sendcerity.trim().equals("5")){
				cbsend1.setChecked(true);
				cbsend2.setChecked(true);
				cbsend3.setChecked(true);
				cbsend4.setChecked(true);
				cbsend5.setChecked(true);
			} 
			// The same ladder for the receive rating; for example, " 2 " trims to "2" and checks
			// boxes 1 and 2.
			if(getcerity != null&&getcerity.trim().equals("1")){
				cbget1.setChecked(true) ;
			}
			if(getcerity != null&&getcerity.trim().equals("2")){
				cbget1.setChecked(true) ;
				cbget2.setChecked(true) ;
			}
			if(getcerity != null&&getcerity.trim().equals("3")){
				cbget1.setChecked(true) ;
				cbget2.setChecked(true) ;
				cbget3.setChecked(true) ;
			}
			if(getcerity != null&&getcerity.trim().equals("4")){
				cbget1.setChecked(true) ;
				cbget2.setChecked(true) ;
				cbget3.setChecked(true) ;
				cbget4.setChecked(true) ;
			}
			if(getcerity != null&&getcerity.trim().equals("5")){
				cbget1.setChecked(true) ;
				cbget2.setChecked(true) ;
				cbget3.setChecked(true) ;
				cbget4.setChecked(true) ;
				cbget5.setChecked(true) ;
			}
		} else {
			// Logged-out state: the default avatar, gray login text and all stars unchecked;
			// INVISIBLE hides the quit row but keeps its space in the layout.
			ciavatar.setImageResource(R.drawable.default_avatar);
			tvgotologin.setText("前往登录");
			tvgotologin.setTextColor(getResources().getColor(R.color.color_medium_gray));
			llquit.setVisibility(View.INVISIBLE) ;
			cbget1.setChecked(false) ;
			cbget2.setChecked(false) ;
			cbget3.setChecked(false) ;
			cbget4.setChecked(false) ;
			cbget5.setChecked(false) ;
			cbsend1.setChecked(false) ;
			cbsend2.setChecked(false) ;
			cbsend3.setChecked(false) ;
			cbsend4.setChecked(false) ;
			cbsend5.setChecked(false) ;
		}

	}

	/**
	 * Starts the given activity from mainActivity; a non-null bundle is nested under the extra key
	 * "bundle", so the target reads it from that key rather than from top-level extras.
	 */
	public void tempActivity(Class activity, Bundle bundle) {
		Log.e("到这里了吗？？", "" + getActivity());
		Intent intent = new Intent(mainActivity, activity);
		if (bundle != null) {
			intent.putExtra("bundle", bundle);
		}
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Every row except quit first checks the stored login flag. Logged-in users go to the
		// target screen; otherwise most rows show the prompt dialog, while the pd row opens
		// LoginActivity directly.
		switch (v.getId()) {
		case R.id.ll_pd:
			if (SharedPreferencesUtil.getLoginTag(getActivity())) {
				Intent intent_pd = new Intent(getActivity(), PDActivity.class);
				startActivity(intent_pd);
			} else {
				Intent intent_login = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent_login);
			}
			break;
		case R.id.ll_account:
			if (SharedPreferencesUtil.getLoginTag(getActivity())) {
				tempActivity(MyAccount.class, null);
			} else {
				prompt();
			}
			break;
		case R.id.ll_news:
			if (SharedPreferencesUtil.getLoginTag(getActivity())) {
				tempActivity(MyNews.class, null);
			} else {
				prompt();
			}
			break;
		case R.id.ll_income:
			if (SharedPreferencesUtil.getLoginTag(getActivity())) {
				Intent intent_profit = new Intent(getActivity(), InComeActivity.class);
				startActivity(intent_profit);
			} else {
				prompt();
			}
			break;
		case R.id.ll_reputation:
			if (SharedPreferencesUtil.getLoginTag(getActivity())) {
				tempActivity(MyPersonalIntegrity.class, null);
			} else {
				prompt();
			}
			break;
		case R.id.ll_authentication:
			if (SharedPreferencesUtil.getLoginTag(getActivity())) {
				Intent intent_anthentication = new Intent(getActivity(), AuthenticationActivity.class);
				startActivity(intent_anthentication);
			} else {
				prompt();
			}
			break;
		case R.id.ll_quit:
			// The logout work runs only from the confirm button of this two-button dialog.
			AlertDialogUtil.showForTwoButton(mAlertDialog,
					"确定要退出该账号吗？", 1, new OnClickListener() {

						@Override
						public void onClick(View v) {
							String url = UrlConstants.USER_LOGOUT_URL;
							Map<String, String> map = new HashMap<String, String>();
							// uid and token are read before the login flag is cleared below, so
							// the request carries the current session.
							String uid = SharedPreferencesUtil.getUserInfo(
									getActivity()).getUid();
							String token = SharedPreferencesUtil.getUserInfo(
									getActivity()).getToken();
							map.put("uid", uid);
							map.put("token", token);
							// The reply is only printed when it is non-empty and not "[]"; the
							// local logout below goes ahead whatever the server returns.
							MyAsyncTask myAsyncTask = new MyAsyncTask(
									getActivity(), new JsonGetCallback() {

										@Override
										public void getNetString(String str) {
											if (str != null
													&& !str.trim().equals("")
													&& !str.trim().equals("[]")) {
												System.out.println("退出登录返回的数据===========================" + str);
											}
										}
									});
							myAsyncTask.execute(url, map);
							mAlertDialog.dismiss();
							// The flag is cleared before initView so the redraw shows the
							// logged-out state, and before LoginActivity opens.
							SharedPreferencesUtil.saveLoginTag(getActivity(), false);
							initView() ;
							Intent tologin = new Intent(getActivity(), LoginActivity.class);
							startActivity(tologin) ;
						}
					});
			break;
			
		case R.id.iv_title_right:
			// The settings icon follows the same login gate as the rows.
			if (SharedPreferencesUtil.getLoginTag(getActivity())) {
				Intent intent_setting = new Intent(getActivity(), SettingActivity.class);
				startActivity(intent_setting);
			} else {
				prompt();
			}
		default:
			break;
		}
	}

	/**
	 * 提示登录
	 */
	private void prompt() {
		// Confirming opens LoginActivity through tempActivity and dismisses the shared dialog; the
		// other button's behaviour comes from AlertDialogUtil.
		AlertDialogUtil.showForTwoButton(mAlertDialog,
				"您尚未登录，是否立即登录", 1, new OnClickListener() {

					@Override
					public void onClick(View v) {
						tempActivity(LoginActivity.class, null);
						mAlertDialog.dismiss();
					}
				});
		AlertDialogUtil.showForTwoButton(mAlertDialog,
				"您尚未登录，是否立即登录", 1, new OnClickListener() {

					@Override
					public void onClick(View v) {
						tempActivity(LoginActivity.class, null);
						mAlertDialog.dismiss();
					}
				});
	}

	/**
	 * 加载头像
	 */
	private void initAvatar(final String url, final ImageView iv) {
		// checkFileIsExist gives the path of a cached file for this URL in imagefolder. A
		// non-empty path is decoded from disk, which skips the network.
		if (FileUtil.checkFileIsExist(url, imagefolder) != null
				&& !FileUtil.checkFileIsExist(url, imagefolder).equals("")) {
			iv.setImageBitmap(BitmapFactory
					.decodeFile(FileUtil.checkFileIsExist(url,
							imagefolder)));
		} else {
			// Cache miss: the image is downloaded off the main thread. doInBackground returns null
			// if opening or decoding throws.
			new AsyncTask<String, Void, Bitmap>() {

				@Override
				protected Bitmap doInBackground(String... params) {
					Bitmap bitmap = null;
					try {
						// params[0] is the URL handed to execute below.
						URL url = new URL(params[0]);

						URLConnection conn = url.openConnection();

						InputStream is = conn.getInputStream();

						bitmap = BitmapFactory.decodeStream(is);

					} catch (Exception e) {
						e.printStackTrace();
					}
					return bitmap;
				}

				@Override
				protected void onPostExecute(Bitmap result) {

					iv.setImageBitmap(result);
					// The result is saved under the URL's file name without its extension, so a
					// later call for the same URL finds it through checkFileIsExist.
					ImageTools
							.savePhotoToSDCard(
									result,
									Environment
											.getExternalStorageDirectory()
											+ "/android/data/com/xinerkuaifei/avatar",
									FileUtil.getFileNameNoExtensionNameFromUrl(url));

				}

			}.execute(url);
		}
	}
	
	 /**
     * 设置信息数
     */
    private void setCostomMsg(String msg) {
        // Each call adds one and shows the badge; for example, three calls display "3".
        noticenum_item++;
        tvnoticenum_item.setVisibility(View.VISIBLE) ;
        tvnoticenum_item.setText(noticenum_item+"");
    }
	
}
