/*
 * Full-screen pager for a post's images. The "artical" extra supplies a list of image strings and
 * a start index. One DynamicShowImgFragment is built per string and handed to a
 * FragmentPagerAdapter, and the pager opens at that index.
 */
package com.lannoro.pmkoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.fragment.DynamicShowImgFragment;
import com.lannoro.pmkoo.model.ArticalCacheEntity;

import java.util.ArrayList;
import java.util.List;

public class FeedCommentImgShowActivity extends BaseActivity {
	
	private ViewPager  viewPager;
	private ArticalCacheEntity articalCacheEntity ;
	private FeedImgListAdapter feedImgListAdapter;
	private List<String> imgList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android throws if a window feature is requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feed_comment_img_show);
		Intent intent = getIntent();
		articalCacheEntity= (ArticalCacheEntity) intent.getSerializableExtra("artical");
		imgList = articalCacheEntity.getList();
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		// An empty list yields no fragments and so a pager with zero pages.
		for(int i=0;i<imgList.size();i++){
			Fragment dynamicShowImgFragment=DynamicShowImgFragment.newInstance(imgList.get(i));
			
			fragments.add(dynamicShowImgFragment);
		}
		
		viewPager = (ViewPager) findViewById(R.id.feed_img_list_pager);
		feedImgListAdapter = new FeedImgListAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(feedImgListAdapter);
		// ViewPager clamps an out-of-range index to the first or last page.
		viewPager.setCurrentItem(articalCacheEntity.getIndex());
	}
	/**
	 * Serves the prebuilt fragments by position. FragmentPagerAdapter keeps the fragments it
	 * attaches, so getItem is called only for a position that has none yet.
	 */
	public class FeedImgListAdapter extends FragmentPagerAdapter{

		private ArrayList<Fragment> fragments; 
		public FeedImgListAdapter(FragmentManager fm,
	        ArrayList<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;  
	    }

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	    
	}
	
}
