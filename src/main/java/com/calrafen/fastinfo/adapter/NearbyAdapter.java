/*
 * A list adapter for nearby entries. getView binds each NearbyBean to a recycled row and converts
 * its numeric text fields on the way: distance is divided by 1000 and shown with a km suffix, and
 * release time goes from epoch seconds to a formatted date. Avatars in getView go through
 * ImageLoader. initAvatar is a separate avatar path: it tries a file in imagefolder, then the
 * soft-reference map, then a background download that fills the map.
 */
package com.calrafen.fastinfo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrafen.fastinfo.Bean.NearbyBean;
import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.net.ImageLoader;
import com.calrafen.fastinfo.util.FileUtil;
import com.calrafen.fastinfo.util.ImageTools;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class NearbyAdapter extends BaseAdapter {
	/**
	 * The folder, under external storage, where initAvatar looks for avatar files and to which it
	 * passes bitmaps for saving.
	 */
	private String imagefolder = Environment.getExternalStorageDirectory()
			+ "/android/data/com/xinerkuaifei/avatar";

	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Downloaded avatars keyed by URL. Soft references let the garbage collector reclaim the
	 * bitmaps under memory pressure.
	 */
	private HashMap<String, SoftReference<Bitmap>> bitmaps;
	private List<NearbyBean> mList;

	public NearbyAdapter(Context context, List<NearbyBean> List) {
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		this.mList = List;
		bitmaps = new HashMap<String, SoftReference<Bitmap>>();

	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final NearbyBean bean = (NearbyBean) getItem(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_nearby_layout, parent,
					false);
		}
		// The holder is read from the tag instead of being tied to the inflate branch, so a
		// recycled view without a tag still gets one.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.ivavatar = (ImageView) convertView
					.findViewById(R.id.iv_nearby_head);
			holder.ivstate = (ImageView) convertView
					.findViewById(R.id.iv_nearby_hiring);
			holder.ivtype = (ImageView) convertView
					.findViewById(R.id.iv_nearby_order);
			holder.tvaddress = (TextView) convertView
					.findViewById(R.id.tv_nearby_address);
			holder.tvdistance = (TextView) convertView
					.findViewById(R.id.tv_nearby_distance);
			holder.tvreward = (TextView) convertView
					.findViewById(R.id.tv_nearby_fee);
			holder.tvreleasetime = (TextView) convertView
					.findViewById(R.id.tv_nearby_releasetime);
			holder.tvresiduetime = (TextView) convertView
					.findViewById(R.id.tv_nearby_residuetime);
			convertView.setTag(holder);
		}

		// Blank or null image addresses skip loading and clear a recycled row's previous avatar.
		if (bean.getImage() != null && !bean.getImage().trim().equals(""))

		{
			ImageLoader.getInstance(mContext).displayImage(bean.getImage(),
					holder.ivavatar);
		} else {
			holder.ivavatar.setImageDrawable(null);
		}

		// Type and state must be integer text, or parseInt throws. Type 1 hides the order icon but
		// keeps its space, type 2 shows it, and other values leave it as it was.
		int type = Integer.parseInt(bean.getType());
		if (type == 1) {
			holder.ivtype.setVisibility(View.INVISIBLE);
		}
		if (type == 2) {
			holder.ivtype.setVisibility(View.VISIBLE);
		}
		// States 0 to 3 each set one status image; other values keep a recycled row's image.
		int state = Integer.parseInt(bean.getState());
		if (state == 0) {
			holder.ivstate.setImageResource(R.drawable.waitingtrade);
		}
		if (state == 1) {
			holder.ivstate.setImageResource(R.drawable.grab_single_image);
		}
		if (state == 2) {
			holder.ivstate.setImageResource(R.drawable.dealcommit);
		}
		if (state == 3) {
			holder.ivstate.setImageResource(R.drawable.failurebill);
		}
		holder.tvaddress.setText(bean.getAddress());
		// The text is divided by 1000, so "1500" becomes 1.5 and shows as "1.5km".
		double distance = Double.parseDouble(bean.getDistance()) / 1000f;
		holder.tvdistance.setText(distance + "km");
		holder.tvreward.setText(bean.getMoney());
		long time = Long.parseLong(bean.getTime());
		// A new formatter is made for each row and uses the device's default time zone and locale.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The stored time is in seconds; multiplying by 1000L gives milliseconds, so "1" becomes
		// 1000 ms after the epoch.
		String dat = df.format(new Date(time * 1000L));
		holder.tvreleasetime.setText(dat);
		holder.tvresiduetime.setText(bean.getLtime());
		return convertView;
	}

	private static class ViewHolder {
		TextView tvaddress, tvdistance, tvreward, tvreleasetime, tvresiduetime;
		ImageView ivavatar;
		ImageView ivstate;
		ImageView ivtype;
	}

	/**
	 * Tries sources in order. First, a non-empty result from FileUtil.checkFileIsExist is decoded
	 * as a file path. Next, a cached bitmap is shown and passed again to savePhotoToSDCard.
	 * Otherwise the image is downloaded.
	 */
	private void initAvatar(final ImageView iv, final String url) {
		if (FileUtil.checkFileIsExist(url, imagefolder) != null
				&& !FileUtil.checkFileIsExist(url, imagefolder).equals("")) {
			iv.setImageBitmap(BitmapFactory.decodeFile(FileUtil
					.checkFileIsExist(url, imagefolder)));
		} else {
			if (bitmaps.containsKey(url)) {
				iv.setImageBitmap(bitmaps.get(url).get());
				ImageTools
						.savePhotoToSDCard(
								bitmaps.get(url).get(),
								Environment.getExternalStorageDirectory()
										+ "/android/data/com/xinerkuaifei/avatar",
								FileUtil.getFileNameNoExtensionNameFromUrl(url));
			} else {
				// doInBackground runs off the UI thread, and any exception leaves its result null.
				// onPostExecute runs on the UI thread, so the map, the ImageView and the save call
				// are only touched there.
				new AsyncTask<String, Void, Bitmap>() {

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
						return bitmap;
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						bitmaps.put(url, new SoftReference<Bitmap>(result));
						iv.setImageBitmap(result);
						ImageTools
								.savePhotoToSDCard(
										result,
										Environment.getExternalStorageDirectory()
												+ "/android/data/com/xinerkuaifei/avatar",
										FileUtil.getFileNameNoExtensionNameFromUrl(url));
					}
				}.execute(url);
			}
		}

	}
}
