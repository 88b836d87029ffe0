/*
 * Holds one image's id, file path, thumbnail path and selection flag; Serializable lets it travel
 * in Intent extras.
 */
package com.lannoro.pmkoo.cermalutils;

import java.io.Serializable;

/**
 * 图片
 */
public class ImageItem implements Serializable{
	private static final long serialVersionUID = 172425359277748616L;

	public String imageId;
  
	public String imagePath;
  
	public String thumbnailPath;
  
	/**
	 * Every item starts unselected.
	 */
	public boolean isSelected = false;
  
}
