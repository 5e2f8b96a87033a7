/*
 * Runs a form POST on AsyncTask's background thread and hands the response text to the callback on
 * the UI thread, with an optional loading dialog around the request. doInBackground reads the
 * parameter shape to choose a URL-encoded body or a multipart body with files, and every shape
 * ends in the single post method. Network failures arrive at the callback as an empty string.
 */
package com.calrafen.fastinfo.net;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.calrafen.fastinfo.view.MyShowImageGridView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络请求: 以POST表单(有文件时multipart)发往url, 返回的字符串在UI线程交给JsonGetCallback.getNetString,
 * 网络失败时为"".
 * execute的参数形式:
 * (url, map) 普通请求;
 * (url, file, map, "upload") 单文件上传, 文件字段名为file;
 * (url, map, filekeys, filemaps) 多文件上传, filekeys中每个字段名对应filemaps中的文件列表;
 * (url, map, filekeys, filemaps, Boolean) 同上, 末尾的标志不影响请求.
 */
public class MyAsyncTask extends AsyncTask<Object, Void, String> {

	/**
	 * Written as the separator between multipart parts; it must not appear inside any field value
	 * or file.
	 */
	private static final String BOUNDARY = "----fastinfo7d4a6d158c9";

	private Context context;
	private JsonGetCallback callback;
	/** 请求期间是否显示加载框 */
	private boolean progress;
	/** 加载框能否用返回键取消 */
	private boolean cancelable;
	private Dialog dialog;

	public MyAsyncTask(Context context, JsonGetCallback callback) {
		this(context, callback, false, false);
	}

	public MyAsyncTask(Context context, JsonGetCallback callback, boolean progress) {
		this(context, callback, progress, false);
	}

	public MyAsyncTask(Context context, JsonGetCallback callback, boolean progress, boolean cancelable) {
		this.context = context;
		this.callback = callback;
		this.progress = progress;
		this.cancelable = cancelable;
	}

	@Override
	protected void onPreExecute() {
		if (progress) {
			// Created and shown on the UI thread before the background work starts.
			dialog = MyShowImageGridView.ShowImageActivity.createDialog(cancelable, context);
			dialog.show();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected String doInBackground(Object... params) {
		String url = (String) params[0];
		try {
			// This check comes first because both the single-file and the multi-file shapes have
			// four arguments; the single file is wrapped as the field "file" so both share the
			// multipart path.
			if (params.length == 4 && "upload".equals(params[3])) {
				Map<String, List<File>> filemaps = new HashMap<String, List<File>>();
				filemaps.put("file", Collections.singletonList((File) params[1]));
				return post(url, (Map<String, ?>) params[2], Collections.singletonList("file"), filemaps);
			}
			// Covers the four- and five-argument multi-file shapes; the trailing flag is never
			// read.
			if (params.length >= 4) {
				return post(url, (Map<String, ?>) params[1], (List<String>) params[2],
						(Map<String, List<File>>) params[3]);
			}
			// Plain request: params[1] is the field map, and null file keys select a URL-encoded
			// body.
			return post(url, (Map<String, ?>) params[1], null, null);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// dialog stays null when progress was off.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		callback.getNetString(result);
	}

	private String post(String url, Map<String, ?> map, List<String> filekeys,
			Map<String, List<File>> filemaps) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Connection timeout 15 s, read timeout 30 s; exceeding either throws into the "" result.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		try {
			if (filekeys == null) {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				StringBuilder body = new StringBuilder();
				if (map != null) {
					for (Map.Entry<String, ?> entry : map.entrySet()) {
						// Pairs are joined with '&' in map iteration order; for example, {a=1,
						// b="x y"} becomes a=1&b=x+y.
						if (body.length() > 0) {
							body.append('&');
						}
						body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
								.append(URLEncoder.encode(valueOf(entry.getValue()), "UTF-8"));
					}
				}
				OutputStream out = conn.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
			} else {
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				OutputStream out = conn.getOutputStream();
				if (map != null) {
					for (Map.Entry<String, ?> entry : map.entrySet()) {
						// Each text part is a boundary line, a Content-Disposition header, a blank
						// line, the value and CRLF; names and values are written without escaping.
						out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
								+ entry.getKey() + "\"\r\n\r\n" + valueOf(entry.getValue()) + "\r\n")
								.getBytes("UTF-8"));
					}
				}
				for (String key : filekeys) {
					List<File> files = filemaps.get(key);
					// A key with no file list is skipped rather than sent empty.
					if (files == null) {
						continue;
					}
					for (File file : files) {
						out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + key
								+ "\"; filename=\"" + file.getName()
								+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
						// Files are streamed in 4 KB chunks, so a file is never fully loaded into
						// memory.
						InputStream in = new FileInputStream(file);
						byte[] buffer = new byte[4096];
						int len;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
						in.close();
						out.write("\r\n".getBytes("UTF-8"));
					}
				}
				// The boundary followed by "--" closes the multipart body.
				out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
				out.close();
			}
			// HttpURLConnection throws IOException here for error status codes, so server errors
			// also yield "".
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			in.close();
			return new String(bytes.toByteArray(), "UTF-8");
		} finally {
			// Runs on success and on failure, releasing the connection.
			conn.disconnect();
		}
	}

	private static String valueOf(Object value) {
		// A null value is sent as an empty field.
		return value == null ? "" : value.toString();
	}
}
