/*
 * Holds a text item's id, title and content in public fields.
 */
package com.lannoro.pmkoo.bean;

public class TextBean {
    public String mContent;
    public int mId;
    public String mTitle;
}
