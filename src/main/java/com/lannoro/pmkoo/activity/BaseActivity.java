/*
 * Registers each screen with PmApplication when it is created and removes it when it is destroyed.
 * getApplication must return a PmApplication, or the casts throw.
 */
package com.lannoro.pmkoo.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lannoro.pmkoo.PmApplication;

/**
 * Base of the app's screens: a support FragmentActivity that keeps itself in PmApplication's activity list,
 * so that clearActivityStack() reaches every open screen.
 */
public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((PmApplication) getApplication()).addActivityStack(this);
	}

	@Override
	protected void onDestroy() {
		((PmApplication) getApplication()).removeActivityStack(this);
		// The screen is removed before super.onDestroy runs.
		super.onDestroy();
	}
}
