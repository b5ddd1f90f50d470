/*
 * Downloads one resource over HTTP on a background thread, writes it to the file named in the
 * params, and drives the params' progress dialog as a percentage. doInBackground stores the params
 * and a failure flag in fields that onProgressUpdate and onPostExecute later read on the main
 * thread, so an instance serves a single execution. When it finishes, a toast reports success or
 * failure and the dialog is dismissed.
 */
package com.solvonex.m.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 
 * Title: ImageAsynctask
 * Description: 后台保存缓存图片
 */
public class ImageAsynctask extends AsyncTask<ImageAsynctaskParams, Integer, Bitmap> {
	private ImageAsynctaskParams params;
	/**
	 * Bytes per percent of the content length; zero when the length is unknown or below 100.
	 */
	private int single = 0;
	private boolean saveFailed = false;

	@Override
	protected void onPreExecute() {
		// 任务启动，可以在这里显示一个对话框，这里简单处理
		super.onPreExecute();
	}

	/**
	 * 下载图片并写入指定文件，同时发布下载进度
	 * 
	 * @param urls
	 */
	@Override
	protected Bitmap doInBackground(ImageAsynctaskParams... urls) {
		params = urls[0];
		InputStream is = null;
		RandomAccessFile out = null;
		HttpURLConnection urlConnection = null;
		Bitmap btmp = null;
		int size = 0;
		try {
			// 构造URL
			URL url = new URL(params.getUrl());
			// 打开连接
			urlConnection = (HttpURLConnection) url.openConnection();

			urlConnection.setConnectTimeout(10 * 1000);
			urlConnection.setRequestMethod("GET");
			urlConnection.connect();

			size = urlConnection.getContentLength(); // 获取长度
			// Example: a 250000-byte body gives single 2500, so 125000 bytes written reports 50.
			// getContentLength returns -1 when the length is unknown, which gives 0 here and turns
			// progress off.
			single = size / 100;
			// The target file is opened before the status is checked, so it exists even when the
			// response is not 200.
			out = new RandomAccessFile(params.getFile().getPath(), "rw");

			if (urlConnection.getResponseCode() == 200) {
				is = urlConnection.getInputStream();
				byte[] buffer = new byte[1024];
				int len;
				while ((len = is.read(buffer)) > 0) {
					out.write(buffer, 0, len);
					// Passes the total size and the bytes written so far; onProgressUpdate uses
					// only the second value.
					publishProgress(size, Integer.valueOf(String.valueOf(out.length()))); // 更新界面
				}
			} else {
				saveFailed = true;
			}
			if (is != null) {
				is.close();
			}
			out.close();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			saveFailed = true;
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (out != null) {
					out.close();
				}
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return btmp;
	}

	/**
	 * 可以使用进度条增加用户体验度 此方法在主线程执行，任务执行的时候，可以调用publishProgress方法更新任务的执行信息，更新到进度，并回调本方法
	 * 
	 * @param maxLength
	 */
	@Override
	protected void onProgressUpdate(Integer... maxLength) {
		super.onProgressUpdate(maxLength);
		// 长度未知或过小时无法计算百分比
		if (single > 0) {
			params.getProgressDialog().setProgress((maxLength[1] / single));
		}
	}

	/**
	 * 任务执行之完毕，通知主线程更新 如果线程被取消，此方法不会被调用！
	 * 
	 * @param btp
	 */
	@Override
	protected void onPostExecute(Bitmap btp) {
		super.onPostExecute(btp);
		// Runs on the main thread once doInBackground returns, reading the flag it set.
		if (saveFailed) {
			ToastUtil.show(params.getContext(), "保存失败");
		} else {
			ToastUtil.show(params.getContext(), "保存成功");
		}
		params.getProgressDialog().dismiss();
	}

}
