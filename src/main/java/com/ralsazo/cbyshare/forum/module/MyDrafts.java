package com.ralsazo.cbyshare.forum.module;

import java.io.Serializable;

/**
 * The one saved draft of a topic: its module, title and content. Serializable, as it
 * travels in the "myDrafts" extra.
 */
public class MyDrafts implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Title and content may be null when no draft is saved; NewTopic1Activity turns them into ""
	 * before use.
	 */
	private String moduleId,moduleName,title,content;

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
