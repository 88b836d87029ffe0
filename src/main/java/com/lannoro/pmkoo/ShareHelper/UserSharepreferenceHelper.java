/*
 * Keeps app and account settings as key/value pairs in one private SharedPreferences file, through
 * static getter and setter pairs that each use one fixed key. setContext must run first. Every
 * accessor goes through getSharedPreference, which returns null without a context, so any read or
 * write before that throws a NullPointerException. Each setter opens its own editor and commits,
 * so writes are synchronous and touch one key at a time. A getter returns its own default for a
 * key that has never been written, and clearAccountInfo resets the account group by chaining the
 * setters.
 */
package com.lannoro.pmkoo.ShareHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class UserSharepreferenceHelper {
	/**
	 * Shared by every accessor. It stays null until setContext is called, and it holds whichever
	 * Context was passed last.
	 */
	private static Context mContext;
	/**
	 * The file name given to getSharedPreferences. Changing it points every accessor at a new,
	 * empty file, so all getters fall back to their defaults.
	 */
	private static final String PMKOO_SETTINGS = "com.pmkoo.preference.xml";

	public static void setContext(Context context) {
		mContext = context;
	}

	/**
	 * Looks the file up on every call instead of caching it. It returns null only when no context
	 * has been set, and no accessor below checks for that null before dereferencing.
	 */
	public static SharedPreferences getSharedPreference() {
		return mContext != null ? mContext.getSharedPreferences(PMKOO_SETTINGS,
				Context.MODE_PRIVATE) : null;
	}

	public final static String STATUS_PUZZLE = "status_puzzle";
	public static boolean getStatusPuzzle() {
		SharedPreferences pref = getSharedPreference();
		// Returns false until setStatusPuzzle has stored a value.
		return pref.getBoolean(STATUS_PUZZLE, false);
	}

	public static void setStatusPuzzle(boolean statusPuzzle) {
		SharedPreferences pref = getSharedPreference();
		Editor editor = pref.edit();
		editor.putBoolean(STATUS_PUZZLE, statusPuzzle);
		// commit writes synchronously and returns whether the write succeeded. The result is
		// dropped here and in every other setter, so a failed write goes unnoticed.
		editor.commit();
	}

	public final static String ACTIVE_ID = "active_id";

	public static long getActiveId(){
		SharedPreferences pref = getSharedPreference();
		// Returns 0 while no id has been stored.
		return pref.getLong(ACTIVE_ID, 0);
	}

	public static void setActiveId(long activeId){
		SharedPreferences pref = getSharedPreference();
		Editor editor = pref.edit();
		editor.putLong(ACTIVE_ID, activeId);
		editor.commit();
	}

	public final static String DRAWCLICKSTATUS = "draw_click_status";

	public static boolean IsDrawClickStatus() {
		SharedPreferences pref = getSharedPreference();
		// Defaults to true, unlike most flags here, so this status reads as on before anything is
		// written.
		return pref.getBoolean(DRAWCLICKSTATUS, true);
	}

	public static void setDrawclickstatus(boolean drawclickstatus) {
		SharedPreferences pref = getSharedPreference();
		Editor editor = pref.edit();
		editor.putBoolean(DRAWCLICKSTATUS, drawclickstatus);
		editor.commit();
	}

	private final static String LATITUDE = "latitude";

	public static String getLatitude() {
		SharedPreferences pref = getSharedPreference();
		// Latitude is kept as text. It comes back as an empty string when never stored.
		return pref.getString(LATITUDE, "");
	}

	public static void setLatitude(String value) {
		SharedPreferences pref = getSharedPreference();
		Editor editor = pref.edit();
		editor.putString(LATITUDE, value);
		editor.commit();
	}

	/**
	 * The stored key is spelled "longtitude". The string must stay as it is, because changing it
	 * would make getLongitude miss values already written under this spelling.
	 */
	private final static String LONGITUDE = "longtitude";

	public static String getLongitude() {
		SharedPreferences pref = getSharedPreference();
		return pref.getString(LONGITUDE, "");
	}

	public static void setLongitude(String value) {
		SharedPreferences pref = getSharedPreference();
		Editor editor = pref.edit();
		editor.putString(LONGITUDE, value);
		editor.commit();
	}
	public final static String ACTIVE_CHECKBACK_COUNT = "active_checkback_count";

	public static int getActiveCheckBackCount() {
		SharedPreferences pref = getSharedPreference();
		// Returns 0 until setActiveCheckbackCount stores a count.
		return pref.getInt(ACTIVE_CHECKBACK_COUNT, 0);
	}

	public static void setActiveCheckbackCount(int checkbackCount) {
		SharedPreferences pref = getSharedPreference();
		Editor editor = pref.edit();
		editor.putInt(ACTIVE_CHECKBACK_COUNT, checkbackCount);
		editor.commit();
	}

	public final static String IS_SIGN = "is_sign";

	public static boolean isSign() {
		SharedPreferences pref = getSharedPreference();
		// Returns false until setSignState(true) is committed.
		return pref.getBoolean(IS_SIGN, false);
	}
	public static void setSignState(boolean state) {
		SharedPreferences pref = getSharedPreference();
		Editor editor = pref.edit();
		editor.putBoolean(IS_SIGN, state);
		editor.commit();
	}

	public final static String DYNAMIC_BACK_IMG = "dynamic_back_img";

	public static String getDynamicBackImg() {
		SharedPreferences pref = getSharedPreference();
		// Returns an empty string, not null, when nothing has been stored.
		return pref.getString(DYNAMIC_BACK_IMG,"");
	}

	public static void setDynamicBackImg(String value) {
		SharedPreferences pref = getSharedPreference();
		Editor editor = pref.edit();
		editor.putString(DYNAMIC_BACK_IMG, value);
		editor.commit();
	}

	public final static String UPDATE_DYNAMIC_BACK_IMG = "update_dynamic_back_img";

	public static String getUpdateDynamicBackImg() {
		SharedPreferences pref = getSharedPreference();
		return pref.getString(UPDATE_DYNAMIC_BACK_IMG,"");
	}

	public static void setUpdateDynamicBackImg(String value) {
		SharedPreferences pref = getSharedPreference();
		Editor editor = pref.edit();
		editor.putString(UPDATE_DYNAMIC_BACK_IMG, value);
		editor.commit();
	}

	public final static String ISFIRSTSTART = "is_first_start";

	public static boolean isFirstStart() {
		SharedPreferences pref = getSharedPreference();
		// Returns true on a fresh install and stays true until setFirstStart(false) is stored.
		return pref.getBoolean(ISFIRSTSTART, true);
	}

	public static void setFirstStart(boolean isFirst) {
		SharedPreferences pref = getSharedPreference();
		Editor editor = pref.edit();
		editor.putBoolean(ISFIRSTSTART, isFirst);
		editor.commit();
	}

	public final static String USER_EXIT_KEY = "user_exit_key";


    private static final String SCREEN_ON = "screen_on";
    private static final String LOOK_SCREEN = "look_screen";

    //是否允许曝屏
    public static boolean isLockScreen() {
        // Reads LOOK_SCREEN with a default of false. setLookScreen writes the same key, and
        // clearAccountInfo resets it to false.
        SharedPreferences pref = getSharedPreference();
        return pref.getBoolean(LOOK_SCREEN, false);
    }

    public static void setLookScreen(boolean lockScreen) {
        SharedPreferences pref = getSharedPreference();
        Editor editor = pref.edit();
        editor.putBoolean(LOOK_SCREEN, lockScreen);
        editor.commit();
    }

	private final static String ACCOUNT_IMEI = "account_imei";
	
	public static String getPmAcountImei() {
		SharedPreferences pref = getSharedPreference();
		// Unlike most string getters here, this defaults to null, so callers must handle null
		// before anything is stored.
		return pref.getString(ACCOUNT_IMEI, null);
	}

	public static void setPmAcountImei(String value) {
		SharedPreferences pref = getSharedPreference();
		Editor editor = pref.edit();
		editor.putString(ACCOUNT_IMEI, value);
		editor.commit();
	}
	public final static String CAMERA_URI = "camera_uri";
	
	private final static String PHONENUM = "phonenum";
	
	public static String getPmAcountPhone(){
		SharedPreferences pref = getSharedPreference();
		// Returns null before any write but "" after clearAccountInfo, so a check for a missing
		// phone number has to test both.
		return pref.getString(PHONENUM, null);
	}

	public static void setPmAcountPhone(String value) {
		SharedPreferences pref = getSharedPreference();
		Editor editor = pref.edit();
		editor.putString(PHONENUM, value);
		editor.commit();
	}

	private final static String BIRTH_DAY = "birthDay";
	public static String getBirthDay(){
		SharedPreferences pref = getSharedPreference();
		// Defaults to null. clearAccountInfo does not touch this key, so the birthday survives an
		// account reset.
		return pref.getString(BIRTH_DAY, null);
	}
	public static void setBirthDay(String value){
		SharedPreferences pref = getSharedPreference();
		Editor editor = pref.edit();
		editor.putString(BIRTH_DAY, value);
		editor.commit();
	}

	private final static String ACCOUNT_ID = "account_id";
	public static long getAccountId(){
		SharedPreferences pref = getSharedPreference();
		// Returns 0 when no account id is stored. clearAccountInfo also writes 0, so both states
		// read the same.
		return pref.getLong(ACCOUNT_ID, 0);
	}

	public static void setAccountId(long accountId){
		SharedPreferences pref = getSharedPreference();
		Editor editor = pref.edit();
		editor.putLong(ACCOUNT_ID, accountId);
		editor.commit();
	}
	
	private final static String THIRD_PART_ID = "third_part_id";
	public static void setThirdPartId(String value) {
		SharedPreferences pref = getSharedPreference();
		Editor editor = pref.edit();
		editor.putString(THIRD_PART_ID, value);
		editor.commit();
	}

	public static String getThirdPartId() {
		SharedPreferences pref = getSharedPreference();
		// Returns null before any write and "" after clearAccountInfo.
		return pref.getString(THIRD_PART_ID, null);
	}
	
	private final static String THIRD_PART_TYPE = "third_part_type";
	public static void setThirdPartType(int thirdType) {
		SharedPreferences pref = getSharedPreference();
		Editor editor = pref.edit();
		editor.putInt(THIRD_PART_TYPE, thirdType);
		editor.commit();
	}

	public static int getThirdPartType() {
		SharedPreferences pref = getSharedPreference();
		// Defaults to -1, but clearAccountInfo writes 0. A fresh install therefore returns -1,
		// while the same device after a reset returns 0.
		return pref.getInt(THIRD_PART_TYPE, -1);
	}

	/**
	 * Resets the account keys by calling each setter in turn, so every reset is its own commit:
	 * fourteen separate synchronous writes. If one of them throws, the ones after it are skipped.
	 * Strings become "" and numbers become 0 instead of being removed, so getters that default to
	 * null or -1 then return "" or 0. Sex, birthday, the IMEI key and the non-account flags keep
	 * their values.
	 */
	public static void clearAccountInfo() {
		setPmAcountPhone("");
		setAccountId(0);
		setLoveCredit(0);
		setTotalCredit(0);
		setAvailableCredit(0);
		setLevel(0);
		setAccountPassword("");
		setNickName("");
		setSignature("");
		setThirdPartId("");
		setThirdPartType(0);
		setUserImgurl("");
		setToken("");
		// The lock-screen flag is reset together with the account.
		setLookScreen(false);
	}

	private final static String TOTAL_CREDIT = "totalCredit";

	public static int getTotalCredit() {
		SharedPreferences pref = getSharedPreference();
		// Returns 0 when unset or after clearAccountInfo.
		return pref.getInt(TOTAL_CREDIT, 0);
	}
	
	public static void setTotalCredit(int totalCredit) {
		SharedPreferences pref = getSharedPreference();
		Editor editor = pref.edit();
		editor.putInt(TOTAL_CREDIT, totalCredit);
		editor.commit();
	}
	
	private final static String AVAILABLE_CREDIT = "availableCredit";
	public static int getAvailableCredit() {
		SharedPreferences pref = getSharedPreference();
		// Like the other credit values, this reads 0 both when never stored and after a reset.
		return pref.getInt(AVAILABLE_CREDIT, 0);
	}

	public static void setAvailableCredit(int availableCredit) {
		SharedPreferences pref = getSharedPreference();
		Editor editor = pref.edit();
		editor.putInt(AVAILABLE_CREDIT, availableCredit);
		editor.commit();
	}

	private final static String LEVEL = "level";
	public static int getLevel() {
		SharedPreferences pref = getSharedPreference();
		return pref.getInt(LEVEL, 0);
	}

	public static void setLevel(int level) {
		SharedPreferences pref = getSharedPreference();
		Editor editor = pref.edit();
		editor.putInt(LEVEL, level);
		editor.commit();
	}

	
	private final static String SEX = "sex";
	public static String getSex() {
		SharedPreferences pref = getSharedPreference();
		// Returns an empty string when unset. clearAccountInfo leaves this key as it is.
		return pref.getString(SEX, "");
	}

	public static void setSex(String value) {
		SharedPreferences pref = getSharedPreference();
		Editor editor = pref.edit();
		editor.putString(SEX, value);
		editor.commit();
	}

	private final static String NICK_NAME = "nickName";
	public static String getNickName() {
		SharedPreferences pref = getSharedPreference();
		// Returns "" when unset, and clearAccountInfo writes "" too, so the two cases look the
		// same.
		return pref.getString(NICK_NAME, "");
	}

	public static void setNickName(String value) {
		SharedPreferences pref = getSharedPreference();
		Editor editor = pref.edit();
		editor.putString(NICK_NAME, value);
		editor.commit();
	}

	private final static String SIGNATURE= "signature";
	
	public static String getSignature() {
		SharedPreferences pref = getSharedPreference();
		return pref.getString(SIGNATURE, "");
	}

	public static void setSignature(String value) {
		SharedPreferences pref = getSharedPreference();
		Editor editor = pref.edit();
		editor.putString(SIGNATURE, value);
		editor.commit();
	}

	private final static String TOKEN = "token";
	public static String getToken() {
		SharedPreferences pref = getSharedPreference();
		// Returns "" when no token is stored, whether the key is absent or was cleared by
		// clearAccountInfo.
		return pref.getString(TOKEN, "");
	}
	
	public static void setToken(String value) {
		SharedPreferences pref = getSharedPreference();
		Editor editor = pref.edit();
		editor.putString(TOKEN, value);
		editor.commit();
	}

	private final static String USER_IMG_URL = "userImgurl";
	public static String getUserImgurl() {
		SharedPreferences pref = getSharedPreference();
		return pref.getString(USER_IMG_URL, "");
	}

	public static void setUserImgurl(String value) {
		SharedPreferences pref = getSharedPreference();
		Editor editor = pref.edit();
		editor.putString(USER_IMG_URL, value);
		editor.commit();
	}

	private final static String LOVE_CREDIT = "love_credit";
	public static int getLoveCredit() {
		SharedPreferences pref = getSharedPreference();
		// Returns 0 when unset. clearAccountInfo sets it back to 0.
		return pref.getInt(LOVE_CREDIT, 0);
	}
	
	public static void setLoveCredit(int credit) {
		SharedPreferences pref = getSharedPreference();
		Editor editor = pref.edit();
		editor.putInt(LOVE_CREDIT, credit);
		editor.commit();
	}
	
	private final static String ACCOUNT_PASSWORD = "account_password";
	public static String getAccountPassword() {
		SharedPreferences pref = getSharedPreference();
		// Returns the string exactly as passed to setAccountPassword, or "" when absent or after
		// clearAccountInfo.
		return pref.getString(ACCOUNT_PASSWORD, "");
	}

	public static void setAccountPassword(String value) {
		SharedPreferences pref = getSharedPreference();
		Editor editor = pref.edit();
		editor.putString(ACCOUNT_PASSWORD, value);
		editor.commit();
	}

	private final static String CURINDEX = "curIndex";
	public static int getCurIndex() {
		SharedPreferences pref = getSharedPreference();
		// Returns 0 until setCurIndex stores another index. clearAccountInfo does not reset it.
		return pref.getInt(CURINDEX, 0);
	}

	public static void setCurIndex(int index) {
		SharedPreferences pref = getSharedPreference();
		Editor editor = pref.edit();
		editor.putInt(CURINDEX, index);
		editor.commit();
	}

	public final static String PMKOO_ENABLE = "pmkoo_enable";
	/**
	 * Reads the PMKOO_ENABLE key with a default of true, so the feature counts as enabled until
	 * false is stored.
	 */
	public static boolean getCashslideEnable() {
		SharedPreferences pref = getSharedPreference();
		return pref.getBoolean(PMKOO_ENABLE, true);
	}

	public static void setCashslideEnable(boolean bEnable) {
		SharedPreferences pref = getSharedPreference();
		Editor editor = pref.edit();
		editor.putBoolean(PMKOO_ENABLE, bEnable);
		editor.commit();
	}
	
    public final static String PMKOO_ALARM_NOTIFY_ENABLE = "pmkoo_alarm_notify_enable";
    
    public static boolean getAlarmNotifyEnable() {
        SharedPreferences pref = getSharedPreference();
        // Defaults to true until setAlarmNotifyEnable(false) is committed.
        return pref.getBoolean(PMKOO_ALARM_NOTIFY_ENABLE, true);
    }
    
    public static void setAlarmNotifyEnable(boolean bEnable) {
        SharedPreferences pref = getSharedPreference();
        Editor editor = pref.edit();
        editor.putBoolean(PMKOO_ALARM_NOTIFY_ENABLE, bEnable);
        editor.commit();
    }

    public static final String IS_AUTO_START = "is_auto_start";

	public static boolean isAutoStart(){
		SharedPreferences pref = getSharedPreference();
		// Returns true until setAutoStart(false) is stored.
		return pref.getBoolean(IS_AUTO_START,true);
	}

	public static void setAutoStart(boolean value){
		SharedPreferences pref = getSharedPreference();
		Editor editor = pref.edit();
		editor.putBoolean(IS_AUTO_START, value);
		editor.commit();
	}

    public static final String LAST_ARTREFRESH_TIME = "last_artical_refresh_time";

	public static long getArticalRefreshtime(){
		SharedPreferences pref = getSharedPreference();
		// Returns 0 until setArticalRefreshTime stores a value. The unit is whatever the caller
		// stored.
		return pref.getLong(LAST_ARTREFRESH_TIME, 0);
	}

	public static void setArticalRefreshTime(long value){
		SharedPreferences pref = getSharedPreference();
		Editor editor = pref.edit();
		editor.putLong(LAST_ARTREFRESH_TIME, value);
		editor.commit();
	}
	
	
	public static final String LAST_TOPREFRESH_TIME = "last_topical_refresh_time";

	public static long getTopicalRefresh(){
		SharedPreferences pref = getSharedPreference();
		// Returns 0 until setTopicalRefresh has run, the same way as the article refresh time
		// above.
		return pref.getLong(LAST_TOPREFRESH_TIME, 0);
	}

	public static void setTopicalRefresh(long values){
		SharedPreferences pref = getSharedPreference();
		Editor editor = pref.edit();
		editor.putLong(LAST_TOPREFRESH_TIME, values);
		editor.commit();
	}

	public final static String SIGN_TIME = "sign_time";
	public static void setSignTime(long signTime){
		SharedPreferences pref = getSharedPreference();
		// SharedPreferences.Editor is the same type as the imported Editor used by the other
		// setters.
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(SIGN_TIME, signTime);
		editor.commit();
	}

	public static long getSignTime(){
		SharedPreferences pref = getSharedPreference();
		// Returns 0 while no sign time has been stored.
		return pref.getLong(SIGN_TIME, 0);
	}

	public final static String CANVIBRATR = "canvibratr";

	public static boolean IsVirbate(){
		SharedPreferences pref = getSharedPreference();
		// Defaults to true, so the vibrate setting counts as on until setCanvirbute(false) is
		// stored.
		return pref.getBoolean(CANVIBRATR, true);
	}

	public static void setCanvirbute(boolean value){
		SharedPreferences pref = getSharedPreference();
		Editor editor = pref.edit();
		editor.putBoolean(CANVIBRATR, value);
		editor.commit();
	}

}
