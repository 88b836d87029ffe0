/*
 * A ListView that lays out every row at full height by swapping the parent's height limit for a
 * huge AT_MOST bound, so the whole list shows when it sits inside a scrolling parent.
 */
package com.lannoro.pmkoo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 动态详情中的评论列表，貌似ListView和GridView不能嵌套在ScrollView中，不然无法显示完整
 * 这个listView重写onMeasure方法，以适用ScrollView嵌套的情况
 *
 */
public class Dynamic_List_Comment_ListView extends ListView{

	public Dynamic_List_Comment_ListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public Dynamic_List_Comment_ListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Dynamic_List_Comment_ListView(Context context) {
		super(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting right by two keeps the size clear of the MeasureSpec's two mode bits. With
		// AT_MOST, ListView sums its children's heights instead of clipping to the height it was
		// given.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, 
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
