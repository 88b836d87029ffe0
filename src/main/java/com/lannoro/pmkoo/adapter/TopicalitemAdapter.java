/*
 * Shows topic comments with an avatar, nickname, content and time text. The data list starts null,
 * so BindData must be called before the adapter is attached or asked for its count. addItemLast
 * then appends to that same bound list. Neither method notifies the view, so the caller must
 * refresh the list afterwards.
 */
package com.lannoro.pmkoo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.model.TopicalComment;
import com.utils.AndroidUtils;

import java.util.List;

public class TopicalitemAdapter extends BaseAdapter{
    private List<TopicalComment> datas;
    private Context mContext;
    private LayoutInflater mInflater;

    public TopicalitemAdapter(Context context){
        this.mContext = context;
        mInflater=LayoutInflater.from(context);
    }

    /**
     * Stores the caller's list by reference without copying it, so the caller's own list grows
     * when addItemLast is called.
     */
    public void BindData(List<TopicalComment> datas){
        this.datas=datas;
    }

    /**
     * Appends in place to the list given to BindData and throws if BindData was never called.
     */
    public void addItemLast(List<TopicalComment> datas){
        this.datas.addAll(datas);
    }


    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams") @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder ;
        if(convertView == null) {
            holder = new ViewHolder() ;
            convertView = mInflater.inflate(R.layout.topical_comment_item, null);

            holder.avatorImg = (ImageView)convertView.findViewById(R.id.comment_avator);
            holder.avatorTxt = (TextView)convertView.findViewById(R.id.comment_usernickname);
            holder.CommentTxt=(TextView)convertView.findViewById(R.id.topical_comment);
            // 时间
            holder.commentTime = (TextView)convertView.findViewById(R.id.feed_comment_time);
            convertView.setTag(holder) ;
        }else {
            holder = (ViewHolder) convertView.getTag() ;
        }

        // A space is added after the content text.
        holder.CommentTxt.setText(datas.get(position).getContent() + " ");
        holder.avatorTxt.setText(datas.get(position).getNickName());
        String timeSpan = datas.get(position).getCrtTime();
        // crtTime is stored as a string and parsed as a long before AndroidUtils.getTimeSpanStr
        // formats it; a non-numeric value throws NumberFormatException.
        timeSpan = AndroidUtils.getTimeSpanStr(Long.valueOf(timeSpan));
        holder.commentTime.setText("  " + timeSpan);

        // The same image is used while loading and on failure, so a failed avatar looks the same
        // as one still loading.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .showImageOnLoading(R.drawable.collection_data_loading)
        .showImageOnFail(R.drawable.collection_data_loading)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
        // The nickname image path is added to the fixed upload base URL with no check for an empty
        // value.
        ImageLoader.getInstance().displayImage("http://img.host.example:9300/upload/"+datas.get(position).getNickImg(), holder.avatorImg,options);
        return convertView;
    }

    /**
     * Caches the four row views so a reused row skips the findViewById lookups.
     */
    private class ViewHolder{
        public TextView CommentTxt;
        public ImageView avatorImg;
        public TextView avatorTxt;
        public TextView commentTime;


    }




}
