/*
 * Shows the signed-in user's profile (nickname, sex, birthday, avatar) from shared preferences,
 * and opens an edit dialog for each field when the network is up. The displayed values are read
 * again on every resume. Changing the avatar is a chain of activity results: pick from the gallery
 * or take a photo into a fixed file, crop it to a 150×150 square, and upload it as a PNG. After
 * the upload, the returned user is saved and the new image is shown a second later. The screen
 * closes itself whenever the stored account id is not positive, checked both at creation and after
 * each resume.
 */
package com.lannoro.pmkoo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.nets.NetConf;
import com.lannoro.pmkoo.nets.PmkerClient;
import com.lannoro.pmkoo.widget.ModifyBirthdayDialog;
import com.lannoro.pmkoo.widget.ModifyNickNameDialog;
import com.lannoro.pmkoo.widget.ModifyPwdDialog;
import com.lannoro.pmkoo.widget.ModifySexDialog;
import com.utils.AndroidUtils;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.StoreHouseHeader;
import in.srain.cube.views.ptr.util.PtrLocalDisplay;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

public class UserCenterActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout mBackContainer;

	private RelativeLayout nicknameRly;
	private RelativeLayout sexRly;
	private RelativeLayout birthYearRly;
	private RelativeLayout modifyPwdRly;
	private RelativeLayout avatarRly;
	private ImageView useravatorIV;
	private PtrFrameLayout pfl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish() only schedules the close; the rest of onCreate still runs, so the layout and
		// listeners are still set up.
		if(UserSharepreferenceHelper.getAccountId()<=0){
			UserCenterActivity.this.finish();
		}
		setContentView(R.layout.activity_uc);

		mBackContainer = (LinearLayout) findViewById(R.id.back_container);
		mBackContainer.setOnClickListener(this);

		nicknameRly = (RelativeLayout) findViewById(R.id.rly_uc_nickname);
		sexRly = (RelativeLayout) findViewById(R.id.rly_uc_sex);
		birthYearRly = (RelativeLayout) findViewById(R.id.rly_uc_birthyear);
		modifyPwdRly = (RelativeLayout) findViewById(R.id.rly_uc_modify_pwd);
		avatarRly = (RelativeLayout) findViewById(R.id.rly_uc_avatar);
		useravatorIV = (ImageView) findViewById(R.id.uc_avatar);
		pfl = (PtrFrameLayout) findViewById(R.id.activity_uc_pfl);

		// store house
		StoreHouseHeader header = new StoreHouseHeader(this);
		header.setPadding(0, PtrLocalDisplay.dp2px(20), 0,
				PtrLocalDisplay.dp2px(20));
		header.initWithString("");
		// The pull-down frame gets a StoreHouseHeader with 20dp top and bottom padding.
		pfl.setHeaderView(header);

		// 昵称
		nicknameRly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 单击之后弹出对话框
				if (!AndroidUtils
						.isNetworkConnected(UserCenterActivity.this)) {
					AndroidUtils
							.toastInCenter(getString(R.string.please_check_net));
				} else {
					ModifyNickNameDialog dialog = new ModifyNickNameDialog(
							UserCenterActivity.this);
					dialog.show();
				}
			}
		});
		// 性别
		sexRly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 单击之后弹出对话框
				if (!AndroidUtils
						.isNetworkConnected(UserCenterActivity.this)) {
					AndroidUtils
							.toastInCenter(getString(R.string.please_check_net));
				} else {
					ModifySexDialog dialog = new ModifySexDialog(
							UserCenterActivity.this);
					dialog.show();
				}
			}
		});
		// 出生日期
		birthYearRly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 单击之后弹出对话框
				if (!AndroidUtils
						.isNetworkConnected(UserCenterActivity.this)) {
					AndroidUtils
							.toastInCenter(getString(R.string.please_check_net));
				} else {
					ModifyBirthdayDialog dialog = new ModifyBirthdayDialog(
							UserCenterActivity.this);
					dialog.show();
				}
			}
		});
		// 修改密码
		modifyPwdRly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 单击之后弹出对话框
				if (!AndroidUtils
						.isNetworkConnected(UserCenterActivity.this)) {
					AndroidUtils
							.toastInCenter(getString(R.string.please_check_net));
				} else {
					ModifyPwdDialog dialog = new ModifyPwdDialog(
							UserCenterActivity.this);
					dialog.show();
				}
			}
		});
		// 更换头像
		avatarRly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 单击之后弹出对话框
				if (!AndroidUtils
						.isNetworkConnected(UserCenterActivity.this)) {
					AndroidUtils
							.toastInCenter(getString(R.string.please_check_net));
				} else {
					showDialog();
				}
			}
		});
	}

	/**
	 * Called from onResume instead of onCreate, so values changed while the screen was hidden or
	 * under a dialog's activity cycle are shown again when it resumes.
	 */
	public void initView() {
		initTextRly(nicknameRly, getString(R.string.nickname),
				UserSharepreferenceHelper.getNickName());

		String sexStr = UserSharepreferenceHelper.getSex();
		// An empty or missing sex or birthday is shown as the "unknow" string rather than a blank
		// value.
		if (AndroidUtils.isNullOrEmptyString(sexStr)) {
			sexStr = getString(R.string.unknow);
		}
		initTextRly(sexRly, getString(R.string.sex), sexStr);

		String birthDay = UserSharepreferenceHelper.getBirthDay();
		if (AndroidUtils.isNullOrEmptyString(birthDay)) {
			birthDay = getString(R.string.unknow);
		}
		initTextRly(birthYearRly, getString(R.string.user_birth), birthDay);

		initTextRly(modifyPwdRly, getString(R.string.update_password), "");

		String imgurl = UserSharepreferenceHelper.getUserImgurl();
		// With no stored image URL, no load is started and the ImageView keeps whatever the layout
		// gives it.
		if (!AndroidUtils.isNullOrEmptyString(imgurl)) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.showImageOnLoading(R.drawable.bobao_default_img)
					.showImageOnFail(R.drawable.bobao_default_img)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoader.getInstance().displayImage(imgurl, useravatorIV,
					options);
		}
	}

	@Override
	protected void onResume() {
		initView();
		super.onResume();
	}

	/**
	 * Each row includes the same item layout, so the title and value views are looked up inside
	 * the given row to avoid matching another row's views with the same ids.
	 */
	private void initTextRly(RelativeLayout rly, String title, String value) {
		TextView rlyTitle = (TextView) rly.findViewById(R.id.uc_info_item_title);
		TextView rlyValue = (TextView) rly.findViewById(R.id.uc_info_item_value);
		rlyTitle.setText(title);
		rlyValue.setText(value);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_container:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * These request codes tell onActivityResult which of the three steps (gallery pick, camera
	 * capture, crop) returned.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESIZE_REQUEST_CODE = 2;
	/**
	 * The camera writes to this one file under external storage, so each capture overwrites the
	 * previous one.
	 */
	private static final String IMAGE_FILE_NAME = "header.jpg";

	/**
	 * Index 0 opens the gallery and index 1 the camera, matching the cases in showDialog's switch.
	 */
	private String[] items = new String[] { "选择本地图片", "拍照" };

	/**
	 * 显示修改头像的对话框
	 */
	private void showDialog() {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.setting_user_avatar))
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intentFromGallery = new Intent(
									Intent.ACTION_GET_CONTENT);
							intentFromGallery.addCategory(Intent.CATEGORY_OPENABLE);
							intentFromGallery.setType("image/*"); // 类型
							startActivityForResult(intentFromGallery,
									IMAGE_REQUEST_CODE);
							break;

						case 1:
							// The camera is only offered a target file when external storage is
							// mounted; otherwise a toast asks for a card.
							if (isSdcardExisting()) {
								Intent intentFromCapture = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								intentFromCapture.putExtra(
										MediaStore.EXTRA_OUTPUT, getImageUri());
								intentFromCapture.putExtra(
										MediaStore.EXTRA_VIDEO_QUALITY, 1);
								startActivityForResult(intentFromCapture,
										CAMERA_REQUEST_CODE);

							} else {
								AndroidUtils
										.toastInCenter(getString(R.string.please_put_sdcard));
							}
							break;
						}
					}
				})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancel at any step ends the chain, so no crop or upload follows.
		if (resultCode == RESULT_CANCELED)
			return;

		switch (requestCode) {

		case IMAGE_REQUEST_CODE:
			resizeImage(data.getData());
			break;

		case CAMERA_REQUEST_CODE:
			if (isSdcardExisting()) {
				// The camera result does not carry the image, so it is read back from the same
				// fixed URI that was passed as EXTRA_OUTPUT.
				resizeImage(getImageUri());
			} else {
				AndroidUtils.toastInCenter(getString(R.string.not_find_sdcard));
			}

			break;
		case RESIZE_REQUEST_CODE:
			// Only the crop step's result is uploaded; uploadImage reads the bitmap from its
			// extras.
			if (data != null) {
				uploadImage(data);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 检查是否存在SDCard
	 * 
	 * @return
	 */
	private boolean isSdcardExisting() {
		String state = Environment.getExternalStorageState();
		// Only a fully mounted state counts; for example MEDIA_MOUNTED_READ_ONLY returns false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}

		return false;
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void resizeImage(Uri uri) {
		// Asks the system crop action for a 1:1 square scaled to 150×150. Because return-data is
		// true, the cropped bitmap comes back in the result's "data" extra instead of a file,
		// which is where uploadImage reads it.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESIZE_REQUEST_CODE);

	}

	/**
	 * Reads the cropped bitmap, encodes it as PNG in memory and posts it as a multipart file with
	 * the user id and token. With no extras nothing is sent, and any exception while building the
	 * request is reported as a failed upload.
	 */
	private void uploadImage(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			try {
				Bitmap photo = extras.getParcelable("data");
				RequestParams params = new RequestParams();
				params.put("userId", UserSharepreferenceHelper.getAccountId());
				params.put("token", UserSharepreferenceHelper.getToken());
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// 压缩图片
				photo.compress(Bitmap.CompressFormat.PNG, 100, baos);
				ByteArrayInputStream bais = new ByteArrayInputStream(
						baos.toByteArray());

				params.put("avatar", bais, "avatar.png");
				baos.close();

				PmkerClient.post(NetConf.UPLOAD_AVATAR, params,
						new PmkerClient.Callback() {
							@Override
							public void handleResult(boolean isSuccess,
									String message, JSONObject data) {
								if (isSuccess) {
									JSONObject user = data.getJSONObject("user");
									// The image URL is read after saveUserInfo, so the view shows
									// whatever that call stored from the response.
									AndroidUtils.saveUserInfo(user);

									final String imgUrl = UserSharepreferenceHelper
											.getUserImgurl();
									AndroidUtils.toastInCenter("上传成功");
									Handler handler = new Handler();
									// 延时请求图片
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											DisplayImageOptions options = new DisplayImageOptions.Builder()
													.cacheInMemory(true)
													.cacheOnDisk(true)
													.showImageOnLoading(
															R.drawable.bobao_default_img)
													.showImageOnFail(
															R.drawable.bobao_default_img)
													.bitmapConfig(
															Bitmap.Config.RGB_565)
													.build();
											ImageLoader.getInstance()
													.displayImage(imgUrl,
															useravatorIV,
															options);
										}
									}, 1000);

								} else {
									AndroidUtils.toastInCenter("上传失败");
								}
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
				AndroidUtils.toastInCenter("上传失败");
			}
		}
	}

	/**
	 * 拍照图片在SD卡中的保存路径
	 */
	private Uri getImageUri() {
		return Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
				IMAGE_FILE_NAME));
	}

	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Repeats the account check from onCreate every time the screen comes back to the front.
		if(UserSharepreferenceHelper.getAccountId()<=0){
			UserCenterActivity.this.finish();
		}
	}
}
