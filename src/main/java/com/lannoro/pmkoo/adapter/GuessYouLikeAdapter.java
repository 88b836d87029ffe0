/*
 * Shows recommended goods as rows of image, name, price and purchase count, and opens the store
 * item screen when a row is tapped. The list comes in through the constructor and can be replaced
 * with refreshDataAndNotified. getView binds each row through a reused ViewHolder and attaches a
 * fresh click listener on every bind. Because of that, a recycled row always opens the goods now
 * at its position.
 */
package com.lannoro.pmkoo.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.lannoro.pmkoo.activity.StoreItemActivity;
import com.lannoro.pmkoo.model.store.StoreDetailsEntity;
import com.lannoro.pmkoo.model.store.StoreEntity;

import java.util.List;

public class GuessYouLikeAdapter extends BaseAdapter {

	private List<StoreDetailsEntity> list;
	private LayoutInflater mInflater;
	private Context context;

	public GuessYouLikeAdapter(List<StoreDetailsEntity> list, Context ctx) {
		this.list = list;
		this.context = ctx;
		mInflater = LayoutInflater.from(ctx);
	}

	/**
	 * A null or empty list is ignored, so the previous rows stay on screen.
	 */
	public void refreshDataAndNotified(List<StoreDetailsEntity> _list) {
		if (null != _list && _list.size() > 0) {
			this.list = _list;
			notifyDataSetChanged();
		}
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

	private class ViewHolder {
		ImageView logo = null;
		TextView title = null;
		TextView price = null;
		TextView sellCount = null;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.goods_item_info_1, null);
			holder = new ViewHolder();
			holder.logo = (ImageView) convertView.findViewById(R.id.goods_logo);
			holder.title = (TextView) convertView
					.findViewById(R.id.goods_title);
			holder.price = (TextView) convertView
					.findViewById(R.id.goods_price);
			holder.sellCount = (TextView) convertView
					.findViewById(R.id.goods_sell_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final StoreDetailsEntity en = (StoreDetailsEntity) getItem(position);
		String url = en.getGoodsImgList();

		if (!TextUtils.isEmpty(url)) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoader.getInstance().displayImage(
					"http://img.store.example:9300/upload/" + url, holder.logo,
					options);
		}

		holder.title.setText(en.getGoodsname());

		float rmb = 0.00f;
		try {
			// The price is parsed as an integer count of hundredths: "1999" shows as 19.99元, and
			// "100" shows as 1.0元 because the float is printed as is. Anything that fails to parse
			// shows as 0.0元.
			int price = Integer.valueOf(en.getGoodsPrice());
			rmb = (float) price / 100;
		} catch (Exception e) {
			rmb = 0.00f;
		}
		holder.price.setText("" + rmb + "元");

		// The shown count starts at a base of 20 and adds total sales when present. For example, 5
		// sales gives "25人购买", and a missing sales value gives "20人购买".
		int buyerCount = 20; // 购买人数基数
		if (null != en.getTotalSales())
			buyerCount += en.getTotalSales();
		holder.sellCount.setText("" + buyerCount + "人购买");

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Only the id is set on the StoreEntity handed to the item screen, and it is
				// filled from the goods id.
				StoreEntity data = new StoreEntity();
				data.setStoreId(en.getGoodsId());
				Intent mIntent = new Intent(context, StoreItemActivity.class);
				mIntent.putExtra("storeEntity", data);
				context.startActivity(mIntent);
			}
		});

		return convertView;
	}

}
