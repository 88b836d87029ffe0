/*
 * Fills a grid with a feed's images, one ImageView per image name in the list given at
 * construction. Each name is appended to the upload base and loaded through the shared ImageLoader
 * with memory and disk caching. A default image shows while loading and on failure.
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

public class FeedImgGridAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Names relative to the upload base, kept as passed in.
	 */
	private List<String> imglist;
	private Context mContext;

	public FeedImgGridAdapter(Context context, List<String> imglist) {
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
			convertView = mInflater.inflate(R.layout.feed_img_grid_item, null);
			holder.img = (ImageView) convertView
					.findViewById(R.id.feed_img_grid_item_img);
			// The holder is kept as the view's tag so a recycled cell reuses its ImageView.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// getView is only called when the list has entries, so this check only guards the get
		// below.
		if (imglist.size() > 0) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.showImageOnLoading(R.drawable.bobao_default_img)
					.showImageOnFail(R.drawable.bobao_default_img)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
				// The loading placeholder replaces whatever a recycled cell showed before the new
				// image arrives.
				ImageLoader.getInstance().displayImage( "http://img.feedapp.example:9300/upload/"+imglist.get(position), holder.img, options);

		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView img;
	}

}
