/*
 * Lists the user's collected topics with a thumbnail, a shortened title and a formatted publish
 * time. Data is bound with bindData and extended with addItemLast. getView reuses rows through a
 * tagged ViewHolder and loads each thumbnail asynchronously from a fixed upload base URL plus the
 * entity's image path.
 */
package com.lannoro.pmkoo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.model.TopicalCacheEntity;
import com.utils.AndroidUtils;

import java.util.List;

public class MyCollectAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Null until bindData runs and held by reference, so addItemLast also grows the caller's list.
	 * Neither bindData nor addItemLast redraws the list.
	 */
	private List<TopicalCacheEntity> list;
	private Context mContext;

	public MyCollectAdapter(Context context) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public void bindData(List<TopicalCacheEntity> list) {
		this.list = list;
	}

	public void addItemLast(List<TopicalCacheEntity> list) {
		this.list.addAll(list);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			// Inflated without a parent, so layout attributes on the row's root element are not
			// applied.
			convertView = mInflater.inflate(R.layout.mycollect_item, null);
			mHolder.Img = (ImageView) convertView.findViewById(R.id.collect_item_img);
			mHolder.title = (TextView) convertView.findViewById(R.id.collect_item_title);
			mHolder.time = (TextView) convertView.findViewById(R.id.collect_collect_item_publishtime);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		String title = list.get(position).getTitle();
		// Titles longer than 11 characters keep their first 11 and gain "...". A 15-character
		// title shows 11 characters then "...", while a title of 11 or fewer is unchanged. The
		// title must not be null.
		if(title.length()>11)
		title =title.substring(0, 11)+"...";
		mHolder.title.setText(title);
		
		String time = AndroidUtils.formatDateTime(list.get(position).getPushTime());
		mHolder.time.setText(time);
		
		String Img_path = list.get(position).getImgTop();
		// With an empty path nothing is loaded; a recycled row drops its pending load and shows the
		// placeholder instead of its previous image.
		if (!TextUtils.isEmpty(Img_path)) {
			// The loading image doubles as the failure image. RGB_565 halves per-pixel memory
			// compared with ARGB_8888 by dropping alpha.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.showImageOnLoading(R.drawable.collection_data_loading)
					.showImageOnFail(R.drawable.collection_data_loading)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoader.getInstance().displayImage(
					"http://img.store.example:9300/upload/" + Img_path, mHolder.Img,
					options);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(mHolder.Img);
			mHolder.Img.setImageResource(R.drawable.collection_data_loading);
		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView Img;
		public TextView title;
		public TextView time;
	}
}
