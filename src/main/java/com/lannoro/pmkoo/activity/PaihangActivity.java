/*
 * Ranking screen that shows one of two ranking fragments in the fly_paihang container, with two
 * radio buttons as the selector. Each button handler sets both check states by hand and swaps in a
 * fresh fragment instance. The screen starts with the coin ranking selected.
 */
package com.lannoro.pmkoo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.fragment.paihangfragment.DonatePaihangFragment;
import com.lannoro.pmkoo.fragment.paihangfragment.JinbiPaihangFragment;

public class PaihangActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout mBackContainer;
	private RadioButton wenzhangRbtn, jinbiRbtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paihang);

		mBackContainer = (LinearLayout) findViewById(R.id.back_container);
		mBackContainer.setOnClickListener(this);

		wenzhangRbtn = (RadioButton) findViewById(R.id.wenzhang_rbtn);
		jinbiRbtn = (RadioButton) findViewById(R.id.jinbi_rbtn);

		initRadioBtn();

	}
	/**
	 * Checks this button, clears the other, and replaces the container content with a new
	 * DonatePaihangFragment.
	 */
	public void onClickWenzhangRbtn(View v){
		wenzhangRbtn.setChecked(true);
		jinbiRbtn.setChecked(false);
		replaceFragment(new DonatePaihangFragment());
	}
	
	public void onClickJinbiRbtn(View v){
		wenzhangRbtn.setChecked(false);
		jinbiRbtn.setChecked(true);
		replaceFragment(new JinbiPaihangFragment());
		
	}
	private void initRadioBtn() {
		wenzhangRbtn.setChecked(false);
		jinbiRbtn.setChecked(true);
		replaceFragment(new JinbiPaihangFragment());
	}

	/**
	 * replace removes whatever fragment is in fly_paihang before adding the new one. commit
	 * schedules the transaction rather than running it immediately.
	 */
	private void replaceFragment(Fragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		transaction.replace(R.id.fly_paihang, fragment);
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_container:
			finish();
			break;

		}
	}

}
