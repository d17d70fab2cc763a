/*
 * Runs on the main looper and turns a request thread's Message into UI work: the "result" string
 * is kept in the protected field, parsed as JSON, and an event of "200" goes to changeUI(), while
 * anything else shows a toast and goes to changeUI1().
 */
package com.fenvira.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * 接收请求线程的结果：event 为 200 时调用 changeUI()，否则提示服务器的信息（或网络错误）并调用 changeUI1()
 */
public abstract class HttpHandler extends Handler {
	private Context context;
	protected String result;

	public HttpHandler(Context context) {
		super(Looper.getMainLooper());
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		result = msg.getData().getString("result");
		String tip;
		try {
			JSONObject json = new JSONObject(result);
			if ("200".equals(json.getString("event"))) {
				changeUI();
				return;
			}
			tip = json.optString("msg", "请求失败");
		} catch (Exception e) {
			tip = "网络错误";
		}
		// Without a context the message is dropped, but changeUI1() still runs.
		if (context != null) {
			Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
		}
		changeUI1();
	}

	protected abstract void changeUI();

	protected void changeUI1() {
	}
}
