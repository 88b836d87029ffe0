/*
 * Feeds goods pictures to the shop tab's top slider. refreshDataAndNotify swaps in the slide list
 * and redraws. getView folds each position onto the list through getItem and loads that goods'
 * picture, falling back to the default image.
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
import com.lannoro.pmkoo.model.store.StoreDetailsEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Pictures of the shop tab's top slider, one per top goods (its imgInfo). The strip is endless: it reports
 * Integer.MAX_VALUE positions, and position p shows slide p % size, as the slider's listeners fold them.
 */
public class ShopTopImgAdapter extends BaseAdapter {

	/**
	 * Empty until the first refresh, so the slider reports no positions and getView is not asked
	 * for a slide.
	 */
	private ArrayList<StoreDetailsEntity> list = new ArrayList<StoreDetailsEntity>();
	private LayoutInflater mInflater;
	private DisplayImageOptions options;

	public ShopTopImgAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showImageOnLoading(R.drawable.default_goods_img).showImageOnFail(R.drawable.default_goods_img)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void refreshDataAndNotify(ArrayList<StoreDetailsEntity> slides) {
		// Keeps the caller's list itself. The list must not be null, since getCount calls isEmpty
		// on it.
		list = slides;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Folded by remainder: 5 slides and position 12 give slide 2.
		return list.get(position % list.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.slidetop_adapter_item, parent, false);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.slide_adapter_item_img);
		String name = ((StoreDetailsEntity) getItem(position)).getImgInfo();
		// These options have no empty-uri image, so an empty name sets the default picture
		// directly.
		if (!TextUtils.isEmpty(name)) {
			ImageLoader.getInstance().displayImage("http://img.shop.example:9300/upload/" + name, img, options);
		} else {
			img.setImageResource(R.drawable.default_goods_img);
		}
		return convertView;
	}
}
