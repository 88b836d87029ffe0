/*
 * Feeds goods entities to a category or search grid in the same way as ShopAdapter. The list is
 * replaced by a copy or grown page by page, and ShopAdapter.bindGoods fills each cell using this
 * layout's own image view id.
 */
package com.lannoro.pmkoo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.model.store.StoreEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Goods cells of a category or search grid. A tap opens the goods page through StoreItemClickListener.
 */
public class TypeStoreAdapter extends BaseAdapter {

	/**
	 * context and list are package-private, so other classes of this package can reach them
	 * directly.
	 */
	Context context;
	List<StoreEntity> list = new ArrayList<StoreEntity>();
	private LayoutInflater mInflater;
	private DisplayImageOptions options;

	public TypeStoreAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showImageOnLoading(R.drawable.default_goods_img).showImageOnFail(R.drawable.default_goods_img)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/** Replaces the goods shown. */
	public void bindDataAndNotify(List<StoreEntity> stores) {
		// A copy of the argument, so appends through addItemLastAndNotify never change the
		// caller's list.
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
			convertView = mInflater.inflate(R.layout.type_new_store_item_, parent, false);
		}
		// The type_new_store_item_ layout must also contain newstore_name and newstore_price,
		// which bindGoods looks up besides the image.
		ShopAdapter.bindGoods(convertView, R.id.newstore_img_type, list.get(position), options);
		// A new listener per bind ties the cell to its current position after recycling.
		convertView.setOnClickListener(new StoreItemClickListener(this, position));
		return convertView;
	}
}
