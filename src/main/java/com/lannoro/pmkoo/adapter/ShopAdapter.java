/*
 * Feeds goods entities to the shop grid. bindDataAndNotify replaces the list with a copy, and
 * addItemLastAndNotify appends the next page to it. getView reuses or inflates a cell, fills it
 * through the static bindGoods and sets a click listener for its position. TypeStoreAdapter shares
 * bindGoods, so every layout it fills must hold the newstore_name and newstore_price views.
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

import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.model.store.StoreEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Goods cells of the shop tab grid. A tap opens the goods page through ShopItemClickListener.
 */
public class ShopAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts empty, so the grid shows no cells before the first bind.
	 */
	private List<StoreEntity> list = new ArrayList<StoreEntity>();
	private LayoutInflater mInflater;
	private DisplayImageOptions options;

	public ShopAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showImageOnLoading(R.drawable.default_goods_img).showImageOnFail(R.drawable.default_goods_img)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Returns the live list, not a copy, and changes made to it show after the next notify.
	 */
	public List<StoreEntity> getList() {
		return list;
	}

	/** Replaces the goods shown. */
	public void bindDataAndNotify(List<StoreEntity> stores) {
		// Copying keeps later changes to the caller's list out of the grid and gives
		// addItemLastAndNotify a list that can always grow.
		list = new ArrayList<StoreEntity>(stores);
		notifyDataSetChanged();
	}

	/** Appends a further page. */
	public void addItemLastAndNotify(List<StoreEntity> stores) {
		list.addAll(stores);
		notifyDataSetChanged();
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
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.newstore_item, parent, false);
		}
		bindGoods(convertView, R.id.newstore_img, list.get(position), options);
		convertView.setOnClickListener(new ShopItemClickListener(this, position));
		return convertView;
	}

	/** Fills a goods cell: picture, name and price (hundredths shown as yuan). */
	static void bindGoods(View cell, int imgId, StoreEntity store, DisplayImageOptions options) {
		ImageView img = (ImageView) cell.findViewById(imgId);
		// A non-empty name is appended to the fixed upload address. An empty name sets the default
		// picture directly, since these options have no empty-uri image.
		if (!TextUtils.isEmpty(store.getImgUrl())) {
			ImageLoader.getInstance().displayImage("http://img.shop.example:9300/upload/" + store.getImgUrl(), img, options);
		} else {
			img.setImageResource(R.drawable.default_goods_img);
		}
		((TextView) cell.findViewById(R.id.newstore_name)).setText(store.getStoreName());
		// A price that is null or not an integer leaves 0 and shows as 0.0元. A price of 1990
		// hundredths gives 19.9 and shows as 19.9元, because the float is printed with its own
		// toString and not with two decimals.
		float rmb = 0f;
		try {
			rmb = Integer.valueOf(store.getPrice()) / 100f;
		} catch (Exception e) {
		}
		((TextView) cell.findViewById(R.id.newstore_price)).setText(rmb + "元");
	}
}
