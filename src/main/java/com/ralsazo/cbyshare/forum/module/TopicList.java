package com.ralsazo.cbyshare.forum.module;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a module's topic list, with the module's banners and its two notices
 * (notice1 is the current activity, notice the award announcement).
 */
public class TopicList {

	private ArrayList<ModuleBanner> banners;
	private Notice notice,notice1;
	private boolean firstPage;
	/**
	 * Paging values are kept as sent; nothing here checks totalPage or pageNumber against totalRow
	 * and pageSize. Banners, firstPage, the paging values and list have setters only.
	 */
	private int pageSize,pageNumber,totalRow,totalPage;
	private List<Topic> list;

	public void setBanners(ArrayList<ModuleBanner> banners) {
		this.banners = banners;
	}

	public void setNotice(Notice notice) {
		this.notice = notice;
	}

	public void setNotice1(Notice notice1) {
		this.notice1 = notice1;
	}

	public void setFirstPage(boolean firstPage) {
		this.firstPage = firstPage;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public void setTotalRow(int totalRow) {
		this.totalRow = totalRow;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public void setList(List<Topic> list) {
		this.list = list;
	}

	public Notice getNotice() {
		return notice;
	}

	public Notice getNotice1() {
		return notice1;
	}
}
