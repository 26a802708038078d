/*
 * Backs a RecyclerView of settings grids in which headers, icon cells and FPS cells share one
 * list. Each item's view type picks the layout in onCreateViewHolder and the binding method in
 * bindItem. Bound cells get click listeners that read this adapter's items and call the settings
 * fragment passed to the constructor. Highlighting swaps items in place for newly tinted copies
 * and refreshes the whole list, and selectedFps lets rebinding color the chosen rate's text.
 */
package com.fenrenix.webeecamtrial.grid;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrenix.webeecamtrial.AppConfig;
import com.fenrenix.webeecamtrial.R;
import com.fenrenix.webeecamtrial.WebeecamActivity;
import com.fenrenix.webeecamtrial.callback.SettingListener;
import com.fenrenix.webeecamtrial.settings.CameraSettingsFragment;
import com.fenrenix.webeecamtrial.settings.PipFragment;
import com.fenrenix.webeecamtrial.settings.ResolutionFragment;

import java.util.List;
import java.util.ListIterator;

public class GridListAdapter extends RecyclerView.Adapter {

	/**
	 * Read by GridSpanLookup so headers fill a full row; it is set only by setSpanCount and stays
	 * 0 until then.
	 */
	int spanCount;

	/**
	 * The caller's list itself, read by position from the click listeners as well.
	 */
	List<GridItem> items;
	private ListIterator<GridItem> iterator;
	/**
	 * Compared against each FPS item's rate in bindFps; it stays 0 until a rate is highlighted.
	 */
	private int selectedFps = 0;
	public static Drawable tint(Drawable d, int color) {
		Drawable wrapped = android.support.v4.graphics.drawable.DrawableCompat.wrap(d);
		android.support.v4.graphics.drawable.DrawableCompat.setTint(wrapped, color);
		return wrapped;
	}

	WebeecamActivity activity;
	SettingListener callback;
	private PipFragment pipFragment;

	public GridListAdapter(List<GridItem> items, PipFragment pipFragment, WebeecamActivity activity, int span) {
		Log.d("GridListAdapter", "Constructor");
		this.items = items;
		this.activity = activity;
		this.pipFragment = pipFragment;
		// This fragment is both stored and used as the settings callback.
		callback = pipFragment;
	}
	public GridListAdapter(List<GridItem> items, ResolutionFragment resolutionFragment, WebeecamActivity activity, int span) {
		Log.d("GridListAdapter", "Constructor");
		this.items = items;
		this.activity = activity;
		callback = resolutionFragment;
	}

	public GridListAdapter(List<GridItem> items, CameraSettingsFragment cameraSettingsFragment,
			WebeecamActivity activity, int span) {
		Log.d("GridListAdapter", "Constructor");
		this.items = items;
		this.activity = activity;
		callback = cameraSettingsFragment;
	}

	/**
	 * Number of items in the grid, headers included
	 */
	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Highlight the icon in the given column of the given row and reset the
	 * other icons of that row to white
	 */
	public void highlightIcon(int column, int highlightColor, int row) {
		// In the given row, tints the icon whose column matches with the highlight color and every
		// other icon white, replacing each with a new IconItem. For row 2 and column 1, the item
		// at (1,2) is highlighted, (0,2) and (3,2) turn white, and other rows are untouched.
		// mutate keeps the tint from spreading to other drawables that share the same state.
		iterator = null;
		iterator = items.listIterator();

		while (iterator.hasNext()) {

			GridItem temp = iterator.next();
			// Titles of two characters or fewer are treated as cells.
			if(temp.getTitle().length()>2){
				continue;
				
			}
			if (temp.getColumn() == column && row == temp.getRow()) {
				Drawable icon;
				icon = temp.getIcon().mutate();
				GridListAdapter.tint(icon, highlightColor);
				iterator.set(new IconItem(icon, column, row));
				notifyDataSetChanged();
			}

			if (temp.getColumn() != column && row == temp.getRow()) {
				Drawable icon;
				icon = temp.getIcon().mutate();
				GridListAdapter.tint(icon, Color.parseColor("#FFFFFF"));
				iterator.set(new IconItem(icon, temp.getColumn(), temp.getRow()));
				notifyDataSetChanged();
			}

		}

	}

	public void setSpanCount(int spanCount, GridLayoutManager gridLayoutManager) {
		this.spanCount = spanCount;
		// Must be called for headers to span the row; the lookup reads spanCount at layout time.
		gridLayoutManager.setSpanSizeLookup(new GridSpanLookup(this));
	}

	public void bindItem(ItemViewHolder holder, int position) {

		// A type outside the three constants binds nothing.
		switch (items.get(position).getViewType()) {
		case GridItem.ITEM_VIEW_TYPE_HEADER:
			bindHeader(holder, position);
			break;
		case GridItem.ITEM_VIEW_TYPE_ICONGRID:
			bindIcon(holder, position);
			break;
		case GridItem.ITEM_VIEW_TYPE_FPS:
			bindFps(holder, position);
			break;

		}
	}

	private void bindFps(ItemViewHolder holder, int position) {
		ImageView fpsImage;
		TextView fpsText;
		View view = holder.itemView;
		fpsImage = (ImageView) view.findViewById(R.id.fpsBackgroundImage);
		fpsText = (TextView) view.findViewById(R.id.fpsDisplayText);
		fpsImage.setImageDrawable(items.get(position).getIcon());
		fpsText.setText(Integer.toString(items.get(position).getFps()));

		RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.gridFPSSelectionItemLayout);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Margins scale with AppConfig.scaleX; a scale of 1.5 gives a bottom margin of 15 px and a
		// left margin of 30 px.
		layoutParams.bottomMargin = (int) (AppConfig.scaleX * 10);
		layoutParams.leftMargin = (int) (AppConfig.scaleX * 20);
		if (relativeLayout != null) {
			relativeLayout.setLayoutParams(layoutParams);
		}

		double textSize = 2;
		// setTextSize with a float uses sp units, so the size is 2 sp times scaleX.
		fpsText.setTextSize((float) (textSize * AppConfig.scaleX));
		int color;
		if (items.get(position).getFps() == selectedFps) {
			color = activity.getResources().getColor(R.color.selectedIconHighlightColor);
		} else
			color = Color.WHITE;

		fpsText.setTextColor(color);
		// A new listener is created on every bind and tied to this position.
		fpsImage.setOnClickListener(new FpsClickListener(this, position));
	}

	private void bindIcon(ItemViewHolder holder, int position) {
		ImageView view;

		View parentView = holder.itemView;
		view = (ImageView) parentView.findViewById(R.id.imageView);
		view.setImageDrawable(items.get(position).getIcon());

		RelativeLayout relativeLayout = (RelativeLayout) parentView.findViewById(R.id.gridItemLayout);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		layoutParams.bottomMargin = (int) (AppConfig.scaleX * 10);
		layoutParams.leftMargin = (int) (AppConfig.scaleX * 20);
		if (relativeLayout != null) {
			relativeLayout.setLayoutParams(layoutParams);
		}
		view.setImageDrawable(items.get(position).getIcon());
		view.setOnClickListener(new IconClickListener(this, position));

	}

	/**
	 * Called by the RecyclerView to display the data at the specified
	 * position. This method should update the contents of the itemView to
	 * reflect the item at the given position
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		ItemViewHolder holder = (ItemViewHolder) viewHolder;
		bindItem(holder, position);
	}

	private void bindHeader(ItemViewHolder holder, int position) {

		TextView view;
		View parentView = holder.itemView;
		view = (TextView) parentView.findViewById(R.id.headerTextView);
		view.setText(items.get(position).getTitle());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.leftMargin = (int) (AppConfig.scaleX * AppConfig.scaleFactor * 2);
		layoutParams.topMargin = (int) (AppConfig.scaleX * AppConfig.scaleFactor * 2);
		view.setLayoutParams(layoutParams);

		// Text size is three times the screen diagonal in inches. At 1080x1920 px and 420 dpi, the
		// sides are 2.57 and 4.57 inches, the diagonal is about 5.24, and the text is about 15.7
		// sp.
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		double x = Math.pow((double) metrics.widthPixels / metrics.xdpi, 2);
		double y = Math.pow((double) metrics.heightPixels / metrics.ydpi, 2);
		double screenInches = Math.sqrt(x + y);

		view.setTextSize((float) screenInches * 3);

	}

	/**
	 * Return the view type of the item at position for the purposes of view
	 * recycling.
	 * 
	 * @param position
	 *            Position to query
	 * @return the view type of the item: header, icon or FPS.
	 */
	@Override
	public int getItemViewType(int position) {
		return items.get(position).getViewType();

	}
	public Boolean isHeader(int position) {
		return (items.get(position).getViewType() == GridItem.ITEM_VIEW_TYPE_HEADER);
	}

	/**
	 * Create a new views (invoked by the layout manager) and load it with
	 * layout.Inflate the layout according to the view type.
	 */
	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view;

		if (viewType == GridItem.ITEM_VIEW_TYPE_HEADER) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_type_layout, parent, false);

		} else if (viewType == GridItem.ITEM_VIEW_TYPE_ICONGRID) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_type_layout, parent, false);
		} else {
			// Any type other than header or icon, FPS included, gets the spinner layout.
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_spinner_type_layout, parent, false);
		}

		return new ItemViewHolder(view);
	}

	/**
	 * Highlight the given FPS item of the given row and reset the other FPS
	 * items of that row to white
	 */
	public void highlightFps(int highlightColor, int fps, int row) {
		// Stores the rate first so rebinding colors its text. Every item in the row is replaced by
		// a new FpsItem: matching rates are tinted with the highlight color and the others white.
		// Items in other rows are left as they are.
		iterator = null;
		iterator = items.listIterator();
		selectedFps = fps;
		while (iterator.hasNext()) {

			GridItem temp = iterator.next();

			if(temp.getRow() == row){
				if (temp.getFps() == fps) {
					Drawable icon;
					icon = temp.getIcon().mutate();
					GridListAdapter.tint(icon, highlightColor);
					iterator.set(new FpsItem(fps,row,icon));
				}

				else {
					Drawable icon;
					icon = temp.getIcon().mutate();
					GridListAdapter.tint(icon, Color.parseColor("#FFFFFF"));
					iterator.set(new FpsItem(temp.getFps(),temp.getRow(),icon));
				}

				notifyDataSetChanged();
			}

		}

	}
	/**
	 * Add new item to an existing data set
	 * 
	 * 
	 * @param item
	 *            item to be added to exising data set
	 */
	public void addItem(GridItem item) {
		// Appends to the shared list and refreshes every row.
		items.add(item);

		notifyDataSetChanged();
	}

	/**
	 * Remove all items from the data set
	 */
	public void clearItems() {
		// No refresh is sent here; the view updates on the next notify, such as the one from
		// addItem.
		items.clear();

	}


}
