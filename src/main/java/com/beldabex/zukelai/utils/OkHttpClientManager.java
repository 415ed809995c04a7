/*
 * Builds OkHttp calls, unexecuted, for the caller to run. Form POSTs go through getRequest, which
 * tracks them in list so cancelAllCall can cancel them. postRequest signs requests: it adds
 * device_id, uid, app_id, timestamp and the stored token, takes an MD5 of Util.sort's output as
 * sign, then drops token and p_k before posting. The multipart post signs the same fields into the
 * shared sign and map fields and sends the streams as file parts. The seconds field is read
 * whenever a client is built, so it sets the timeouts of calls created afterwards.
 */
package com.beldabex.zukelai.utils;

import android.text.TextUtils;

import com.beldabex.zukelai.application.ZKLApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class OkHttpClientManager {
	/**
	 * Base client; getOkHttpClient derives a new client from it per call, so timeouts follow the
	 * current seconds value.
	 */
	private OkHttpClient mOkHttpClient = new OkHttpClient();
	private Map<String, String> sign = new HashMap<String, String>();
	/**
	 * LinkedHashMap keeps insertion order, so multipart fields go out as device_id, app_id, uid,
	 * timestamp, sign.
	 */
	private Map<String, String> map = new LinkedHashMap<String, String>();
	/**
	 * Only calls made by getRequest land here; get and multipart calls are not tracked.
	 */
	private List<Call> list = new ArrayList<Call>();
    private int seconds = 30;

    private OkHttpClient getOkHttpClient(){
        return mOkHttpClient.newBuilder()
                .connectTimeout(seconds, TimeUnit.SECONDS)
                .readTimeout(seconds, TimeUnit.SECONDS)
                .writeTimeout(seconds, TimeUnit.SECONDS)
                .build();
    }


    /**
	 * 取消请求
	 */
	public void cancelAllCall(){
		// Already cancelled calls are skipped, and the list is not cleared, so entries stay until
		// removeCall drops them.
		for (int i = 0; i < list.size(); i++) {
			Call call = list.get(i);
			if(call != null && !call.isCanceled()){
				call.cancel();
			}
		}
	}

	/**
	 * 移除
	 * @param call
     */
	public void removeCall(Call call){
		if(call!= null) list.remove(call);
	}
	
	/**
	 * Sends only device_id, with no token, timestamp or sign.
	 */
	public Call post(String url){
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("device_id", Util.getDeviceId());
		return getRequest(url, builder);
	}

    /**
     * 获取POST请求
     * @param url
     * @param params
     */
	public Call post(String url,Map<String, String> params){
        FormBody.Builder builder = new FormBody.Builder();
        for (String key:params.keySet()) {
            // Null or empty values are dropped, so {uid:"", a:"1"} sends only a=1.
            if(!TextUtils.isEmpty(params.get(key))){
                builder.add(key, params.get(key));
            }
        }
		return getRequest(url, builder);
	}

    /**
     * 创建POST请求并加入请求列表
     * @param url
     * @param builder
     */
    private Call getRequest(String url, FormBody.Builder builder) {
        ZKLApplication.NETWORK_LINK_INTERRUPT = Util.getNet();
        Call call = getOkHttpClient().newCall(new Request.Builder().url(url).addHeader("Device-Identifying", "androidapp "+ Util.getVersion()).post(builder.build()).build());
        // Tracked so cancelAllCall can reach it.
        list.add(call);
    	return call;
    }

	/**
	 * 获取Get请求
	 * @param url
	 */
	public Call get(String url){
		Request request = new Request.Builder()
        .url(url)
        .build();
		// No Device-Identifying header, no signing and no tracking on GET.
		return getOkHttpClient().newCall(request);
	}

	public Call post(String url, InputStream[] inputStream, int seconds) {
        int old = this.seconds;
        // The client is built inside the nested post before the old value is restored, so only
        // this call gets the custom timeout.
        this.seconds = seconds;
		Call call = post(url, inputStream);
		this.seconds = old;
		return call;
	}
	
	public Call post(String url, InputStream[] inputStream){
		// Cleared so fields from a previous upload never leak into this signature or body.
		sign.clear();
		map.clear();
		String timestamp = UIUtils.getTime();
		String token = SharedPreferencesUtil.getString("token", null);
		// The token is kept RSA-encrypted in preferences and decrypted with RSAUtils.privateKey
		// before signing.
		token = RSAUtils.decrypt(token, RSAUtils.privateKey, "UTF-8");
		sign.put("token", token);
		sign.put("device_id", Util.getDeviceId());
		sign.put("uid", SharedPreferencesUtil.getString("uid", null));
		sign.put("app_id", "YOUR_APP_ID");
		sign.put("timestamp", timestamp);
		// The token enters only the digest; the body map below carries the other signed fields
		// plus sign.
		String data = Util.sort(sign);
		String md5 = Md5Utils.md5(data);
		map.put("device_id", Util.getDeviceId());
		map.put("app_id", "YOUR_APP_ID");
		map.put("uid", SharedPreferencesUtil.getString("uid", null));
		map.put("timestamp", timestamp);
		map.put("sign", md5);
		return buildMultipartFormRequest(url, inputStream, map);
	}
	
	private Call buildMultipartFormRequest(String url, InputStream[] inputStream, Map<String, String> map) {
		MultipartBody.Builder fileBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		for (String key : map.keySet()) {  
			String value = map.get(key);  
			fileBuilder.addFormDataPart(key, value);
		}
		// A null or empty array yields a body holding only the signed fields.
		if(inputStream != null && inputStream.length > 0){
			for (int i = 0; i < inputStream.length; i++) {
				RequestBody fileBody = RequestBodyUtil.create(MediaType.parse("text/x-markdown; charset=utf-8"), inputStream[i]);
				fileBuilder.addPart(
						Headers.of("Content-Disposition", "form-data; name=\"file" + i + "\"; filename=\"" + i + 123 +".png"+"\""),fileBody);
			}
		}
		return getOkHttpClient().newCall(new Request.Builder().url(url).addHeader("Device-Identifying", "androidapp "+ Util.getVersion()).post(fileBuilder.build()).build());
	}

	/**
	 * Streams an InputStream as a body; it behaves the same as the anonymous body from
	 * RequestBodyUtil.
	 */
	public static class InputStreamRequestBody extends RequestBody {
		private InputStream inputStream;
		private MediaType mediaType;

		private InputStreamRequestBody(InputStream inputStream, MediaType mediaType) {
			this.inputStream = inputStream;
			this.mediaType = mediaType;
		}

		public static RequestBody create(MediaType mediaType, InputStream inputStream) {
			return new InputStreamRequestBody(inputStream, mediaType);
		}

		@Override
		public MediaType contentType() {
			return mediaType;
		}

		@Override
		public long contentLength() {
			try {
				// available() counts bytes readable without blocking, and this count is declared
				// as the length; an IOException reports 0.
				return inputStream.available();
			} catch (IOException e) {

			}
			return 0;
		}

		@Override
		public void writeTo(BufferedSink sink) throws IOException {
			Source source = null;
			try {
				// Copies the whole stream into the sink; closing the Okio source also closes the
				// wrapped stream.
				source = Okio.source(inputStream);
				sink.writeAll(source);
			} finally {
				source.close();
			}
		}
	}
	
	public static class RequestBodyUtil{
		/**
		 * Used by buildMultipartFormRequest for each uploaded stream.
		 */
		public static RequestBody create(final MediaType mediaType, final InputStream inputStream){
			return new RequestBody() {

				@Override
				public MediaType contentType() {
					return mediaType;
				}

				@Override
				public long contentLength() {
					try {
						return inputStream.available();
					} catch (IOException e) {
						
					}
					return 0;
				}

				@Override
				public void writeTo(BufferedSink sink) throws IOException {
					Source source = null;
		            try {
		              source = Okio.source(inputStream);
		              sink.writeAll(source);
		            } finally {
		              source.close();
		            }
				}
			};
		}
	}
	
	@SuppressWarnings("unused")
	private String guessMimeType(String path) {
		// The JDK map looks the type up from the file name; unknown names fall back to
		// application/octet-stream.
		FileNameMap fileNameMap = URLConnection.getFileNameMap();
		String contentTypeFor = fileNameMap.getContentTypeFor(path);
		if (contentTypeFor == null) {
			contentTypeFor = "application/octet-stream";
		}
		return contentTypeFor;
	}

	/**
	 * 请求数据
	 * @param url
	 * @param map
	 * @param isLoginReuqest 判断是否是登录请求
     * @return
     */
	public Call postRequest(String url, Map<String, String> map, boolean isLoginReuqest) {
        Call call;
        // Both branches end in the two-argument postRequest; the non-login branch first writes
        // device_id, app_id and timestamp into the caller's map.
        if (isLoginReuqest) {
            call = postRequest(url, map);
        } else {
            String timestamp = UIUtils.getTime();
            map.put("device_id", Util.getDeviceId());
            map.put("app_id", "YOUR_APP_ID");
            map.put("timestamp", timestamp);
            call = postRequest(url, map);
        }
        return call;
    }

	/**
	 * Mutates the caller's map: signed fields and sign are added, token and p_k removed.
	 */
	public Call postRequest(String url, Map<String, String> map){
		String timestamp = UIUtils.getTime();
		String token_en = SharedPreferencesUtil.getString("token", "");
        String token = RSAUtils.decrypt(token_en, RSAUtils.privateKey, "UTF-8");
		String uid = SharedPreferencesUtil.getString("uid", "");
		if (map == null) {
			map = new HashMap<String, String>();
		}

		// Token is signed only when decryption gives a non-empty value.
		if(!TextUtils.isEmpty(token)) {
			map.put("token", token);
		}
		map.put("device_id", Util.getDeviceId());
		map.put("uid", uid);
		map.put("app_id", "YOUR_APP_ID");
		map.put("timestamp", timestamp);
		// Hash covers every entry present now, including token and p_k.
		String data = Util.sort(map);
		String md5 = Md5Utils.md5(data);
        LogUtils.d("CESHI", md5);
		// Removed after hashing, so they count toward sign but are never sent.
		if (map.containsKey("token")) {
			map.remove("token");
		}
		if(map.containsKey("p_k")) {
			map.remove("p_k");
		}
		map.put("sign", md5);
		// post drops empty values, so an empty uid is signed but not sent.
		return post(url, map);
	}

}
