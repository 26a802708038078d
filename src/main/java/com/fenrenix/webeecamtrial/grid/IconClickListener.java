/*
 * Click handler for one icon cell: it reports the column and row of the item at its bound position
 * to the adapter's settings callback.
 */
package com.fenrenix.webeecamtrial.grid;

import android.view.View;

class IconClickListener implements View.OnClickListener {

	final GridListAdapter adapter;
	final int position;

	IconClickListener(GridListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		adapter.callback.onSettingsChanged(adapter.items.get(position).getColumn(), adapter.items.get(position).getRow());
	}
}
