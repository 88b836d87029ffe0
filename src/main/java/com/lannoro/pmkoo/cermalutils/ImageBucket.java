/*
 * Groups images under a bucket name; count is separate from imageList.
 */
package com.lannoro.pmkoo.cermalutils;

import java.util.List;

/**
 * 文件夹
 */
public class ImageBucket {
  public String bucketName;
  
  public List<ImageItem> imageList;
  
  public int count = 0;
}
