package com.lannoro.pmkoo.adapter;

import android.content.Intent;
import android.view.View;

import com.lannoro.pmkoo.activity.StoreItemActivity;

import java.io.Serializable;

/**
 * Reads the adapter list at click time, so the item at this position must be Serializable or the
 * cast throws.
 */
class StoreItemClickListener implements View.OnClickListener{

final TypeStoreAdapter adapter;
final int position ;

//constructor
StoreItemClickListener(TypeStoreAdapter adapter , int position){

this.adapter = adapter ;
this.position = position ;
}

@Override
public void onClick(View v) {
	Intent intent = new Intent(adapter.context, StoreItemActivity.class);
	intent.putExtra("storeEntity", (Serializable) adapter.list.get(position));
	adapter.context.startActivity(intent);
}
}
