/*
 * Sets up the shop tests: it logs in fresh accounts, waits for toasts and dialogs, hands over
 * started intents, hosts fragments and adds addresses through the app's own network client. Every
 * helper that waits on a reply polls through waitFor. An @After hook resets the server's draw
 * settings after each test so that changes made by one test do not carry into the next.
 */
package com.lannoro.pmkoo.shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.lannoro.pmkoo.AppTestBase;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.nets.NetConf;
import com.lannoro.pmkoo.nets.PmkerClient;
import com.loopj.android.http.RequestParams;
import com.utils.AndroidUtils;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Shop tests: a logged-in user, toasts, dialogs and started screens. */
public abstract class ShopTestBase extends AppTestBase {

	/**
	 * Gives each account its own mobile number across the run: the first login uses 13800001000,
	 * the next 13800001001.
	 */
	private static int mobiles = 0;

	@After
	public void restoreSettings() {
		server.setSetting("drawOdds", 0.3);
		server.setSetting("drawChancesPerDay", 3);
	}

	/** A new account with the given credit (hundredths), logged in as LoginFragment stores it. */
	static JSONObject login(long credit) {
		// The account is created on the server first; saving its info and the token from a server
		// login then makes the app treat it as logged in.
		JSONObject user = server.accounts.create("1380000" + (1000 + mobiles++), "abc123");
		user.put("credit", credit);
		AndroidUtils.saveUserInfo(user);
		UserSharepreferenceHelper.setAccountPassword("abc123");
		UserSharepreferenceHelper.setToken(server.accounts.login(user.getLongValue("userId")));
		return user;
	}

	static String toast() {
		// Runs pending main-thread work first, so a toast posted by a callback is already shown.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	static void waitToast(String text) {
		// Only the latest toast counts: an earlier toast with the same text does not satisfy the
		// wait once another has replaced it.
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@SuppressWarnings("unchecked")
	static <T extends Dialog> T dialog(Class<T> type) {
		Dialog d = ShadowDialog.getLatestDialog();
		// A dismissed dialog or one of another type gives null, so callers see only a dialog that
		// is still open.
		return type.isInstance(d) && d.isShowing() ? (T) d : null;
	}

	static <T extends Dialog> T waitDialog(Class<T> type) {
		waitFor(type.getSimpleName(), () -> dialog(type) != null);
		return dialog(type);
	}

	/** The screen the activity started last (null if none). */
	static Intent started(Activity a) {
		// The intent is consumed, so a second call does not return the same screen again.
		return shadowOf(a).getNextStartedActivity();
	}

	static FragmentActivity host(Fragment fragment) {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Commits are asynchronous, so the main looper is idled afterwards to attach the fragment
		// before the activity is returned.
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** Adds an address for the logged-in user through ADD_ADDRESS; returns the server's reply data. */
	static JSONObject addAddress(String name) {
		RequestParams p = new RequestParams();
		p.put("userId", UserSharepreferenceHelper.getAccountId());
		p.put("token", UserSharepreferenceHelper.getToken());
		p.put("consigneeName", name);
		p.put("consigneeTel", "13912345678");
		p.put("consigneeAddr", "上海市 上海市徐汇区漕溪路1号");
		p.put("postCode", "200030");
		p.put("isDefault", 2);
		JSONObject[] reply = new JSONObject[1];
		// The one-element array carries the reply out of the lambda; on failure it gets an empty
		// JSONObject, so the wait still ends and callers read no addrId.
		PmkerClient.post(NetConf.ADD_ADDRESS, p, (ok, msg, data) -> reply[0] = ok ? data : new JSONObject());
		waitFor("address added", () -> reply[0] != null);
		return reply[0];
	}
}
