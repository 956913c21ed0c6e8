/*
 * Serializable holder for one award topic entry: eleven String fields, written and read only
 * through setters and getters. Counts such as view, reply_count and ballot_count, and markers such
 * as top and good, stay as text. The class does no parsing, validation or defaulting, so any field
 * that was never set reads back as null.
 */
package com.ralsazo.cbyshare.forum.module;

import java.io.Serializable;

/**
 * 精彩瞬间内容的javabean
 *
 */
public class AwardTopic implements Serializable{
	private String catagory;
	private String award;
	private String image;
	private String view;
	private String top;
	private String ballot_count;
	private String id;
	private String reply_count;
	private String title;
	private String good;
	private String display_time;

	/**
	 * The spelling catagory is used in both the field and its accessors, so callers must use the
	 * same spelling.
	 */
	public void setCatagory(String catagory) {
		this.catagory = catagory;
	}

	public void setAward(String award) {
		this.award = award;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setView(String view) {
		this.view = view;
	}

	public void setTop(String top) {
		this.top = top;
	}

	public void setBallot_count(String ballot_count) {
		this.ballot_count = ballot_count;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setReply_count(String reply_count) {
		this.reply_count = reply_count;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setGood(String good) {
		this.good = good;
	}

	public void setDisplay_time(String display_time) {
		this.display_time = display_time;
	}

	public String getCatagory() {
		return catagory;
	}

	public String getAward() {
		return award;
	}

	public String getImage() {
		return image;
	}

	public String getView() {
		return view;
	}

	public String getTop() {
		return top;
	}

	public String getBallot_count() {
		return ballot_count;
	}

	public String getId() {
		return id;
	}

	public String getReply_count() {
		return reply_count;
	}

	public String getTitle() {
		return title;
	}

	public String getGood() {
		return good;
	}

	public String getDisplay_time() {
		return display_time;
	}

}
