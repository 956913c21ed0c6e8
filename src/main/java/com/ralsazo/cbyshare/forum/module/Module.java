package com.ralsazo.cbyshare.forum.module;

import java.io.Serializable;

/**
 * A forum section (module). show_status 2 means users may not post in it; id 1 is the
 * activity section. Serializable, as it travels in the "module" extra.
 */
public class Module implements Serializable {

	/**
	 * Kept at 1 on purpose. A changed value, or incompatible field changes, stops a Module written
	 * earlier from being read back into this class.
	 */
	private static final long serialVersionUID = 1L;

	private int id,show_status,display_index,tab;
	private String name;

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setShow_status(int show_status) {
		this.show_status = show_status;
	}

	public void setDisplay_index(int display_index) {
		this.display_index = display_index;
	}

	public void setTab(int tab) {
		this.tab = tab;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getShow_status() {
		return show_status;
	}

	public int getDisplay_index() {
		return display_index;
	}

	public int getTab() {
		return tab;
	}
}
