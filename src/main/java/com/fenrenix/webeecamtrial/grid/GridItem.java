/*
 * Base class of every grid entry. Each of the three constructors fills only the fields its kind
 * needs (FPS, icon or header) and leaves the rest at their defaults. Subclasses supply the view
 * type that picks the layout.
 */
package com.fenrenix.webeecamtrial.grid;

import android.graphics.drawable.Drawable;

/**
 * Attributes and functions to manage the items (represented as grid) of the
 * recycler view
 * 
 */
public abstract class GridItem {

	/**
	 * Non-header items keep this one-space title; highlightIcon skips titles longer than two
	 * characters as headers.
	 */
	private String title =" ";
	private int column;
	private int row;
	/**
	 * Stays -1 for items not built with the FPS constructor, just as column stays 0 for non-icon
	 * items.
	 */
	private int fps = -1;
	private Drawable icon;

	public static final int ITEM_VIEW_TYPE_HEADER = 0;
	public static final int ITEM_VIEW_TYPE_ICONGRID = 1;
	public static final int ITEM_VIEW_TYPE_FPS = 2;

	public GridItem(int fps, int row, Drawable icon) {
		this.icon = icon;
		this.fps = fps;
		this.row = row;

	}

	public GridItem(Drawable icon, int column, int row) {
		this.icon = icon;
		this.column = column;
		this.row = row;

	}

	public GridItem(String header) {

		title = header;
	}

	public abstract int getViewType();

	public int getColumn() {
		return column;
	}

	public int getRow() {
		return row;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getTitle() {

		return title;

	}

	public int getFps() {
		return fps;
	}

}
