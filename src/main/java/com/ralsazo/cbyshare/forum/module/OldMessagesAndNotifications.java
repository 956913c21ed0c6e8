/*
 * Carries one page of older messages together with notifications split into unread and read lists,
 * as a Serializable bean. The four paging ints and two first/last flags are stored independently
 * by their setters, so nothing here keeps them consistent with each other, and whoever fills the
 * object must set them together. The lists are kept by reference, so later changes the caller
 * makes to them show through the getters.
 */
package com.ralsazo.cbyshare.forum.module;

import java.io.Serializable;
import java.util.List;

/**
 * Serializing this object also needs the list implementations and every MyNotification element to
 * be serializable, otherwise writing it fails with NotSerializableException. No serialVersionUID
 * is declared, so one is computed from the class shape and changes whenever fields change.
 */
public class OldMessagesAndNotifications implements Serializable{

	private boolean oldMesLastPage,oldMesFirstPage;

	private int oldMesPageSize,oldMesPageNumber,oldMesTotalRow,oldMesTotalPage;

	private List<MyNotification> unReadnotifications;

	private List<MyNotification> readnotifications;

	public boolean isOldMesLastPage() {
		return oldMesLastPage;
	}

	public List<MyNotification> getUnReadnotifications() {
		return unReadnotifications;
	}

	public void setUnReadnotifications(
			List<MyNotification> unReadnotifications) {
		this.unReadnotifications = unReadnotifications;
	}

	public List<MyNotification> getReadnotifications() {
		return readnotifications;
	}

	public void setReadnotifications(List<MyNotification> readnotifications) {
		this.readnotifications = readnotifications;
	}

	public void setOldMesLastPage(boolean oldMesLastPage) {
		this.oldMesLastPage = oldMesLastPage;
	}

	public int getOldMesPageSize() {
		return oldMesPageSize;
	}

	public void setOldMesPageSize(int oldMesPageSize) {
		this.oldMesPageSize = oldMesPageSize;
	}

	public int getOldMesPageNumber() {
		return oldMesPageNumber;
	}

	public void setOldMesPageNumber(int oldMesPageNumber) {
		this.oldMesPageNumber = oldMesPageNumber;
	}

	public boolean isOldMesFirstPage() {
		return oldMesFirstPage;
	}

	public void setOldMesFirstPage(boolean oldMesFirstPage) {
		this.oldMesFirstPage = oldMesFirstPage;
	}

	public int getOldMesTotalRow() {
		return oldMesTotalRow;
	}

	public void setOldMesTotalRow(int oldMesTotalRow) {
		this.oldMesTotalRow = oldMesTotalRow;
	}

	public int getOldMesTotalPage() {
		return oldMesTotalPage;
	}

	public void setOldMesTotalPage(int oldMesTotalPage) {
		this.oldMesTotalPage = oldMesTotalPage;
	}

	@Override
	public String toString() {
		return "OldMessagesAndNotifications [unReadnotifications="
				+ unReadnotifications + ", oldMesLastPage=" + oldMesLastPage
				+ ", oldMesPageSize=" + oldMesPageSize + ", oldMesPageNumber="
				+ oldMesPageNumber + ", readnotifications=" + readnotifications
				+ ", oldMesFirstPage=" + oldMesFirstPage + ", oldMesTotalRow="
				+ oldMesTotalRow + ", oldMesTotalPage=" + oldMesTotalPage + "]";
	}

}
