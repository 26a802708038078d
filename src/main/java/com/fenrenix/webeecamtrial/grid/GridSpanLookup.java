package com.fenrenix.webeecamtrial.grid;

import android.support.v7.widget.GridLayoutManager;

/**
 * Header items span the whole row, all other items take one column.
 */
class GridSpanLookup extends GridLayoutManager.SpanSizeLookup {
	final GridListAdapter adapter;

	GridSpanLookup(GridListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public int getSpanSize(int position) {
		// A header fills all spanCount columns, so it sits alone on its row.
		return adapter.isHeader(position) ? adapter.spanCount : 1;
	}
}
