/*
 * Callbacks for opening and closing details, each flagged when triggered by the user.
 */
package com.ralsazo.cbyshare.view;

public interface ISlideCallback {
	public void openDetails(boolean isFromUser);

	public void closeDetails(boolean isFromUser);
}
