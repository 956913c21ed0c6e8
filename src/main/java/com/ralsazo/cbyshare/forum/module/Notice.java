/*
 * Holder for four String fields (open, icon and share URLs plus a title), each with a plain getter
 * and setter. Unset fields read back as null.
 */
package com.ralsazo.cbyshare.forum.module;

/**
 *  帖子详情页和回复页上方的内容详情
 *
 */
public class Notice {
	private String openurl;
	private String iconurl;
	private String shareurl;
	private String title;

	public void setOpenurl(String openurl) {
		this.openurl = openurl;
	}

	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}

	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getOpenurl() {
		return openurl;
	}

	public String getIconurl() {
		return iconurl;
	}

	public String getShareurl() {
		return shareurl;
	}

	public String getTitle() {
		return title;
	}

}
