/*
 * Single-method callback that receives an ImageView paired with a Bitmap.
 */
package com.solvonex.m.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 通用Bitmap下载回调
 * 
 *
 */
public interface ImgCallBack {
	/**
	 * Implementers receive both the view and the bitmap.
	 */
	void resultImgCall(ImageView imageView, Bitmap bitmap);
}
