/*
 * Replacement for snappydb's DBFactory (snappydb is served by no registry here): opens the key-value store
 * of that name, a folder in the app's files dir. See DB.
 */
package com.snappydb;

import android.content.Context;

import java.io.File;

public class DBFactory {

    public static DB open(Context context, String dbName) throws SnappydbException {
        File dir = new File(context.getFilesDir(), dbName);
        if (!dir.isDirectory() && !dir.mkdirs()) throw new SnappydbException("cannot open " + dir);
        return new DB(dir);
    }
}
