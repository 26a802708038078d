package com.fenrenix.webeecamtrial.grid;

/**
 * Header row of the grid
 * 
 */
public class HeaderItem extends GridItem{
	
	/**
	 * Title only; icon stays null and fps stays -1.
	 */
	public HeaderItem(String header){
		super(header);
	}
	
	@Override
	public int getViewType() {
		return ITEM_VIEW_TYPE_HEADER;
	}

}
