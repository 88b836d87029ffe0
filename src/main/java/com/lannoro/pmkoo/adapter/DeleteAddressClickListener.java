package com.lannoro.pmkoo.adapter;

import android.view.View;

import com.lannoro.pmkoo.activity.AddressListActivity;
import com.lannoro.pmkoo.model.store.AddressEntity;
import com.lannoro.pmkoo.widget.ConfirmDelAddrDialog;

/**
 * Only opens the confirmation dialog. DeleteAddressCallback sends the request once the user
 * confirms.
 */
class DeleteAddressClickListener implements View.OnClickListener {

    final AddressAdapter adapter;
    final int position;
    // The entry the row showed, kept so that a later change of the list cannot shift it.
    final AddressEntity address;
    DeleteAddressClickListener(final AddressAdapter adapter, final int position){
        this.adapter = adapter;
        this.position = position;
        this.address = adapter.list.get(position);
    }

    @Override
    public void onClick(View v) {
        //确认是否删除
        AddressListActivity mContext = this.adapter.mContext;
        // The callback keeps this listener so it can reach the adapter and address later.
        DeleteAddressCallback callback = new DeleteAddressCallback(this);
        ConfirmDelAddrDialog dialog = new ConfirmDelAddrDialog(
                mContext, callback);
        dialog.show();
    }
}
