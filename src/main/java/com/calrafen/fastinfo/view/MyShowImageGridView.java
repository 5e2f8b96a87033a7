/*
 * A GridView of square thumbnails, loaded through ImageLoader, that grows to the height of all its
 * rows when its height is wrap_content. setContent must run first: it stores the URL lists, the
 * cache folder path and the context that a thumbnail tap uses to start ShowImageActivity with the
 * position and both lists in a Bundle. That activity pages through the images with
 * MyViewPagerAdapter, which shows the large image if FileUtil finds a cached .jpg for it and the
 * thumbnail otherwise. A touch with no movement that lasts under 500 ms sends message 0 through
 * the singleton MyHandler, and its listener finishes the activity. The touch-down position and
 * time are kept in static fields of ShowImageActivity that every page shares.
 */
package com.calrafen.fastinfo.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.net.ImageLoader;
import com.calrafen.fastinfo.util.DipPixUtil;
import com.calrafen.fastinfo.util.ImageTools;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class MyShowImageGridView extends GridView implements AdapterView.OnItemClickListener {
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = heightMeasureSpec;
		if(this.getLayoutParams().height==android.view.ViewGroup.LayoutParams.WRAP_CONTENT){
			// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, because its top
			// two bits hold the mode, so AT_MOST with it lets the grid report the full height of
			// all rows.
			expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
        super.onMeasure(widthMeasureSpec, expandSpec);
	}


	private List<String> smallimages;
	private List<String> bigimages;
	private Context context;
	private String path;

	public MyShowImageGridView(Context context) {
		super(context);
	}

	public MyShowImageGridView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public MyShowImageGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void setContent(Context context, List<String> smallimages,
			List<String> bigimages,String path) throws Exception{
		// Sizes must match and both lists and path must be non-empty; a null list fails at this
		// size comparison with NullPointerException before the null checks below.
		if (smallimages.size()!=bigimages.size()) {
			throw new Exception("\u704f\u5fd3\u6d58\u935c\u5c7d\u3047\u9365\u5267\u6b91\u6d93\ue045\u669f\u6d93\u5d84\u7af4\u9477\ufffd");
		}
		if (smallimages == null || smallimages.size() < 1) {
			throw new Exception("\u704f\u5fd3\u6d58\u6d93\u8679\u2516\u93b4\u6827\u76ac\u9365\u53e5\u91dc\u93c1\u9881\u8d1f\u95c6\ufffd");
		}
		if (bigimages == null || bigimages.size() < 1) {
			throw new Exception("\u6fb6\u0443\u6d58\u6d93\u8679\u2516\u93b4\u6827\u3047\u9365\u53e5\u91dc\u93c1\u9881\u8d1f\u95c6\ufffd");
		}
		if (path == null || path.trim().equals("")) {
			throw new Exception("\u9365\u5267\u5896\u6dc7\u6fc6\u74e8\u74ba\ue21a\u7dde\u6d93\u8679\u2516");
		}
		this.context = context;
		this.smallimages = smallimages;
		this.bigimages = bigimages;
		this.path = path;
		// The grid itself only needs the thumbnail list; the large list is kept for onItemClick.
		MyGridViewAdapter adapter = new MyGridViewAdapter(smallimages,context,path);
		setAdapter(adapter);
		setOnItemClickListener(this);
	}

	private class MyGridViewAdapter extends BaseAdapter {
		private Context context;
		private List<String> urls;
		private String path;

		public MyGridViewAdapter(List<String> urls, Context context, String path) {
			this.urls = urls;
			this.context = context;
			this.path = path;
		}

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public Object getItem(int position) {
			return urls.get(position);
		}

		@Override
		public long getItemId(int position) {
			// All items share id 0; onItemClick works from position only.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			// A new cell is a square MyRelativeLayout whose only child, index 0, is the ImageView
			// that getView reads back on reuse.
			if (convertView == null) {
				MyRelativeLayout myrl = new MyRelativeLayout(context);
				myrl.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
				ImageView iv = new ImageView(context);
				iv.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				myrl.addView(iv);
				v = myrl;
			} else {
				v = convertView;
			}
			// A reused cell gets this position's thumbnail too.
			ImageLoader.getInstance(context).displayImage(urls.get(position),
					(ImageView) ((ViewGroup) v).getChildAt(0));
			return v;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(context, ShowImageActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		// putStringArrayList needs an ArrayList, so lists given to setContent of another List type
		// make these casts throw ClassCastException.
		bundle.putStringArrayList("smallimages", (ArrayList<String>) smallimages);
		bundle.putStringArrayList("bigimages", (ArrayList<String>) bigimages);
		bundle.putString("path", path);
		intent.putExtras(bundle);
		context.startActivity(intent);

	}
	
	/**
	 * Shows the cached .jpg named after the URL if the folder at path has one; otherwise downloads
	 * the URL on a background thread, displays it and saves it under the URL's base name.
	 */
	private static void initAvatar(final ImageView iv, final String url,final String path,final Context context) {

		if (FileUtil.checkFileIsExist(url,path) != null
				&& !FileUtil.checkFileIsExist(url,path).equals("")) {
			iv.setImageBitmap(BitmapFactory
					.decodeFile(FileUtil.checkFileIsExist(url,path)));
		} else {
			AsyncTask<String, Void, Bitmap> at = new AsyncTask<String, Void, Bitmap>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				
				@Override
				protected Bitmap doInBackground(String... params) {
					Bitmap bitmap = null;
					try {
						URL url = new URL(params[0]);
						URLConnection conn = url.openConnection();
						InputStream is = conn.getInputStream();
						bitmap = BitmapFactory.decodeStream(is);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A failed download returns null, which onPostExecute still passes on.
					return bitmap;
				}


				@Override
				protected void onPostExecute(Bitmap result) {
					// onPostExecute runs on the main thread, so touching the view here is allowed.
					iv.setImageBitmap(result);
					ImageTools.savePhotoToSDCard(result, path,FileUtil.getFileNameNoExtensionNameFromUrl(url));
				}

			};
			at.execute(url);
		}
	}


	public static class ShowImageActivity extends Activity {
		private int position;
		private List<String> smallimages;
		private List<String> bigimages;
		private String path;
		/**
		 * Static and shared by every instance; createDialog overwrites loading and
		 * loadingAnimation on each call.
		 */
		public static View loading;
		public static AnimationDrawable loadingAnimation;
		public static Dialog pd;
		public static boolean isConnected = false;
		
		
		/**
		 * MyHandler is a process-wide singleton. Each onCreate replaces its single listener, so
		 * message 0 finishes the most recently created ShowImageActivity; onDestroy clears it.
		 */
		MyHandler mh = MyHandler.getInstance();
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			LinearLayout ll = new LinearLayout(this);
			ll.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
			HackyViewPager hvp = new HackyViewPager(this);
			hvp.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
			ll.addView(hvp);
			setContentView(ll);
			// Must run before the adapter is built, because it fills the lists, path and position
			// the adapter and setCurrentItem read.
			getIntentData();
			hvp.setAdapter(new MyViewPagerAdapter(this, smallimages, bigimages,path,
							new PhotoViewAttacher.OnViewTapListener() {

								@Override
								public void onViewTap(View arg0, float arg1,
										float arg2) {
									finish();
								}
							}));
			// Opens on the page matching the tapped thumbnail.
			hvp.setCurrentItem(position);

			mh.setOnReceiveMessageListener(new MyHandler.OnReceiveMessageListener() {

				@Override
				public void receiveMessage(Message msg) {
					// Only what 0, sent by a page on a short motionless tap, closes the screen.
					if (msg.what == 0) {
						finish();
					}

				}
			});
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			// the process-wide handler no longer keeps this closed screen
			mh.setOnReceiveMessageListener(null);
		}

		private void getIntentData() {
			Bundle bundle = getIntent().getExtras();
			// Expects the four keys written by onItemClick; the position indexes both lists.
			position = bundle.getInt("position");
			smallimages = bundle.getStringArrayList("smallimages");
			bigimages = bundle.getStringArrayList("bigimages");
			path = bundle.getString("path");
		}

		/**
		 * Builds, but does not show, a 120 x 80 dp loading dialog at alpha 0.6; the animation is
		 * left in loadingAnimation for the caller to start.
		 */
		public static Dialog createDialog(boolean cancelable, Context context) {
			View view = View.inflate(context, R.layout.layout_loading, null);
			loading = view.findViewById(R.id.loading);
			loading.setVisibility(View.VISIBLE);
			loading.setBackgroundResource(R.drawable.loading);
			loadingAnimation = (AnimationDrawable) loading.getBackground();

			Dialog dialog = new Dialog(context, R.style.loading_dialog);
			dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
			dialog.setCancelable(cancelable);// 是否点击回退键有效
			Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.alpha = 0.6f;// 透明度 1.0 表示为完全不透明。
			lp.width = DipPixUtil.dip2px(context, 120);
			lp.height = DipPixUtil.dip2px(context, 80);
			window.setAttributes(lp);
			return dialog;

		}
		
		
		/**
		 * Touch-down state written on ACTION_DOWN and read on ACTION_UP by every page's listener.
		 */
		public static float xdown;
		public static float ydown;
		public static long timedown;
	}

	public static class MyHandler extends Handler {
		private static MyHandler myhandler = null;

		private MyHandler() {

		}

		/**
		 * Lazily created; the no-argument Handler constructor binds to the calling thread's
		 * Looper, so the first call must come from a thread that has one.
		 */
		public static MyHandler getInstance() {
			if (myhandler == null) {
				myhandler = new MyHandler();
			}
			return myhandler;
		}

		private OnReceiveMessageListener listener;

		public void setOnReceiveMessageListener(
				OnReceiveMessageListener listener) {
			this.listener = listener;
		}

		@Override
		public void handleMessage(Message msg) {

			// Messages arriving while no listener is set are dropped.
			if (listener != null) {
				listener.receiveMessage(msg);
			}
		}

		public interface OnReceiveMessageListener {
			public void receiveMessage(Message msg);
		}
	}

	public static class MyViewPagerAdapter extends PagerAdapter {
		MyHandler mh = MyHandler.getInstance();
		private Context context;
		private List<String> smallimages;
		private List<String> bigimages;
		private String path;
		private ImageView showPhotoView;
		PhotoViewAttacher.OnViewTapListener viewTapListener;

		public MyViewPagerAdapter(Context context, List<String> smallimages,
				List<String> bigimages,String path,
				PhotoViewAttacher.OnViewTapListener viewTapListener) {
			this.context = context;
			this.smallimages = smallimages;
			this.bigimages = bigimages;
			this.path = path;
			this.viewTapListener = viewTapListener;
		}

		@Override
		public int getCount() {
			// Page count comes from the large list; setContent requires both lists to be the same
			// size.
			return bigimages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			// ViewPager calls this for the page in view, so the current page switches to the large
			// image, fit-centered, even if instantiateItem showed the thumbnail.
			showPhotoView = (ImageView) object;
			showPhotoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ImageLoader.getInstance(context).displayImage(bigimages.get(position), showPhotoView);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(container.getContext());
			if (FileUtil.checkFileIsExist(bigimages.get(position),path).equals("")) {
				iv.setScaleType(ImageView.ScaleType.CENTER);
				ImageLoader.getInstance(context).displayImage(smallimages.get(position), iv);
			} else {
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				ImageLoader.getInstance(context).displayImage(bigimages.get(position), iv);
			}

			iv.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					switch (event.getAction()) {

					case MotionEvent.ACTION_DOWN:
						ShowImageActivity.xdown = event.getX();
						ShowImageActivity.ydown = event.getY();
						ShowImageActivity.timedown = event.getEventTime();
						break;
					case MotionEvent.ACTION_UP:
						// A tap needs exactly equal down and up coordinates: down (10,20) at 1000
						// ms, up (10,20) at 1300 ms gives x 0, y 0, time 300 and sends message 0;
						// a 1 px move does not.
						float x = Math.abs(ShowImageActivity.xdown - event.getX());
						float y = Math.abs(ShowImageActivity.ydown - event.getY());
						long time = event.getEventTime() - ShowImageActivity.timedown;
						System.out.println(x + "");
						System.out.println(y + "");
						System.out.println(time + "");
						if (x == 0 && y == 0 && time < 500) {
							mh.sendEmptyMessage(0);
							System.out.println("执行了啊");
						}
						break;
					default:
						break;
					}
					// Consuming every event, ACTION_DOWN included, is what makes the matching
					// ACTION_UP reach this listener.
					return true;
				}
			});
			// The added view is returned as the page key, matching the identity test in
			// isViewFromObject.
			container.addView(iv, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	private class MyRelativeLayout extends RelativeLayout {

		public MyRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		public MyRelativeLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public MyRelativeLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The width is measured first and then reused as an EXACTLY spec for both sides, so a
			// 240 px column gives a 240 x 240 cell.
			setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
					getDefaultSize(0, heightMeasureSpec));
			int childWidthSize = getMeasuredWidth();
			heightMeasureSpec = widthMeasureSpec = MeasureSpec.makeMeasureSpec(
					childWidthSize, MeasureSpec.EXACTLY);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// 高度和宽度一样
		}
	}

	private static class FileUtil {

		public String getFileNameFromUrl(String url) {

			// 通过 ‘/’ 判断文件名
			int start = url.lastIndexOf("/");

			String filename = url.substring(start + 1, url.length());
			return filename;
		}

		/**
		 * Last path segment without its extension: ".../a/b.png" gives "b". With no dot in the
		 * segment it is returned whole.
		 */
		public static String getFileNameNoExtensionNameFromUrl(String url) {
			int start = url.lastIndexOf("/");
			String fileName = url.substring(start + 1, url.length());
			int end = fileName.lastIndexOf(".");
			// A segment that starts with its only dot, such as ".png", gives "".
			return end < 0 ? fileName : fileName.substring(0, end);
		}

		/**
		 * 检查当前要下载的文件是否存在
		 */
		private static String checkFileIsExist(String url,String path) {
			// Returns the absolute path only when a regular file named base name + ".jpg" exists
			// in the folder; it creates a missing folder and returns "" for a missing folder, an
			// empty one or no match.
			String root = path;
			String filename = getFileNameNoExtensionNameFromUrl(url) + ".jpg";
			String filepath = "";
			File avatarfolder = new File(root);
			if (!avatarfolder.exists()) {
				avatarfolder.mkdirs();
				filepath = "";
			} else if (avatarfolder.exists()
					&& avatarfolder.listFiles().length < 1) {
				filepath = "";
			} else {
				File files[] = avatarfolder.listFiles();
				for (File file : files) {
					if (file.getName().equals(filename)) {
						if (file.isFile())
							filepath = file.getAbsolutePath();
						// Stops at the first name match; a directory with that name leaves the
						// result "".
						break;
					}
				}
			}
			return filepath;
		}

		/**
		 * Unlike checkFileIsExist, matches the full last URL segment, extension included, and
		 * returns the first match whether file or directory.
		 */
		public String checkFileIsExist2(String url, String path) {
			File folder = new File(path);
			if (!folder.exists()) {
				folder.mkdirs();
				return "";
			} else if (folder.exists()
					&& folder.listFiles().length < 1) {
				return "";
			} else {
				String filename = getFileNameFromUrl(url);
				File files[] = folder.listFiles();
				for (File file : files) {
					if (file.getName().equals(filename)) {
						return file.getAbsolutePath();
					}
				}
			}
			return "";
		}
	}
}
