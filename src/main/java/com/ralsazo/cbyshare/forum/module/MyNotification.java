/*
 * Holds one notification's values, filled through the setters and read back through the getters;
 * no setter checks or converts its argument, so null and empty strings pass straight through. Java
 * serialization writes these fields by name under the fixed serialVersionUID, so changing a
 * field's type makes saved instances fail to read back, and renaming one leaves its saved value
 * behind.
 */
package com.ralsazo.cbyshare.forum.module;

import java.io.Serializable;

/**
 * A forum notification to the user (a reply, a quote and the like), as the server
 * sends it; read is the server's read flag. Serializable, as it is kept in OldMessagesAndNotifications.
 */
public class MyNotification implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to 0 until setRead is called.
	 */
	private int read;
	private String in_time,content,quote_content,avatar,from_author_id,nickname;

	/**
	 * Ids, like from_author_id above, are plain strings, so comparing them needs equals, not ==.
	 */
	private String id,message,author_id,title,rid,tid;

	public void setRead(int read) {
		this.read = read;
	}

	public void setIn_time(String in_time) {
		this.in_time = in_time;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setQuote_content(String quote_content) {
		this.quote_content = quote_content;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setFrom_author_id(String from_author_id) {
		this.from_author_id = from_author_id;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setAuthor_id(String author_id) {
		this.author_id = author_id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getContent() {
		return content;
	}

	public String getFrom_author_id() {
		return from_author_id;
	}

	public String getIn_time() {
		return in_time;
	}

	public String getMessage() {
		return message;
	}

	public String getNickname() {
		return nickname;
	}

	public String getRid() {
		return rid;
	}

	public String getTid() {
		return tid;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor_id() {
		return author_id;
	}
}
