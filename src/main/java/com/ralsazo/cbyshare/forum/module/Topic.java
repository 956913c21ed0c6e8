/*
 * Serializable model of a forum topic: its text, author, section, timestamps, image references and
 * counters. The long constructor fills the core fields. The vote, ballot, activity, serial-number,
 * image-list and display-time fields are reached only through setters, so after that constructor
 * they are still null or 0. Times and ids are strings stored as given, with no parsing.
 */
package com.ralsazo.cbyshare.forum.module;

import java.io.Serializable;
import java.util.ArrayList;

public class Topic implements Serializable {

	private String in_time,original_url,nickname,tab,sectionName;

	private String avatar,id,content,title,modify_time;

	/**
	 * Counters are plain ints that default to 0, so an unset counter cannot be told apart from a
	 * real zero.
	 */
	private int reply_count,good,reposted,s_id,view,show_status,top,vote_count;

	/**
	 * ballot_count is kept as a String, whereas vote_count above is an int, and nothing here
	 * converts between them.
	 */
	private String imageurl,activit_id,serial_number,ballot_count;

	/**
	 * Declared as ArrayList rather than List, so setImageList only accepts that class. The list is
	 * separate from the single imageurl string, and nothing here keeps the two in step.
	 */
	private ArrayList<String> imageList ;

	private String display_time;

	public void setImageList(ArrayList<String> imageList) {
		this.imageList = imageList;
	}

	public ArrayList<String> getImageList() {
		return imageList;
	}

	public Topic() {
		super();
	}

	/**
	 * Nineteen parameters mix Strings and ints in a fixed order, so swapping two adjacent ints
	 * such as reposted and s_id still compiles. author_id sits between s_id and view. Its field is
	 * declared further down, which Java allows, because field declaration order does not limit
	 * what a constructor may assign.
	 */
	public Topic(String in_time, String original_url, String nickname,
			int reply_count, String tab, int good, String sectionName,
			String avatar, String id, String content, String title,
			int reposted, int s_id, String author_id, int view,
			String imageurl,String modify_time,int show_status,int top) {
		super();
		this.in_time = in_time;
		this.original_url = original_url;
		this.nickname = nickname;
		this.reply_count = reply_count;
		this.tab = tab;
		this.good = good;
		this.sectionName = sectionName;
		this.avatar = avatar;
		this.id = id;
		this.content = content;
		this.title = title;
		this.reposted = reposted;
		this.s_id = s_id;
		this.author_id = author_id;
		this.view = view;
		this.imageurl = imageurl;
		this.modify_time = modify_time;
		this.show_status = show_status;
		this.top = top;
	}

	public int getVote_count() {
		return vote_count;
	}

	public void setVote_count(int vote_count) {
		this.vote_count = vote_count;
	}

	public void setDisplay_time(String display_time) {
		this.display_time = display_time;
	}

	public String getDisplay_time() {
		return display_time;
	}

	/**
	 * Assigned by the long constructor even though it is declared after it.
	 */
	private String author_id;

	public String getIn_time() {
		return in_time;
	}

	public void setIn_time(String in_time) {
		this.in_time = in_time;
	}

	public String getOriginal_url() {
		return original_url;
	}

	public void setOriginal_url(String original_url) {
		this.original_url = original_url;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getReply_count() {
		return reply_count;
	}

	public void setReply_count(int reply_count) {
		this.reply_count = reply_count;
	}

	public String getTab() {
		return tab;
	}

	public void setTab(String tab) {
		this.tab = tab;
	}

	public int getGood() {
		return good;
	}

	public void setGood(int good) {
		this.good = good;
	}

	public String getSectionName() {
		return sectionName;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getReposted() {
		return reposted;
	}

	public void setReposted(int reposted) {
		this.reposted = reposted;
	}

	public int getS_id() {
		return s_id;
	}

	public void setS_id(int s_id) {
		this.s_id = s_id;
	}

	public String getAuthor_id() {
		return author_id;
	}

	public void setAuthor_id(String author_id) {
		this.author_id = author_id;
	}

	public int getView() {
		return view;
	}

	public void setView(int view) {
		this.view = view;
	}

	public String getModify_time() {
		return modify_time;
	}

	public void setModify_time(String modify_time) {
		this.modify_time = modify_time;
	}

	public int getShow_status() {
		return show_status;
	}

	public void setShow_status(int show_status) {
		this.show_status = show_status;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getActivit_id() {
		return activit_id;
	}

	public void setActivit_id(String activit_id) {
		this.activit_id = activit_id;
	}

	public String getSerial_number() {
		return serial_number;
	}

	public void setSerial_number(String serial_number) {
		this.serial_number = serial_number;
	}


	public String getBallot_count() {
		return ballot_count;
	}

	public void setBallot_count(String ballot_count) {
		this.ballot_count = ballot_count;
	}

	/**
	 * Lists every field the long constructor sets except imageurl. imageList, vote_count,
	 * ballot_count, activit_id, serial_number and display_time are also left out, so log output
	 * will not show them.
	 */
	@Override
	public String toString() {
		return "Topic[in_time=" + in_time + ",original_url=" + original_url
				+ ",nickname=" + nickname + ",reply_count=" + reply_count
				+ ",tab=" + tab + ",good=" + good + ",sectionName="
				+ sectionName + ",avatar=" + avatar + ",id=" + id
				+ ",content=" + content + ",title=" + title + ",reposted="
				+ reposted + ",s_id=" + s_id + ",author_id=" + author_id
				+ ",view=" + view + ",modify_time=" + modify_time 
				+ ",show_status=" + show_status + ",top=" + top + "]";
	}

}
