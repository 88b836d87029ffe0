/*
 * Returns a chosen address to the screen that opened the address list. Each listener is built for
 * one row and looks up that row's entry once, at construction. A tap does something only when the
 * list screen was opened to pick an address.
 */
package com.lannoro.pmkoo.adapter;

import android.content.Intent;
import android.view.View;

import com.lannoro.pmkoo.activity.AddressListActivity;
import com.lannoro.pmkoo.model.store.AddressEntity;

class AddressItemClickListener implements View.OnClickListener {

    /**
     * Read from the adapter's list when the listener is created, so a later change to the list
     * does not change which entry this row returns.
     */
    AddressEntity addr;

    final AddressAdapter adapter;
    final int position;

    AddressItemClickListener(AddressAdapter adapter, int position){
        this.adapter = adapter;
        this.position = position;
        this.addr = this.adapter.list.get(this.position);
    }

    @Override
    public void onClick(View v) {
        // action 1: the list was opened to pick an address
        if(AddressListActivity.SELECT_ADDR == this.adapter.mContext.action){
            Intent mIntent = new Intent();
            mIntent.putExtra("addrId", addr.getAddrId());
            mIntent.putExtra("consignee", addr.getName());
            mIntent.putExtra("consigneeAddr", addr.getAddress());
            mIntent.putExtra("consigneeMobile", addr.getPhoneNum());
            mIntent.putExtra("consigneePost", addr.getPostcode());
            // The result code 1 and the five extras are what the calling screen receives;
            // finishing right after setResult delivers them.
            adapter.mContext.setResult(1,
                    mIntent);
            adapter.mContext.finish();
        }
    }
}
