/*
 * Holder for one banner item with six String fields. The fields have package access, so classes in
 * this package can read or write them directly, bypassing the accessors. Nothing is validated.
 */
package com.ralsazo.cbyshare.forum.module;

/**
 * 精彩瞬间上方的viewpager的javabean
 *
 */
public class ModuleBanner {
	String id;
	String shareUrl;
	String imageUrl;
	String theme;
	String show;
	String url;

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setShow(String show) {
		this.show = show;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getShow() {
		return show;
	}

	public String getTheme() {
		return theme;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

}
