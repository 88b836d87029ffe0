/*
 * Lists messages with their text and creation time formatted as "yyyy-MM-dd HH:mm:ss". The list
 * passed to the constructor can be swapped with replaceDataAndNotify or extended with
 * addDataAndNotify, and both redraw the list. getView reuses rows through a tagged ViewHolder.
 */
package com.lannoro.pmkoo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.model.Message;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyMessageAdapter extends BaseAdapter {

	private Context context;
	private List<Message> list;
	private LayoutInflater mInflater;
	/**
	 * One formatter serves every row, and it uses the device's default locale and time zone.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public MyMessageAdapter(Context ctx, List<Message> list) {
		this.context = ctx;
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	class ViewHolder {
		TextView timeTv;// 时间
		TextView msgTv;// 内容
	}

	public void replaceDataAndNotify(List<Message> _list) {
		this.list = _list;
		notifyDataSetChanged();
	}

	/**
	 * Appends into the current list object, which is the caller's own list, since the constructor
	 * and replaceDataAndNotify store references rather than copies.
	 */
	public void addDataAndNotify(List<Message> _list) {
		this.list.addAll(_list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vh;

		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.message_item, null);
			vh = new ViewHolder();
			vh.msgTv = (TextView) convertView.findViewById(R.id.msg_content);
			vh.timeTv = (TextView) convertView.findViewById(R.id.msg_time);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		Message msg = (Message) getItem(position);
		vh.msgTv.setText(msg.getMessage());
		// The creation time is taken by Date as milliseconds since the epoch and shown in the
		// default time zone.
		String timeStr = getTimeStr(new Date(msg.getCrtTime()));
		vh.timeTv.setText(timeStr);

		return convertView;
	}

	private String getTimeStr(Date date) {
		return df.format(date);
	}

}
