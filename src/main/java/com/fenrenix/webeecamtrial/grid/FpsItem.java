/*
 * Grid item holding a frame rate, row and icon, shown with the FPS layout.
 */
package com.fenrenix.webeecamtrial.grid;

import android.graphics.drawable.Drawable;

public class FpsItem extends GridItem{

	public FpsItem(int fps,int row,Drawable img){
		super(fps,row,img);
	}
	@Override
	public int getViewType() {
		return ITEM_VIEW_TYPE_FPS;
	}

}
