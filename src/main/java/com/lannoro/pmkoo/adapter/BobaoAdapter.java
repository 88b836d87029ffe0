/*
 * Fills bobao_item rows from TopicalCacheEntity objects: title, author name and avatar, top image,
 * push time and the view, comment and collect counts. Images load through the Universal Image
 * Loader singleton with memory and disk caching. A placeholder drawable stands in while an image
 * loads, when it fails and when its uri is empty. bindData and addItemLast change only the
 * adapter's own list and never notify, so the caller must call notifyDataSetChanged after either
 * one.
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
import com.lannoro.pmkoo.nets.NetConf;
import com.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Topic rows of the broadcast and recommend lists. The callers keep their own list for clicks, so
 * this adapter shows a copy of what it is given and sets no click handler.
 */
public class BobaoAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<TopicalCacheEntity> list = new ArrayList<TopicalCacheEntity>();
	/**
	 * RGB_565 stores 2 bytes per pixel instead of 4, which halves the memory of decoded images but
	 * drops alpha.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.showImageOnLoading(R.drawable.bobao_default_img)
			.showImageOnFail(R.drawable.bobao_default_img)
			.showImageForEmptyUri(R.drawable.bobao_default_img)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	private DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.showImageOnLoading(R.drawable.avatar_default)
			.showImageOnFail(R.drawable.avatar_default)
			.showImageForEmptyUri(R.drawable.avatar_default)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	public BobaoAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void bindData(List<TopicalCacheEntity> list) {
		// The copy keeps later changes to the caller's list out of this adapter, and addItemLast
		// appends to the copy, not to the caller's list.
		this.list = new ArrayList<TopicalCacheEntity>(list);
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
		ViewHolder holder;
		// The holder keeps the row's views, so a recycled row skips the eight findViewById calls.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.bobao_item, parent, false);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.bobao_item_avator_img);
			holder.name = (TextView) convertView.findViewById(R.id.bobao_item_avator_name);
			holder.img = (ImageView) convertView.findViewById(R.id.bobao_item_img);
			holder.title = (TextView) convertView.findViewById(R.id.bobao_item_title);
			holder.time = (TextView) convertView.findViewById(R.id.bobao_item_push_time);
			holder.lookSize = (TextView) convertView.findViewById(R.id.bobaoitem_looksize);
			holder.commentSize = (TextView) convertView.findViewById(R.id.bobaoitem_comment_size);
			holder.collectSize = (TextView) convertView.findViewById(R.id.bobaoitem_collect_size);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows restored from the database carry no image, time, view count or author.
		TopicalCacheEntity en = list.get(position);
		holder.title.setText(en.getTitle());
		// A null name shows as empty text.
		holder.name.setText(en.getUserNickname() == null ? "" : en.getUserNickname());
		String avatar = en.getUserImg();
		// Only relative paths get NetConf.IMGHEAD in front, so "a/b.jpg" becomes IMGHEAD +
		// "a/b.jpg". A path starting with "http" is used as is. An empty one goes to the loader
		// unchanged, so the default avatar shows.
		if (!TextUtils.isEmpty(avatar) && !avatar.startsWith("http")) {
			avatar = NetConf.IMGHEAD + avatar;
		}
		ImageLoader.getInstance().displayImage(avatar, holder.avatar, avatarOptions);
		// A non-empty top image path always gets the prefix. An empty one becomes null, which
		// shows bobao_default_img.
		String img = TextUtils.isEmpty(en.getImgTop()) ? null : NetConf.IMGHEAD + en.getImgTop();
		ImageLoader.getInstance().displayImage(img, holder.img, options);
		holder.time.setText(en.getPushTime() == null ? "" : AndroidUtils.getTimeSpanStr(en.getPushTime()));
		holder.lookSize.setText(en.getLookSize() == null ? "0" : en.getLookSize());
		holder.commentSize.setText(en.getCommentSize() + "");
		holder.collectSize.setText(en.getCollectSize() + "");
		return convertView;
	}

	private class ViewHolder {
		ImageView avatar;
		TextView name;
		ImageView img;
		TextView title;
		TextView time;
		TextView lookSize;
		TextView commentSize;
		TextView collectSize;
	}
}
