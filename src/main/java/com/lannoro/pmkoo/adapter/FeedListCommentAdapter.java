/*
 * Shows a list of feed comments, each row with the commenter's avatar, nickname and comment text.
 * The caller supplies the list with bindData and can extend it with addItemLast. getView reuses
 * inflated rows through a tagged ViewHolder and loads avatars asynchronously from a fixed upload
 * base URL plus each entity's image path.
 */
package com.lannoro.pmkoo.adapter;

import android.annotation.SuppressLint;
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
import com.lannoro.pmkoo.model.FeedCommentListEntity;

import java.util.List;

public class FeedListCommentAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Held by reference, not copied, and null until bindData runs, so bindData must come before
	 * the adapter is attached or queried.
	 */
	private List<FeedCommentListEntity> list;

	public FeedListCommentAdapter(Context context) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Only swaps the reference, so the caller must call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void bindData(List<FeedCommentListEntity> list) {
		this.list = list;
	}

	/**
	 * Appends into the bound list object itself, so the caller's list grows too, and no redraw is
	 * triggered here.
	 */
	public void addItemLast(List<FeedCommentListEntity> list) {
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			// Inflated without a parent, so layout attributes on the row's root element are not
			// applied.
			convertView = mInflater.inflate(
					R.layout.pengyouquan_list_comment_item, null);
			mHolder.avatorImg = (ImageView) convertView
					.findViewById(R.id.comment_list_avator);
			mHolder.avatorTxt = (TextView) convertView
					.findViewById(R.id.comment_list_usernickname);
			mHolder.CommentTxt = (TextView) convertView
					.findViewById(R.id.topical_list_comment);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		mHolder.CommentTxt.setText(list.get(position).getCommentContent());
		mHolder.avatorTxt.setText(list.get(position).getUserNickName());
		
		String Icon_path = list.get(position).getUserImg();

		if (!TextUtils.isEmpty(Icon_path)) {
			// The default avatar shows while loading and on failure, and RGB_565 stores two bytes
			// per pixel instead of four by dropping alpha.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.showImageOnLoading(R.drawable.avatar_default)
					.showImageOnFail(R.drawable.avatar_default)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoader.getInstance().displayImage(
					"http://img.store.example:9300/upload/" + Icon_path, mHolder.avatorImg,
					options);
		}
		return convertView;
	}

	private class ViewHolder {

		public TextView CommentTxt;
		public ImageView avatorImg;
		public TextView avatorTxt;

	}

}
