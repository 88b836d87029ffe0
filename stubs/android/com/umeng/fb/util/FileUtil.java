/*
 * Stand-in for the Umeng feedback SDK's FileUtil, as com.umeng.fb.image.* calls it: where the feedback images are
 * kept (a folder in the app's files dir) and whether a path names an existing file.
 */
package com.umeng.fb.util;

import android.content.Context;

import java.io.File;

public class FileUtil {

    public static String getFilePath(Context context, String filename) {
        File dir = new File(context.getFilesDir(), "umeng_fb");
        dir.mkdirs();
        return new File(dir, filename).getAbsolutePath();
    }

    public static boolean isValidFile(String path) {
        return path != null && new File(path).isFile();
    }
}
