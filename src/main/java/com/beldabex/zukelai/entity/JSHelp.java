/*
 * Bridges a call from web page JavaScript to a subclass callback. startToWebView posts work
 * through a Handler that parses the given JSON string for a title and a url. It then passes both
 * to startSuceess on the main thread. Malformed input is only logged, and no callback follows.
 */
package com.beldabex.zukelai.entity;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.beldabex.zukelai.utils.LogUtils;
import com.beldabex.zukelai.utils.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSHelp {
	@JavascriptInterface
	public void startToWebView(final String json) {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				LogUtils.d("CESHI", "startToWebView::::" + json);
				try {
					JSONObject jsonObject = new JSONObject(json);
					// getString throws JSONException when a key is absent, so a payload without
					// both title and url never reaches startSuceess.
					final String title = jsonObject.getString("title");
					final String url = jsonObject.getString("url");
					UIUtils.runInMainThread(new Runnable() {
						
						@Override
						public void run() {
							startSuceess(title, url);
						}
					});
				} catch (JSONException e) {
					LogUtils.d("CESHI", "JS交互失败startToWebView");
					e.printStackTrace();
				}
			}
		});
	}
	
	public abstract void startSuceess(String title, String url);
}
