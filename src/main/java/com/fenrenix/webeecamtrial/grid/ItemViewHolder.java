/*
 * Plain holder; the binding code looks up child views through itemView on each bind.
 */
package com.fenrenix.webeecamtrial.grid;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemViewHolder extends RecyclerView.ViewHolder {

	public ItemViewHolder(View itemView) {
		super(itemView);

	}

}
