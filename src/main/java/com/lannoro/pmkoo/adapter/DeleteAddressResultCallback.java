/*
 * Handles the server's reply to an address delete. On success it builds a copy of the adapter's
 * list without the deleted entry, hands that copy to the adapter and shows a centred toast. On
 * failure it only shows a toast.
 */
package com.lannoro.pmkoo.adapter;

import com.alibaba.fastjson.JSONObject;
import com.lannoro.pmkoo.model.store.AddressEntity;
import com.lannoro.pmkoo.nets.PmkerClient;
import com.utils.AndroidUtils;

import java.util.LinkedList;
import java.util.List;

class DeleteAddressResultCallback implements PmkerClient.Callback {

    /**
     * Reaches the adapter and the deleted address through the confirm callback and its click
     * listener.
     */
    final DeleteAddressCallback callback;

    DeleteAddressResultCallback(DeleteAddressCallback callback){
        this.callback = callback;
    }

    @Override
    public void handleResult(boolean isSuccess, String responseStr, JSONObject response) {
        if (isSuccess) {
            // The adapter's current list is copied into a new LinkedList, so the removal happens
            // on the copy.
            List<AddressEntity> newList = new LinkedList<AddressEntity>();
            newList.addAll(this.callback.listener.adapter.list);
            // remove(Object) drops the deleted entry itself, wherever it sits when the response
            // arrives.
            newList.remove(this.callback.listener.address);
            this.callback.listener.adapter.replaceDataAndNotify(newList);

            AndroidUtils.toastInCenter("删除成功");
            this.callback.listener.adapter.notifyDataSetChanged();
        } else {
            // On failure the list is left exactly as it was.
            AndroidUtils.toastInCenter("删除失败");
        }
    }

}
