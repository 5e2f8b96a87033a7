/*
 * Renders ReplayBean replies as list rows, each with an owner label, optional text, up to eight
 * image thumbnails and an optional voice clip button. Tapping a thumbnail opens a ViewPagerImage
 * dialog over that reply's whole image list, starting at the tapped index. Tapping the voice
 * button goes through replay_mediaPlayer: if FileUtil finds the clip in audiofolder it plays at
 * once, otherwise an AsyncTask downloads it behind a loading dialog and then plays it. One
 * MediaPlayer, together with playingfile and mediacurrentposition, is shared by all rows, so a
 * pause position carries over only when the same file is tapped again.
 */
package com.calrafen.fastinfo.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.calrafen.fastinfo.Bean.ReplayBean;
import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.activity.dialog.ViewPagerImage;
import com.calrafen.fastinfo.net.ImageLoader;
import com.calrafen.fastinfo.util.DipPixUtil;
import com.calrafen.fastinfo.util.FileUtil;
import com.calrafen.fastinfo.util.ToastUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 回复适配器
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class ReplayAdapter extends BaseAdapter implements SectionIndexer {
	private Context mContext;
	/**
	 * Kept by reference; updateListView clears and refills this same object, so the caller's list
	 * changes too.
	 */
	private List<ReplayBean> replay_list = null;
	private ImageLoader imageloder;
	private Activity activity;

	/**
	 * Milliseconds into playingfile where the last pause happened; 0 means the next play starts
	 * from the beginning, and the completion listener sets it back to 0.
	 */
	private int mediacurrentposition;
	/**
	 * The clip the player holds, so a pause position resumes only that clip.
	 */
	private File playingfile;
	/**
	 * Every row uses this player; starting a different clip resets it first.
	 */
	private MediaPlayer mediaPlayer = new MediaPlayer();
	/**
	 * Set by play and also by the download task on its background thread.
	 */
	private File audiofile;
	/**
	 * FileUtil.checkFileIsExist2 searches this folder and downloads are written into it; only the
	 * file is created, so if the folder is missing createNewFile throws and the task returns null.
	 */
	private String audiofolder = Environment.getExternalStorageDirectory()
			+ "/android/data/com/xinerkuaifei/media";
	// 加载音频
	private Dialog mDialog;
	/**
	 * Set only by createDialog, so it is non-null whenever mDialog is.
	 */
	private AnimationDrawable loadingAnimation;
	private View loading;
	private ViewPagerImage pagerDialog = null;

	public ReplayAdapter(Context mContext, List<ReplayBean> replay_list,
			Activity activity) {
		this.mContext = mContext;
		this.replay_list = replay_list;
		this.activity = activity;
	}

	/**
	 * The list given to the constructor is cleared and then refilled; passing that same object
	 * here would leave it empty, because addAll runs after clear.
	 */
	public void updateListView(List<ReplayBean> replay_list) {
		this.replay_list.clear();
		this.replay_list.addAll(replay_list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return replay_list.size();
	}

	@Override
	public Object getItem(int position) {
		return replay_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself.
		return position;
	}

	/**
	 * Builds a new dialog on each call, opening at position within list; the tap listener reads
	 * the pagerDialog field when it fires, so it dismisses the dialog created most recently.
	 */
	public void dialogShow(List<String> list, int position) {
		pagerDialog = new ViewPagerImage(mContext, R.style.pagerdialog, list,
				position, new PhotoViewAttacher.OnViewTapListener() {

					@Override
					public void onViewTap(View view, float x, float y) {
						Log.e("----", "---哈哈哈哈，终于消失啦--");
						pagerDialog.dismiss();

					}
				});
		pagerDialog.show();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		final ReplayBean replay = replay_list.get(position);
		ViewHolder holder;
		imageloder = ImageLoader.getInstance(mContext);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.replay_list_item, null);
			holder.replay_radio_show = (LinearLayout) convertView
					.findViewById(R.id.replay_radio_show);
			holder.replay_text_show = (LinearLayout) convertView
					.findViewById(R.id.replay_text_show);
			holder.replay_pic_show = (LinearLayout) convertView
					.findViewById(R.id.replay_has_show);
			holder.replay_isme = (TextView) convertView
					.findViewById(R.id.replay_isme);
			holder.replay_text = (TextView) convertView
					.findViewById(R.id.replay_text);
			holder.issue_mediaPlayer_time = (TextView) convertView
					.findViewById(R.id.issue_mediaPlayer_time);
			holder.replay_mediaPlayer = (ImageView) convertView
					.findViewById(R.id.replay_mediaPlayer);
			holder.replay_photo = (ImageView) convertView
					.findViewById(R.id.replay_photo);
			holder.replay_photo2 = (ImageView) convertView
					.findViewById(R.id.replay_photo2);
			holder.replay_photo3 = (ImageView) convertView
					.findViewById(R.id.replay_photo3);
			holder.replay_photo4 = (ImageView) convertView
					.findViewById(R.id.replay_photo4);
			holder.replay_photo5 = (ImageView) convertView
					.findViewById(R.id.replay_photo5);
			holder.replay_photo6 = (ImageView) convertView
					.findViewById(R.id.replay_photo6);
			holder.replay_photo7 = (ImageView) convertView
					.findViewById(R.id.replay_photo7);
			holder.replay_photo8 = (ImageView) convertView
					.findViewById(R.id.replay_photo8);
			// Thumbnail side = (screen width - 50 dp) / 4, worked out once per inflated row. For
			// example, at 1080 px wide and density 3, the padding is (int) 150.5 = 150 and the
			// side is 930 / 4 = 232 px.
			WindowManager wm = activity.getWindowManager();
			Display d = wm.getDefaultDisplay();
			Point p = new Point();
			d.getSize(p);
			// The cast needs replay_photo's parent in the layout to be a LinearLayout.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.replay_photo
					.getLayoutParams();
			// 获取当前控件的布局对象
			float densityDpi = mContext.getResources().getDisplayMetrics().density;
			int paddingWidth = (int) (50 * densityDpi + 0.5f);
			lp.width = (p.x - paddingWidth) / 4;// 设置宽度
			lp.height = (p.x - paddingWidth) / 4;// 设置高度
			// The same LayoutParams object goes to all eight thumbnails, so a later change to it
			// resizes all of them.
			holder.replay_photo.setLayoutParams(lp);// 将设置好的布局参数应用到控件中
			holder.replay_photo2.setLayoutParams(lp);// 将设置好的布局参数应用到控件中
			holder.replay_photo3.setLayoutParams(lp);// 将设置好的布局参数应用到控件中
			holder.replay_photo4.setLayoutParams(lp);// 将设置好的布局参数应用到控件中
			holder.replay_photo5.setLayoutParams(lp);// 将设置好的布局参数应用到控件中
			holder.replay_photo6.setLayoutParams(lp);// 将设置好的布局参数应用到控件中
			holder.replay_photo7.setLayoutParams(lp);// 将设置好的布局参数应用到控件中
			holder.replay_photo8.setLayoutParams(lp);// 将设置好的布局参数应用到控件中
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.replay_isme.setText(replay.getIsme());
		if (replay.getText() != null && !replay.getText().equals("")) {
			holder.replay_text_show.setVisibility(View.VISIBLE);
			holder.replay_text.setText(replay.getText());
		} else {
			holder.replay_text_show.setVisibility(View.GONE);
		}
		// A reused row first hides the previous item's images; this item's slots are shown below.
		for (ImageView photo : new ImageView[] { holder.replay_photo, holder.replay_photo2,
				holder.replay_photo3, holder.replay_photo4, holder.replay_photo5,
				holder.replay_photo6, holder.replay_photo7, holder.replay_photo8 }) {
			photo.setVisibility(View.GONE);
		}
		// getImg_file() must return a non-null list.
		if (replay.getImg_file().size() <= 0) {
			holder.replay_pic_show.setVisibility(View.GONE);
		} else {
			holder.replay_pic_show.setVisibility(View.VISIBLE);
			// i picks the thumbnail slot. Images past the eighth match no case and get no
			// thumbnail, but dialogShow still receives the full list; for example, 10 images give
			// 8 thumbnails and a 10-page pager.
			for (int i = 0; i < replay.getImg_file().size(); i++) {
				switch (i) {
				case 0:
					holder.replay_photo.setVisibility(View.VISIBLE);
					imageloder.displayImage(replay.getImg_file().get(i),
							holder.replay_photo);
					// The listener captures this bind's final replay and is replaced on each
					// rebind; slots hidden above keep an older listener but are GONE.
					holder.replay_photo.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogShow(replay.getImg_file(), 0);
						}
					});
					break;
				case 1:
					holder.replay_photo2.setVisibility(View.VISIBLE);
					imageloder.displayImage(replay.getImg_file().get(i),
							holder.replay_photo2);
					holder.replay_photo2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogShow(replay.getImg_file(), 1);
						}
					});
					break;
				case 2:
					holder.replay_photo3.setVisibility(View.VISIBLE);
					imageloder.displayImage(replay.getImg_file().get(i),
							holder.replay_photo3);
					holder.replay_photo3.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogShow(replay.getImg_file(), 2);
						}
					});

					break;
				case 3:
					holder.replay_photo4.setVisibility(View.VISIBLE);
					imageloder.displayImage(replay.getImg_file().get(i),
							holder.replay_photo4);
					holder.replay_photo4.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogShow(replay.getImg_file(), 3);
						}
					});

					break;
				case 4:
					holder.replay_photo5.setVisibility(View.VISIBLE);
					imageloder.displayImage(replay.getImg_file().get(i),
							holder.replay_photo5);
					holder.replay_photo5.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogShow(replay.getImg_file(), 4);
						}
					});

					break;
				case 5:
					holder.replay_photo6.setVisibility(View.VISIBLE);
					imageloder.displayImage(replay.getImg_file().get(i),
							holder.replay_photo6);
					holder.replay_photo6.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogShow(replay.getImg_file(), 5);
						}
					});

					break;
				case 6:
					holder.replay_photo7.setVisibility(View.VISIBLE);
					imageloder.displayImage(replay.getImg_file().get(i),
							holder.replay_photo7);
					holder.replay_photo7.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogShow(replay.getImg_file(), 6);
						}
					});

					break;
				case 7:
					holder.replay_photo8.setVisibility(View.VISIBLE);
					imageloder.displayImage(replay.getImg_file().get(i),
							holder.replay_photo8);
					holder.replay_photo8.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogShow(replay.getImg_file(), 7);
						}
					});
					break;

				}
				Log.e("加载图片-----", "这是第几张？？？" + i);
			}
		}
		// A null or empty file name hides the voice row.
		if (replay.getRadio_file() != null && !replay.getRadio_file().equals("")) {
			holder.replay_radio_show.setVisibility(View.VISIBLE);
			holder.issue_mediaPlayer_time.setText(replay.getRadio_videosec()
					+ "秒");
			// Set again on every bind, so a recycled row plays its current reply's clip.
			holder.replay_mediaPlayer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					// A pause position is kept for this clip; play() starts another clip from the start.
					replay_mediaPlayer(v, replay.getRadio_file());
					// Set after the play call and replaced on every tap, so when the shared player
					// finishes, only the view tapped last gets its icon reset. After a download,
					// playback starts later in onPostExecute, and by then this listener is already
					// in place.
					mediaPlayer
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer mp) {
									// Clearing the position makes the next tap restart the clip
									// from the beginning.
									mediacurrentposition = 0;
									v.setBackgroundResource(R.drawable.detail_voice_play);
								}
							});
				}
			});
		} else {
			holder.replay_radio_show.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Created only when a row is inflated and kept as the view's tag, so recycled rows skip the
	 * findViewById lookups.
	 */
	static final class ViewHolder {
		LinearLayout replay_radio_show;
		LinearLayout replay_text_show;
		LinearLayout replay_pic_show;

		TextView replay_isme;
		TextView replay_text;
		TextView issue_mediaPlayer_time;
		ImageView replay_mediaPlayer;
		ImageView replay_photo;
		ImageView replay_photo2;
		ImageView replay_photo3;
		ImageView replay_photo4;
		ImageView replay_photo5;
		ImageView replay_photo6;
		ImageView replay_photo7;
		ImageView replay_photo8;

	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Sections map one-to-one with positions, and getSections returns null, so there are no
		// section labels.
		return sectionIndex;
	}

	@Override
	public int getSectionForPosition(int position) {
		return position;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	public void replay_mediaPlayer(View clickview, String audiofilename) {
		// A null or empty result means the clip is not in audiofolder; the lookup runs twice in
		// this condition.
		if (FileUtil.checkFileIsExist2(audiofilename, audiofolder) == null
				|| FileUtil.checkFileIsExist2(audiofilename, audiofolder)
						.equals("")) {
			ToastUtil.shortToast(mContext, "正在下载请稍等");
			// downloadAudio repeats the same check before it starts the task.
			downloadAudio(clickview, audiofilename);
		} else {
			play(clickview, audiofilename);
		}
	}

	/**
	 * Toggles: pauses if playing, else resumes this clip from mediacurrentposition, or starts it
	 * fresh when that is 0 or belongs to another clip.
	 */
	public void play(View clickview, String audiofilename) {
		// After a download, audiofilename is the saved file's absolute path rather than the
		// original name.
		audiofile = new File(FileUtil.checkFileIsExist2(audiofilename,
				audiofolder));
		if (mediaPlayer.isPlaying()) {// 播放中点击暂停
			// The position is read after pausing, so it is where playback actually stopped.
			mediaPlayer.pause();
			mediacurrentposition = mediaPlayer.getCurrentPosition();// 记录当前暂停位置
			clickview.setBackgroundResource(R.drawable.detail_voice_play);// 更换图标
		} else {
			// 从暂停到播放
			if (mediacurrentposition != 0 && audiofile.equals(playingfile)) {
				mediaPlayer.seekTo(mediacurrentposition);// 去到暂停位置
				mediaPlayer.start();// 播发播放
				clickview.setBackgroundResource(R.drawable.audio_pause);// 更换图标
				return;
			}
			// reset returns the player to its idle state, which setDataSource requires; calling
			// setDataSource on a player that has already been used, without resetting, throws
			// IllegalStateException.
			mediaPlayer.reset();
			// Recorded before preparing, so this clip counts as current even if prepare fails.
			playingfile = audiofile;
			try {
				mediaPlayer.setDataSource(mContext, Uri.fromFile(audiofile));
				mediaPlayer.prepare();// 准备
				mediaPlayer.start();// 播发播放
			} catch (Exception e) {
				System.err.println("播放语音异常");
				e.printStackTrace();
			}
			clickview.setBackgroundResource(R.drawable.audio_pause);// 更换图标
		}
	}

	/**
	 * Downloads url into audiofolder under the name FileUtil.getFileNameFromUrl gives, then calls
	 * play on the main thread. If the file is already there, it only points audiofile at it and
	 * plays nothing.
	 */
	private void downloadAudio(final View clickview,
			final String url) {// 判断文件是否存在，防止重复请求
		if (FileUtil.checkFileIsExist2(url, audiofolder) == null
				|| FileUtil.checkFileIsExist2(url, audiofolder).equals("")) {
			// 开始下载
			new AsyncTask<String, Void, File>() {

				@Override
				protected File doInBackground(String... params) {// params[0]:url
					try {
						System.out.println("开始下载音频文件");
						// params[0] is the url passed to execute below.
						URL mUrl = new URL(params[0]);
						URLConnection conn = mUrl.openConnection();
						InputStream is = conn.getInputStream();

						String filename = FileUtil.getFileNameFromUrl(params[0]);
						System.out.println("保存的文件名：" + filename);

						audiofile = new File(audiofolder + "/" + filename);
						audiofile.createNewFile();// 创建文件
						BufferedOutputStream bos = new BufferedOutputStream(
								new FileOutputStream(audiofile));

						byte[] mbyte = new byte[1024];// 缓冲大小1K
						int len = -1;// 接收数据长度
						// Copies in 1 KB chunks until read returns -1 at the end of the stream.
						while ((len = is.read(mbyte)) != -1) {
							bos.write(mbyte, 0, len);
						}
						bos.flush();
						bos.close();
						is.close();
						return audiofile;
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception returns null, which onPostExecute reports as a failed
						// download.
						return null;
					}
				}

				@Override
				protected void onPreExecute() {
					// One dialog is reused across downloads; it is created on first use, and
					// createDialog also sets loadingAnimation.
					if (mDialog != null) {
						if (!mDialog.isShowing()) {
							mDialog.show();
							if (!loadingAnimation.isRunning()) {
								loadingAnimation.start();
							}
						}
					} else {
						mDialog = createDialog(false);
						mDialog.show();
						if (!loadingAnimation.isRunning()) {
							loadingAnimation.start();
						}
					}
				}

				@Override
				protected void onPostExecute(File result) {
					// A null, missing or zero-length file counts as a failure.
					if (result == null || !result.exists()
							|| result.length() <= 0) {
						Toast.makeText(mContext, "文件下载失败", Toast.LENGTH_LONG)
								.show();
					} else {// 下载成功跳转到查看
						play(clickview, result.getAbsolutePath());
					}
					// mDialog is non-null here because onPreExecute either reused it or created
					// it.
					if (loadingAnimation.isRunning()) {
						loadingAnimation.stop();
					}
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
				}
			}.execute(url);
		} else {
			// The file is already cached, so only audiofile is updated and nothing is played.
			audiofile = new File(FileUtil.checkFileIsExist2(url, audiofolder));
		}
	}

	/**
	 * Builds a 120 x 80 dp loading dialog with window alpha 0.6 that shows the loading frame
	 * animation. The view and the animation are stored in fields so the download task can start
	 * and stop them.
	 */
	private Dialog createDialog(boolean cancelable) {
		View v = View.inflate(mContext, R.layout.layout_loading, null);
		loading = v.findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);
		loading.setBackgroundResource(R.drawable.loading);
		loadingAnimation = (AnimationDrawable) loading.getBackground();
		Dialog dialog = new Dialog(mContext, R.style.loading_dialog);
		dialog.setContentView(v, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		dialog.setCancelable(cancelable);
		Window w = dialog.getWindow();
		WindowManager.LayoutParams wl = w.getAttributes();
		wl.alpha = 0.6f;
		wl.width = DipPixUtil.dip2px(mContext, 120);
		wl.height = DipPixUtil.dip2px(mContext, 80);
		w.setAttributes(wl);
		return dialog;
	}

}
