/*
 * Bean of activity strings with a getter and setter per field, each storing and returning the
 * value unchanged, so any field never set stays null. Unlike the other model classes here, it does
 * not implement Serializable, so serializing an object that holds one in a field would fail.
 */
package com.ralsazo.cbyshare.forum.module;

public class Ongoingactivity {

	private String activityid;//进行中活动的第一个活动的id

	private String activityurl;//进行中活动的第一个活动的链接

	private String theme;//进行中活动的第一个活动的主题

	private String shareUrl;//进行中活动的第一个活动的分享链接

	private String activityimgurl; //进行中活动的第一个活动的封面/logo链接地址

	/**
	 * Kept apart from activityimgurl so the first and the newest activity can carry different
	 * images.
	 */
	private String newactivityimgurl; //进行中活动的最新活动的封面/logo链接地址

	public void setNewactivityimgurl(String newactivityimgurl) {
		this.newactivityimgurl = newactivityimgurl;
	}

	public String getNewactivityimgurl() {
		return newactivityimgurl;
	}

	public void setActivityid(String activityid) {
		this.activityid = activityid;
	}

	public void setActivityurl(String activityurl) {
		this.activityurl = activityurl;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public void setActivityimgurl(String activityimgurl) {
		this.activityimgurl = activityimgurl;
	}

	public String getActivityid() {
		return activityid;
	}

	public String getActivityurl() {
		return activityurl;
	}

	public String getTheme() {
		return theme;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getActivityimgurl() {
		return activityimgurl;
	}

	
}
