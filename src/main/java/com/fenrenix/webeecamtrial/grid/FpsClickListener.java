/*
 * Click handler bound to one FPS cell: it reports that cell's frame rate to the adapter's settings
 * callback, then has the adapter highlight that rate within the cell's row.
 */
package com.fenrenix.webeecamtrial.grid;

import android.view.View;

import com.fenrenix.webeecamtrial.R;

/**
 * Responds to FPS setting change
 * 
 */
class FpsClickListener implements View.OnClickListener {
	final GridListAdapter adapter;
	final int position;

	FpsClickListener(GridListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// The position is fixed at bind time, so the item read is whatever sits at that index when
		// the click happens.
		adapter.callback.onSettingChanged(adapter.items.get(position).getFps());
		adapter.highlightFps(adapter.activity.getResources().getColor(R.color.selectedIconHighlightColor),
				adapter.items.get(position).getFps(), adapter.items.get(position).getRow());
	}
}
