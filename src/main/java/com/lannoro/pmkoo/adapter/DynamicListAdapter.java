/*
 * Feeds a list of feed posts, each with an avatar, name, text, time, comment count and an image
 * grid. getView wires click handlers for every row: tapping an image opens the image viewer at
 * that index, and tapping the comment icon opens the comment list. Posts written by the logged-in
 * account also get a delete action, which confirms in a dialog, posts a delete request and removes
 * the entry on success. The image grid of each row gets its own CommentImgAdapter, with a column
 * count matched to the image count.
 */
package com.lannoro.pmkoo.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.activity.FeedCommentImgShowActivity;
import com.lannoro.pmkoo.activity.FeedCommentListActivity;
import com.lannoro.pmkoo.model.ArticalCacheEntity;
import com.lannoro.pmkoo.nets.NetConf;
import com.lannoro.pmkoo.nets.PmkerClient;
import com.lannoro.pmkoo.widget.CustomGridView;
import com.lannoro.pmkoo.widget.DelDynamicDialog;
import com.utils.AndroidUtils;
import com.utils.CommonCallback;

import java.util.LinkedList;
import java.util.List;

public class DynamicListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Starts as an empty LinkedList. bindData replaces it with the caller's list object, and
     * addItemLast then appends into that same object.
     */
    private List<ArticalCacheEntity> list;
    private Activity mContext;
    private CommentImgAdapter adapter;

    public DynamicListAdapter(Activity context) {
        this.list = new LinkedList<ArticalCacheEntity>();
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    public void bindData(List<ArticalCacheEntity> list) {
        this.list = list;
    }

    public void addItemLast(List<ArticalCacheEntity> datas) {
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.dynamic_item, null);
            holder.avatar = (ImageView) convertView
                    .findViewById(R.id.dynamic_view_item_avatar);
            holder.nickName = (TextView) convertView
                    .findViewById(R.id.dynamic_item_nickname);
            holder.text = (TextView) convertView
                    .findViewById(R.id.dynamic_item_text);
            holder.time = (TextView) convertView
                    .findViewById(R.id.dynamic_item_time);
            holder.commentCount = (TextView) convertView
                    .findViewById(R.id.dynamic_item_comment_count);
            holder.gridView_img = (CustomGridView) convertView
                    .findViewById(R.id.dynamic_item_img_grid);
            holder.dynamic_item_comment_img = (ImageView) convertView
            		.findViewById(R.id.dynamic_item_comment_img);
            holder.delTV = (TextView) convertView
            		.findViewById(R.id.dynamic_item_del);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The handlers are set again on every bind, because a recycled view would otherwise still
        // act on the row it showed before. Each handler reads list.get(position) when it is
        // tapped, not when it is bound.
        holder.gridView_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int imgPosition, long id) {
                Intent intent = new Intent(mContext,
                        FeedCommentImgShowActivity.class);
                ArticalCacheEntity articalCacheEntity = new ArticalCacheEntity();
				// Only the image list and the tapped index are passed in a fresh entity. For
				// example, tapping the third image sends index 2.
				articalCacheEntity.setList(list.get(position).getList());
				articalCacheEntity.setIndex(imgPosition);
				intent.putExtra("artical", articalCacheEntity);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
        holder.dynamic_item_comment_img.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) {
				// The comment screen gets a new entity that holds the image list, id, content,
				// author avatar, name, time and comment count copied from the row's post.
				ArticalCacheEntity articalCacheEntity = new ArticalCacheEntity();
				articalCacheEntity.setList(list.get(position).getList());
				articalCacheEntity.setFeedId(list.get(position).getFeedId());
				articalCacheEntity.setContent(list.get(position).getContent());
				articalCacheEntity.setUserImg(list.get(position).getUserImg());
				articalCacheEntity.setUserName(list.get(position).getUserName());
				articalCacheEntity.setCrtTime(list.get(position).getCrtTime());
				articalCacheEntity.setCommentSize(list.get(position).getCommentSize());
                Intent intent = new Intent(mContext,
                        FeedCommentListActivity.class);
				intent.putExtra("artical", articalCacheEntity);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
			}
		});

        // en is the entity bound now. The delete handlers below capture it, so they act on this
        // post even if the list changes later.
        final ArticalCacheEntity en = (ArticalCacheEntity) getItem(position);
        String avatorUrl = en.getUserImg();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .showImageOnFail(R.drawable.avatar_default)
                .showImageOnLoading(R.drawable.avatar_default)
                .showImageForEmptyUri(R.drawable.avatar_default)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        if (AndroidUtils.isNullOrEmptyString(avatorUrl)) {
            holder.avatar.setImageResource(R.drawable.avatar_default);
        } else if (avatorUrl.startsWith("http://")) {
            ImageLoader.getInstance().displayImage(avatorUrl, holder.avatar,
                    options);
        } else {
            ImageLoader.getInstance().displayImage(
                    "http://img.feedapp.example:9300/upload/" + avatorUrl, holder.avatar, options);
        }
        
        // The delete text appears only when the post's userId equals the logged-in account id.
        if (this.isNativeUser(en.getUserId())){
        	holder.delTV.setText("删除");
        	holder.delTV.setClickable(true);
        	holder.delTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DelDynamicDialog delDynamicDialog = new DelDynamicDialog(mContext);
					delDynamicDialog.addCallback(new CommonCallback(){
						@Override
						public void callback() {
							// 删除动态请求
							RequestParams params = new RequestParams();
							params.put("userId", UserSharepreferenceHelper.getAccountId());
							params.put("token", UserSharepreferenceHelper.getToken());
							
							// The request carries the account id, the token and the post's feedId.
							params.put("feedId", en.getFeedId());
							
					        PmkerClient.post(NetConf.DEL_FEED, params, new PmkerClient.Callback(){
					            @Override
					            public void handleResult(boolean isSuccess , String responseStr, JSONObject response) {
					                  if (isSuccess) {
					                	  AndroidUtils.toastInCenter("删除成功");
					                	  // remove(Object) takes out this entity wherever it now
					                	  // sits, then the whole list is redrawn.
					                	  list.remove(en);
					                	  DynamicListAdapter.this.notifyDataSetChanged();

					                  } else {
					                	  AndroidUtils.toastInCenter("删除失败");
					                  }
					            }
					        });
						}
					});
					delDynamicDialog.show();
				}
			});
        }
        else{
        	// For other users' posts the text is set to a blank and made non-clickable, so a
        	// recycled row does not keep showing "删除".
        	holder.delTV.setText(" ");
        	holder.delTV.setClickable(false);
        }

		holder.gridView_img.setTag(en.getUserImg());
		adapter = new CommentImgAdapter(mContext, en.getList());
		holder.gridView_img.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		holder.gridView_img.setTag(en.getUserImg());
		// 设置照片不同的列显示效果。
		if (en.getList().size() == 1) { // 1张照片
			holder.gridView_img.setNumColumns(1);

		} else if (en.getList().size() == 2 || en.getList().size() == 4) { // 2或4张照片
			holder.gridView_img.setNumColumns(2);
		} else { // 3张及大于4的照片
			holder.gridView_img.setNumColumns(3);
		}
		adapter = new CommentImgAdapter(mContext, en.getList());
		holder.gridView_img.setAdapter(adapter);
		adapter.notifyDataSetChanged();

        // 如果昵称为Null 则显示为用户ID
        if (AndroidUtils.isNullOrEmptyString(en.getUserName())) {
            // A user with an empty nickname shows the numeric user id instead.
            holder.nickName.setText(en.getUserId() + "");
        } else {
            holder.nickName.setText(en.getUserName());
        }
        // An empty content hides the text view entirely. VISIBLE is set again for other posts,
        // because a recycled row may have hidden it.
        if (AndroidUtils.isNullOrEmptyString(en.getContent())) {
            holder.text.setVisibility(View.GONE);
        } else {
            holder.text.setVisibility(View.VISIBLE);
            holder.text.setText(en.getContent());
        }

        holder.commentCount.setText(en.getCommentSize() + "");

        String timeStr = AndroidUtils.getTimeSpanStr(en.getCrtTime());
        // A null result from getTimeSpanStr is shown as an empty string.
        if (null == timeStr) {
            timeStr = "";
        }
        holder.time.setText(timeStr);

        return convertView;
    }

    /**
     * Compares the stored account id with the post's author id.
     */
    private boolean isNativeUser(long userId){
    	return UserSharepreferenceHelper.getAccountId() == userId;
    }
    
    private class ViewHolder {
        ImageView avatar;
        TextView nickName;
        TextView commentCount;
        TextView text;
        TextView time;
        ImageView dynamic_item_comment_img;
        CustomGridView gridView_img;
        TextView delTV;

    }

}
