/*
 * Holds two image URL strings, url and url_source, behind getters and setters that store values
 * without checks.
 */
package com.beldabex.zukelai.bean;

/**
 * 图片实体类
 */
public class PicListBean {
	private String url;
	private String url_source;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl_source() {
		return url_source;
	}

	public void setUrl_source(String url_source) {
		this.url_source = url_source;
	}
}
