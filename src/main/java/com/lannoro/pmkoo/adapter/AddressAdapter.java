/*
 * List adapter over AddressEntity rows for AddressListActivity. It inflates address_item and fills
 * in name, phone, address and postcode. Each row gets a tap listener and a delete listener that
 * carry this adapter and the row's position.
 */
package com.lannoro.pmkoo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.activity.AddressListActivity;
import com.lannoro.pmkoo.model.store.AddressEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the address list: a tap picks the address (AddressItemClickListener), the delete control asks and
 * deletes it (DeleteAddressClickListener).
 */
public class AddressAdapter extends BaseAdapter {

	AddressListActivity mContext;
	/**
	 * Starts empty. bindData and replaceDataAndNotify keep the caller's list itself, so the
	 * caller's later changes show on the next redraw.
	 */
	List<AddressEntity> list = new ArrayList<AddressEntity>();
	private LayoutInflater mInflater;

	public AddressAdapter(AddressListActivity context) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/** Takes the list; the caller notifies. */
	public void bindData(List<AddressEntity> addresses) {
		// The list must not be null, because getCount calls size on it.
		list = addresses;
	}

	public void replaceDataAndNotify(List<AddressEntity> addresses) {
		list = addresses;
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
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.address_item, parent, false);
		}
		AddressEntity addr = list.get(position);
		((TextView) convertView.findViewById(R.id.addressitem_name)).setText(addr.getName());
		((TextView) convertView.findViewById(R.id.addressitem_phonenum)).setText(addr.getPhoneNum());
		((TextView) convertView.findViewById(R.id.addressitem_address)).setText(addr.getAddress());
		((TextView) convertView.findViewById(R.id.addressitem_postcode)).setText(addr.getPostcode());
		// Listeners are made anew on every bind because a recycled row may now show another
		// position; a kept listener would act on the old position.
		convertView.setOnClickListener(new AddressItemClickListener(this, position));
		convertView.findViewById(R.id.delete_addr).setOnClickListener(new DeleteAddressClickListener(this, position));
		return convertView;
	}
}
