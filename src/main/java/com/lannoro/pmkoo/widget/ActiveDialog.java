/*
 * A title-less dialog on a transparent window that shows an entity's image and four clickable
 * images, which are a close image and three others. Universal Image Loader loads the image
 * asynchronously from the entity's image URL. Every click dismisses the dialog and then hands the
 * clicked view to the caller's listener, which tells the images apart by view id. The entity is
 * read in onCreate and the listener on each click, so a null for either fails at that point.
 */
package com.lannoro.pmkoo.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.model.ActiveEntity;

public class ActiveDialog extends Dialog implements View.OnClickListener {

    private ActiveDialogListener listener;
    private ImageView activityImg,share_kongjian, share_pengyouquan, share_weibo, activeBack;
    private ActiveEntity activeEntity;
    
    public ActiveDialog(Context context, ActiveEntity activeEntity, ActiveDialogListener listener) {
        super(context);
        this.listener = listener;
        this.activeEntity = activeEntity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.check_activity_layout);
       
        activityImg = (ImageView) findViewById(R.id.activeImg);
        share_kongjian = (ImageView) findViewById(R.id.active_kongjian);
        share_pengyouquan = (ImageView) findViewById(R.id.active_pengyouquan);
        share_weibo = (ImageView) findViewById(R.id.active_weibo);
        activeBack = (ImageView) findViewById(R.id.active_close_dialog);
        
        activeBack.setOnClickListener(this);
        share_kongjian.setOnClickListener(this);
        share_weibo.setOnClickListener(this);
        share_pengyouquan.setOnClickListener(this);
        
        
        // Caches the image in memory and on disk, and decodes it as RGB_565 at two bytes per pixel
        // instead of four; the same default image shows while loading and on failure.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .showImageOnLoading(R.drawable.bobao_default_img) // 设置图片下载期间显示的图片
                .showImageOnFail(R.drawable.bobao_default_img) // 设置图片加载或解码过程中发生错误显示的图片
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoader.getInstance().displayImage(activeEntity.getImg(), activityImg,
                options);
    }
    
    public interface ActiveDialogListener {
        public void onClick(View v);
    }
    
    @Override
    public void onClick(View v) {
        
        // Dismissing first means the listener runs after the dialog has already been closed.
        dismiss();
        listener.onClick(v);
    }

}
