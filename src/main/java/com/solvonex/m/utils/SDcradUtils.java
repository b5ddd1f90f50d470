/*
 * Builds paths relative to the external storage root. isCreateFile first ensures the folder
 * through isCreateCatalog, then creates the empty file, so both methods name the same location.
 */
package com.solvonex.m.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Folders and files under the root of external storage.
 */
public class SDcradUtils {

	/**
	 * Creates the folder dir (with its parents) if it does not exist yet. Returns whether it exists
	 * afterwards.
	 */
	public static boolean isCreateCatalog(String dir) {
		File catalog = new File(Environment.getExternalStorageDirectory(), dir);
		if (!catalog.exists()) {
			catalog.mkdirs();
		}
		// This is checked after mkdirs instead of trusting mkdirs' result. An existing plain file
		// with this name skips mkdirs and gives false here.
		return catalog.isDirectory();
	}

	/**
	 * Returns the file dir/fileName, created empty if missing. If it cannot be created the File is
	 * still returned, and writing to it fails later.
	 */
	public static File isCreateFile(String dir, String fileName) {
		isCreateCatalog(dir);
		File file = new File(new File(Environment.getExternalStorageDirectory(), dir), fileName);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}
}
