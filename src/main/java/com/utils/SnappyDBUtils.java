/*
 * Stores and reads single string values in the SnappyDB database named pmkoo, opened on the
 * application instance and keyed by the constants below. Each call opens the database, does one
 * operation and closes it in finally, so no handle is kept between calls. Errors are logged, not
 * thrown.
 */
package com.utils;

import android.util.Log;

import com.lannoro.pmkoo.PmApplication;
import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;

public class SnappyDBUtils {

	private static final String TAG = "SnappyDB";

	public static final String LOVE_LIST = "loveList";
	public static final String LOVE_TOP = "loveTop";
	
	
	/**
	 * 猜你喜欢
	 */
	public static final String GUESS_YOU_LIKE = "guessYouLike";
	
	public static final String ORDER_LIST = "orderList";
	/**
	 * 动态列表
	 */
	public static final String DYNAMIC_LIST = "dynamic_list";
	public static final String PINGMEI_TOP = "pingmeiTop";
    /**
     * 消息列表
     */
    public static final String MSG_LIST = "msgList";
	/**
	 * 电商导航
	 */
    public static final String SHOP_LIST = "shopList";
	public static final String SHOP_TOP = "shopTop";

	/**
	 * Failures are only logged, so the caller gets no sign that the value was not stored.
	 */
	public static void save(String key, String value) {
		DB snappyDB = null;
		try {
			snappyDB = DBFactory.open(PmApplication.getInstance(),
					"pmkoo");
			snappyDB.put(key, value);
		} catch (SnappydbException e) {
			Log.e(TAG, "when save db,key=" + key + ",value=" + value + ">>>" + e);
		} finally {
			if (null != snappyDB) {
				try {
					snappyDB.close();
				} catch (SnappydbException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static String get(String key) {
		DB snappyDB = null;
		try {
			snappyDB = DBFactory.open(PmApplication.getInstance(),
					"pmkoo");
			// The finally block still closes the database after this value is returned, and a
			// failed read falls through to return null.
			return snappyDB.get(key);
		} catch (SnappydbException e) {
			Log.e(TAG, "when save db,key=" + key + ">>>" + e);
		} finally {
			if (null != snappyDB) {
				try {
					snappyDB.close();
				} catch (SnappydbException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
