/*
 * A share-target picker dialog: each platform row passes a matching SHARE_MEDIA value to
 * performShare, and the cancel label only closes the dialog. performShare posts through the social
 * service in mController. When the post completes, it shows a toast with the platform name and a
 * success or failure suffix, then dismisses the dialog again. Views are wired in init, which
 * onCreate calls after setting the layout.
 */
package com.calrafen.fastinfo.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrafen.fastinfo.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class SuccessfulShareDialog extends Dialog implements
		android.view.View.OnClickListener {
	Context context;
	private TextView share_cancel;
	private LinearLayout weixin, qq, weixin_friends, qq_friends, sina;

	public SuccessfulShareDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public SuccessfulShareDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.successful_share_dialog);
		init();
	}

	public void init() {
		share_cancel = (TextView) findViewById(R.id.share_cancel);
		weixin = (LinearLayout) findViewById(R.id.share_weixin_round);
		weixin_friends = (LinearLayout) findViewById(R.id.share_weixin_firends);
		qq = (LinearLayout) findViewById(R.id.share_qq_zone);
		sina = (LinearLayout) findViewById(R.id.sina);
		qq_friends = (LinearLayout) findViewById(R.id.share_qq_friends);
		share_cancel.setOnClickListener(this);
		weixin.setOnClickListener(this);
		weixin_friends.setOnClickListener(this);
		qq_friends.setOnClickListener(this);
		qq.setOnClickListener(this);
		sina.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The friends row maps to WEIXIN and the round row to WEIXIN_CIRCLE. This case dismisses
		// after starting the share; the other cases dismiss before.
		case R.id.share_weixin_firends:
			performShare(SHARE_MEDIA.WEIXIN);
			this.dismiss();
			break;
		case R.id.share_weixin_round:
			this.dismiss();
			performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
			break;
		case R.id.share_qq_zone:// qq空间分享
			this.dismiss();
			performShare(SHARE_MEDIA.QZONE);
			break;
		case R.id.share_qq_friends:// qq好友分享
			this.dismiss();
			performShare(SHARE_MEDIA.QQ);
			break;
		case R.id.sina:// 新浪微博
			this.dismiss();
			performShare(SHARE_MEDIA.SINA);
			break;
		case R.id.share_cancel:
			this.dismiss();
			break;

		default:
			break;
		}

	}

	/**
	 * Created during field initialisation, once per dialog instance, before the constructor body
	 * assigns context.
	 */
	private UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	// 友盟分享
	private void performShare(SHARE_MEDIA platform) {
		mController.postShare(context, platform, new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity) {
				String showText = platform.toString();
				// Only code 200 counts as success; every other code, including other 2xx values,
				// is reported as a failure.
				if (eCode == 200) {
					showText += "平台分享成功";
				} else {
					showText += "平台分享失败";
				}
				Toast.makeText(context, showText, Toast.LENGTH_SHORT).show();
				// The dialog was already dismissed on click; this call repeats the dismiss once
				// the result arrives.
				SuccessfulShareDialog.this.dismiss();

			}
		});
	}

}
