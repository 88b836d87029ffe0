/*
 * Caches server-fed lists in a local SQLite database across five tables: downloadable apps,
 * lock-screen images, topics, articles, and a commonweal list split by source type. One helper
 * instance is created lazily from the application context, and every public method opens the
 * readable or writable database on demand. Each save method first empties its table, or for the
 * commonweal list only the rows of one source type, then inserts the new list inside one
 * transaction, so reads return the latest saved batch. The lock-screen table also carries read
 * state: getEntityForScreen picks one group by time window and unread count, and setReadState
 * changes that choice by zeroing an entry's order and stamping its show time.
 */
package com.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lannoro.pmkoo.PmApplication;
import com.lannoro.pmkoo.lockscreen.lockutils.ScreenRoteEntity;
import com.lannoro.pmkoo.model.ArticalCacheEntity;
import com.lannoro.pmkoo.model.CommonWeal;
import com.lannoro.pmkoo.model.DownloadAppEntity;
import com.lannoro.pmkoo.model.TopicalCacheEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public class DBUtils extends SQLiteOpenHelper {

	private final static String TAG = "db";
	private final static String DB_NAME = "pmkoo_client";
	/**
	 * Schema version handed to SQLiteOpenHelper; raising it makes the framework call onUpgrade,
	 * which currently alters nothing, so existing tables keep their old columns.
	 */
	private static final int version = 1;
	/**
	 * Lazily created shared helper, assigned only inside the class lock in getInstance.
	 */
	private static DBUtils dbInstance = null;

	private final static String TABLE_APP_LIST = "t_applist";
	private final static String TABLE_SCREEN = "t_screen";
	private final static String TABLE_TOPICAL = "t_topical";
	private final static String TABLE_ARTICAL = "t_artical";
	private final static String TABLE_COMMONWEAL = "t_commonweal";

	private DBUtils(Context cx) {
		super(cx, DB_NAME, null, version);
	}

	/**
	 * Holding the class lock around the null check means concurrent first callers construct only
	 * one helper; it depends on PmApplication.getInstance() returning a usable context at that
	 * moment.
	 */
	public static DBUtils getInstance() {
		synchronized (DBUtils.class) {
			if (null == dbInstance) {
				dbInstance = new DBUtils(PmApplication.getInstance());
			}
		}
		return dbInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLite accepts a column with no declared type, as packageName has here, and stores
		// whatever value is bound.
		String appListSql = String.format("create table if not exists %s(_id integer primary key autoincrement,appName varchar,iconUrl varchar,descImgUrl varchar,descText varchar,downloadUrl varchar,localPath varchar,packageName);", TABLE_APP_LIST);
		Log.i(TAG, "appListSql>>>" + appListSql);
		db.execSQL(appListSql);

		// In t_screen, screenOrder works as an unread flag (1 on insert, 0 after setReadState),
		// startTime and endTime hold hours compared after an integer cast, and startDate and
		// endDate are compared as text against date('now'), so they must use the YYYY-MM-DD form
		// for the comparisons to order correctly.
		String screenSql = String.format(
				"create table if not exists %s(_id integer primary key autoincrement, screenSubId varchar,groupId integer,screenOrder integer,imgurl varchar,weburl varchar,title varchar,startTime varchar,endTime varchar,startDate varchar,endDate varchar,webcache varchar,lastShowTime integer,downloadState integer);",
				TABLE_SCREEN);
		Log.i(TAG, "screenSql>>>" + screenSql);
		db.execSQL(screenSql);
		String topicalSql = String
				.format("create table if not exists %s(_id integer primary key autoincrement,subId integer,title varchar,imgScreen varchar,commentSize integer,collectSize integer,likeSize integer,webCache varchar,linkedurl varchar,collectState integer)",
						TABLE_TOPICAL);
		db.execSQL(topicalSql);
		String articalSql = String
				.format("create table if not exists %s(_id integer primary key autoincrement,feedId integer,content varchar,imgurl varchar,commentSize integer,collectSize integer,likeSize integer,userimg varchar,userName varchar,pushState integer)",
						TABLE_ARTICAL);
		db.execSQL(articalSql);
		String commonWealSql = String
				.format("create table if not exists %s(_id integer primary key autoincrement,wealId integer,content varchar,imgtop varchar,imgscreen varchar,title varchar,summary varchar,url varvhar,donateCreditCount integer,donatePersonCount integer,istop integer,fromapi integer)",
						TABLE_COMMONWEAL);
		db.execSQL(commonWealSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Replaces only the rows whose fromapi equals fromType, so lists from different sources
	 * coexist; saving type 1 leaves type 2 rows untouched. fromType is written into every inserted
	 * row, which is what later lets getCommonWealList and clearCommonWeal tell them apart.
	 */
	public void saveCommonWealList(List<CommonWeal> dataLst, int fromType) {
		// The delete runs on its own before the transaction begins, so it is committed separately
		// from the inserts that follow.
		clearCommonWeal(fromType);
		String sql = "insert into " + TABLE_COMMONWEAL
				+ "(wealId,content,imgtop,imgscreen,title,summary,url,donateCreditCount,donatePersonCount,istop,fromapi) values (?,?,?,?,?,?,?,?,?,?,?)";
		Log.i(TAG, ">>>" + sql);
		SQLiteDatabase db = getWritableDatabase();
		// Wrapping all inserts in one transaction commits them in a single write instead of one
		// per row.
		db.beginTransaction();
		try {
			for (CommonWeal entity : dataLst) {
				db.execSQL(sql, new Object[] { entity.getWealId(), entity.getContent(), entity.getImgTop(), entity.getImgScreen(), entity.getTitle(),
						entity.getSummary(), entity.getUrl(), entity.getDonateCreditCount(), entity.getDonatePersonCount(), entity.getIstop(),
						fromType });
			}
		} catch (Exception ex) {
			Log.e(TAG, "Throw exception while saveArticalEntities>>>:" + ex);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Deletes every row of the given source type; failures are logged and not rethrown, so callers
	 * cannot tell whether rows were removed.
	 */
	public void clearCommonWeal(int fromType) {
		String sql = "delete from " + TABLE_COMMONWEAL + " where fromapi = ?";
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.execSQL(sql, new Object[] { fromType });
		} catch (Exception ex) {
			Log.e(TAG, "Throw exception while clearCommonWeal>>>:" + ex);
		}
	}

	/**
	 * Returns the rows of one source type in a new list; on no match or any exception the list is
	 * empty, never null.
	 */
	public List<CommonWeal> getCommonWealList(int fromType) {
		List<CommonWeal> retList = new LinkedList<CommonWeal>();
		String sql = "select wealId,content,imgtop,imgscreen,title,summary,url,donateCreditCount,donatePersonCount,istop from " + TABLE_COMMONWEAL
				+ " where fromapi = ?";
		Cursor mCursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			// fromType is bound as text; because fromapi has integer affinity, SQLite converts the
			// text to a number before comparing, so "1" matches the stored 1.
			mCursor = db.rawQuery(sql, new String[] { fromType + "" });
			while (mCursor.moveToNext()) {
				CommonWeal entity = new CommonWeal();
				// Columns are looked up by name, so every name read here must appear in the select
				// list above or getColumnIndex finds nothing.
				entity.setWealId(mCursor.getLong(mCursor.getColumnIndex("wealId")));
				entity.setContent(mCursor.getString(mCursor.getColumnIndex("content")));
				entity.setImgTop(mCursor.getString(mCursor.getColumnIndex("imgtop")));
				entity.setImgScreen(mCursor.getString(mCursor.getColumnIndex("imgscreen")));
				entity.setTitle(mCursor.getString(mCursor.getColumnIndex("title")));
				entity.setSummary(mCursor.getString(mCursor.getColumnIndex("summary")));
				entity.setUrl(mCursor.getString(mCursor.getColumnIndex("url")));
				entity.setDonateCreditCount(mCursor.getInt(mCursor.getColumnIndex("donateCreditCount")));
				entity.setDonatePersonCount(mCursor.getInt(mCursor.getColumnIndex("donatePersonCount")));
				entity.setIstop(mCursor.getInt(mCursor.getColumnIndex("istop")));
				retList.add(entity);
			}
		} catch (Exception ex) {
			Log.e(TAG, "ex=" + ex);
		} finally {
			if (null != mCursor) {
				mCursor.close();
			}
		}
		return retList;
	}

	/**
	 * Replaces the whole article table with dataLst; clearArticalEntity empties it before the
	 * transaction starts.
	 */
	public void saveArticalEntity(List<ArticalCacheEntity> dataLst) {
		clearArticalEntity();
		Log.d(TAG, "插入新的文章列表");
		String sql = "insert into "
				+ TABLE_ARTICAL
				+ "(feedId,content,imgurl,commentSize,collectSize,likeSize,userimg,userName,pushState) values (?,?,?,?,?,?,?,?,?)";
		Log.i(TAG, ">>>" + sql);
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (ArticalCacheEntity entity : dataLst) {
				db.execSQL(
						sql,
						new Object[] { entity.getFeedId(), entity.getContent(), entity.getImgUrl(), entity.getCommentSize(), entity.getCollectSize(),
								entity.getLikeSize(), entity.getUserImg(), entity.getUserName(), entity.getPushState() });
			}
		} catch (Exception ex) {
			Log.e(TAG, "Throw exception while saveArticalEntities>>>:" + ex);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Reads every cached article; the query has no ORDER BY, so the returned order is not fixed by
	 * the query itself.
	 */
	public LinkedList<ArticalCacheEntity> getArticalList() {
		LinkedList<ArticalCacheEntity> retList = new LinkedList<ArticalCacheEntity>();
		String sql = "select feedId,content,imgurl,commentSize,collectSize,likeSize,userimg,userName,pushState from " + TABLE_ARTICAL;
		Cursor mCursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			mCursor = db.rawQuery(sql, null);
			while (mCursor.moveToNext()) {
				ArticalCacheEntity entity = new ArticalCacheEntity();
				entity.setFeedId(mCursor.getLong(mCursor.getColumnIndex("feedId")));
				entity.setContent(mCursor.getString(mCursor.getColumnIndex("content")));
				entity.setImgUrl(mCursor.getString(mCursor.getColumnIndex("imgurl")));
				entity.setCommentSize(mCursor.getInt(mCursor.getColumnIndex("commentSize")));
				entity.setCollectSize(mCursor.getInt(mCursor.getColumnIndex("collectSize")));
				entity.setLikeSize(mCursor.getInt(mCursor.getColumnIndex("likeSize")));
				entity.setUserImg(mCursor.getString(mCursor.getColumnIndex("userimg")));
				entity.setUserName(mCursor.getString(mCursor.getColumnIndex("userName")));
				entity.setPushState(mCursor.getInt(mCursor.getColumnIndex("pushState")));
				retList.add(entity);
			}
		} catch (Exception ex) {
			Log.e(TAG, "ex=" + ex);
		} finally {
			if (null != mCursor) {
				mCursor.close();
			}
		}
		return retList;
	}

	/**
	 * Loads all cached topics without their webCache column, which is fetched per topic through
	 * getTopicalWebCache.
	 */
	public ArrayList<TopicalCacheEntity> getTopicalList() {
		ArrayList<TopicalCacheEntity> retList = new ArrayList<TopicalCacheEntity>();
		String sql = "select subId,title,imgScreen,commentSize,collectSize,likeSize,linkedurl,collectState from " + TABLE_TOPICAL;
		Cursor mCursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			mCursor = db.rawQuery(sql, null);
			while (mCursor.moveToNext()) {
				TopicalCacheEntity entity = new TopicalCacheEntity();
				entity.setSubId(mCursor.getLong(mCursor.getColumnIndex("subId")));
				entity.setTitle(mCursor.getString(mCursor.getColumnIndex("title")));
				entity.setImgScreen(mCursor.getString(mCursor.getColumnIndex("imgScreen")));
				entity.setCommentSize(mCursor.getInt(mCursor.getColumnIndex("commentSize")));
				entity.setCollectSize(mCursor.getInt(mCursor.getColumnIndex("collectSize")));
				entity.setLikeSize(mCursor.getInt(mCursor.getColumnIndex("likeSize")));
				entity.setLinkedUrl(mCursor.getString(mCursor.getColumnIndex("linkedurl")));
				entity.setCollectState(mCursor.getInt(mCursor.getColumnIndex("collectState")));
				retList.add(entity);
			}
		} catch (Exception ex) {
			Log.e(TAG, "ex=" + ex);
		} finally {
			if (null != mCursor) {
				mCursor.close();
			}
		}
		return retList;
	}
	
	/**
	 * Marks the topic with the given subId as collectState 2; since getUserCollected selects only
	 * collectState 1, the row drops out of that list. The string argument matches the integer
	 * subId through column affinity, as in getCommonWealList.
	 */
	public void setCollectChange(String feedId) {
		try {
			String sql = "update " + TABLE_TOPICAL + " set collectState=2 where subId=?";
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL(sql, new Object[] { feedId });
		} catch (Exception e) {
			Log.e(TAG, "ex=" + e);
		}
	}

	/**
	 * Same mapping as getTopicalList but limited to rows whose collectState is 1.
	 */
	public LinkedList<TopicalCacheEntity> getUserCollected() {
		LinkedList<TopicalCacheEntity> retList = new LinkedList<TopicalCacheEntity>();
		String sql = "select subId,title,imgScreen,commentSize,collectSize,likeSize,linkedurl,collectState from " + TABLE_TOPICAL
				+ " where collectState=1";
		Cursor mCursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			mCursor = db.rawQuery(sql, null);
			while (mCursor.moveToNext()) {
				TopicalCacheEntity entity = new TopicalCacheEntity();
				entity.setSubId(mCursor.getLong(mCursor.getColumnIndex("subId")));
				entity.setTitle(mCursor.getString(mCursor.getColumnIndex("title")));
				entity.setImgScreen(mCursor.getString(mCursor.getColumnIndex("imgScreen")));
				entity.setCommentSize(mCursor.getInt(mCursor.getColumnIndex("commentSize")));
				entity.setCollectSize(mCursor.getInt(mCursor.getColumnIndex("collectSize")));
				entity.setLikeSize(mCursor.getInt(mCursor.getColumnIndex("likeSize")));
				entity.setLinkedUrl(mCursor.getString(mCursor.getColumnIndex("linkedurl")));
				entity.setCollectState(mCursor.getInt(mCursor.getColumnIndex("collectState")));
				retList.add(entity);
			}
		} catch (Exception ex) {
			Log.e(TAG, "ex=" + ex);
		} finally {
			if (null != mCursor) {
				mCursor.close();
			}
		}
		return retList;
	}

	/**
	 * Returns webCache of the first topic with the given subId, or null when there is no match or
	 * the query fails.
	 */
	public String getTopicalWebCache(String subId) {
		String sql = "select webcache from " + TABLE_TOPICAL + " where subId=?";
		Cursor mCursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			mCursor = db.rawQuery(sql, new String[] { subId });
			if (mCursor.moveToNext()) {
				// Returning from inside try still runs the finally block, so the cursor is closed
				// before the value reaches the caller; SQLite column names are case-insensitive,
				// so "webcache" reads the webCache column.
				return mCursor.getString(mCursor.getColumnIndex("webcache"));
			}
		} catch (Exception ex) {
			Log.e(TAG, "ex=" + ex);
		} finally {
			if (null != mCursor) {
				mCursor.close();
			}
		}
		return null;
	}

	/**
	 * Clearing the table first means any collectState set through setCollectChange is replaced by
	 * whatever the new entities carry.
	 */
	public void saveTopicalEntity(List<TopicalCacheEntity> dataLst) {
		clearTopicalEntity();
		Log.d(TAG, "插入新的话题列表");
		String sql = "insert into " + TABLE_TOPICAL
				+ "(subId,title,imgScreen,commentSize,collectSize,likeSize,webCache,linkedurl,collectState) values (?,?,?,?,?,?,?,?,?)";
		Log.i(TAG, ">>>" + sql);
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (TopicalCacheEntity entity : dataLst) {
				db.execSQL(
						sql,
						new Object[] { entity.getSubId(), entity.getTitle(), entity.getImgScreen(), entity.getCommentSize(), entity.getCollectSize(),
								entity.getLikeSize(), entity.getWebCache(), entity.getLinkedUrl(), entity.getCollectState() });
			}
		} catch (Exception ex) {
			Log.e(TAG, "Throw exception while saveTopicalEntities>>>:" + ex);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Looks up the cached page for one lock-screen entry by screenSubId; returns null when none is
	 * found or the query fails.
	 */
	public String getDBWebCache(String subId) {
		String sql = "select webcache from " + TABLE_SCREEN + " where screenSubId=?";
		Cursor mCursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			mCursor = db.rawQuery(sql, new String[] { subId });
			if (mCursor.moveToNext()) {
				return mCursor.getString(mCursor.getColumnIndex("webcache"));
			}
		} catch (Exception ex) {
			Log.e(TAG, "ex=" + ex);
		} finally {
			if (null != mCursor) {
				mCursor.close();
			}
		}
		return null;
	}

	/**
	 * Replaces the app list with dataLst, reading the entity's public fields directly rather than
	 * through getters.
	 */
	public void saveDownloadAppEntities(List<DownloadAppEntity> dataLst) {
		clearDownloadAppEntity();
		Log.d(TAG, "插入新的app列表");
		String sql = "insert into "
				+ TABLE_APP_LIST
				+ "(appName,iconUrl,descImgUrl,descText,downloadUrl,localPath,packageName) values (?,?,?,?,?,?,?)";
		Log.i(TAG, ">>>" + sql);
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (DownloadAppEntity entity : dataLst) {
				db.execSQL(
						sql,
						new Object[] { entity.appName, entity.iconUrl, entity.descImgUrl, entity.descText, entity.downloadUrl, entity.localPath,
								entity.packageName });
			}
		} catch (Exception ex) {
			Log.e(TAG, "Throw exception while saveDownloadAppEntities>>>:" + ex);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * The limit caps the result at ten apps even when more were saved; the select * relies on the
	 * column names from onCreate.
	 */
	public LinkedList<DownloadAppEntity> getDownloadAppEntities() {
		LinkedList<DownloadAppEntity> ret = new LinkedList<DownloadAppEntity>();
		Cursor mCursor = null;
		try {
			String sql = "select * from " + TABLE_APP_LIST + " limit 10";
			SQLiteDatabase db = getReadableDatabase();
			mCursor = db.rawQuery(sql, null);
			while (mCursor.moveToNext()) {
				DownloadAppEntity entity = new DownloadAppEntity();
				entity.appName = mCursor.getString(mCursor.getColumnIndex("appName"));
				entity.iconUrl = mCursor.getString(mCursor.getColumnIndex("iconUrl"));
				entity.descText = mCursor.getString(mCursor.getColumnIndex("descText"));
				entity.descImgUrl = mCursor.getString(mCursor.getColumnIndex("descImgUrl"));
				entity.downloadUrl = mCursor.getString(mCursor.getColumnIndex("downloadUrl"));
				entity.localPath = mCursor.getString(mCursor.getColumnIndex("localPath"));
				entity.packageName = mCursor.getString(mCursor.getColumnIndex("packageName"));
				ret.add(entity);
			}
		} catch (Exception ex) {
			Log.e(TAG, "ex=" + ex);
		} finally {
			if (null != mCursor) {
				mCursor.close();
			}
		}
		return ret;
	}

	/**
	 * Marks a lock-screen entry as read: screenOrder 0 removes it from the unread sum in
	 * getEntityForScreen and sorts it behind unread rows, and lastShowTime records the current
	 * epoch milliseconds. Exceptions are swallowed without logging.
	 */
	public void setReadState(String subId) {
		try {
			String sql = "update " + TABLE_SCREEN + " set screenOrder=0,lastShowTime=? where screenSubId=?";
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL(sql, new Object[] { System.currentTimeMillis(), subId });
		} catch (Exception e) {
		}
	}

	/**
	 * Maps every screen row, filling only subId, image URL, link and title; group, dates and times
	 * are not copied into the entities.
	 */
	public List<ScreenRoteEntity> getAllScreenRoteEntity() {
		List<ScreenRoteEntity> ret = new LinkedList<ScreenRoteEntity>();
		String sql = "SELECT * FROM " + TABLE_SCREEN;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cur = db.rawQuery(sql, null);
		while (cur.moveToNext()) {
			ScreenRoteEntity entity = new ScreenRoteEntity();
			entity.setSubId(cur.getString(cur.getColumnIndex("screenSubId")));
			entity.setImgUrl(cur.getString(cur.getColumnIndex("imgurl")));
			entity.setLinkedUrl(cur.getString(cur.getColumnIndex("weburl")));
			entity.setTitle(cur.getString(cur.getColumnIndex("title")));
			ret.add(entity);
		}
		cur.close();
		return ret;
	}

	/**
	 * Chooses one group of lock-screen entries and returns up to five of them. First, among rows
	 * whose date range includes today and whose hour window contains the current hour, it sums
	 * screenOrder per group and takes the group with the most unread entries. If none has unread
	 * entries, it falls back to the group whose most recent show time is oldest. Example at hour
	 * 14: group 3 has flags 1,1,0 (sum 2) and group 5 has 1 (sum 1), so group 3 wins; if every
	 * flag were 0, a group whose newest lastShowTime is 1000 beats one at 2000.
	 */
	public LinkedList<ScreenRoteEntity> getEntityForScreen() {
		LinkedList<ScreenRoteEntity> ret = new LinkedList<ScreenRoteEntity>();
		// 查询组内未读图片最多的组ID
		long groupId = -1;
		String suiteGroupIdSql = "select groupId,sum(screenOrder) as unreadcount from %s where startDate<=date('now') and endDate>=date('now') and cast(startTime as integer)<=? and cast(endTime as integer)>? group by groupId order by unreadcount desc limit 1";
		suiteGroupIdSql = String.format(suiteGroupIdSql, TABLE_SCREEN);
		// 查询最久没有查询的分组
		String notSuiteGroupIdSql = "select groupId,max(lastShowTime) as mTime from %s group by groupId order by mTime asc limit 1";
		notSuiteGroupIdSql = String.format(notSuiteGroupIdSql, TABLE_SCREEN);

		// 查询某组最多5条数据
		String getDataSql = "select screenSubId,imgurl,weburl,title from %s where groupId = ? order by screenOrder desc,lastShowTime asc  limit 5;";
		getDataSql = String.format(getDataSql, TABLE_SCREEN);

		SQLiteDatabase db = getReadableDatabase();
		Cursor getSuiteCursor = null;
		try {
			// 取当前小时
			Calendar cc = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
			String hour = Integer.toString(cc.get(Calendar.HOUR_OF_DAY));
			getSuiteCursor = db.rawQuery(suiteGroupIdSql, new String[] { hour, hour });
			// The query has limit 1, so this loop runs at most once; a top group whose unread sum
			// is 0 leaves groupId at -1.
			while (getSuiteCursor.moveToNext()) {
				int unreadcount = getSuiteCursor.getInt(getSuiteCursor.getColumnIndex("unreadcount"));
				if (unreadcount > 0) {
					groupId = getSuiteCursor.getLong(getSuiteCursor.getColumnIndex("groupId"));
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "getEntityForScreen,ex=" + ex);
		} finally {
			if (null != getSuiteCursor) {
				getSuiteCursor.close();
			}
		}

		Cursor getNotSuiteCursor = null;
		// The fallback ignores date and hour windows and runs only when the first step found no
		// group with unread entries.
		if (groupId <= 0) {
			try {
				getNotSuiteCursor = db.rawQuery(notSuiteGroupIdSql, null);
				// New rows carry lastShowTime 0, so a group none of whose entries has been shown
				// has max 0 and sorts first.
				while (getNotSuiteCursor.moveToNext()) {
					groupId = getNotSuiteCursor.getLong(getNotSuiteCursor.getColumnIndex("groupId"));
				}
			} catch (Exception ex) {
				Log.e(TAG, "getEntityForScreen,ex=" + ex);
			} finally {
				if (null != getNotSuiteCursor) {
					getNotSuiteCursor.close();
				}
			}
		}

		// Neither step produced a positive group id, so the empty list is returned.
		if (0 >= groupId) {
			return ret;
		}

		Cursor dataCursor = null;
		try {
			// Within the chosen group, unread rows (screenOrder 1) come before read ones, ties go
			// to the least recently shown, and at most five rows are read.
			dataCursor = db.rawQuery(getDataSql, new String[] { Long.toString(groupId) });
			while (dataCursor.moveToNext()) {
				ScreenRoteEntity entity = new ScreenRoteEntity();
				entity.setSubId(dataCursor.getString(dataCursor.getColumnIndex("screenSubId")));
				entity.setImgUrl(dataCursor.getString(dataCursor.getColumnIndex("imgurl")));
				entity.setLinkedUrl(dataCursor.getString(dataCursor.getColumnIndex("weburl")));
				entity.setTitle(dataCursor.getString(dataCursor.getColumnIndex("title")));
				ret.add(entity);
			}
		} catch (Exception ex) {
			Log.e(TAG, "getEntityForScreen,ex=" + ex);
		} finally {
			if (null != dataCursor) {
				dataCursor.close();
			}
		}

		return ret;
	}

	/**
	 * Clears the whole screen table, deletes rows whose endDate is before today, then inserts each
	 * entity inside one transaction. New rows start unread (screenOrder 1), never shown
	 * (lastShowTime 0) and with downloadState 2.
	 */
	public void saveScreenImgEntity(List<ScreenRoteEntity> entities) {
		clearScreenEntity();
		SQLiteDatabase db = getWritableDatabase();
		Log.d(TAG, "插入新的锁屏数据");
		// 删除过时的数据
		String delSQL = "delete from " + TABLE_SCREEN + " where endDate<date('now')";
		db.execSQL(delSQL);
		// 查询是否已经存在
		String selectSQL = "SELECT 1 FROM " + TABLE_SCREEN + " where screenSubId=?";
		String insertSQL = "insert into "
				+ TABLE_SCREEN
				+ "(screenSubId,groupId,screenOrder,imgurl,weburl,title,startTime,endTime,startDate,endDate,webcache,lastShowTime,downloadState) values (?,?,1,?,?,?,?,?,?,?,?,0,2)";
		db.beginTransaction();
		try {
			for (ScreenRoteEntity entity : entities) {
				// The lookup runs inside the same transaction, so it sees rows inserted earlier in
				// this loop; when the list repeats a subId, the first occurrence is kept and later
				// ones are skipped.
				Cursor cursor = db.rawQuery(selectSQL, new String[] { entity.getSubId() });
				boolean isExist = cursor.moveToFirst();
				cursor.close();
				if (isExist) {
					continue;
				}
				db.execSQL(insertSQL, new Object[] { entity.getSubId(), entity.getGroupId(), entity.getImgUrl(), entity.getLinkedUrl(),
						entity.getTitle(), entity.getBeginTime(), entity.getEndTime(), entity.getBeginDate(), entity.getEndDate(), entity.getWebCache() });
			}
		} catch (Exception ex) {
			Log.e(TAG, "Throw exception while saveScreenImgEntity>>>:" + ex);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	// 将图片下载状态设为1
	public void setdownloadImgState(String subId) {
		// Sets downloadState to 1 for one entry, distinct from the 2 written at insert; exceptions
		// are swallowed without logging.
		try {
			String sql = "update " + TABLE_SCREEN + " set downloadState=1 where screenSubId=?";
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL(sql, new Object[] { subId });
		} catch (Exception e) {
		}
	}

	/**
	 * 清空表中的数据
	 */
	public void clearScreenEntity() {
		Log.d(TAG, "清空锁屏数据");
		// Passing a null where clause to delete removes every row; it runs outside any transaction
		// and commits immediately.
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE_SCREEN, null, null);
	}

	/**
	 * Empties the app list table; saveDownloadAppEntities calls this before inserting.
	 */
	public void clearDownloadAppEntity() {
		Log.d(TAG, "清空app列表");
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE_APP_LIST, null, null);
	}

	/**
	 * Empties the topic table; saveTopicalEntity calls this before inserting.
	 */
	public void clearTopicalEntity() {
		Log.d(TAG, "清空app列表");
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE_TOPICAL, null, null);
	}

	/**
	 * Empties the article table; saveArticalEntity calls this before inserting.
	 */
	public void clearArticalEntity() {
		Log.d(TAG, "清空app列表");
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE_ARTICAL, null, null);
	}
}
