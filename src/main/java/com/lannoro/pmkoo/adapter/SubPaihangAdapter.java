/*
 * Shows a list of TopicalCacheEntity rows, each with a cover image, a title cut to nine
 * characters, and view, comment and collect counts. The constructor copies the caller's list into
 * its own, so later changes to that list never reach the adapter. Row views are reused through a
 * ViewHolder kept as the view's tag. Tapping a row opens TopicCommentItemActivity with a fresh
 * TopicalEntity that carries only the row's sub id.
 */
package com.lannoro.pmkoo.adapter;

import android.app.Activity;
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
import com.lannoro.pmkoo.activity.TopicCommentItemActivity;
import com.lannoro.pmkoo.model.TopicalCacheEntity;
import com.lannoro.pmkoo.model.TopicalEntity;

import java.util.ArrayList;
import java.util.List;

public class SubPaihangAdapter extends BaseAdapter{

	
	/**
	 * The adapter's own copy of the data; it is never null and is never changed after
	 * construction.
	 */
	private List<TopicalCacheEntity> list = new ArrayList<TopicalCacheEntity>();
	private final Activity context;
	private LayoutInflater mInflater;
	
	public SubPaihangAdapter(Activity context,List<TopicalCacheEntity> list){
		
		this.context = context;
		mInflater = LayoutInflater.from(this.context);
		// A null list leaves the copy empty, so getCount returns 0 and no rows are drawn.
		if(null != list){
			this.list.addAll(list);
		}
		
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

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		final TopicalCacheEntity topic = (TopicalCacheEntity) this.getItem(position);
		ViewHolder holder =  null;
		if(convertView == null){
			holder = new ViewHolder();
			// The row is inflated with no parent, so the layout's root layout parameters are not
			// applied.
			convertView = mInflater.inflate(R.layout.sub_paihang_item, null);
			holder.imageView = (ImageView)convertView.findViewById(R.id.sub_paihang_img);
			holder.title = (TextView)convertView.findViewById(R.id.sub_paihang_title);
			holder.see = (TextView) convertView.findViewById(R.id.item_see_count);
			holder.collect = (TextView) convertView.findViewById(R.id.item_collection_count);
			holder.comment = (TextView) convertView.findViewById(R.id.item_comment_count);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		String imgUrl = topic .getImgTop();
		// Rows with no image URL make no load; a recycled row drops its pending load and shows the
		// default image instead of the previous topic's.
		if(!TextUtils.isEmpty(imgUrl)){
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.showImageOnLoading(R.drawable.bobao_default_img)
					.showImageOnFail(R.drawable.bobao_default_img)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			// The entity holds only a relative path, which is added to the fixed upload base URL.
			ImageLoader.getInstance().displayImage("http://img.host.example:9300/upload/"+imgUrl, holder.imageView,options);
		}else{
			ImageLoader.getInstance().cancelDisplayTask(holder.imageView);
			holder.imageView.setImageResource(R.drawable.bobao_default_img);
		}
		String title_Str = "";
		// Titles longer than nine characters are cut with no ellipsis: a 12-character title shows
		// its first 9, and a 9-character title shows in full.
		if (topic.getTitle().length() >9) {
			title_Str = topic.getTitle().substring(0, 9);
		}else {
			title_Str = topic.getTitle();
		}
		holder.title.setText(title_Str);
		holder.see.setText( topic.getLookSize() + "");
		holder.comment.setText(topic.getCommentSize() + "");
		holder.collect.setText(topic.getCollectSize()+"");
		// A new listener is set on every bind and captures the final topic, so a reused row opens
		// the topic it now shows, not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the sub id is copied into the entity; the target activity gets no other
				// topic fields.
				TopicalEntity tpc = new TopicalEntity();
				tpc.setSubId(topic.getSubId());
				Intent intent = new Intent(context, TopicCommentItemActivity.class);
				intent.putExtra("topicalEntity", tpc);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	class ViewHolder{  
        ImageView imageView;
        TextView title;
        TextView see;
        TextView collect;
        TextView comment;
      }  
}
