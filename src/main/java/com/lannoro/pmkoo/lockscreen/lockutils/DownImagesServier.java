/*
 * A started service that fetches lock-screen subjects and pre-downloads their images. Each start
 * schedules a job that runs after one second and then every two hours. The job posts a request for
 * page 1 of subject groups for the current account. It flattens each subject with a non-empty
 * screen image into a ScreenRoteEntity, saves the list through DBUtils, and warms the Universal
 * Image Loader caches with their images. The only shared state is the scheduler: onStartCommand
 * replaces it and onDestroy shuts it down. onBind returns null, so the service cannot be bound.
 */
package com.lannoro.pmkoo.lockscreen.lockutils;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.nets.NetConf;
import com.lannoro.pmkoo.nets.PmkerClient;
import com.utils.AndroidUtils;
import com.utils.DBUtils;
import com.utils.NetUtils;
import com.utils.ScreenImgUrlUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DownImagesServier extends Service {
	/**
	 * Null until the first onStartCommand, which creates it.
	 */
	private ScheduledExecutorService schedult;
	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A repeated start replaces the running schedule, so the old pool is shut down first.
		if (schedult != null) schedult.shutdown();
		// Only one task is submitted to the pool, and scheduleAtFixedRate never runs the same task
		// concurrently, so runs happen one at a time.
		schedult = Executors.newScheduledThreadPool(3);
		// The first run starts after 1 second, then every 2*60*60 = 7200 seconds, counted from the
		// start of one run to the next.
		schedult.scheduleAtFixedRate(new Runnable() {
			
			@Override
			public void run() {
				// Only page 1 is requested, with netType fixed at 1.
				RequestParams requestParams = new RequestParams();
				requestParams.put("userId",UserSharepreferenceHelper.getAccountId());
				requestParams.put("page",1);
				requestParams.put("netType", 1);
				PmkerClient.syncPost(NetConf.GET_SUBJECT_LIST_BY_GRP,requestParams,new PmkerClient.Callback() {
					
					@Override
					public void handleResult(boolean isOk, String msg,
							JSONObject data) {
						// On failure nothing is saved or prefetched, and the next scheduled run
						// tries again.
						if (isOk) {
							List<ScreenRoteEntity> objects = new LinkedList<ScreenRoteEntity>();
							JSONArray subGroupList = data.getJSONArray("subGroupList");
							for (int i =0 ;i <subGroupList.size();i++) {
								JSONObject jsonObject = subGroupList.getJSONObject(i);
								JSONArray subList = jsonObject.getJSONArray("subList");
								for (int j=0;j<subList.size();j++) {
									JSONObject sub = subList.getJSONObject(j);
									// Subjects without an imgScreen value are skipped entirely.
									if (!AndroidUtils.isNullOrEmptyString(sub.getString("imgScreen"))) {
									ScreenRoteEntity entity = new ScreenRoteEntity();
									entity.setSubId(sub.getString("subId"));
									entity.setWebCache(sub.getString("staticContent"));
									// Every entity gets screenOrder 2. Its group id and its
									// begin/end time and date come from the enclosing group
									// object, not from the subject itself.
									entity.setScreenOrder(2);
									entity.setGroupId(jsonObject.getLongValue("sugrId"));
									entity.setLinkedUrl("http://static.app-host.example/"+sub.getString("url"));
									entity.setTitle(sub.getString("title"));
									// The raw imgScreen value is rewritten by ScreenImgUrlUtils
									// using the application context, and the rewritten URL is what
									// gets stored and prefetched.
									String screenImgUrl = ScreenImgUrlUtils.
											changeScreenImgUrl(sub.
													getString("imgScreen")
													,DownImagesServier.this.
													getApplicationContext());
									entity.setImgUrl(screenImgUrl);
									entity.setBeginTime(jsonObject.getString("beginTime"));
									entity.setEndTime(jsonObject.getString("endTime"));
									entity.setBeginDate(jsonObject.getString("beginDate"));
									entity.setEndDate(jsonObject.getString("endDate"));
									objects.add(entity);
									}
								}
							}
							// Saved even when the list is empty.
							DBUtils.getInstance().saveScreenImgEntity(objects);
							
							if (objects.size()>0) {
								DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
										.bitmapConfig(Bitmap.Config.RGB_565).build();
								int count = 0;
								// On Wi-Fi every entry is prefetched. Otherwise at most the first
								// 10 are.
								if (NetUtils.ENetState.WIFI == NetUtils.getNetState(DownImagesServier
										.this.getApplicationContext())) {
									count = objects.size();
								}else{
									// For example, off Wi-Fi 25 entries give count 10 and 4
									// entries give 4. On Wi-Fi, 25 entries give 25.
									if (objects.size()>=10) {
										count = 10;
									}else {
										count = objects.size();
									}
								}
								ImageLoader instance = ImageLoader.getInstance();
								for (int i=0;i< count;i++) {
									// A null listener means the image only lands in the memory and
									// disk caches; nothing is displayed.
									instance.loadImage(objects.get(i).getImgUrl(), options, null);
								}
							}
						
						}
					}
				});
				
			}
		},1 , 2*60*60, TimeUnit.SECONDS);
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		// shutdown cancels later periodic runs but lets a run already in progress finish.
		if (!schedult.isShutdown()) {
			schedult.shutdown();
		}
		super.onDestroy();
	}

}
