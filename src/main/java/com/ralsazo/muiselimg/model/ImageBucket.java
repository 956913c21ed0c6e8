/*
 * Plain data holder for one named group of images and its selection flag.
 */
package com.ralsazo.muiselimg.model;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
	public boolean selected = false;
}
