/*
 * Backs the promo grid with a Vector of name, description, image URL and points records and
 * fetches each cell's icon asynchronously through ImageLoader. Each cell view is tagged with its
 * position so the loader callback, which runs later on the main thread, finds the cell still
 * showing that position through findViewWithTag, and does nothing if the cell has been reused. The
 * scroll listener installed on the grid pauses loading while the user drags or flings, and on idle
 * sets the loader's visible range and resumes it.
 */
package com.dralafen;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.Vector;

import xray.scanner.prank.R;

public class GridAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	private Vector<GridItem> items = new Vector<GridItem>();
	ImageLoader imageLoader;

	private Context context;
	private GridView gridView;

	public GridAdapter(Context context, GridView gridView) {

		inflater = LayoutInflater.from(context);
		imageLoader = new ImageLoader();
		this.context = context;
		this.gridView = gridView;
		this.gridView.setOnScrollListener(scrollListener);
	}

	public void addItem(String name, String description, String url,
			String points) {
		final GridItem item = new GridItem();
		item.name = name;
		item.description = description;
		item.url = url;
		item.points = points;

		items.add(item);
	}

	public void clear() {
		items.clear();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int index) {
		// Positions past the end return null instead of throwing; a negative index still throws
		// from Vector.get.
		if (index >= getCount()) {
			return null;
		}
		return items.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(final int index, View view, ViewGroup viewgroup) {
		if (view == null) {

			view = inflater.inflate(R.layout.jifen_book_item_adapter, null);
		}

		final GridItem item = items.get(index);

		// Re-tagging a recycled view means a late callback for its old position no longer finds
		// it.
		view.setTag(index);

		ImageView imageView = view.findViewById(R.id.sItemIcon);
		// Shows the placeholder until the image arrives and clears a recycled view's previous
		// image.
		imageView.setBackgroundResource(R.drawable.icon);
		// Starts a new loader thread on every getView call, recycled views included.
		imageLoader.loadImage(index, item.url, imageCallback);

		return view;
	}

	public void updateVisibleImages() {
		int firstIndex = gridView.getFirstVisiblePosition();
		int lastIndex = gridView.getLastVisiblePosition();
		// Clamps the last position to the data; for example, 5 items with last position 6 gives 4.
		// With no items lastIndex becomes -1, and setVisibleRange ignores the inverted range.
		if (lastIndex >= getCount()) {
			lastIndex = getCount() - 1;
		}
		imageLoader.setVisibleRange(firstIndex, lastIndex);
		imageLoader.resume();
	}

	ImageLoader.ImageCallback imageCallback = new ImageLoader.ImageCallback() {
		@Override
		public void onImageLoaded(Integer index, Drawable image) {
			// findViewWithTag compares with equals, so the boxed index matches the Integer tag set
			// in getView.
			View itemView = gridView.findViewWithTag(index);
			if (itemView != null) {
				ImageView imageView = itemView.findViewById(R.id.sItemIcon);
				imageView.setBackgroundDrawable(image);
			}
		}

		@Override
		public void onLoadFailed(Integer index) {
			View itemView = gridView.findViewWithTag(index);
			if (itemView != null) {
				ImageView imageView = itemView.findViewById(R.id.sItemIcon);

				imageView.setBackgroundResource(R.drawable.icon);
			}
		}
	};

	OnScrollListener scrollListener = new OnScrollListener() {
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				Logger.log("SCROLL_STATE_IDLE");
				updateVisibleImages();
				break;

			case OnScrollListener.SCROLL_STATE_FLING:
				Logger.log("SCROLL_STATE_FLING");
				imageLoader.pause();
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				imageLoader.pause();
				break;
			}
		}
	};

}
