/*
 * Public-field record of one image: its id, thumbnail and source paths, plus a selection flag that
 * starts false.
 */
package com.ralsazo.cbyshare.forum.module;

import java.io.Serializable;

public class ImageItem implements Serializable {
	private static final long serialVersionUID = -7188270558443739436L;
	public String imageId;
	public String thumbnailPath;
	public String sourcePath;
	public boolean isSelected=false;
	
	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
