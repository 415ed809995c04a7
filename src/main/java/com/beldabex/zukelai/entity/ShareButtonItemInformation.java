/*
 * Describes one share button by picture id, label text and share type, and adds itself to a
 * caller-supplied list on construction. The list therefore builds up in the order the objects are
 * created.
 */
package com.beldabex.zukelai.entity;

import java.util.List;

/**
 * 分享按钮信息
 */
public class ShareButtonItemInformation {
	/**
	 * Share type codes 0 through 5, in the same order as the shareType comment.
	 */
	public static final int WEIXIN_FRIEND = 0;
	public static final int WEIXIN_FRIEND_CIRCLE = 1;
	public static final int QQ_FRIEND = 2;
	public static final int SINA_WEIBO = 3;
	public static final int QQ_QZONE = 4;
	public static final int COPY = 5;
	
	private int picId;
	/**微信朋友, 微信朋友圈, QQ, 新浪微博, QQ空间, 复制**/  
	private int shareType;
	private String text;
	
	public ShareButtonItemInformation(int picId, String text, int shareType,
			List<ShareButtonItemInformation> list) {
		this.picId = picId;
		this.shareType = shareType;
		this.text = text;
		// The list must be non-null or construction throws NullPointerException, and there is no
		// duplicate check.
		addList(list);
	}
	
	
	private void addList(List<ShareButtonItemInformation> list) {
		list.add(this);
	}


	public int getPicId() {
		return picId;
	}
	public void setPicId(int picId) {
		this.picId = picId;
	}
	public int getShareType() {
		return shareType;
	}
	public void setShareType(int shareType) {
		this.shareType = shareType;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	
}
