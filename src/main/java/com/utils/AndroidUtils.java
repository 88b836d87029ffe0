/*
 * Static helpers over Android services and the stored-user preferences; the class itself keeps no
 * state. Toasts and display facts use the application context from PmApplication, input checks are
 * whole-string regex matches, and time strings compare against the current clock. saveUserInfo
 * maps the server's user JSON into UserSharepreferenceHelper. refreshUserInfo logs in again from
 * those stored values and feeds the reply back through saveUserInfo, so the two must agree on the
 * field names.
 */
package com.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.lannoro.pmkoo.PmApplication;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.nets.HttpUtils;
import com.lannoro.pmkoo.nets.NetConf;
import com.lannoro.pmkoo.nets.PmkerClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The app's common helpers: toasts, checks of what the user typed, time strings, the stored user, device facts. */
public class AndroidUtils {

	/**
	 * The stored sex strings; getSex and getSexStr convert between them and the codes 1 and 2.
	 */
	private static final String SEX_MALE = "男";
	private static final String SEX_FEMALE = "女";

	/**
	 * Units for getTimeSpanStr in milliseconds; the L keeps the products in long arithmetic.
	 */
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	public static void toastInCenter(String msg) {
		// Uses the application context, so no activity is needed.
		Toast toast = Toast.makeText(PmApplication.getInstance(), msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static boolean isNullOrEmptyString(String s) {
		return null == s || s.length() == 0;
	}

	public static boolean isNetworkConnected(Context context) {
		return HttpUtils.isConnect(context);
	}

	// ---- checks of what the user typed ----

	/** An 11-digit mainland mobile number: 1, then 3-9, then nine digits. */
	public static boolean verifyMobile(String mobile) {
		// String.matches must match the whole string, so extra characters or spaces fail;
		// 13800138000 passes, and 12800138000 fails on its second digit.
		return null != mobile && mobile.matches("1[3-9]\\d{9}");
	}

	/** 6 to 16 letters or digits. */
	public static boolean verifyPassword(String pwd) {
		// Only ASCII letters and digits are allowed: abc12 fails for length, and abc123 passes.
		return null != pwd && pwd.matches("[A-Za-z0-9]{6,16}");
	}

	/** A mobile number or an account id (ids start at 1000: 4 to 10 digits, no leading 0). */
	public static boolean verifyAccount(String account) {
		// As an id, 1000 and 9999999999 pass, while 0999 and 999 fail.
		return verifyMobile(account) || (null != account && account.matches("[1-9]\\d{3,9}"));
	}

	/** A post code: six digits. */
	public static boolean verifyPostCode(String postCode) {
		return null != postCode && postCode.matches("\\d{6}");
	}

	// ---- time and date strings ----

	/** How long ago the epoch-ms time was: 刚刚, N分钟前, N小时前, N天前 (up to 30 days), else the date. */
	public static String getTimeSpanStr(long time) {
		// A time in the future gives a negative span, which is below MINUTE and so reads as just
		// now.
		long span = System.currentTimeMillis() - time;
		if (span < MINUTE) {
			return "刚刚";
		} else if (span < HOUR) {
			// Integer division rounds down, so 119 s ago gives 1.
			return span / MINUTE + "分钟前";
		} else if (span < DAY) {
			return span / HOUR + "小时前";
		} else if (span < 30 * DAY) {
			// 29 days 23 hours ago gives 29; from 30 days on, the date is shown instead.
			return span / DAY + "天前";
		}
		return formatDate(new Date(time));
	}

	/** yyyy-MM-dd */
	public static String formatDate(Date date) {
		// A new formatter on each call, so no SimpleDateFormat is shared between threads; the
		// device's default time zone applies.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	/** yyyy-MM-dd HH:mm of an epoch-ms time; "" when there is none. */
	public static String formatDateTime(Long time) {
		if (null == time) {
			return "";
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
	}

	// ---- sex: 1 male, 2 female, 0 unknown ----

	public static int getSex(String sexStr) {
		// equals is called on the constant, so a null sexStr gives 0.
		if (SEX_MALE.equals(sexStr)) {
			return 1;
		} else if (SEX_FEMALE.equals(sexStr)) {
			return 2;
		}
		return 0;
	}

	public static String getSexStr(int sex) {
		if (1 == sex) {
			return SEX_MALE;
		} else if (2 == sex) {
			return SEX_FEMALE;
		}
		// Any code other than 1 or 2, including 0, stores an empty sex.
		return "";
	}

	// ---- the stored user ----

	/** Stores the server's user object (data.user of login, register and avatar replies). */
	public static void saveUserInfo(JSONObject user) {
		if (null == user) {
			return;
		}
		// getLongValue gives 0 for a missing userId, so 0 is then stored as the account id.
		UserSharepreferenceHelper.setAccountId(user.getLongValue("userId"));
		String mobile = user.getString("mobile");
		// A missing or empty mobile leaves the stored phone as it was, while nickName and birthday
		// are overwritten with "" when missing.
		if (!isNullOrEmptyString(mobile)) {
			UserSharepreferenceHelper.setPmAcountPhone(mobile);
		}
		UserSharepreferenceHelper.setNickName(nullToEmpty(user.getString("nickName")));
		UserSharepreferenceHelper.setSex(getSexStr(user.getIntValue("sex")));
		UserSharepreferenceHelper.setBirthDay(nullToEmpty(user.getString("birthday")));
		// A third-party login has stored the platform's picture already; an empty imgUrl keeps it.
		String imgUrl = user.getString("imgUrl");
		if (!isNullOrEmptyString(imgUrl)) {
			UserSharepreferenceHelper.setUserImgurl(imgUrl);
		}
		String bgImage = user.getString("bgImage");
		if (!isNullOrEmptyString(bgImage)) {
			// bgImage is a path relative to the image server, so IMGHEAD is put before it; imgUrl
			// is stored as given.
			UserSharepreferenceHelper.setDynamicBackImg(NetConf.IMGHEAD + bgImage);
		}
		// Read as long and narrowed to int by the cast; a missing field stores 0.
		UserSharepreferenceHelper.setAvailableCredit((int) user.getLongValue("credit"));
		UserSharepreferenceHelper.setLoveCredit((int) user.getLongValue("loveCredit"));
		String thirdPartUserId = user.getString("thirdPartUserId");
		// Id and type are updated together and only when an id is present, so a plain account
		// keeps any third-party values already stored.
		if (!isNullOrEmptyString(thirdPartUserId)) {
			UserSharepreferenceHelper.setThirdPartId(thirdPartUserId);
			UserSharepreferenceHelper.setThirdPartType(user.getIntValue("thirdPartType"));
		}
	}

	/**
	 * Logs in again with the stored account (third-party id, else account id and password), stores the new token
	 * and the user, then calls the callback (may be null).
	 */
	public static void refreshUserInfo(final CommonCallback callback) {
		RequestParams params = new RequestParams();
		String thirdPartId = UserSharepreferenceHelper.getThirdPartId();
		// A stored third-party id decides the kind of login, even when an account id and password
		// are stored as well.
		if (!isNullOrEmptyString(thirdPartId)) {
			params.put("isThirdPartLogin", true);
			params.put("thirdPartUserId", thirdPartId);
			params.put("thirdPartType", UserSharepreferenceHelper.getThirdPartType());
		} else {
			params.put("isThirdPartLogin", false);
			params.put("accountNum", UserSharepreferenceHelper.getAccountId() + "");
			params.put("pwd", UserSharepreferenceHelper.getAccountPassword());
		}
		PmkerClient.post(NetConf.LOGIN_URL, params, new PmkerClient.Callback() {
			@Override
			public void handleResult(boolean isSuccess, String msg, JSONObject data) {
				// On failure nothing stored changes, but the callback still runs, so it signals
				// that the request is finished, not that it succeeded.
				if (isSuccess) {
					JSONObject token = data.getJSONObject("token");
					// A reply without a token keeps the old token but still saves the user.
					if (null != token) {
						UserSharepreferenceHelper.setToken(token.getString("value"));
					}
					saveUserInfo(data.getJSONObject("user"));
				}
				if (null != callback) {
					callback.callback();
				}
			}
		});
	}

	public static void clearUserInfo() {
		UserSharepreferenceHelper.clearAccountInfo();
		// Also blanks the sex and the birthday.
		UserSharepreferenceHelper.setSex("");
		UserSharepreferenceHelper.setBirthDay("");
	}

	private static String nullToEmpty(String s) {
		return null == s ? "" : s;
	}

	// ---- device and app facts ----

	/** The IMEI, or "" when there is none or the app may not read it. */
	public static String getDeviceId(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// A missing TelephonyManager and a null or empty id both give "", so this never
			// returns null.
			String id = null == tm ? null : tm.getDeviceId();
			return TextUtils.isEmpty(id) ? "" : id;
		} catch (SecurityException e) {
			return "";
		}
	}

	/** The SIM's line number, or "" when there is none or the app may not read it. */
	public static String getPhoneNumber(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String number = null == tm ? null : tm.getLine1Number();
			return TextUtils.isEmpty(number) ? "" : number;
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getDeviceName() {
		return Build.MODEL;
	}

	public static String getOSName() {
		// A device reporting release 9 gives "Android 9".
		return "Android " + Build.VERSION.RELEASE;
	}

	/** The app's versionName ("1.0"), or "" when unknown. */
	public static String getVersion() {
		try {
			Context c = PmApplication.getInstance();
			// Any failure, such as the package not being found, gives ""; a null versionName is
			// returned as null.
			return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/** The version shown as the current one in the update dialog. */
	public static String getVersionInfo() {
		return getVersion();
	}

	public static int getWinWidth() {
		return getDisplayMetrics().widthPixels;
	}

	public static int getWinHeight() {
		return getDisplayMetrics().heightPixels;
	}

	private static DisplayMetrics getDisplayMetrics() {
		// Metrics of the application's resources, in pixels.
		return PmApplication.getInstance().getResources().getDisplayMetrics();
	}

	/** Lets go of the image shown (the bitmap may still be in the image loader's cache, so it is not recycled). */
	public static void releaseImageView(ImageView imageView) {
		if (null != imageView) {
			imageView.setImageDrawable(null);
		}
	}
}
