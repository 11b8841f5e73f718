/*
 * Immutable holder of eight values fixed in the constructor: a size, three style flags (bold,
 * italic, underline), a float focus point and integer width and height. It is Serializable but
 * declares no serialVersionUID, so Java computes one from the class shape, and changing fields
 * changes that id.
 */
package com.zenratra.keosklib.serverapi.article;

import java.io.Serializable;

public class SectionAttributes implements Serializable {
	
	private final int size;
	private final boolean bold;
	private final boolean italic;
	private final boolean underline;
	private final float focusX;
	private final float focusY;
	private final int width;
	private final int height;
	
	
	public SectionAttributes(int size, boolean bold, boolean italic, boolean underline, float focusX,
			float focusY, int width, int height) {
		super();
		this.size = size;
		this.bold = bold;
		this.italic = italic;
		this.underline = underline;
		this.focusX = focusX;
		this.focusY = focusY;
		this.width = width;
		this.height = height;
	}

	public int getSize() {
		return size;
	}
	public boolean isBold() {
		return bold;
	}
	public boolean isItalic() {
		return italic;
	}
	public boolean isUnderline() {
		return underline;
	}
	public float getFocusX() {
		return focusX;
	}
	public float getFocusY() {
		return focusY;
	}
	public int getWidth() {
		return width;
	}
	public int getHeight() {
		return height;
	}
}
