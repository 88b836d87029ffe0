/*
 * Keeps one crash or exception text in a single file on external storage and uploads it later.
 * writeExceptionLog stores the text, and sendLog, run at application start, reads the file, which
 * deletes it, then posts the text to the server. If the post fails, sendLog writes the text back
 * so the next run tries again. The file path is the only shared state, and the synchronized static
 * methods serialize access to it.
 */
package com.exception;

import android.content.Context;
import android.os.Environment;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.lannoro.pmkoo.PmApplication;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.nets.NetConf;
import com.lannoro.pmkoo.nets.PmkerClient;
import com.utils.AndroidUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class LogAccessor {
	/**
	 * Full path of the log file, e.g. "<external storage>/pmkoo/ucgh"; its parent "pmkoo" is
	 * created on first write.
	 */
	private static String mLocalLogPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/pmkoo/ucgh";

	/**
	 * Holds one log text only: each call replaces whatever the file held before.
	 */
	public synchronized static void writeExceptionLog(String content) {
		FileOutputStream fos = null;
		try {
			File fullLogFile = new File(mLocalLogPath);
			File parentPath = fullLogFile.getParentFile();
			if (!parentPath.isDirectory()) {
				parentPath.mkdirs();
			}
			
			// Opened without append mode, so earlier contents are truncated.
			fos = new FileOutputStream(mLocalLogPath);
			fos.write(content.getBytes());
		} catch (IOException e) {
			// a failed write is silently dropped
		} finally {
			if (null != fos) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Does nothing without a network connection, and the file stays in place for a later call.
	 */
	public static synchronized void sendLog() {
		Context context = PmApplication.getInstance();
		if (!AndroidUtils.isNetworkConnected(context))
			return;
		
		// An empty string here means no file or a failed read; a successful read also deletes the
		// file.
		final String content = readStringFromFile(new File(mLocalLogPath));
		if (!AndroidUtils.isNullOrEmptyString(content)) {
			long userId = UserSharepreferenceHelper.getAccountId();
			
			RequestParams params = new RequestParams();
			params.put("userId", userId);
			params.put("info", content);
			PmkerClient.post(NetConf.COLLECT_EXCEPTION, params, new PmkerClient.Callback() {
				@Override
				public void handleResult(boolean isSuccess, String failedMsg, JSONObject jobj) {
					// The file was deleted during the read, so the text is written back to be sent
					// again.
					if (!isSuccess) {
						writeExceptionLog(content);
					}
				}
			});
		}
	}
	
	/**
	 * Returns the whole file as text using the platform default charset, or "" if the file is
	 * null, absent or unreadable.
	 */
	public static String readStringFromFile(File file) {
		if (null == file || !file.exists())
			return "";
		
		FileInputStream fis = null;
		ByteArrayOutputStream bos = null;
		String strRet = "";
		
		try {
			fis = new FileInputStream(file);
			bos = new ByteArrayOutputStream();
			
			byte[] buf = new byte[5 * 1024];
			int len = 0;
			while ((len = fis.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}

			strRet = bos.toString();
			// The delete happens only after a complete read, so an I/O error leaves the file in
			// place.
			file.delete();
			
			return strRet;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (null != fis) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if (null != bos) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return strRet;
	}
}
