/*
 * Application subclass that sets up shared services when the process starts and keeps a list of
 * open activities. onCreate stores the static instance, configures the image loader, third-party
 * client, preferences context and crash handler, then uploads any pending exception log and starts
 * analytics tracking. Activities register and unregister through addActivityStack and
 * removeActivityStack, and clearActivityStack finishes every registered one at once.
 */
package com.lannoro.pmkoo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.exception.CrashHandler;
import com.exception.LogAccessor;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.thirdpart.ThirdPartClient;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.push.FeedbackPush;

import java.util.ArrayList;
import java.util.List;

public class PmApplication extends Application{
    private static final String WORKSPACE = "/pmkooImagerloader";
    private List<Activity> stack = new ArrayList<Activity>();
    /**
     * Set in onCreate, so getInstance returns null before the application is created.
     */
    private static PmApplication instance;
    
    public static PmApplication getInstance() {
    	return instance;
    }
    
    /**
     * 應用啟動時執行
     */
    @Override
    public void onCreate() {
    	// Assigned first because LogAccessor.sendLog, called later in this method, reads the
    	// context through getInstance.
    	instance = this;
        super.onCreate();  //继承化override时，需要用到这个代码
        initImageloader(getApplicationContext());
        ThirdPartClient.init();
        // Must come before sendLog, which reads the account id through this helper.
        UserSharepreferenceHelper.setContext(getApplicationContext());
        CrashHandler catchHandle = CrashHandler.getInstance();
        catchHandle.init();
        LogAccessor.sendLog();
        
        // Automatic activity timing is turned off, and the whole application is tracked as one
        // page named by this class's simple name.
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig(this);
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
        
        FeedbackPush.getInstance(this).init(false);
    }
    
    /**
     * Finishes every registered activity, then empties the list so no finished activity is still
     * referenced.
     */
    public void clearActivityStack() {
    	for (Activity activity : stack) {
    	    activity.finish();
        }
    	
    	stack.clear();
    }

    public void addActivityStack(Activity activity) {
        stack.add(activity);
    }
    
    public void removeActivityStack(Activity activity){
        stack.remove(activity);
    }

    public Intent savedIntent = null;
    
    @Override
    public void onTerminate() {
    	super.onTerminate();
    	MobclickAgent.onPageEnd(getClass().getSimpleName());
    	MobclickAgent.onPause(this);
    }

    
    private void initImageloader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // Loader threads run at priority 3, below the normal 5, so image work yields to the UI.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        
        // Images decoded for the memory cache are limited to 480 by 800 pixels.
        config.memoryCacheExtraOptions(480, 800);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());

        // Disk cache capped at 50 MB, that is 52,428,800 bytes.
        config.diskCacheSize(50 * 1024 * 1024);
        // LIFO loads the most recently requested images first, e.g. rows just scrolled into view.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        
        // Memory cache of 2 MB, 2,097,152 bytes, that evicts the least often used images when
        // full.
        config.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024));
        config.memoryCacheSize(2 * 1024 * 1024);
        
        config.writeDebugLogs(); 
        
        // Must run before any ImageLoader display call, hence its place at the start of onCreate.
        ImageLoader.getInstance().init(config.build());
    }
}
