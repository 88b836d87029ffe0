/*
 * Holds a text and an int value, DrawImg, for one slide; getters and setters only.
 */
package com.lannoro.pmkoo.model;

public class SlideEntity {
	private String text;
	private int DrawImg;
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public int getDrawImg() {
		return DrawImg;
	}
	public void setDrawImg(int drawImg) {
		DrawImg = drawImg;
	}
}
