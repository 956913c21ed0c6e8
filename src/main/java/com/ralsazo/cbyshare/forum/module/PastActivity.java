/*
 * Holds one past activity as strings filled through the setters and read through the getters, with
 * no parsing or checks: start_time and end_time keep whatever text form they were set in.
 */
package com.ralsazo.cbyshare.forum.module;

/**
 * A past forum activity (event) in the list of past activities; status "end" marks one
 * that has finished.
 */
public class PastActivity {

	/**
	 * Each field stays null until its setter runs; callers reading status or the times must allow
	 * for that.
	 */
	private String id,theme_img,theme,status,start_time,end_time,app_img;

	public void setId(String id) {
		this.id = id;
	}

	public void setTheme_img(String theme_img) {
		this.theme_img = theme_img;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public void setApp_img(String app_img) {
		this.app_img = app_img;
	}

	public String getId() {
		return id;
	}

	public String getTheme() {
		return theme;
	}

	public String getApp_img() {
		return app_img;
	}

	public String getStart_time() {
		return start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public String getStatus() {
		return status;
	}
}
