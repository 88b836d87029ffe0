/*
 * Lists the comments on a feed post, each row showing the author's nickname, the comment text and
 * the author's avatar. The data comes from bindData, and more can be appended with addItemLast.
 * Avatars are names under the upload base, loaded through the shared ImageLoader with caching and
 * a default drawable while loading or on failure.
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

public class FeedCommentListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * This stays null until bindData is called, so bindData must come before getCount, getItem or
	 * addItemLast.
	 */
	private List<FeedCommentListEntity> list;
	private Context mContext;

	public FeedCommentListAdapter(Context context) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
	}

	public void bindData(List<FeedCommentListEntity> list) {
		this.list = list;
	}

	public void addItemLast(List<FeedCommentListEntity> datas) {
		// Appends into the list object passed to bindData.
		this.list.addAll(datas);
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.topical_comment_item, null);
			viewHolder.avatorImg = (ImageView) convertView
					.findViewById(R.id.comment_avator);
			viewHolder.avatorTxt = (TextView) convertView
					.findViewById(R.id.comment_usernickname);
			viewHolder.CommentTxt = (TextView) convertView
					.findViewById(R.id.topical_comment);
			// Holds the three child views so a recycled row skips findViewById.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.CommentTxt.setText(list.get(position).getCommentContent());
		viewHolder.avatorTxt.setText(list.get(position).getUserNickName());

		String url = list.get(position).getUserImg();
		// With an empty avatar name nothing is loaded and the image view is left as it is.
		if (!TextUtils.isEmpty(url)) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.showImageOnLoading(R.drawable.avatar_default)
					.showImageOnFail(R.drawable.avatar_default)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			// The stored value is taken as relative. For example, "u.png" becomes the upload base
			// followed by "u.png".
			url = "http://img.feedapp.example:9300/upload/" + url;
			ImageLoader.getInstance().displayImage(url, viewHolder.avatorImg,
					options);
		}

		return convertView;
	}

	private class ViewHolder {
		public TextView avatorTxt;
		public TextView CommentTxt;
		public ImageView avatorImg;
	}

}
