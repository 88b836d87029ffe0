/*
 * Shows the images of one feed post as cells of a grid. The layout used for each cell depends on
 * how many images the post has, so every cell in one grid shares the same look. Each image name is
 * appended to the upload base address and loaded through the shared ImageLoader, with memory and
 * disk caching.
 */
package com.lannoro.pmkoo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannoro.pmkoo.R;

import java.util.List;

public class CommentImgAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Image names relative to the upload base, not full addresses; the list is kept as passed in.
	 */
	private List<String> imglist;
	private Context mContext;

	public CommentImgAdapter(Context context, List<String> imglist) {
		this.imglist = imglist;
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return imglist.size();
	}

	@Override
	public Object getItem(int position) {
		return imglist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// The layout is chosen only when a view is first inflated, and it depends on the size
			// of the whole list, not on the position. One image gets comment_item_img0. Two or
			// four images get the two-column cell. Three, or five and more, get the three-column
			// cell.
			if (imglist.size() == 1) { // 1张照片
				convertView = mInflater
						.inflate(R.layout.comment_item_img0, null);
				holder.img = (ImageView) convertView
						.findViewById(R.id.comment_img_item_img0);

			} else if (imglist.size() == 2 || imglist.size() == 4) { // 2或4张照片
				convertView = mInflater.inflate(R.layout.comment_img_item_img2,
						null);
				holder.img = (ImageView) convertView
						.findViewById(R.id.comment_img_item_img2);

			} else { // 3张或非1,2,4的张照片
				convertView = mInflater.inflate(R.layout.comment_img_item, null);
				holder.img = (ImageView) convertView
						.findViewById(R.id.comment_img_item_img);

			}
			// The holder is stored on the view so a recycled view skips the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// With an empty list getView is not called for any position, so this check only guards the
		// get below.
		if (imglist.size() > 0) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			// The name is set as the tag and a default background is set before loading, so a
			// recycled cell does not keep showing the previous image while the new one arrives.
			holder.img.setTag(imglist.get(position));
			holder.img.setBackgroundResource(R.drawable.dynamic_defaultlogo);
			ImageLoader.getInstance().displayImage(
					"http://img.feedapp.example:9300/upload/" + imglist.get(position), holder.img,
					options);
		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView img;
	}

}
