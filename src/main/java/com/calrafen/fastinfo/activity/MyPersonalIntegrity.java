/*
 * Shows the integrity rating page for one user. onCreate binds the views and sets up the title bar
 * before getDataFromIntent sends any request, because the response handler writes into those
 * views. The target id comes from the "uid" extra, or from the logged-in user's stored uid when
 * that extra is absent or blank. initPersonIntegrity posts the request through
 * BaseActivity.requestJson. The reply comes back to handMessage, which fills the nickname, the
 * avatar, two five-box star rows, the posted and received statistics, and the comment list.
 * initAvatar shows an avatar from a local folder when a cached file is found, and otherwise
 * downloads it in the background and saves it there.
 */
package com.calrafen.fastinfo.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calrafen.fastinfo.BaseActivity;
import com.calrafen.fastinfo.Bean.CommentBean;
import com.calrafen.fastinfo.FIApplication;
import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.adapter.PersonalIntegrityCommentsAdapter;
import com.calrafen.fastinfo.net.ImageLoader;
import com.calrafen.fastinfo.urlcontains.UrlConstants;
import com.calrafen.fastinfo.util.FileUtil;
import com.calrafen.fastinfo.util.ImageTools;
import com.calrafen.fastinfo.util.JsonUtil;
import com.calrafen.fastinfo.util.SharedPreferencesUtil;
import com.calrafen.fastinfo.util.ToastUtil;
import com.calrafen.fastinfo.view.CircularImage;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPersonalIntegrity extends BaseActivity implements OnClickListener {

	private TextView tvtitlename,// 标题
			tvtitleleft,// 左边文字
			tvsumsend,// 我方发布总数
			tvdealsend,// 我方成交数
			tvsuccesssend,// 我方成功率
			tvcomplaitedsend,// 我方投诉数
			tvsumreceive,// 接单总数
			tvdealreceive,// 接单成交数
			tvsuccessreceive,// 接单成功率
			tvcomplaitedreceive,// 接单投诉数
			tvnickname;// 昵称
	private ImageView ivtitleleft;// 左边返回箭头
	private LinearLayout lltitleleft;
	private CircularImage ciavatar;// 头像
	private CheckBox cbsend1, cbsend2, cbsend3, cbsend4, cbsend5;// 我发布的动态的个人诚信
	private CheckBox cbget1, cbget2, cbget3, cbget4, cbget5;// 我接收到的个人诚信
	private ListView lvcomments;
	/**
	 * Replaced with a new list on every successful response, so comments never pile up across
	 * responses.
	 */
	private List<CommentBean> comments;
	private PersonalIntegrityCommentsAdapter commentadapter;
	/**
	 * Folder on external storage that initAvatar checks for cached avatar files and saves
	 * downloaded ones into.
	 */
	private String imagefolder = Environment.getExternalStorageDirectory()
			+ "/android/data/com/xinerkuaifei/avatar";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personalsincerity);
		FIApplication.getInstance().addActivity(this);

		findViewById();
		initView();
		getDataFromIntent();
	}

	/**
	 * Three cases fall back to the logged-in user: no extras or an empty bundle, no "uid" key, or
	 * a uid that trims to empty. For example a uid of "  " trims to "", so the user's own uid is
	 * requested.
	 */
	private void getDataFromIntent() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null && !bundle.isEmpty()) {// 该用户的数据
			if (bundle.containsKey("uid")) {
				String uid = bundle.getString("uid");
				if (uid == null || uid.trim().equals("")) {
					initPersonIntegrity(SharedPreferencesUtil.getUserInfo(this)
							.getUid());
				} else {
					initPersonIntegrity(uid);
				}

			} else {// 用户自身的数据
				initPersonIntegrity(SharedPreferencesUtil.getUserInfo(this)
						.getUid());
			}

		} else {// 用户自身的数据
			initPersonIntegrity(SharedPreferencesUtil.getUserInfo(this)
					.getUid());
		}

	}

	private void findViewById() {
		tvtitlename = (TextView) findViewById(R.id.tv_title_name);
		tvtitleleft = (TextView) findViewById(R.id.tv_title_left);
		tvnickname = (TextView) findViewById(R.id.tv_nickname_personalsincerity);
		tvsumsend = (TextView) findViewById(R.id.tv_sum_send);
		tvdealsend = (TextView) findViewById(R.id.tv_deal_send);
		tvsuccesssend = (TextView) findViewById(R.id.tv_success_send);
		tvcomplaitedsend = (TextView) findViewById(R.id.tv_complaited_send);
		tvsumreceive = (TextView) findViewById(R.id.tv_sum_receive);
		tvdealreceive = (TextView) findViewById(R.id.tv_deal_receive);
		tvsuccessreceive = (TextView) findViewById(R.id.tv_success_receive);
		tvcomplaitedreceive = (TextView) findViewById(R.id.tv_complaitet_receive);
		ivtitleleft = (ImageView) findViewById(R.id.iv_title_left);
		lltitleleft = (LinearLayout) findViewById(R.id.ll_title_left);
		ciavatar = (CircularImage) findViewById(R.id.ci_avatar_personalsincerity);
		cbsend1 = (CheckBox) findViewById(R.id.cb_send1_ps);
		cbsend2 = (CheckBox) findViewById(R.id.cb_send2_ps);
		cbsend3 = (CheckBox) findViewById(R.id.cb_send3_ps);
		cbsend4 = (CheckBox) findViewById(R.id.cb_send4_ps);
		cbsend5 = (CheckBox) findViewById(R.id.cb_send5_ps);
		cbget1 = (CheckBox) findViewById(R.id.cb_receive1_ps);
		cbget2 = (CheckBox) findViewById(R.id.cb_receive2_ps);
		cbget3 = (CheckBox) findViewById(R.id.cb_receive3_ps);
		cbget4 = (CheckBox) findViewById(R.id.cb_receive4_ps);
		cbget5 = (CheckBox) findViewById(R.id.cb_receive5_ps);
		lvcomments = (ListView) findViewById(R.id.lv_personintegrity_comments);
	}

	private void initView() {
		tvtitlename.setText("个人诚信");
		tvtitleleft.setText("返回");
		ivtitleleft.setImageResource(R.drawable.arrow_left);
		lltitleleft.setOnClickListener(this);
	}

	/**
	 * 获取个人诚信数据
	 */
	private void initPersonIntegrity(String id) {
		// The "uid" parameter comes from the stored user's getId(), while "id" carries the target
		// user. The JSON reply reaches handMessage under USER_PERSONINTEGRITY_CODE.
		String piurl = UrlConstants.USER_PERSONINTEGRITY_URL;
		Map<String, String> pimap = new HashMap<String, String>();
		pimap.put("uid", SharedPreferencesUtil.getUserInfo(this).getId());
		pimap.put("id", id);
		pimap.put("token", SharedPreferencesUtil.getUserInfo(this).getToken());
		this.requestJson(this, USER_PERSONINTEGRITY_CODE,
				piurl, pimap);
	}

	@Override
	public void onClick(View v) {
		// Only the title-bar back area is registered with this listener, and it closes the page.
		switch (v.getId()) {
		case R.id.ll_title_left:
			finish();
			break;
		}
	}

	@Override
	public void handMessage(Message msg) {
		switch (msg.what) {
		case USER_PERSONINTEGRITY_CODE:
			// The response text is read from the message data under the same name as the request
			// code.
			String pijson = msg.getData().getString(
					"USER_PERSONINTEGRITY_CODE");
			// A null, empty or "[]" response shows a no-data toast and leaves every view
			// unchanged.
			if (pijson == null || "".equals(pijson) || "[]".equals(pijson)) {
				ToastUtil.shortToast(this, "无数据");
			} else {
				System.out.println("个人诚信返回的数据" + pijson);
				String name = JsonUtil.getStrValue(pijson, "name");
				tvnickname.setText(name);
				String url = JsonUtil.getStrValue(pijson, "face");
				// A face URL that is null or blank shows the bundled default avatar instead of
				// starting a load.
				if (url != null && !url.trim().equals("")) {
					ImageLoader.getInstance(this).displayImage(url, ciavatar);// 显示头像图片
				} else {
					ciavatar.setImageResource(R.drawable.default_avatar);
				}

				// A rating of n checks the first n boxes, so 3 checks cbsend1 to cbsend3. Any
				// value outside 1 to 5, such as 0 or 6, checks none. Boxes are never unchecked
				// here, so a later response can only add checks.
				int sendcerity = JsonUtil.getIntValue(pijson, "sendcerity");
				if (sendcerity == 1) {
					cbsend1.setChecked(true);
				}
				if (sendcerity == 2) {
					cbsend1.setChecked(true);
					cbsend2.setChecked(true);
				}
				if (sendcerity == 3) {
					cbsend1.setChecked(true);
					cbsend2.setChecked(true);
					cbsend3.setChecked(true);
				}
				if (sendcerity == 4) {
					cbsend1.setChecked(true);
					cbsend2.setChecked(true);
					cbsend3.setChecked(true);
					cbsend4.setChecked(true);
				}
				if (sendcerity == 5) {
					cbsend1.setChecked(true);
					cbsend2.setChecked(true);
					cbsend3.setChecked(true);
					cbsend4.setChecked(true);
					cbsend5.setChecked(true);
				}
				// The received-side rating fills the cbget row by the same 1 to 5 rule.
				int getcerity = JsonUtil.getIntValue(pijson, "getcerity");
				if (getcerity == 1) {
					cbget1.setChecked(true);
				}
				if (getcerity == 2) {
					cbget1.setChecked(true);
					cbget2.setChecked(true);
				}
				if (getcerity == 3) {
					cbget1.setChecked(true);
					cbget2.setChecked(true);
					cbget3.setChecked(true);
				}
				if (getcerity == 4) {
					cbget1.setChecked(true);
					cbget2.setChecked(true);
					cbget3.setChecked(true);
					cbget4.setChecked(true);
				}
				if (getcerity == 5) {
					cbget1.setChecked(true);
					cbget2.setChecked(true);
					cbget3.setChecked(true);
					cbget4.setChecked(true);
					cbget5.setChecked(true);
				}

				// "send" holds a nested JSON object string. It is parsed again for the keys all,
				// sucess, sourc and tou, and the four values are shown as raw text without
				// formatting.
				String send = JsonUtil.getStrValue(pijson, "send");
				String sumsend = JsonUtil.getStrValue(send, "all");
				String succsend = JsonUtil.getStrValue(send, "sucess");
				String ratiosend = JsonUtil.getStrValue(send, "sourc");
				String complaitedsend = JsonUtil.getStrValue(send, "tou");
				tvsumsend.setText(sumsend);
				tvdealsend.setText(succsend);
				tvsuccesssend.setText(ratiosend);
				tvcomplaitedsend.setText(complaitedsend);

				// The "get" object is read with the same four keys to fill the received
				// statistics.
				String get = JsonUtil.getStrValue(pijson, "get");
				String sumget = JsonUtil.getStrValue(get, "all");
				String succget = JsonUtil.getStrValue(get, "sucess");
				String ratioget = JsonUtil.getStrValue(get, "sourc");
				String complaitedget = JsonUtil.getStrValue(get, "tou");
				tvsumreceive.setText(sumget);
				tvdealreceive.setText(succget);
				tvsuccessreceive.setText(ratioget);
				tvcomplaitedreceive.setText(complaitedget);

				this.comments = new ArrayList<CommentBean>();
				JSONArray commentsarray;
				String comments = JsonUtil.getStrValue(pijson, "comments");
				// Parsing is skipped for a blank or "[]" comments value, and the list view then
				// keeps whatever adapter it already had.
				if (comments != null && !comments.trim().equals("")
						&& !comments.trim().equals("[]")) {
					// Every element needs the keys name, star, text, time and uid. A missing key
					// throws JSONException, which ends the loop, but the entries added before it
					// stay in the list.
					try {
						commentsarray = new JSONArray(comments);
						for (int i = 0; i < commentsarray.length(); i++) {
							JSONObject commentobject = commentsarray
									.getJSONObject(i);
							CommentBean cb = new CommentBean();
							cb.setName(commentobject.getString("name"));
							cb.setStar(commentobject.getString("star"));
							cb.setText(commentobject.getString("text"));
							cb.setTime(commentobject.getString("time"));
							cb.setUid(commentobject.getString("uid"));

							this.comments.add(cb);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Because this check comes after the catch, comments parsed before a failure
					// are still shown. An adapter is only set when at least one comment was
					// parsed.
					if (this.comments != null && this.comments.size() > 0) {
						commentadapter = new PersonalIntegrityCommentsAdapter(
								this.comments, MyPersonalIntegrity.this);
						lvcomments.setAdapter(commentadapter);
					}
				}
			}
			break;
		}
	}

	private void initAvatar(final ImageView iv, final String url) {
		// FileUtil.checkFileIsExist returns the cached file's path. A null or empty result means
		// no local copy and takes the download branch.
		if (FileUtil.checkFileIsExist(url, imagefolder) == null
				|| FileUtil.checkFileIsExist(url, imagefolder).equals("")) {// 本地没有头像文件，从网络下载并保存
			new AsyncTask<String, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(String... params) {
					// Any exception while opening or reading the URL is printed and leaves the
					// bitmap null.
					Bitmap bitmap = null;
					try {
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
					// onPostExecute runs on the UI thread. It shows the bitmap and saves it into
					// the avatar folder, named after the URL without its extension.
					iv.setImageBitmap(result);
					ImageTools
							.savePhotoToSDCard(
									result,
									Environment.getExternalStorageDirectory()
											+ "/android/data/com/xinerkuaifei/avatar",
									FileUtil.getFileNameNoExtensionNameFromUrl(url));
				}
			}.execute(url);
		} else {// 本地已有头像文件，直接读取


			// The cached path is looked up a second time and decoded directly on the calling
			// thread.
			iv.setImageBitmap(BitmapFactory
					.decodeFile(FileUtil.checkFileIsExist(url, imagefolder)));
			
		}
	}
}
