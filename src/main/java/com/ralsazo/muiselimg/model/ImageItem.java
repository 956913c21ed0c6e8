/*
 * Serializable record of one image's id, thumbnail and source paths, and whether it is selected.
 */
package com.ralsazo.muiselimg.model;

import java.io.Serializable;

public class ImageItem implements Serializable {
	private static final long serialVersionUID = -7188270558443739436L;
	public String imageId;
	public String thumbnailPath;
	public String sourcePath;
	public boolean isSelected = false;

	public void setIsSelected(boolean isSelected) { this.isSelected = isSelected; }
}
