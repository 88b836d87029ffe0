/*
 * Opens the charity detail screen for one row of a LoveListAdapter when that row is tapped.
 */
package com.lannoro.pmkoo.adapter;

import android.content.Intent;
import android.view.View;

import com.lannoro.pmkoo.activity.CommonWealActivity;
import com.lannoro.pmkoo.model.CommonWeal;

class LoveListItemClickListener implements View.OnClickListener {
	final int position;
	final LoveListAdapter adapter;

	LoveListItemClickListener(LoveListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		// The item is looked up at click time by the stored position. FLAG_ACTIVITY_NEW_TASK lets
		// the start succeed from a non-Activity context.
		Intent mIntent = new Intent(adapter.mContext, CommonWealActivity.class);
		mIntent.putExtra("commonWeal",
				(CommonWeal) adapter.getItem(position));
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		adapter.mContext.startActivity(mIntent);
	}
}
