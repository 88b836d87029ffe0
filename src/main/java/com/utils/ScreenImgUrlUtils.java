/*
 * Puts NetConf.IMGHEAD before the file name; a null name yields the prefix followed by "null".
 */
package com.utils;

import android.content.Context;

import com.lannoro.pmkoo.nets.NetConf;

/**
 * Turns a subject's imgScreen (a file name under the image server's upload path) into the URL the
 * lock screen loads.
 */
public class ScreenImgUrlUtils {

	public static String changeScreenImgUrl(String imgScreen, Context context) {
		return NetConf.IMGHEAD + imgScreen;
	}
}
