package com.lannoro.pmkoo.adapter;

import com.loopj.android.http.RequestParams;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.nets.NetConf;
import com.lannoro.pmkoo.nets.PmkerClient;
import com.lannoro.pmkoo.widget.ConfirmDelAddrDialog;

/**
 * Runs only after the user confirms in the dialog. The address id is that of the entry the row
 * showed when it was tapped, even if the list has changed since.
 */
class DeleteAddressCallback implements ConfirmDelAddrDialog.DelCallback {

    final DeleteAddressClickListener listener;
    DeleteAddressCallback(final DeleteAddressClickListener listener){
        this.listener = listener;
    }

    @Override
    public void callback() {
        // 删除地址请求
        RequestParams params = new RequestParams();
        params.put("userId", UserSharepreferenceHelper.getAccountId());
        params.put("token", UserSharepreferenceHelper.getToken());

        params.put("addrId",
                this.listener.address.getAddrId());
        PmkerClient.post(NetConf.DEL_ADDRESS, params,
                new DeleteAddressResultCallback(this));
    }
}
