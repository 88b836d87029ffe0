/*
 * Turns lists of lock-screen or store entries into ImageViews that fill their parent and stretch
 * their image to fit. For each entry, the entry is marked read through DBUtils, and its image is
 * loaded asynchronously by Universal Image Loader with a placeholder. Both methods return null,
 * not an empty list, when given a null or empty list.
 */
package com.lannoro.pmkoo.lockscreen.lockhelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.lockscreen.lockutils.ScreenRoteEntity;
import com.lannoro.pmkoo.model.store.StoreDetailsEntity;
import com.utils.DBUtils;

import java.util.ArrayList;
import java.util.List;

public class SwapImageview{

	/**
	 * Returns one view per entity, in the same order as the input list.
	 */
	public static List<ImageView> swap(List<ScreenRoteEntity> objects,
			Context context, int width, int height) {
		// Stays null for null or empty input, so callers must check for null before using the
		// result.
		List<ImageView> list = null;
		if (objects != null&&objects.size()!=0) {
			list = new ArrayList<ImageView>();
			for (ScreenRoteEntity entity : objects) {
				ViewGroup.LayoutParams lpParams = new ViewGroup.LayoutParams(
		         ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT); 
				ImageView imageView = new ImageView(context);
				imageView.setLayoutParams(lpParams);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				// Every entity is marked read by subId when its view is built, before and
				// regardless of whether its image ever loads.
				DBUtils.getInstance().setReadState(
						entity.getSubId());
				// Images are cached in memory and on disk, and the placeholder shows while loading
				// and after a failure. RGB_565 stores 2 bytes per pixel instead of 4.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.showImageOnLoading(R.drawable.suoping_default_img)
						.showImageOnFail(R.drawable.suoping_default_img)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				// displayImage returns at once and fills the view later, so returned views may
				// still show the placeholder.
				ImageLoader.getInstance().displayImage(entity.getImgUrl(),
						imageView, options);
				list.add(imageView);

			}
		}
		return list;
	}
	
	public static List<ImageView> swapStoreImg(
			List<StoreDetailsEntity> objects,
			Context context) {
		List<ImageView> list = null;
		if (objects != null&&objects.size()!=0) {
			list = new ArrayList<ImageView>();
			for (StoreDetailsEntity entity : objects) {
				ViewGroup.LayoutParams lpParams = new ViewGroup.LayoutParams(
					         ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT); 
				ImageView imageView = new ImageView(context);
				imageView.setLayoutParams(lpParams);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				// goodsId is concatenated with an empty string to turn it into the string key
				// setReadState takes.
				DBUtils.getInstance().setReadState(
						entity.getGoodsId()+"");
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.showImageOnLoading(R.drawable.suoping_default_img).showImageOnFail(R.drawable.suoping_default_img)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
				// imgInfo is appended to a fixed upload path on the image server to form the URL.
				ImageLoader.getInstance().displayImage("http://img.app-host.example:9300/upload/"+entity.getImgInfo(),imageView, options);
				list.add(imageView);

			}
		}
		return list;
	}

}
