/*
 * Groups ImageItem entries under bucketName; count is set separately, not derived from imageList.
 */
package com.ralsazo.cbyshare.forum.module;

import java.util.List;

public class ImageBucket {
	  public int count = 0;
	  public String bucketName;
	  public boolean selected=false;
	  public List<ImageItem> imageList;
}
