/*
 * Serializable wrapper pairing a Topic with the strings delivered alongside it: the share url,
 * image and text, and several status strings including the section name and id. Two getters
 * normalize their value and the rest return fields unchanged. Fields left out of the six-argument
 * constructor start as null.
 */
package com.ralsazo.cbyshare.forum.module;

import android.text.TextUtils;

import java.io.Serializable;

public class TopicDetail implements Serializable{

	private Topic topic;

	private String iscollect,shareurl,thumbsup,shareimgurl,sharecontent,ballot,admitJoin;

	private String s_name,s_id;

	public TopicDetail() {
		super();
	}

	public TopicDetail(Topic topic, String iscollect, String shareurl,
			String thumbsup,String shareimgurl,String sharecontent) {
		super();
		this.topic = topic;
		this.iscollect = iscollect;
		this.shareurl = shareurl;
		this.thumbsup = thumbsup;
		this.shareimgurl = shareimgurl;
		this.sharecontent = sharecontent;
	}

	public String getSharecontent() {
		return sharecontent;
	}

	public void setSharecontent(String sharecontent) {
		this.sharecontent = sharecontent;
	}

	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}

	public void setThumbsup(String thumbsup) {
		this.thumbsup = thumbsup;
	}

	public String getShareurl() {
		return shareurl;
	}

	public String getThumbsup() {
		return thumbsup;
	}

	public Topic getTopic() {
		return topic;
	}

	public void setTopic(Topic topic) {
		this.topic = topic;
	}

	public String getIscollect() {
		return iscollect;
	}

	public void setIscollect(String iscollect) {
		this.iscollect = iscollect;
	}

	public void setShareimgurl(String shareimgurl) {
		this.shareimgurl = shareimgurl;
	}

	public String getShareimgurl() {
		// Turns both null and the literal text "null" into an empty string. Any other value,
		// including "", passes through unchanged.
		return (null != shareimgurl && !shareimgurl.equals("null"))?shareimgurl:"";
	}

	public String getAdmitJoin() {
		return admitJoin;
	}

	public String getS_name() {
		return s_name;
	}

	public String getS_id() {
		// TextUtils.isEmpty is true for null or a zero-length string, so both give "0". For
		// example, an s_id of "" returns "0", while "12" returns "12". Only the getter does this;
		// the field keeps the raw value.
		return TextUtils.isEmpty(s_id)?"0":s_id;
	}

	public void setAdmitJoin(String admitJoin) {
		this.admitJoin = admitJoin;
	}

	public void setS_name(String s_name) {
		this.s_name = s_name;
	}

	public void setS_id(String s_id) {
		this.s_id = s_id;
	}

	public void setBallot(String ballot) {
		this.ballot = ballot;
	}

	public String getBallot() {
		return ballot;
	}

	/**
	 * Prints the raw shareimgurl rather than the normalized getter value. It leaves out ballot,
	 * admitJoin, s_name and s_id.
	 */
	@Override
	public String toString() {
		return "TopicDetail{" +
				"topic=" + topic +
				", iscollect='" + iscollect + '\'' +
				", shareurl='" + shareurl + '\'' +
				", thumbsup='" + thumbsup + '\'' +
				", shareimgurl='" + shareimgurl + '\'' +
				", sharecontent='" + sharecontent + '\'' +
				'}';
	}
}
