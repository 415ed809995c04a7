/*
 * Builds the URL a web view loads. Every URL gets a platform parameter. When a token is stored, it
 * also gets an MD5 sign plus device_id, uid and timestamp. The sign is computed from those values
 * and the token after decryption.
 */
package com.beldabex.zukelai.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class HtmlHttpHelper {
	public static String setWebViewUrl(String url){
		//检测是否已经登录
		String token = SharedPreferencesUtil.getString("token", null);
		String htmlUrl = null;
		// No stored token means only the platform parameter is added. The separator depends on
		// whether url already has a query, e.g. "a?x=1" becomes "a?x=1&platform=androidapp". url
		// must be non-null since contains is called on it.
		if(TextUtils.isEmpty(token)){
			//判断用户是否传递得有参数
			if(url.contains("?")){
				htmlUrl = url + "&platform=androidapp";
			} else {
				htmlUrl = url + "?platform=androidapp";
			}
		} else {
			Map<String, String> signMap = new HashMap<String, String>();
			String deviceId = Util.getDeviceId();
			String uid = SharedPreferencesUtil.getString("uid", null);
			//时间
			String timestamp = UIUtils.getTime();
			token = RSAUtils.decrypt(token, RSAUtils.privateKey, "UTF-8");
			signMap.put("token", token);
			signMap.put("device_id", deviceId);
			signMap.put("uid", uid);
			signMap.put("timestamp", timestamp);
			// The sign covers the sorted map including the decrypted token, but the token itself
			// is never put in the URL; only the other three values travel with the sign.
			String signData = Util.sort(signMap);
			String sign = Md5Utils.md5(signData);
			LogUtils.d("CESHI", "brfore:" + url);
			if(url.contains("?")){
				htmlUrl = url + "&platform=androidapp&sign=" + sign + "&device_id=" + deviceId + "&uid=" + uid + "&timestamp=" + timestamp;
			} else {
				htmlUrl = url + "?platform=androidapp&sign=" + sign + "&device_id=" + deviceId + "&uid=" + uid + "&timestamp=" + timestamp;
			}
		}
		return htmlUrl;
	}
}
