/*
 * Resolves a file inside a public folder of external storage and creates the folders first. The
 * file itself is not created.
 */
package com.lannoro.pmkoo.bean;

import android.os.Environment;

import java.io.File;

public class FileUtil {

	/**
	 * The file name inside dir, a folder path relative to the external storage root (such as
	 * "Download/Pmkoo"). The folders are created when missing.
	 */
	public static File getDestinationInExternalPublicDir(String dir, String name) {
		File folder = Environment.getExternalStoragePublicDirectory(dir);
		// The File is returned whether or not the folders now exist.
		folder.mkdirs();
		return new File(folder, name);
	}
}
