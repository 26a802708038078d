/*
 * Grid item holding an icon with its column and row, shown with the icon grid layout.
 */
package com.fenrenix.webeecamtrial.grid;

import android.graphics.drawable.Drawable;

public class IconItem extends GridItem{
	
	
	public IconItem(Drawable img,int column,int row){
		super(img,column,row);
	}
	@Override
	public int getViewType() {
		return ITEM_VIEW_TYPE_ICONGRID;
	}

}
