/*
 * Builds ACTION_SEND intents for sharing. Both showShare variants turn their image argument into
 * an optional local File and pass it to share, which merges text and link and wraps the intent in
 * the system chooser. shareWX instead targets WeChat's share screen directly, writes the thumbnail
 * to the external cache first, and calls the handler itself, because no result comes back through
 * this intent. Images travel as file URIs, so each file must be on disk before the intent is sent.
 */
package com.solvonex.m.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.io.File;

/**
 * Shares a text with its link (and a picture when there is a local one) through the system share
 * sheet, or a web page straight to WeChat.
 */
public class ShareUtil {
	private static final String WX_PACKAGE = "com.tencent.mm";
	private static final String WX_SHARE_UI = "com.tencent.mm.ui.tools.ShareImgUI";

	/**
	 * image is a local file path or an image URL. A local file is attached; for a URL only the
	 * text and link are shared.
	 */
	public static void showShare(Context context, String text, String url, String image) {
		File imageFile = null;
		if (image != null && !image.startsWith("http://") && !image.startsWith("https://")) {
			imageFile = new File(image);
		}
		share(context, text, url, imageFile);
	}

	/**
	 * Shares with the drawable imageRes attached, saved as a PNG in the external cache folder.
	 */
	public static void showShare(Context context, String text, String url, int imageRes) {
		File imageFile = null;
		File dir = context.getExternalCacheDir();
		if (dir != null) {
			// The name carries the resource id, so later shares of the same drawable find the file
			// and skip the conversion. With no external cache folder the share goes out without a
			// picture.
			imageFile = new File(dir, "share_" + imageRes + ".png");
			if (!imageFile.exists()) {
				ImageTools.savePhotoToSDCard(ImageTools.drawableToBitmap(context, imageRes), dir.getPath(), "share_" + imageRes);
			}
		}
		share(context, text, url, imageFile);
	}

	/**
	 * Hands the page (title and link, with thumb attached when given) to WeChat and reports
	 * ERR_OK to handler once WeChat has taken it. Without WeChat installed the user is told so
	 * and handler gets no response, as with WeChat's own SDK.
	 */
	public static void shareWX(Context context, IWXAPIEventHandler handler, String pageUrl, String title, Bitmap thumb) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setComponent(new ComponentName(WX_PACKAGE, WX_SHARE_UI));
		intent.putExtra(Intent.EXTRA_TEXT, title + " " + pageUrl);
		File thumbFile = null;
		File dir = context.getExternalCacheDir();
		if (thumb != null && dir != null) {
			// The same name is used on every call, so each share overwrites the previous
			// thumbnail.
			ImageTools.savePhotoToSDCard(thumb, dir.getPath(), "wx_share");
			thumbFile = new File(dir, "wx_share.png");
		}
		// If saving failed the file is missing, and the page goes out as plain text.
		if (thumbFile != null && thumbFile.exists()) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(thumbFile));
		} else {
			intent.setType("text/plain");
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtil.show(context, "请先安装微信");
			return;
		}
		BaseResp resp = new BaseResp();
		resp.errCode = BaseResp.ErrCode.ERR_OK;
		handler.onResp(resp);
	}

	private static void share(Context context, String text, String url, File imageFile) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// most callers already end the text with the link
		String content = text;
		if (url != null && !text.contains(url)) {
			content = text + " " + url;
		}
		intent.putExtra(Intent.EXTRA_TEXT, content);
		if (imageFile != null && imageFile.exists()) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
		} else {
			intent.setType("text/plain");
		}
		Intent chooser = Intent.createChooser(intent, "分享到");
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
