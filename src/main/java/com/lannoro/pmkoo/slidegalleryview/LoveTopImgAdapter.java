/*
 * Feeds charity pictures to the love screen's top slider from a list held by reference, so the
 * caller's later changes show after a notify. getView folds any position onto the list through
 * getItem and loads that charity's top picture with placeholders.
 */
package com.lannoro.pmkoo.slidegalleryview;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.model.CommonWeal;
import com.lannoro.pmkoo.nets.NetConf;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Pictures of the love screen's top slider, one per top charity (its imgTop). The strip is endless:
 * it reports Integer.MAX_VALUE positions, and position p shows charity p % size, as LoveActivity
 * folds the selected position.
 */
public class LoveTopImgAdapter extends BaseAdapter {

	private List<CommonWeal> list;
	private LayoutInflater mInflater;
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisk(true).showImageOnLoading(R.drawable.gongyi_default_img).showImageForEmptyUri(R.drawable.gongyi_default_img)
			.showImageOnFail(R.drawable.gongyi_default_img).bitmapConfig(Bitmap.Config.RGB_565).build();

	public LoveTopImgAdapter(Context context, List<CommonWeal> list) {
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// An empty list reports zero positions, which also keeps getItem's remainder from dividing
		// by zero.
		return list.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// With 3 charities, position 7 gives 7 % 3 = 1, the second charity.
		return list.get(position % list.size());
	}

	@Override
	public long getItemId(int position) {
		// This is the unfolded position, so the same charity has a different id on each lap.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.slidegrally_imageview, parent, false);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.slidegaraly_img);
		String name = ((CommonWeal) getItem(position)).getImgTop();
		// An empty name passes null, which gives the empty-uri placeholder.
		ImageLoader.getInstance().displayImage(TextUtils.isEmpty(name) ? null : NetConf.IMGHEAD + name, img, options);
		return convertView;
	}
}
