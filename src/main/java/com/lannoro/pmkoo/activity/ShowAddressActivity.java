/*
 * Shows a delivery address taken from the starting intent's extras "name", "addr", "tel" and
 * "post", each in its own text view, and closes on back.
 */
package com.lannoro.pmkoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannoro.pmkoo.R;

// 显示收件地址信息
public class ShowAddressActivity extends BaseActivity implements OnClickListener {
	TextView nameTv;
	TextView addrTv;
	TextView telTv;
	TextView postTv;
	
	private String name, 
	addr, 
	tel, 
	post;
	
	private LinearLayout mBackContainer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_address);
		mBackContainer = (LinearLayout)findViewById(R.id.back_container);
		mBackContainer.setOnClickListener(this);
		
		Intent mIntent = getIntent();
		// getExtras returns null when the intent carries no extras, so the caller must pass some;
		// any key that is missing reads as null.
		Bundle mBundle = mIntent.getExtras();
		
		name = mBundle.getString("name");
		addr = mBundle.getString("addr");
		tel = mBundle.getString("tel");
		post = mBundle.getString("post");
		
		nameTv = (TextView) findViewById(R.id.addressitem_name);
		addrTv = (TextView) findViewById(R.id.addressitem_address);
		telTv = (TextView) findViewById(R.id.addressitem_phonenum);
		postTv = (TextView) findViewById(R.id.addressitem_postcode);
		
		nameTv.setText(name);
		addrTv.setText(addr);
		telTv.setText(tel);
		postTv.setText(post);
	}

	/**
	 * Takes a View, the form a layout onClick handler needs, and closes the screen just as the
	 * back container does.
	 */
	public void onClickBack(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_container: // 退出
			finish();
			break;
		default:
			break;
		}
	}


}
