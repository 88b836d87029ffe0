package com.lannoro.pmkoo.adapter;

import android.content.Intent;
import android.view.View;

import com.lannoro.pmkoo.activity.StoreItemActivity;

/**
 * Reads the adapter list at click time, so the position must still index it.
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
	intent.putExtra("storeEntity", adapter.list.get(position));
	adapter.context.startActivity(intent);
}
}
