/*
 * Recursive delete that removes children before their folder, because File.delete fails on a
 * non-empty directory.
 */
package com.solvonex.m.utils;

import java.io.File;

/**
 * Deletes cached files.
 */
public class FileDeleteUtils {

	/**
	 * Deletes everything under path. The folder itself is deleted too when deleteThisPath is true;
	 * a plain file at path is deleted only then.
	 */
	public static void deleteFolderFile(String path, boolean deleteThisPath) {
		File file = new File(path);
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			// listFiles gives null for a folder it cannot read, which is then skipped.
			if (children != null) {
				for (File child : children) {
					deleteFolderFile(child.getAbsolutePath(), true);
				}
			}
		}
		if (deleteThisPath) {
			file.delete();
		}
	}
}
