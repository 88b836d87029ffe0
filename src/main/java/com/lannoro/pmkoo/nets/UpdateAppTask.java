/*
 * Downloads a replacement APK on a background thread, checks that it has the same package name and
 * signing certificates as the running app, and hands it to the system installer. onPreExecute
 * posts an ongoing notification and registers a receiver for its cancel button. doInBackground
 * streams the file to external storage, refreshing the notification after each chunk and checking
 * the cancel flag that the receiver sets. onPostExecute removes the notification, unregisters the
 * receiver and stops the owning service, then installs only when a path came back.
 */
package com.lannoro.pmkoo.nets;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.RemoteViews;

import com.lannoro.pmkoo.R;
import com.utils.AndroidUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 更新app任务类
 */
public class UpdateAppTask extends AsyncTask<Void, Integer, String> {

	/**
	 * Owning service: it supplies the package manager, system services and receiver registration,
	 * and it is stopped in cancelNotification when the task finishes.
	 */
	private Service context;
	
	private final int UPDATE_NOTIFACATION_ID = 1;
	private NotificationManager notificationManager;
	
	private Notification notification;
	
	private BroadcastReceiver cancelBroadcastReceiver;
	/**
	 * The same string is used for the cancel button's PendingIntent and for the IntentFilter, so
	 * changing one without the other disconnects the button.
	 */
	private final String CANCEL_ACTION  = "com.pmkoo.cancel.downloadapp";
	
	/**
	 * Fixed target path, so each run overwrites the previous download, and a failed or rejected
	 * download deletes it.
	 */
	private String mLocalPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/lannoro/PmClient.apk";
	
	/**
	 * Content length reported by the server and used as the progress denominator; it stays 0 until
	 * the connection is open.
	 */
	private int fileSize = 0;
	/**
	 * Set by the cancel receiver on the main thread and read between chunks on the background
	 * thread.
	 */
	private boolean cancel = false;
	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public UpdateAppTask(Service context){
		this.context = context;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		AndroidUtils.toastInCenter("下载进度到通知栏查看");
		
		initNotification();
	}
	
	@Override
	protected String doInBackground(Void... params) {
		String time = System.currentTimeMillis()+"";
		String downloadUrl = "http://app.updates.example/android/"+time+".apk";
		String filePath = mLocalPath;
		Log.i("updateApp", "app downloadUrl:"+downloadUrl);
		Log.i("updateApp", "app mLocalFile:"+filePath);
		
		boolean saveSuc = downloadApp(downloadUrl, filePath);
		// A complete download is still rejected if the signature check fails, and its file is
		// removed so it cannot be installed later.
		if(saveSuc && !isSignedAsThisApp(filePath)){
			Log.e("updateApp", "downloaded app signature does not match");
			File file = new File(filePath);
			if(file.isFile()){
				file.delete();
			}
			saveSuc = false;
		}
		if(saveSuc){
			Log.i("updateApp", "success to save mLocalFile");
		}else{
			// A null result tells onPostExecute to skip installation.
			filePath = null;
		}
		
		return filePath;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// This runs on both success and failure, so the notification and receiver are always
		// cleaned up once the background work returns.
		cancelNotification();
		if(null != result){
			installApp(result);
		}
	}


	/**
	 * 下载app 不开线程 直接下载
	 * @param downloadUrl 下载地址
	 * @param filePath 保存路径
	 * @return 是否保存成功
	 */
	private boolean downloadApp(String downloadUrl, String filePath){
		URL url;
		InputStream is = null;
		FileOutputStream fos = null;
		boolean save_success = false;
		try {
			File downloadFile = new File(filePath); 
			File downloadFileParent = downloadFile.getParentFile();
			// mkdirs failure is not checked here; it shows up as an exception from
			// FileOutputStream and is handled by the catch below.
			if(!downloadFileParent.isDirectory()){
				downloadFileParent.mkdirs();
				Log.i("updateApp", "mkdirs:"+downloadFileParent.getAbsolutePath());
			}
			
			url = new URL(downloadUrl);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			is = conn.getInputStream();
			fos = new FileOutputStream(filePath);

			fileSize = conn.getContentLength();
			// Each read takes up to 1 MB, and the notification is refreshed once per read.
			byte readBuffer[] = new byte[1024*1024];
			int currentSize = -1;
			int sumSize = 0;
			while((currentSize = (is.read(readBuffer))) != -1){	
				if(!isCancel()){
					sumSize += currentSize;
					fos.write(readBuffer, 0, currentSize);
					refreshNotification(sumSize);
				}else{
					// Returning here still runs the finally block, which closes both streams and,
					// because save_success is still false, deletes the partial file.
					return false;
				}

			}				
			save_success = true;						
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("updateApp", "save file,ex:"+e);
			save_success = false;
		}finally{
			try {
				if(null != is){
					is.close();
				}
				if(null != fos){
					fos.close();
				}
				if(!save_success){
					File file = new File(filePath);
					if(file.isFile()){
						file.delete();
					}
				}
			}catch(IOException ex){
				ex.printStackTrace();
				Log.e("updateApp", "save file,ex:"+ex);
				save_success = false;
			}
		}

		return save_success;
	
	
	}



	/**
	 * Only an archive that parses, has this app's package name, and has exactly the same set of
	 * certificates as the installed package is accepted. Comparing HashSets ignores order, so
	 * {A,B} matches {B,A} but {A} does not match {A,B}.
	 */
	private boolean isSignedAsThisApp(String filePath){
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
		if(archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)){
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if(installed.signatures == null || installed.signatures.length == 0){
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 安装app
	 * @param filePath
	 */
	protected void installApp(String filePath) {
		Log.i("updateApp", "start to install new app.");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
		// NEW_TASK is needed because the context is a service, not an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		//结束当前进程
		android.os.Process.killProcess(android.os.Process.myPid());
		// The process is ended right after the installer activity is requested.
		System.exit(0);
	}
	
	@SuppressWarnings("deprecation")
	private void initNotification(){
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = R.drawable.logo;
		// An ongoing notification cannot be swiped away, so the cancel button is the way to stop
		// the download.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		//设置通知布局
		RemoteViews notificationView = new RemoteViews(context.getPackageName(),R.layout.update_notification);
		//取消按钮发送取消广播
		Intent intent = new Intent(CANCEL_ACTION);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		notificationView.setOnClickPendingIntent(R.id.update_notification_cancel_btn, pendingIntent);
		
		notification.contentView = notificationView;
		

		notificationManager.notify(UPDATE_NOTIFACATION_ID, notification);
		
		//初始化广播接收器,取消下载操作
		cancelBroadcastReceiver = new BroadcastReceiver() {	
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only the flag is raised here; the download loop notices it at its next read, so
				// the current chunk finishes first.
				UpdateAppTask.this.setCancel(true);
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(CANCEL_ACTION);
		// This registration is paired with the unregisterReceiver in cancelNotification.
		context.registerReceiver(cancelBroadcastReceiver, intentFilter); 
	}
	
	private void refreshNotification(int currentSize){
		// A zero size would divide by zero, so no progress is shown until a length is known.
		if(0 != fileSize){
			// Multiplying by 100L keeps the product in long so large byte counts cannot overflow
			// int; for example, 1,048,576 of 4,194,304 bytes gives 25.
			int progress = (int) ((currentSize*100L)/(fileSize));
			notification.contentView.setTextViewText(R.id.update_notification_progressnum, progress+"%");
			notification.contentView.setProgressBar(R.id.update_notification_progressbar, 100, progress, false);
			notificationManager.notify(UPDATE_NOTIFACATION_ID, notification);
		}
	}
	
	private void cancelNotification(){
		notificationManager.cancel(UPDATE_NOTIFACATION_ID);
		context.unregisterReceiver(cancelBroadcastReceiver);
		cancelBroadcastReceiver = null;
		context.stopSelf();
	}
}
