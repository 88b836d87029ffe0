/*
 * Builds a new AsyncHttpClient on each call, separate from any shared client.
 */
package com.lannoro.pmkoo.nets;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;

/**
 * A client of its own for a file download, so that cancelling it leaves PmkerClient's shared
 * client alone.
 */
public class MyAsyncHttpClient {

	public static AsyncHttpClient createClient(Context context) {
		AsyncHttpClient client = new AsyncHttpClient();
		// Ten seconds, given in milliseconds.
		client.setTimeout(1000 * 10);
		return client;
	}
}
