/*
 * Checks a remote JSON file for a newer app version and shows update UI. Both entry points fetch
 * the same file asynchronously, read its version string and its details array, and rate the update
 * with checkIfNeedUpdate by comparing major.minor numbers. update either shows a dialog or chains
 * into updateWhileStartActivity, which fetches the file a second time.
 */
package com.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lannoro.pmkoo.nets.PmkerClient;
import com.lannoro.pmkoo.widget.CheckUpdateDialog;
import com.lannoro.pmkoo.widget.UpdatePopubWindow;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;

public class UpdateAppUtils {

    public static void update(final Activity context,final RadioGroup radioGroup){
        // The toast does not return from the method, so the request below is still made.
        if(!AndroidUtils.isNetworkConnected(context)){
            AndroidUtils.toastInCenter("请检查网络");
        }
        PmkerClient.getAsyncClient().get("http://app.clientapp.example/android/vvv.json", null, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String respStr = new String(responseBody);
                    // A body that is not a JSON object throws here. A missing version yields null,
                    // which checkIfNeedUpdate rates 0 and the equals call below turns into an
                    // exception. The catch logs it and shows the failure toast.
                    JSONObject jb = (JSONObject) JSON.parse(respStr);
                    String versionStr = jb.getString("version");
                    int checkRst = checkIfNeedUpdate(versionStr);
                    JSONArray details = jb.getJSONArray("details");
                    List<String> list = getListStr(details);
                    // The dialog is shown only when the remote version string equals
                    // AndroidUtils.getVersionInfo. Any other value triggers a second request
                    // through updateWhileStartActivity.
                    if(versionStr.equals(AndroidUtils.getVersionInfo())){
                        CheckUpdateDialog dialog = new CheckUpdateDialog(context,list,checkRst,versionStr);
                        dialog.show();
                    }else{
                        updateWhileStartActivity(context,radioGroup);
                    }

                } catch (Exception e) {
                    if(!TextUtils.isEmpty(e.getMessage())){
                        Log.e("updateApp", e.getMessage());
                    }
                    AndroidUtils.toastInCenter("查询版本信息失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("updateApp", error.getMessage());
            }
        });
    }

    public static void updateWhileStartActivity(final Activity context,final RadioGroup radioGroup) {
        PmkerClient.getAsyncClient().get("http://app.clientapp.example/android/vvv.json", null, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String respStr = new String(responseBody);
                    JSONObject jb = (JSONObject) JSON.parse(respStr);
                    String versionStr = jb.getString("version");
                    int checkRst = checkIfNeedUpdate(versionStr);
                    JSONArray details = jb.getJSONArray("details");
                    List<String> list = getListStr(details);
                    // Nothing is shown when the remote version is not newer; otherwise the popup
                    // receives level 1 or 2.
                    if (0 != checkRst) {
                        new UpdatePopubWindow(context, radioGroup, list, checkRst, versionStr);
                    }


                } catch (Exception e) {
                    if(!TextUtils.isEmpty(e.getMessage())){
                        Log.e("updateApp", e.getMessage());
                    }
                    AndroidUtils.toastInCenter("查询版本信息失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * Returns a new list in array order, or an empty list for a null array; an element that cannot
     * be read as a string is skipped.
     */
    public static List<String> getListStr(JSONArray arr){
        List<String> list = new LinkedList<String>();
        if(null == arr){
            return list;
        }
        for(int i=0;i<arr.size();i++){
            try{
                String str = arr.getString(i);
                list.add(str);
            }catch (Exception e){

            }
        }
        return list;
    }

    /***
     * 判断需要更新的程度；
     * @param remoteVersion
     * @return 0:不需要更新；
     * 1：需要更新（提示） ；2：需要强制更新
     */
    public static int checkIfNeedUpdate(String remoteVersion){
        if(null!=remoteVersion){
            String localVersion = AndroidUtils.getVersion();
            Log.i("updateApp","remoteVersion:"+remoteVersion);
            Log.i("updateApp","localVersion:"+localVersion);
            String[] remoteSubStrs = remoteVersion.split("\\.");
            String[] localSubStrs = localVersion.split("\\.");
            // Only versions with exactly two dot-separated parts are compared, so something like
            // 1.2.3 rates 0. A non-numeric part throws NumberFormatException to the caller.
            if(2==remoteSubStrs.length && 2==localSubStrs.length){
                int remoteBigVersion = Integer.valueOf(remoteSubStrs[0]);
                int remoteSmallVersion = Integer.valueOf(remoteSubStrs[1]);
                int localBigVersion = Integer.valueOf(localSubStrs[0]);
                int localSmallVersion = Integer.valueOf(localSubStrs[1]);
                // Examples: local 1.9 and remote 2.0 give 2, local 1.2 and remote 1.3 give 1, and
                // local 2.0 and remote 1.9 give 0. With equal majors, only a higher remote minor
                // counts as an update.
                if(localBigVersion < remoteBigVersion){
                    Log.i("updateApp","It is a big version,force to update.");
                    return 2;
                }else if(localBigVersion == remoteBigVersion && localSmallVersion < remoteSmallVersion){
                    Log.i("updateApp","It is a small version.");
                    return 1;
                }else{
                    return 0;
                }
            }
        }
        return 0;
    }
}
