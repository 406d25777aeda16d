/*
 * Process-wide holder of one OkHttpClient that sends requests asynchronously; callbacks run on the
 * client's dispatcher threads, not the JavaFX thread.
 */
package com.renlato.util.net;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

/**
 * 共用一个OkHttpClient的异步请求
 */
public class OkHttpUtil {
	private static final OkHttpUtil instance = new OkHttpUtil();
	private final OkHttpClient client = new OkHttpClient();

	public static OkHttpUtil me() {
		return instance;
	}

	public void enqueue(Request request, Callback callback) {
		client.newCall(request).enqueue(callback);
	}

	public void shutdown() {
		// Stops the dispatcher's executor: calls already submitted still run, but no new ones are
		// accepted.
		client.getDispatcher().getExecutorService().shutdown();
	}
}
