/*
 * Puts a LoginFragment and a RegisterFragment into a ViewPager under two tab texts. Tapping a tab
 * moves the pager. A page change, whether from a tap or a swipe, marks the matching tab through
 * showTab.
 */
package com.lannoro.pmkoo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.activity.welcomelayer.LoginFragment;
import com.lannoro.pmkoo.activity.welcomelayer.RegisterFragment;
import com.lannoro.pmkoo.adapter.TextFragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * 欢迎页：登录与注册两页，顶部两个标签切换。
 * Started by SplashActivity when no account is stored; the int extra "back" names the page to open
 * (0 login, 1 register). LoginFragment finishes this screen after a login.
 */
public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

	private TextView loginTab, registerTab;
	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_welcomanim_login);
		loginTab = (TextView) findViewById(R.id.tv_Login);
		registerTab = (TextView) findViewById(R.id.tv_reg);
		pager = (ViewPager) findViewById(R.id.view_pager_fragment);
		loginTab.setOnClickListener(this);
		registerTab.setOnClickListener(this);

		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new LoginFragment());
		fragments.add(new RegisterFragment());
		pager.setAdapter(new TextFragmentStatePagerAdapter(getSupportFragmentManager(), fragments));
		// Swipes and tab taps both end here, so the tab state always follows the pager.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTab(position);
			}
		});
		// Any value other than 1, or a missing extra, opens the login page.
		int page = getIntent().getIntExtra("back", 0) == 1 ? 1 : 0;
		pager.setCurrentItem(page);
		// Page 0 is already current, so the pager reports no selection for it; the tabs are
		// therefore set here directly.
		showTab(page);
	}

	private void showTab(int position) {
		loginTab.setSelected(position == 0);
		registerTab.setSelected(position == 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_Login:
			pager.setCurrentItem(0);
			break;
		case R.id.tv_reg:
			pager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}
}
