/*
 * Bundles the four inputs of one image download so they travel as a single object. Every field
 * stays null until its setter is called, and nothing here checks them.
 */
package com.solvonex.m.utils;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.File;

/**
 * What ImageAsynctask needs for one download: the image URL, the file to write, the dialog that
 * shows progress and the context for the closing toast.
 */
public class ImageAsynctaskParams {
	private String url;
	private File file;
	private ProgressDialog progressDialog;
	private Context context;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	public void setProgressDialog(ProgressDialog progressDialog) {
		this.progressDialog = progressDialog;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
