/*
 * Serializable holder for the result of creating a topic. The new topic's id, title, content,
 * original_url, in_time, author_id and s_id are Strings; reposted, good, view, show_status and top
 * are ints. It can be filled field by field through setters after the no-argument constructor, or
 * all at once through the twelve-argument constructor. toString lists every field.
 */
package com.ralsazo.cbyshare.forum.module;

import java.io.Serializable;

/**
 * 发帖成功后返回的信息
 *
 */
public class CreateTopicReturn implements Serializable{
		private String content;
	    /** frum帖子的id */
		private String id;
		private String title;
		private String original_url;
		private String in_time;
		private int reposted;
		private int good;
		private String author_id;
		private String s_id;
		private int view;
		private int show_status;
		private int top;
		/**
		 * Leaves the Strings null and the int counters at 0 until setters fill them.
		 */
		public CreateTopicReturn() {
		}
		
		/**
		 * Arguments must follow the field order exactly. Several neighbouring parameters share a
		 * type (content, id, title, original_url and in_time are all Strings), so swapped
		 * arguments still compile.
		 */
		public CreateTopicReturn(String content, String id, String title,
				String original_url, String in_time, int reposted, int good,
				String author_id, String s_id, int view, int show_status, int top) {
			super();
			this.content = content;
			this.id = id;
			this.title = title;
			this.original_url = original_url;
			this.in_time = in_time;
			this.reposted = reposted;
			this.good = good;
			this.author_id = author_id;
			this.s_id = s_id;
			this.view = view;
			this.show_status = show_status;
			this.top = top;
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
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getOriginal_url() {
			return original_url;
		}
		public void setOriginal_url(String original_url) {
			this.original_url = original_url;
		}
		public String getIn_time() {
			return in_time;
		}
		public void setIn_time(String in_time) {
			this.in_time = in_time;
		}
		public int getReposted() {
			return reposted;
		}
		public void setReposted(int reposted) {
			this.reposted = reposted;
		}
		public int getGood() {
			return good;
		}
		public void setGood(int good) {
			this.good = good;
		}
		public String getAuthor_id() {
			return author_id;
		}
		public void setAuthor_id(String author_id) {
			this.author_id = author_id;
		}
		public String getS_id() {
			return s_id;
		}
		public void setS_id(String s_id) {
			this.s_id = s_id;
		}
		public int getView() {
			return view;
		}
		public void setView(int view) {
			this.view = view;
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

		@Override
		public String toString() {
			// Includes content in full, so the output can be long for large posts.
			return "CreateTopicReturn [content=" + content + ", id=" + id
					+ ", title=" + title + ", original_url=" + original_url
					+ ", in_time=" + in_time + ", reposted=" + reposted
					+ ", good=" + good + ", author_id=" + author_id + ", s_id="
					+ s_id + ", view=" + view + ", show_status=" + show_status
					+ ", top=" + top + "]";
		}
		
}
