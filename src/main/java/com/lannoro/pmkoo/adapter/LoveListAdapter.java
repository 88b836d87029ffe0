/*
 * Shows charity entities as list rows. The constructor and replaceDataAndNotify copy entries into
 * the adapter's own list, and getView fills each reused row with the top picture, title, summary
 * and donation totals. Every bound row gets a fresh click listener carrying its position, so a
 * recycled row opens the charity it now shows.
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
import com.lannoro.pmkoo.model.CommonWeal;
import com.lannoro.pmkoo.nets.NetConf;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Charity rows of the love screen. A tap on a row opens that charity (LoveListItemClickListener).
 */
public class LoveListAdapter extends BaseAdapter {

	Context mContext;
	/**
	 * Owned by the adapter: entries are copied in, so later changes to the caller's list do not
	 * reach the rows until replaceDataAndNotify.
	 */
	private List<CommonWeal> list = new ArrayList<CommonWeal>();
	private LayoutInflater mInflater;
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisk(true).showImageOnLoading(R.drawable.gongyi_default_img).showImageForEmptyUri(R.drawable.gongyi_default_img)
			.showImageOnFail(R.drawable.gongyi_default_img).bitmapConfig(Bitmap.Config.RGB_565).build();

	public LoveListAdapter(Context context, List<CommonWeal> list) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.list.addAll(list);
	}

	/**
	 * Clears and refills the same list object before notifying. An empty argument leaves no rows.
	 */
	public void replaceDataAndNotify(List<CommonWeal> list) {
		this.list.clear();
		this.list.addAll(list);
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.love_item, parent, false);
		}
		// The donated credit is in hundredths, so 5000 with 3 donors shows as 50.00元 · 3人 in the
		// totals line.
		CommonWeal weal = list.get(position);
		ImageView img = (ImageView) convertView.findViewById(R.id.love_item_Img);
		String name = weal.getImgTop();
		// An empty picture name passes null, so the loader shows the empty-uri placeholder instead
		// of requesting NetConf.IMGHEAD alone.
		ImageLoader.getInstance().displayImage(TextUtils.isEmpty(name) ? null : NetConf.IMGHEAD + name, img, options);
		((TextView) convertView.findViewById(R.id.love_item_title)).setText(weal.getTitle());
		((TextView) convertView.findViewById(R.id.love_item_intr)).setText(weal.getSummary());
		((TextView) convertView.findViewById(R.id.total_love_credit)).setText(String.format("%.2f元 · %d人",
				weal.getDonateCreditCount() / 100f, weal.getDonatePersonCount()));
		// Replaces the listener set for the row's previous position when the view is recycled.
		convertView.setOnClickListener(new LoveListItemClickListener(this, position));
		return convertView;
	}
}
