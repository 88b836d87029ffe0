/*
 * Turns a list of ranking entities into ListView rows. getView inflates or reuses a row, loads the
 * avatar through the shared ImageLoader with placeholders, numbers the row by its position and
 * formats the score as money. bindDatas sets the list and the BaseAdapter methods read it. type is
 * fixed at construction and only chooses the label in front of the score.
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
import com.lannoro.pmkoo.model.JinbiPaihangEntity;
import com.lannoro.pmkoo.nets.NetConf;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Ranking rows: avatar, name (the account id when there is none) and the score, which the server
 * sends in hundredths. type 1 is the credit ranking, 2 the donation ranking; it picks the score's label.
 */
public class JinbiPaihangAdapter extends BaseAdapter {

	/**
	 * Only the value 2 is tested, so every other value gets the 现金 label.
	 */
	private final int type;
	/**
	 * Starts empty, so getCount is 0 until bindDatas is called.
	 */
	private List<JinbiPaihangEntity> list = new ArrayList<JinbiPaihangEntity>();
	private LayoutInflater mInflater;
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisk(true).showImageOnLoading(R.drawable.paaihang_default).showImageForEmptyUri(R.drawable.paaihang_default)
			.showImageOnFail(R.drawable.paaihang_default).bitmapConfig(Bitmap.Config.RGB_565).build();

	public JinbiPaihangAdapter(Context context, int type) {
		this.type = type;
		this.mInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list itself rather than a copy and does not call notifyDataSetChanged, so
	 * the caller notifies after binding. The list must not be null, since getCount reads its size.
	 */
	public void bindDatas(List<JinbiPaihangEntity> list) {
		this.list = list;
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
			convertView = mInflater.inflate(R.layout.jinbi_paihang_item, parent, false);
		}
		JinbiPaihangEntity entity = list.get(position);
		ImageView avatar = (ImageView) convertView.findViewById(R.id.jinbiitem_avator_img);
		String img = entity.getAvatorimg();
		// An empty or null name passes null, which makes the loader show the empty-uri
		// placeholder. A value starting with http is used as it is, and any other value is
		// appended to NetConf.IMGHEAD.
		ImageLoader.getInstance().displayImage(TextUtils.isEmpty(img) ? null
				: img.startsWith("http") ? img : NetConf.IMGHEAD + img, avatar, options);
		// Rows are numbered from 1: position 0 shows "1. " and then the name, or the user id when
		// the name is empty.
		String name = entity.getAvatorName();
		((TextView) convertView.findViewById(R.id.jinbiitem_avator_name)).setText(
				(position + 1) + ". " + (TextUtils.isEmpty(name) ? String.valueOf(entity.getUserId()) : name));
		// The server sends hundredths as text, so "12345" becomes 123.45 and shows as 123.45元
		// after the label. An empty value shows 0.00, and text that is not a number throws
		// NumberFormatException out of getView.
		float score = TextUtils.isEmpty(entity.getJinbi()) ? 0 : Float.parseFloat(entity.getJinbi()) / 100;
		((TextView) convertView.findViewById(R.id.jinbiitem_jinbicount)).setText(
				String.format("%s %.2f元", type == 2 ? "捐赠" : "现金", score));
		return convertView;
	}
}
