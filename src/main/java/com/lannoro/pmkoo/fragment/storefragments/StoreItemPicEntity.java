/*
 * Holds one goods picture name, which is written through setImageUrl.
 */
package com.lannoro.pmkoo.fragment.storefragments;

/**
 * One goods picture: the image file name under the upload path, as listed in a goods' imgTop.
 */
public class StoreItemPicEntity {

	private String imageUrl;

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
