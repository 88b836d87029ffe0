/*
 * Downloads the version JSON document off the UI thread, reads its "version" string and hands it
 * to the callback on the UI thread. Any network, parse or missing-key error is logged and
 * delivered as null, so callers must treat null as "unknown".
 */
package com.lannoro.pmkoo.nets;

import android.os.AsyncTask;
import android.util.Log;

import com.lannoro.pmkoo.lockscreen.lockutils.HttpClientUtils;

import org.json.JSONObject;
import org.json.JSONTokener;

public class CheckAppVersionTask extends AsyncTask<Void, Integer, String>{
	private CheckAppCallback callback=null;
	public interface CheckAppCallback{
		public void doCheck(String version);
	}
	/**
	 * The callback is stored as given and is called without a null check.
	 */
	public CheckAppVersionTask(CheckAppCallback callback){
		this.callback=callback;
	}
	@Override
	protected String doInBackground(Void... voids) {
		// Stays null unless every step below succeeds, for example when the body is not a JSON
		// object.
		String version = null;
		try {
			String checkUrl=NetConf.VERSION_FILE;
			Log.i("updateApp", "version url:"+checkUrl);
			byte[] versionByte= HttpClientUtils.doGet(checkUrl);
			String versionStr=new String(versionByte);
    		JSONTokener jsonParser = new JSONTokener(versionStr);  
    		// 此时还未读取任何json文本，直接读取就是一个JSONObject对象。    
            JSONObject info = (JSONObject) jsonParser.nextValue(); 
            version=info.getString("version");
            
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("updateApp", "ex="+e);
		}
		return version;
	}

	@Override
	protected void onPostExecute(String version) {
		super.onPostExecute(version);
		this.callback.doCheck(version);
	}
}
