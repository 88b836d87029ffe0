/*
 * Inflates update_info_list_item for each line of the given list and puts the line's text in its
 * content view.
 */
package com.lannoro.pmkoo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannoro.pmkoo.R;

import java.util.List;

/**
 * The change list of a new version, one line per row.
 */
public class AppUpdateDetailAdapter extends BaseAdapter {

	private List<String> details;
	private LayoutInflater mInflater;

	public AppUpdateDetailAdapter(Context context, List<String> details) {
		// The list is kept, not copied, so a change to it shows once the list redraws, for example
		// after notifyDataSetChanged.
		this.details = details;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return details.size();
	}

	@Override
	public Object getItem(int position) {
		return details.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.update_info_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.content)).setText(details.get(position));
		return convertView;
	}
}
