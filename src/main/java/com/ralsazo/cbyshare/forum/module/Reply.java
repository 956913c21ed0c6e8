/*
 * Serializable model of one reply, holding its own text, images and author, plus the text, images
 * and author nickname of the reply it quotes. It can be filled either through the twelve-argument
 * constructor or through the no-argument constructor and setters, and in the latter case any field
 * not set stays null. Ids and the time are kept as strings, with no parsing.
 */
package com.ralsazo.cbyshare.forum.module;

import java.io.Serializable;
import java.util.List;

public class Reply implements Serializable{

	private String quote_content,content,id,in_time,nickname,quote,author_id,tid,avatar,quote_author_nickname;

	private List<String> imageurl,quote_imageurl;

	public Reply() {
		super();
	}

	/**
	 * Ten of the twelve parameters are Strings, so swapping two of them still compiles. The two
	 * image lists come right after avatar, and quote_author_nickname is last. Each argument goes
	 * straight into its field, lists included, so the reply shares the caller's list objects.
	 */
	public Reply(String quote_content, String content, String id,
			String in_time, String nickname, String quote, String author_id,
			String tid, String avatar,List<String> imageurl,List<String> quote_imageurl,
			String quote_author_nickname) {
		super();
		this.quote_content = quote_content;
		this.content = content;
		this.id = id;
		this.in_time = in_time;
		this.nickname = nickname;
		this.quote = quote;
		this.author_id = author_id;
		this.tid = tid;
		this.avatar = avatar;
		this.imageurl = imageurl;
		this.quote_imageurl = quote_imageurl;
		this.quote_author_nickname = quote_author_nickname;
	}

	public String getQuote_content() {
		return quote_content;
	}

	public void setQuote_content(String quote_content) {
		this.quote_content = quote_content;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<String> getImageurl() {
		return imageurl;
	}

	public void setImageurl(List<String> imageurl) {
		this.imageurl = imageurl;
	}

	public String getIn_time() {
		return in_time;
	}

	public void setIn_time(String in_time) {
		this.in_time = in_time;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getQuote() {
		return quote;
	}

	public void setQuote(String quote) {
		this.quote = quote;
	}

	public String getAuthor_id() {
		return author_id;
	}

	public void setAuthor_id(String author_id) {
		this.author_id = author_id;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getQuote_author_nickname() {
		return quote_author_nickname;
	}

	public void setQuote_author_nickname(String quote_author_nickname) {
		this.quote_author_nickname = quote_author_nickname;
	}

	public void setQuote_imageurl(List<String> quote_imageurl) {
		this.quote_imageurl = quote_imageurl;
	}

	public List<String> getQuote_imageurl() {
		return quote_imageurl;
	}

	/**
	 * String fields are wrapped in single quotes but the lists are not, so a null string prints as
	 * 'null' and an empty list prints as [].
	 */
	@Override
	public String toString() {
		return "Reply{" +
				"quote_content='" + quote_content + '\'' +
				", content='" + content + '\'' +
				", id='" + id + '\'' +
				", in_time='" + in_time + '\'' +
				", nickname='" + nickname + '\'' +
				", quote='" + quote + '\'' +
				", author_id='" + author_id + '\'' +
				", tid='" + tid + '\'' +
				", avatar='" + avatar + '\'' +
				", imageurl=" + imageurl +
				", quote_imageurl=" + quote_imageurl +
				", quote_author_nickname='" + quote_author_nickname + '\'' +
				'}';
	}
}
