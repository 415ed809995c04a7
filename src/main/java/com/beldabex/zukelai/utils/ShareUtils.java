/*
 * Shares a web page link, with a title, a description and a downloaded thumbnail, to WeChat chats
 * or Moments and to Sina Weibo, and builds QQ or Qzone share objects. The Weibo and WeChat entry
 * points first show the progress dialog and check that the client app can take the share; if it
 * can't, they toast, dismiss the dialog and return null. Otherwise they start an AsyncTask that
 * downloads the picture off the main thread. The task then hands the bitmap to afterGetBitmap,
 * which picks the target by the sharetype code. The activity, dialog and both SDK handles are
 * fields kept across calls, so a handle made on the first share is reused later.
 */
package com.beldabex.zukelai.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.beldabex.zukelai.R;
import com.beldabex.zukelai.entity.AccessTokenKeeper;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ShareUtils {
	/**
	 * Weibo SDK handle, either passed to the constructor or created lazily in sinaWbShare;
	 * sendMultiMessage calls it directly, so the Weibo path must go through sinaWbShare first.
	 */
	private IWeiboShareAPI mWeiboShareAPI = null;
	/**
	 * WeChat handle, created and registered on the first WXShare; the WeChat branch of
	 * afterGetBitmap sends through it, so sharetype 0 or 1 needs WXShare to have set it.
	 */
	private IWXAPI api;
	private Activity activity;
	/**
	 * May be null from the constructor, in which case showProgress builds one on demand.
	 */
	private Dialog progress;
	private QQShare qqShare;
	public ShareUtils(Activity activity, Dialog progress, IWeiboShareAPI mWeiboShareAPI) {
		this.activity = activity;
		this.progress = progress;
		this.mWeiboShareAPI = mWeiboShareAPI;
	}
	/**
	 * 新浪微博
	 * */
	public IWeiboShareAPI sinaWbShare(String picurl, String shareContent, String htmlUrl, String htmlTitle, String htmlDescription, int sharetype){
		// Shown before any check so the dialog covers the client lookup and the later download.
		showProgress();
		if (mWeiboShareAPI == null) {
			// 创建微博 SDK 接口实例
			mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(activity,"WEIBO_APP_KEY");
		}
		// 获取微博客户端相关信息，如是否安装、支持 SDK 的版本
		boolean isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
		int supportApiLevel = mWeiboShareAPI.getWeiboAppSupportAPI();
		// An API level of -1 is rejected even when the app reports as installed.
		if (isInstalledWeibo && supportApiLevel != -1) {
			// 注册第三方应用到微博客户端中
			if (mWeiboShareAPI != null) {
				mWeiboShareAPI.registerApp();
			}
			// Returns right after starting the download; the Weibo request is sent later from
			// onPostExecute, with 32 as the picSize passed on to Util.comp.
			getBitmapFromUrl(picurl, shareContent, htmlUrl, htmlTitle, htmlDescription, sharetype,32);
		} else {
			ToastUtil.productShareToast("您的微博未安装或版本不支持", R.drawable.failed);
			dismissProgress();
			return null;
		}
		return mWeiboShareAPI;
	}
	/**
	 * 微信分享
	 * */
	public IWXAPI WXShare(String picurl, String shareContent, String htmlUrl, String htmlTitle, String htmlDescription,int sharetype){
		showProgress();
		if (api == null) {
			api = WXAPIFactory.createWXAPI(activity, "WECHAT_APP_ID");
			api.registerApp("WECHAT_APP_ID");
		}
		// Minimum client API level accepted; any level reported below this constant ends the share
		// with a toast.
		final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
		int wxSdkVersion = api.getWXAppSupportAPI();
		if (wxSdkVersion < TIMELINE_SUPPORTED_VERSION) {
			ToastUtil.productShareToast("您的微信未安装或版本不支持", R.drawable.failed);
			dismissProgress();
			return null;
		}

		// Same asynchronous flow as Weibo, but with picSize 4; which scene is used depends on
		// sharetype reaching afterGetBitmap.
		getBitmapFromUrl(picurl, shareContent, htmlUrl, htmlTitle, htmlDescription, sharetype,4);
		return api;
	}

    public QQShare qqShare(String picurl, String shareContent, String htmlUrl, String htmlTitle, String htmlDescription){
        showProgress();
        // No install, version or download step here; the QQShare object is built at once with the
        // activity's package name, and shareContent is not passed on.
        return new QQShare(activity, QQShare.QQ_SHARE, htmlUrl, picurl, htmlTitle, htmlDescription, activity.getPackageName());
    }

    public QQShare qqShareZone(String picurl, String shareContent, String htmlUrl, String htmlTitle, String htmlDescription){
        showProgress();
        return new QQShare(activity, QQShare.QZONE_SHARE, htmlUrl, picurl, htmlTitle, htmlDescription, activity.getPackageName());
    }

	/**getbitmap*/
	private void getBitmapFromUrl(final String picurl, final String shareContent, final String htmlUrl, final String htmlTitle, final String htmlDescription, final int sharetype, final int picSize){
		new AsyncTask<String, String, Bitmap>(){

			@Override
			protected void onPreExecute() {
				progress.show();
				super.onPreExecute();
			}
			@Override
			protected Bitmap doInBackground(String... params) {
				try {
					// A malformed picurl throws here, is caught below, and yields a null bitmap;
					// the share still goes ahead with that null.
					URL imgUrl = new URL(params[0]);
					HttpURLConnection httpConn = (HttpURLConnection) imgUrl
							.openConnection();
					// Only the connect phase has a five-second limit; the read is not bounded
					// here.
					httpConn.setConnectTimeout(5000);
					httpConn.setRequestMethod("GET");
					// Any status other than 200 skips decoding and returns null.
					if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream inputStream = httpConn.getInputStream();
						Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
						return Util.comp(bitmap, picSize);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				// Runs on the UI thread, so the SDK send calls start there.
				afterGetBitmap(result, shareContent, htmlUrl, htmlTitle, htmlDescription, sharetype);
				super.onPostExecute(result);
			}

		}.execute(picurl);
	}
	
	private void afterGetBitmap(Bitmap result, String shareContent, String htmlUrl,
			String htmlTitle, String htmlDescription, int sharetype) {
		// Codes 0 and 1 share the WeChat message building and differ only in scene; 3 goes to
		// Weibo; any other code, such as 2, sends nothing.
		switch (sharetype) {
		case 0:
		case 1:
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = htmlUrl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = htmlTitle;
			msg.description = htmlDescription;
			msg.setThumbImage(result);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// Current time in milliseconds gives each request a distinct transaction string.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			if (sharetype == 0) {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			} else if (sharetype == 1) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			}
			api.sendReq(req);
			break;
		case 3:// 新浪微博
			sendMultiMessage(result, shareContent, htmlUrl, htmlTitle, htmlDescription);
			break;
		default:
			break;
		}
	}
	
	 private void sendMultiMessage(Bitmap result, String shareContent, String htmlUrl, String htmlTitle, String htmlDescription) {
	        // 1. 初始化微博的分享消息
	        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
	        // Text and webpage parts are optional; an empty or null string leaves that part unset.
	        if (!TextUtils.isEmpty(shareContent)) {
	            weiboMessage.textObject = getTextObj(shareContent);
	        }
	        if (!TextUtils.isEmpty(htmlUrl)) {
	            weiboMessage.mediaObject = getWebpageObj(result, htmlUrl, htmlTitle, htmlDescription);
	        }
	        // The image part is always attached, even when the download returned null.
	        ImageObject imageObject = new ImageObject();
	        imageObject.setImageObject(result);
	        weiboMessage.imageObject = imageObject;
	        
	        // 2. 初始化从第三方到微博的消息请求
	        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
	        // 用transaction唯一标识一个请求
	        request.transaction = String.valueOf(System.currentTimeMillis());
	        request.multiMessage = weiboMessage;
	        
	        // 3. 发送请求消息到微博，唤起微博分享界面
	        AuthInfo authInfo = new AuthInfo(activity, "WEIBO_APP_KEY", "http://www.share-app.example",
	                             "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog," + "invitation_write");
	        // A missing saved token leaves an empty string, which is what gets sent to the SDK.
	        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(activity.getApplicationContext());
	        String token = "";
	        if (accessToken != null) {
	            token = accessToken.getToken();
	        }
	        mWeiboShareAPI.sendRequest(activity, request, authInfo, token, new WeiboAuthListener() {
	            
	        	@Override
	        	public void onWeiboException(WeiboException e) {
	        	}
	            
	        	@Override
	        	public void onComplete(Bundle bundle) {
	        		// The token from a completed authorization is saved, so the next share reads
	        		// it back at the earlier lookup.
	        		Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
	        		AccessTokenKeeper.writeAccessToken(activity.getApplicationContext(), newToken);
	        		Toast.makeText(activity.getApplicationContext(), "onAuthorizeComplete token = " + newToken.getToken(), Toast.LENGTH_SHORT).show();
	        	}
	            
	        	@Override
	        	public void onCancel() {
	        	}
	        }
	        );
	    }
	 
	 private WebpageObject getWebpageObj(Bitmap result, String htmlUrl, String htmlTitle, String htmlDescription) {
	        WebpageObject mediaObject = new WebpageObject();
	        // A fresh GUID is generated for every webpage object, so two shares of the same link
	        // get different identifiers.
	        mediaObject.identify = Utility.generateGUID();
	        mediaObject.title = htmlTitle;
	        mediaObject.description = htmlDescription;
	        mediaObject.setThumbImage(result);
	        mediaObject.actionUrl = htmlUrl;
	        mediaObject.defaultText = "Webpage 默认文案";
	        return mediaObject;
	    }
	    
	    private TextObject getTextObj(String text) {
	        TextObject textObject = new TextObject();
	        textObject.text = text;
	        return textObject;
	    }

	    public void dismissProgress(){
	    	// Both checks let this be called repeatedly or before any dialog exists, without
	    	// error.
	    	if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
	    }
	    
	    public void showProgress(){
	    	// Lazily creates a dialog that the user can't cancel, so it stays up until
	    	// dismissProgress is called.
	    	if (progress == null) {
				progress = DialogUtil.createDialog(activity, "加载中，请稍后");
				progress.setCancelable(false);
			}
			// Skipping show when already visible lets several share calls in a row reuse one
			// dialog.
			if (!progress.isShowing()) {
				progress.show();
			}
	    }
}
