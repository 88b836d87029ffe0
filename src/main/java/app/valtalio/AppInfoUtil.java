/*
 * Reads basic facts about the running app: its package name, a first-launch flag kept in a private
 * SharedPreferences file, and a normalized version string. The two stateful methods are
 * synchronized on the class. This guards the version cache and keeps the read-then-write of the
 * first-launch flag from interleaving between callers.
 */
package app.valtalio;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

/**
 * 获取应用基本信息工具类
 *
 */
public final class AppInfoUtil {

    static private String cachedVersionName = null;

    /**
     * 获取当前应用的包名
     */
    public static String getPackageName(Context cxt) {
        if (cxt == null) {
            return null;
        } else {
            return cxt.getPackageName();
        }
    }
    
    /**
     * First launch will return true, otherwise return false
     */
    public static synchronized boolean isFirstLaunch(Context context) {
    	
    	// Stays true if getting the preferences throws before the flag is read, and becomes false
    	// for a null context.
    	boolean newOne = true;
        if (context == null) {
           newOne = false;
        } else {        	
        	
        	try {
        		
        		SharedPreferences preferences;
        		preferences = context.getSharedPreferences("Access_Preferences",
        				Context.MODE_PRIVATE);
        		
        		// The flag defaults to true when it is absent, so the first call returns true and
        		// stores false. commit writes synchronously, so the next call already sees false.
        		newOne = preferences.getBoolean("isNew", true);
        		
        		if(newOne){
        			
        			SharedPreferences.Editor editor = null;
        			editor = context.getApplicationContext()
        					.getSharedPreferences("Access_Preferences", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("isNew", false);
         			editor.commit();         			
        			
        		}
        		
        	} catch (Exception e) {

        		e.printStackTrace();
        	}
        }        
        
        return newOne;
    }
    /**
     * 获取当前应用版本号
     *
     * @param context
     * @return versionName；其中的点少于3个时追加 "." + versionCode，无 versionName 时返回 versionCode
     */
    public static synchronized String getVersionName(Context context) {
        // Only a non-blank versionName result is cached; the versionCode fallback and the empty
        // string from a failure are recomputed on every call.
        if (cachedVersionName != null) {//如果缓存有,则直接取用

           return cachedVersionName;
        }
        String packageName = getPackageName(context);
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            String retVer = info.versionName;
            int versionCode = info.versionCode;
            if (retVer != null && retVer.trim().length() > 0) {//If has versionName
                // Line breaks become spaces and each pipe becomes %7C, so the result contains
                // neither.
                retVer = retVer.trim().replace('\n', ' ').replace('\r', ' ').replace("|", "%7C");
                int dots = 0;
                for (char ch : retVer.toCharArray()) {
                    if (ch == '.') {
                        dots++;
                    }
                }

                if (dots < 3) {//If there are fewer than three dots, append the version code
                    retVer += "." + versionCode;
                }
                cachedVersionName = retVer;
            } else {
                retVer = String.valueOf(versionCode);
            }

            return retVer;
        } catch (Exception e) {
            e.printStackTrace();
            // A null context also ends here, because getPackageManager is called on it.
            return "";
        }
    }
}
