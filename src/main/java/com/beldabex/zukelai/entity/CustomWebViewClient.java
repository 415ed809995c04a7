/*
 * Intercepts every link the WebView tries to open and maps URL patterns to native screens or
 * actions instead of letting the page navigate. Branches are tested in order, and the first
 * matching substring wins. The only branch that loads a page into the WebView is the list.html
 * one. Several branches cast mContext to WebViewActivity, so those branches need the client to be
 * built with that activity. After each page loads, a script hands the page's HTML to a JavaScript
 * object named local_obj.
 */
package com.beldabex.zukelai.entity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beldabex.zukelai.activity.HelpActivity;
import com.beldabex.zukelai.activity.LoginActivity;
import com.beldabex.zukelai.activity.LogisticsInfoActivity;
import com.beldabex.zukelai.activity.MainActivity;
import com.beldabex.zukelai.activity.ProductDetailsActivity;
import com.beldabex.zukelai.activity.SearchActivity;
import com.beldabex.zukelai.activity.SearchResultActivity;
import com.beldabex.zukelai.activity.WebViewActivity;
import com.beldabex.zukelai.utils.HtmlHttpHelper;
import com.beldabex.zukelai.utils.LogUtils;
import com.beldabex.zukelai.utils.StringUtils;
import com.beldabex.zukelai.utils.UIUtils;

public class CustomWebViewClient extends WebViewClient {
	public Context mContext;  
	  
	public CustomWebViewClient(Context mContext) {  
	    super();  
	    this.mContext = mContext;  
	}
	
	@Override  
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		LogUtils.d("CESHI", "url:" + url);
		// This default intent targets WebViewActivity and is reused by the about, act and
		// OrderDetails branches; the other branches build their own intents.
		Intent intent = new Intent(UIUtils.getContext(), WebViewActivity.class);
		if (url.contains("productDetail")) {
			String[] split = url.split("/");
			// The product id is the last path segment with any query removed. For example,
			// ".../productDetail/123?a=1" gives "123?a=1" and then "123". parseInt throws
			// NumberFormatException if the rest is not an integer.
			String mProducutid = split[split.length - 1];
			if (mProducutid.contains("?")) {
				mProducutid = mProducutid.split("\\?")[0];
			}
			Intent productIntent = new Intent(UIUtils.getContext(),
					ProductDetailsActivity.class);
			productIntent.putExtra("productid", Integer.parseInt(mProducutid));
			mContext.startActivity(productIntent);
		} else if (TextUtils.equals(url, "http://search_focus/")
				&& TextUtils.equals(((WebViewActivity) mContext).getClassN(),
						"activity.WebViewActivity")) {
			Intent searchIntent = new Intent(UIUtils.getContext(),
					SearchActivity.class);
			mContext.startActivity(searchIntent);
		} else if (url.contains("help/2xszn01")) {
			intent = new Intent(UIUtils.getContext(), HelpActivity.class);
			mContext.startActivity(intent);
		} else if (url.contains("help/about")) {
			intent.putExtra(Code.MODEL, WebViewActivity.ABOUT_ZKL);
			intent.putExtra("url", "http://m.shop.example/help/about.html?platform=androidapp");
			mContext.startActivity(intent);
		} else if (url.contains("searchResult")) {
			String cateID = "";
			String pid = "";
			// 关键词链接 searchResult.html?q=关键词（同轮播图）按关键词搜索，不当作分类
			String q = Uri.parse(url).getQueryParameter("q");
			if (q == null && url.contains("&")) {
				// With two parameters, for example "searchResult.html?pid=5&cateId=9", pid is "5"
				// (between the first '=' and '&') and cateID is "9" (after the last '='). With one
				// parameter, only pid is set, from after the last '='.
				cateID = url.substring(url.lastIndexOf("=") + 1);
				pid = url.substring(url.indexOf("=") + 1, url.indexOf("&"));
			} else if (q == null) {
				pid = url.substring(url.lastIndexOf("=") + 1);
			}
			intent = new Intent(UIUtils.getContext(), SearchResultActivity.class);
			intent.putExtra("data", q);
			intent.putExtra("cateId", cateID);
			intent.putExtra("pid", pid);
			mContext.startActivity(intent);
		} else if (url.contains("act/act")) {
			intent.putExtra(Code.MODEL, WebViewActivity.EVENT);
			// The platform parameter is joined with '?' or '&' depending on whether the URL
			// already has a query.
			intent.putExtra("url", url + (url.contains("?") ? "&" : "?") + "platform=androidapp");
			intent.putExtra("title", "活动中心");
			mContext.startActivity(intent);
		} else if (url.contains("OrderDetails.html")) {
			intent.putExtra(Code.MODEL, WebViewActivity.ORDER_DETAILS);
			// Here '&' is used without checking for an existing query, unlike the act/act branch.
			intent.putExtra("url", url + "&platform=androidapp");
			mContext.startActivity(intent);
		} else if (url.contains("order/pay.action")) { // 支付
			// The order id is everything after "orderId=", including any later parameters;
			// "pay.action?orderId=42" gives "42". An absent or empty id does nothing.
			String[] split = url.split("orderId=");
			if (split.length > 1 && !StringUtils.isEmpty(split[1])) {
				((WebViewActivity) mContext).orderPay(split[1]);
			}
		} else if (url.contains("showLogisticsInfo.html")) {
			Intent logisticsIntent = new Intent(UIUtils.getContext(),
					LogisticsInfoActivity.class);
			logisticsIntent.putExtra("url", url);
			mContext.startActivity(logisticsIntent);
		} else if (TextUtils.equals("http://m.shop.example/", url)) {
			Intent mainIntent = new Intent(UIUtils.getContext(), MainActivity.class);
			mainIntent.putExtra(Code.MODEL, 0); 
			mContext.startActivity(mainIntent);
		} else if (url.contains("back")) {
			((WebViewActivity) mContext).finish(); 
		} else if (url.contains("list.html")) {
			// List pages stay in this WebView, loaded through the URL rewritten by HtmlHttpHelper.
			view.loadUrl(HtmlHttpHelper.setWebViewUrl(url));
		} else {
			// Fallback: the register and rentcontract checks are independent. Any URL matching
			// neither is dropped without navigating.
			if (TextUtils.equals("http://m.shop.example/register.html", url)) {
				Intent registIntent = new Intent(UIUtils.getContext(), LoginActivity.class);
				registIntent.putExtra(Code.MODEL, Code.ACT_TO_REGIST);    
				mContext.startActivity(registIntent);
			}
			if (url.contains("center/rentcontract")) {
				Intent contractIntent = new Intent(UIUtils.getContext(), LogisticsInfoActivity.class);
				contractIntent.putExtra(Code.MODEL, 14);
				contractIntent.putExtra("url", url);
				mContext.startActivity(contractIntent);
			}
		}
		// Returning true for every URL tells the WebView the client handled it, so the WebView
		// never navigates on its own.
		return true;
    }
	
	@Override
	public void onPageFinished(WebView view, String url) {
		// This only works if a JavaScript interface named local_obj with a showSource method is
		// registered on the view. The inner HTML is wrapped in head tags before being passed.
		view.loadUrl("javascript:window.local_obj.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
		super.onPageFinished(view, url);
	}
}
