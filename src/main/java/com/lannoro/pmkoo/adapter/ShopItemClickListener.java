package com.lannoro.pmkoo.adapter;

import android.content.Intent;
import android.view.View;

import com.lannoro.pmkoo.activity.StoreItemActivity;

/**
 * Opens the goods page for one shop item.
 */
class ShopItemClickListener implements View.OnClickListener {
    final ShopAdapter shopAdapter;
    final int position;

    ShopItemClickListener(ShopAdapter shopAdapter, int position) {
        this.shopAdapter = shopAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(shopAdapter.getContext(), StoreItemActivity.class);
        // The position is fixed when the listener is made, so it must still index the list.
        intent.putExtra("storeEntity", shopAdapter.getList().get(position));
        shopAdapter.getContext().startActivity(intent);
    }
}
