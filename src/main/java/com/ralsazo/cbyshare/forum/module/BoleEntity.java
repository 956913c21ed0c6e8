/*
 * Serializable holder for one list entry with seventeen String fields, each exposed through a
 * plain getter and setter. Counts (reply_count, bole_count, view) and markers (top, good,
 * bole_flag, reposted, show_status) are kept as text exactly as assigned; nothing is parsed or
 * checked, and unset fields read back as null. The two image fields, one_img and image, and the
 * several ids (id, s_id, activit_id, author_id) are kept side by side, and the class never derives
 * one from another.
 */
package com.ralsazo.cbyshare.forum.module;

import java.io.Serializable;

public class BoleEntity implements Serializable {
	private String show_status;
	private String one_img;
	private String reply_count;
	/**
	 * The spelling activit_id is used in both the field and its accessor names.
	 */
	private String activit_id;
	private String avatar;
	private String s_id;
	private String bole_count;
	private String title;
	private String author_id;
	private String image;
	private String id;
	private String top;
	private String good;
	private String view;
	/**
	 * Stored as a String, so any yes or no meaning must be read from its text by the caller.
	 */
	private String bole_flag;
	private String reposted;
	private String nickname;
	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getActivit_id() {
		return activit_id;
	}

	public String getTitle() {
		return title;
	}

	public String getGood() {
		return good;
	}

	public String getS_id() {
		return s_id;
	}

	public String getView() {
		return view;
	}

	public String getTop() {
		return top;
	}

	public String getId() {
		return id;
	}

	public String getShow_status() {
		return show_status;
	}

	public String getImage() {
		return image;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getReply_count() {
		return reply_count;
	}

	public String getBole_count() {
		return bole_count;
	}

	public String getOne_img() {
		return one_img;
	}

	public String getAuthor_id() {
		return author_id;
	}

	public String getReposted() {
		return reposted;
	}

	public String getBole_flag() {
		return bole_flag;
	}

	public void setActivit_id(String activit_id) {
		this.activit_id = activit_id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setGood(String good) {
		this.good = good;
	}

	public void setS_id(String s_id) {
		this.s_id = s_id;
	}

	public void setView(String view) {
		this.view = view;
	}

	public void setTop(String top) {
		this.top = top;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setShow_status(String show_status) {
		this.show_status = show_status;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setReply_count(String reply_count) {
		this.reply_count = reply_count;
	}

	public void setBole_count(String bole_count) {
		this.bole_count = bole_count;
	}

	public void setOne_img(String one_img) {
		this.one_img = one_img;
	}

	public void setAuthor_id(String author_id) {
		this.author_id = author_id;
	}

	public void setReposted(String reposted) {
		this.reposted = reposted;
	}

	public void setBole_flag(String bole_flag) {
		this.bole_flag = bole_flag;
	}

}
