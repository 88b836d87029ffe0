/*
 * Wraps the Umeng push SDK behind one process-wide instance. getInstance keeps the Context from
 * its first call, and the other methods pass that Context to PushAgent or UmengRegistrar to enable
 * push, report app start, read the registration id, or set the service class for custom messages.
 * It also exposes a shared daemon thread pool for background tasks.
 */
package com.lannoro.pmkoo.logic.push;

import android.content.Context;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class UmengPushAgent {
	private static UmengPushAgent mInstance;
	private Context mContext;

	/***** 后台任务 ***************************************************************************************/
	private static AtomicInteger sId = new AtomicInteger(0);
	/**
	 * Runs 3 threads, then queues up to 256 tasks, then grows to 64 threads; a task arriving
	 * beyond that is rejected with RejectedExecutionException. Extra threads that sit idle end
	 * after 60 seconds.
	 */
	public static ThreadPoolExecutor sThreadPool = new ThreadPoolExecutor(3,
			64, 60, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(256),
			new ThreadFactory() {

				public Thread newThread(Runnable r) {
					Thread result = new Thread(r);
					result.setDaemon(true);
					result.setName("Background#" + sId.getAndIncrement());
					return result;
				}
			});

	private static final String UMENG_CUSTOM_ALIAS_TYPE = "COOHUA";

	private UmengPushAgent(Context context) {
		mContext = context;
	}

	/**
	 * Later calls return the same instance and ignore their context argument.
	 */
	public static UmengPushAgent getInstance(Context context) {
		if (mInstance == null) {
			synchronized (UmengPushAgent.class) {
				if (mInstance == null) {
					mInstance = new UmengPushAgent(context);
				}
			}
		}

		return mInstance;
	}

	public void enablePush() {
		PushAgent.getInstance(mContext).enable();
	}

	public void onAppStart() {
		PushAgent.getInstance(mContext).onAppStart();
	}

	public String getPushDeviceToken() {
		return UmengRegistrar.getRegistrationId(mContext);
	}

	public void acceptCustomMsgWithServiceClass(Class serviceClass) {
		PushAgent.getInstance(mContext).setPushIntentServiceClass(serviceClass);
	}
}
