/*
 * Supplies a fixed, in-code menu of seven icon-and-label entries to a list view: orders,
 * favorites, messages, shipping address, charity, feed and settings. The constructor builds the
 * entries once. Each row shows its entry's icon and label, and only the fourth row shows its
 * separator view.
 */
package com.lannoro.pmkoo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.model.SlideEntity;

import java.util.ArrayList;
import java.util.List;

public class SlideListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Built once by getSlideEntity in the constructor and never changed afterwards, so getCount
     * always returns 7.
     */
    private List<SlideEntity> slideEntities;
    private LayoutInflater mInflater;

    public SlideListAdapter(Context mContext) {
        this.mContext = mContext;
        slideEntities = getSlideEntity();
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return slideEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return slideEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_text,null);
            viewHolder.iconImg = (ImageView)convertView.findViewById(R.id.slide_item_img);
            viewHolder.slideTxt = (TextView)convertView.findViewById(R.id.slide_item_txt);
            viewHolder.line_show = (LinearLayout)convertView.findViewById(R.id.show_slide_list_line);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // Position 3 is the fourth entry, shipping address. Every other row hides the line view
        // explicitly, because a recycled row may still have it visible.
        if(position == 3){
            viewHolder.line_show.setVisibility(View.VISIBLE);
        }else{
            viewHolder.line_show.setVisibility(View.GONE);
        }
        // The icon resource id and label come straight from the entry at this position.
        viewHolder.iconImg.setImageResource(slideEntities.get(position).getDrawImg());
        viewHolder.slideTxt.setText(slideEntities.get(position).getText());
        return convertView;
    }

    /**
     * The order of additions sets the row positions, so adding, removing or reordering entries
     * changes which entry gets the line view at position 3.
     */
    private List<SlideEntity> getSlideEntity(){
        List<SlideEntity> list = new ArrayList<>();
        SlideEntity slideEntity = new SlideEntity();
        slideEntity.setDrawImg(R.drawable.slide_order);
        slideEntity.setText("我的订单");
        list.add(slideEntity);

        slideEntity = new SlideEntity();
        slideEntity.setDrawImg(R.drawable.slide_collect);
        slideEntity.setText("我的收藏");
        list.add(slideEntity);

        slideEntity = new SlideEntity();
        slideEntity.setDrawImg(R.drawable.slide_messahe);
        slideEntity.setText("我的消息");
        list.add(slideEntity);

        slideEntity = new SlideEntity();
        slideEntity.setDrawImg(R.drawable.slide_address);
        slideEntity.setText("收货地址");
        list.add(slideEntity);

        slideEntity = new SlideEntity();
        slideEntity.setDrawImg(R.drawable.slide_weal);
        slideEntity.setText("公益");
        list.add(slideEntity);

        slideEntity = new SlideEntity();
        slideEntity.setDrawImg(R.drawable.slide_dynamic);
        slideEntity.setText("动态");
        list.add(slideEntity);

        slideEntity = new SlideEntity();
        slideEntity.setDrawImg(R.drawable.slide_setting);
        slideEntity.setText("设置");
        list.add(slideEntity);
        return list;
    }

    private class ViewHolder {
        public ImageView iconImg;
        public TextView slideTxt;
        public LinearLayout line_show;
    }
}
