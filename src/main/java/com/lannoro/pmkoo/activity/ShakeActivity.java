/*
 * Runs a shake-to-draw round. A detected shake plays an animation and a sound and stops detection;
 * two seconds later a waiting dialog appears, and at five seconds it closes and a draw request
 * goes to the server. The reply's code picks the outcome: a prize popup, a no-win dialog with
 * credit, remaining chances and one ad item fetched separately, or a toast. Each result path turns
 * detection back on, either at once or when its popup or dialog closes, so only one round runs at
 * a time while the screen is open. The handler holds both delayed steps.
 */
package com.lannoro.pmkoo.activity;

import android.app.Service;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.model.ShakeDrawEntity;
import com.lannoro.pmkoo.model.store.StoreEntity;
import com.lannoro.pmkoo.nets.NetConf;
import com.lannoro.pmkoo.nets.PmkerClient;
import com.lannoro.pmkoo.widget.ShakeDrawPopupWindow;
import com.lannoro.pmkoo.widget.YaoJiangDialog;
import com.lannoro.pmkoo.widget.YaoyiyaoDialog;
import com.utils.AndroidUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class ShakeActivity extends BaseActivity implements OnClickListener {

	private LinearLayout mBackContainer;
	Vibrator mVibrator;
	/**
	 * Shake detection is stopped for each round. It is started again when a result popup or dialog
	 * closes, or when there is no network or no result to show.
	 */
	ShakeListener mShakeListener = null;
	private RelativeLayout mImgUp;
	private RelativeLayout mImgDn;
	private SoundPool sndPool;
	/**
	 * Sound ids by key: 0 is the shake sound and 1 the match sound. The map is filled on a
	 * background thread, so a key is missing until its load returns, and callers check for null
	 * before playing.
	 */
	private HashMap<Integer, Integer> soundPoolMap = new HashMap<Integer, Integer>();
	ShakeListener.OnShakeListener onShakeListener;
	private YaoJiangDialog yaoJiangDialog;
	/**
	 * Created on the main thread, so the delayed round steps posted to it run on the UI thread.
	 */
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shake_activity);

		mBackContainer = (LinearLayout) findViewById(R.id.back_container);
		mBackContainer.setOnClickListener(this);

		mVibrator = (Vibrator) getApplication().getSystemService(
				Service.VIBRATOR_SERVICE);
		mImgUp = (RelativeLayout) findViewById(R.id.shakeImgUp);
		mImgDn = (RelativeLayout) findViewById(R.id.shakeImgDown);

		loadSound();

		mShakeListener = new ShakeListener(this);
		onShakeListener = new ShakeListener.OnShakeListener() {
			public void onShake() {
				startAnim(); // 开始 摇一摇手掌动画
				mShakeListener.stop(); // 获取到手机在摇动的征兆到这时候就该停止识别了
				if(null != soundPoolMap.get(0))
					sndPool.play(soundPoolMap.get(0), 1, 1, 0, 0, 1.2f); // 播放摇动音效
				// One round's timeline: at 2000 ms the waiting dialog appears, and at 5000 ms it
				// is dismissed and the draw request goes out, so the dialog stays up about three
				// seconds.
				handler.postDelayed(new Runnable() {
					public void run() {
						try {
							yaoJiangDialog = new YaoJiangDialog(ShakeActivity.this);
							yaoJiangDialog.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 2000);
				
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						yaoJiangDialog.dismiss();

						drawCredit();
						// Stops any vibration that is still running.
						mVibrator.cancel();
					}
				}, 5000);

			}
		};

		mShakeListener.setOnShakeListener(onShakeListener);

	}
	
	private void drawCredit(){
		// With no network, no request is sent and detection is turned back on at once so the user
		// can shake again.
		if(!AndroidUtils.isNetworkConnected(ShakeActivity.this)){
			mShakeListener.start();
			AndroidUtils.toastInCenter("请检查网络");
			return;
		}
		Long userId = UserSharepreferenceHelper.getAccountId();
		String token = UserSharepreferenceHelper.getToken();
		RequestParams params = new RequestParams();
		// The draw request carries the stored account id and token.
		params.put("userId", userId);
		params.put("token", token);
		PmkerClient.post(NetConf.SHAKE_DRAW, params,
			new PmkerClient.Callback() {
				@Override
				public void handleResult(boolean isSuccess, String msg,
						JSONObject data) {
					// A reply that comes after the screen is left shows nothing and re-arms nothing.
					if (isFinishing()) return;

					System.out.print(data);
					if (isSuccess) {
						int code = data.getInteger("code");
						int credit = 0;
						int avaliableChance = 0;
						// Codes 2 and 4 are handled the same way: both pass the reply's credit and
						// remainNumber to not_draw. Code 3 shows the bind-phone toast. Any code
						// outside 1–4 shows a generic error toast.
						switch(code){
							case 1:
								ShakeDrawEntity shakeDrawEntity = ShakeDrawEntity.getShakeDrawOrder(data);
								// Code 1 builds a ShakeDrawEntity from the reply and shows it in a
								// popup anchored to the lower image. Detection waits until the
								// popup closes, and the user info is refreshed at that point.
								new ShakeDrawPopupWindow(getApplicationContext(),mImgDn,shakeDrawEntity,new ShakeDrawPopupWindow.ClosePopWindowListener() {
									public void onClose() {
										AndroidUtils.refreshUserInfo(null);
										mShakeListener.start();
									}
								});
								break;
							case 2:
								credit = data.getInteger("credit");
								avaliableChance = data.getInteger("remainNumber");
								not_draw(credit, avaliableChance);
								break;
							case 3: 
								Toast.makeText(getApplicationContext(), getString(R.string.shake_draw_bind_phone_toast), Toast.LENGTH_SHORT).show(); ;
								mShakeListener.start();
								break;
							case 4: 
								credit = data.getInteger("credit");
								avaliableChance = data.getInteger("remainNumber");
								not_draw(credit, avaliableChance);
								break;
							default:
								Toast.makeText(getApplicationContext(), "呀！出错了，再试试吧！", Toast.LENGTH_SHORT).show(); ;
								mShakeListener.start();
								break;
						}
					} else {
						// A failed request turns detection back on without showing a message.
						mShakeListener.start();
					}
				}
			});
	}
	
	/**
	 * Called when nothing was won. It fetches one ad item and, while the screen is open, always
	 * shows the result dialog, with a null item if the request fails or returns nothing.
	 */
	public void not_draw(final int credit, final int avaliableChance){
		// 未抽中
		RequestParams adParams = new RequestParams();
		// Asks for a single ad item; only the first entry of "randomArticleNGoods" is used.
		adParams.put("limit", 1);
		
		PmkerClient.post(NetConf.GET_GOOD_AD, adParams, new PmkerClient.Callback() {
			
			@Override
			public void handleResult(boolean isSuccess, String msg, JSONObject data) {
				if (isFinishing()) return;

				// The match sound plays whether or not the ad request succeeded.
				if(null != soundPoolMap.get(1))
					sndPool.play(soundPoolMap.get(1), 1, 1, 0, 0, 1);
				StoreEntity storeEntity = null;
				if(isSuccess){
					List<StoreEntity> storeEntities = StoreEntity.getStoreEntity(data.getJSONArray("randomArticleNGoods"));
					if(null != storeEntities && storeEntities.size() > 0){
						storeEntity = storeEntities.get(0);
					}
				}
				YaoyiyaoDialog yaoyiyaoDialog = new YaoyiyaoDialog(ShakeActivity.this, credit,avaliableChance,storeEntity);
				yaoyiyaoDialog.addCloseDialogListener(new YaoyiyaoDialog.CloseDialogListener(){
					@Override
					public void onClose() {
						AndroidUtils.refreshUserInfo(null);
						mShakeListener.start();
					}
				});
				
				yaoyiyaoDialog.show();
				
			}
		});
		
	}

	private void loadSound() {
		// At most two sounds can play at once, on the system audio stream.
		sndPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);

		new Thread() {
			// The loads run off the main thread. An IOException ends the block where it happens,
			// so if opening the first asset fails, neither key is set.
			public void run() {
				try {
					soundPoolMap.put(0, sndPool.load(getAssets().openFd(
							"sound/shake_sound_male.mp3"), 1));
					soundPoolMap.put(1, sndPool.load(getAssets().openFd(
							"sound/shake_match.mp3"), 1));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Animates the two halves of the shake image. The top half runs a one-second translation
	 * toward -0.5 of its own height, then a second one toward +0.5 that starts at the one-second
	 * mark; the bottom half mirrors this. RELATIVE_TO_SELF means 0.5 of a 200 px tall half is 100
	 * px.
	 */
	public void startAnim() {
		AnimationSet animup = new AnimationSet(true);
		TranslateAnimation mytranslateanimup0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				-0.5f);
		mytranslateanimup0.setDuration(1000);

		TranslateAnimation mytranslateanimup1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mytranslateanimup1.setDuration(1000);
		mytranslateanimup1.setStartOffset(1000);

		animup.addAnimation(mytranslateanimup0);
		animup.addAnimation(mytranslateanimup1);

		mImgUp.startAnimation(animup);

		AnimationSet animdn = new AnimationSet(true);
		TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mytranslateanimdn0.setDuration(1000);

		TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				-0.5f);
		mytranslateanimdn1.setDuration(1000);
		mytranslateanimdn1.setStartOffset(1000);

		animdn.addAnimation(mytranslateanimdn0);
		animdn.addAnimation(mytranslateanimdn1);

		mImgDn.startAnimation(animdn);
	}

	public void startVibrato() {
		// 定义震动
		mVibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops shake detection and the round's pending steps so they do not run after the
		// activity is gone.
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onClick(View v) {
		// Only the back container is registered with this listener; it closes the screen, and
		// onDestroy follows.
		switch (v.getId()) {
		case R.id.back_container:
			finish();
			break;
		default:
			break;
		}
	}
}
