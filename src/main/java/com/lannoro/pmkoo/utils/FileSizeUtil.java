/*
 * Adds up the bytes of a file, or of every file below a directory, and converts the total to the
 * chosen unit, rounded to two decimals.
 */
package com.lannoro.pmkoo.utils;

import java.io.File;

/**
 * 文件或文件夹大小
 */
public class FileSizeUtil {
	private static final int SIZETYPE_B = 1;
	private static final int SIZETYPE_KB = 2;
	private static final int SIZETYPE_MB = 3;
	private static final int SIZETYPE_GB = 4;

	/**
	 * 获取文件或文件夹（含其中所有文件）的大小，按 sizeType 换算（1 B、2 KB、3 MB、4 GB），保留两位小数。
	 * A path that does not exist counts as 0.
	 */
	public static double getFileOrFilesSize(String filePath, int sizeType) {
		long size = getSize(new File(filePath));
		double value;
		switch (sizeType) {
		case SIZETYPE_KB:
			value = size / 1024.0;
			break;
		case SIZETYPE_MB:
			value = size / 1048576.0;
			break;
		case SIZETYPE_GB:
			value = size / 1073741824.0;
			break;
		default:
			value = size;
			break;
		}
		// Example: 1536 bytes with sizeType 2 gives 1.5, then Math.round(150) / 100.0 returns 1.5.
		// A sizeType other than 2, 3 or 4 takes the default branch and returns plain bytes.
		return Math.round(value * 100) / 100.0;
	}

	private static long getSize(File file) {
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		// listFiles returns null for a missing path or an unreadable directory, so such a node
		// adds 0 and does not fail.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getSize(child);
			}
		}
		return size;
	}
}
