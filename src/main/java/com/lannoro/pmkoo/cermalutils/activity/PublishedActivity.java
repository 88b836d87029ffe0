/*
 * Collects a text and a list of image paths, then posts them as one multipart request through
 * PmkerClient. The images list drives the photo grid: addImage appends and notifies GridAdapter,
 * whose last cell is the add button while fewer than nine photos are held. Tapping that cell opens
 * a popup whose camera and gallery rows start activities for results. onActivityResult turns the
 * returned file path or content URI into a new image, and send opens each image as a stream only
 * when posting.
 */
package com.lannoro.pmkoo.cermalutils.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.activity.BaseActivity;
import com.lannoro.pmkoo.cermalutils.ImageItem;
import com.lannoro.pmkoo.model.PushEntity;
import com.lannoro.pmkoo.nets.NetConf;
import com.lannoro.pmkoo.nets.PmkerClient;
import com.lannoro.pmkoo.widget.ProgressDialog;
import com.utils.AndroidUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 发表动弹: text and up to 9 photos, taken with the camera or picked from the gallery. Text only
 * goes to SAVE_FEED_TEXT, photos only to SAVE_FEED_IMG, both to SAVE_FEED. Started from the lock
 * screen with extra "PUSH" (a PushEntity of type 1), it begins with that photo.
 */
public class PublishedActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * The grid size limit: with nine images the add cell disappears, so no more can be picked.
	 */
	private static final int MAX_IMAGES = 9;
	private static final int TAKE_PICTURE = 1;
	private static final int PICK_PICTURE = 2;

	private EditText textMsg;
	private View sendView;
	private GridAdapter adapter;
	private PopupWindow popupWindow;
	private ProgressDialog progressDialog;
	private List<ImageItem> images = new ArrayList<ImageItem>();
	/**
	 * Set by takePhoto before the camera starts and read back in onActivityResult, since the
	 * camera writes to this path and returns no data of its own.
	 */
	private String cameraPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera);
		textMsg = (EditText) findViewById(R.id.pm_text_msg);
		sendView = findViewById(R.id.activity_selectimg_send);
		sendView.setOnClickListener(this);
		findViewById(R.id.back_container).setOnClickListener(this);
		GridView gridView = (GridView) findViewById(R.id.noScrollgridview);
		adapter = new GridAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		progressDialog = new ProgressDialog(this);

		PushEntity push = (PushEntity) getIntent().getSerializableExtra("PUSH");
		// Only a push of type 1 with a path seeds the grid, and any other extra opens an empty
		// form.
		if (push != null && push.getType() == 1 && push.getUripath() != null) {
			addImage(push.getUripath());
		}
	}

	private void addImage(String path) {
		ImageItem item = new ImageItem();
		item.imagePath = path;
		item.isSelected = true;
		images.add(item);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_container:
			finish();
			break;
		case R.id.activity_selectimg_send:
			send();
			break;
		case R.id.item_popupwindows_camera:
			popupWindow.dismiss();
			takePhoto();
			break;
		case R.id.item_popupwindows_Photo:
			popupWindow.dismiss();
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.addCategory(Intent.CATEGORY_OPENABLE);
			pick.setType("image/*");
			startActivityForResult(pick, PICK_PICTURE);
			break;
		default:
			// Any other click that reaches this listener comes from the popup content or its
			// cancel row, and it only closes the popup.
			popupWindow.dismiss();
			break;
		}
	}

	/** The last cell adds a photo; tapping a photo offers to take it out. */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// getCount adds the add cell only below MAX_IMAGES, so position equals images.size() only
		// when that cell is shown.
		if (position == images.size()) {
			showPopup(view);
		} else {
			new AlertDialog.Builder(this).setItems(new String[] { "删除" }, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Removing an image brings the add cell back if nine were held.
					images.remove(position);
					adapter.notifyDataSetChanged();
				}
			}).show();
		}
	}

	private void showPopup(View anchor) {
		View content = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
		content.setOnClickListener(this);
		content.findViewById(R.id.item_popupwindows_camera).setOnClickListener(this);
		content.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(this);
		content.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(this);
		// The last argument makes the popup focusable, so it receives key events such as back. It
		// fills the window and is shown from the bottom.
		popupWindow = new PopupWindow(content, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, true);
		popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	private void takePhoto() {
		File dir = new File(Environment.getExternalStorageDirectory(), "pmkooscreen");
		dir.mkdirs();
		// A timestamp name, so repeated captures write separate files, such as 123.jpg under
		// pmkooscreen.
		cameraPath = new File(dir, System.currentTimeMillis() + ".jpg").getPath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
		startActivityForResult(intent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or picker returns without adding anything.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == TAKE_PICTURE && cameraPath != null) {
			addImage(cameraPath);
		} else if (requestCode == PICK_PICTURE && data != null && data.getData() != null) {
			// A picked image is kept as its content URI string, and openImage and displayUri
			// recognise the content: prefix later.
			addImage(data.getData().toString());
		}
	}

	private void send() {
		String content = textMsg.getText().toString().trim();
		// Trimmed text counts as empty, so whitespace alone with no images is refused.
		if (content.length() == 0 && images.isEmpty()) {
			AndroidUtils.toastInCenter("写点什么或添加图片吧");
			return;
		}
		if (!AndroidUtils.isNetworkConnected(this)) {
			AndroidUtils.toastInCenter("请检查网络");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("userId", UserSharepreferenceHelper.getAccountId());
		params.put("token", UserSharepreferenceHelper.getToken());
		if (content.length() > 0) {
			params.put("content", content);
		}
		// The both-empty case was refused above, so exactly one of the three endpoints always
		// applies.
		String url = images.isEmpty() ? NetConf.SAVE_FEED_TEXT : content.length() == 0 ? NetConf.SAVE_FEED_IMG : NetConf.SAVE_FEED;
		try {
			for (int i = 0; i < images.size(); i++) {
				String path = images.get(i).imagePath;
				// A path ending in a name with an extension keeps that name, so
				// /sdcard/pmkooscreen/123.jpg gives 123.jpg. A content URI whose last segment is
				// only a number has no extension, so the first image is sent as img0.jpg.
				String name = path.matches(".*/[^/]+\\.\\w+") ? path.substring(path.lastIndexOf('/') + 1) : "img" + i + ".jpg";
				// Parts are named img0, img1 and so on in grid order, and each stream is opened
				// here before the request starts.
				params.put("img" + i, openImage(path), name);
			}
		} catch (IOException e) {
			// One unreadable image stops the whole post before anything is sent.
			AndroidUtils.toastInCenter("图片读取失败");
			return;
		}
		// The button stays disabled until the callback, so a second tap cannot post the same feed
		// again while the request runs.
		sendView.setEnabled(false);
		progressDialog.show();
		PmkerClient.post(url, params, new PmkerClient.Callback() {
			@Override
			public void handleResult(boolean isSuccess, String msg, JSONObject data) {
				// Both outcomes restore the button, and only success closes the screen.
				progressDialog.dismiss();
				sendView.setEnabled(true);
				if (isSuccess) {
					AndroidUtils.toastInCenter("发布成功");
					finish();
				} else {
					AndroidUtils.toastInCenter(AndroidUtils.isNullOrEmptyString(msg) ? "发布失败" : msg);
				}
			}
		});
	}

	private InputStream openImage(String path) throws IOException {
		// Gallery picks are content URIs and go through the content resolver, while camera shots
		// are plain file paths.
		if (path.startsWith("content:")) {
			return getContentResolver().openInputStream(Uri.parse(path));
		}
		return new FileInputStream(path);
	}

	private static String displayUri(String path) {
		return path.startsWith("content:") || path.startsWith("file:") ? path : "file://" + path;
	}

	private class GridAdapter extends BaseAdapter {
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.dynamic_defaultlogo)
				.showImageOnFail(R.drawable.dynamic_defaultlogo)
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		@Override
		public int getCount() {
			// One extra cell for the add button below MAX_IMAGES: 3 images give 4 cells, and 9
			// give 9.
			return images.size() < MAX_IMAGES ? images.size() + 1 : images.size();
		}

		@Override
		public Object getItem(int position) {
			// The add cell has no item, so it returns null.
			return position < images.size() ? images.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_published_grida, parent, false);
			}
			ImageView img = (ImageView) convertView.findViewById(R.id.item_grida_image);
			if (position == images.size()) {
				// Cancelling first stops a pending load, started when this recycled view showed a
				// photo, from overwriting the add icon.
				ImageLoader.getInstance().cancelDisplayTask(img);
				img.setImageResource(R.drawable.icon_addpic_unfocused);
			} else {
				ImageLoader.getInstance().displayImage(displayUri(images.get(position).imagePath), img, options);
			}
			return convertView;
		}
	}
}
