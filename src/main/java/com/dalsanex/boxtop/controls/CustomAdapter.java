/*
 * Generic list adapter that shows a filtered view of a data list through an ICellRenderer, with an
 * optional loading footer row. setData and setFilter both rebuild the filtered list and notify the
 * list. While the loader is shown, getCount adds one row, and getView returns the shared footer
 * view for that last position and a rendered item view for every other one.
 */
package com.dalsanex.boxtop.controls;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalsanex.boxtop.R;
import com.dalsanex.boxtop.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomAdapter<T> extends BaseAdapter {

	/**
	 * Holds the list passed to setData; the reference itself is kept.
	 */
	private List<T> _data = new ArrayList<T>();
	/**
	 * Positions index into this list; it is the same object as _data when no filter applies.
	 */
	private List<T> _filteredData = new ArrayList<T>();

	private int _itemViewId;
	private String _filter;
	private ICellRenderer<T> _renderer;
	private LayoutInflater inflater;

	private View footerLoaderView;
	private boolean showLoader;

	public CustomAdapter(Activity context, int itemViewId, ICellRenderer<T> renderer) {
		if (context == null)
			throw new IllegalArgumentException("context should not be null");
		if (renderer == null)
			throw new IllegalArgumentException("renderer should not be null");

		this.inflater = LayoutInflater.from(context);
		this._itemViewId = itemViewId;
		this._renderer = renderer;
		// The footer is inflated once here and the same view is returned for the loader position
		// each time.
		footerLoaderView = inflater.inflate(R.layout.list_item_loading, null);
		this.showLoader = false;
	}

	public void setData(List<T> data) {
		this._data = data;
		setupFilteredData();
	}

	public List<T> getData() {
		return this._data;
	}

	public List<T> getFilteredData() {
		return this._filteredData;
	}

	private int getDataCount() {
		return _filteredData != null ? _filteredData.size() : 0;
	}

	@Override
	public int getCount() {
		int count = getDataCount();

		if (isLoaderShown()) {
			count++;
		}

		return count;
	}

	@Override
	public T getItem(int i) {
		// A position past the data, such as the loader row, gives null instead of throwing.
		T item = null;
		try {
			if (_filteredData != null) {
				item = _filteredData.get(i);
			}
		} catch (IndexOutOfBoundsException e) {
		}

		return item;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		T item = getItem(i);
		View tmp = null;

		if (isLoaderShown() && (i >= getDataCount())) {
			tmp = footerLoaderView;
		} else {
			// reuse the view unless it is the loader footer or a header
			if (view == null || view.equals(footerLoaderView) || "_header".equals(view.getTag())) {
				// The layout id comes from getItemViewId, which subclasses may override per item
				// or position.
				view = inflater.inflate(getItemViewId(item, i), null);
			}

			tmp = view;
			_renderer.render(item, i, view);
		}

		return tmp;
	}

	public T getTypedItem(int i) {
		return getItem(i);
	}

	public String getFilter() {
		return _filter;
	}

	public void setFilter(String _filter) {
		this._filter = _filter;
		setupFilteredData();
	}

	private void setupFilteredData() {
		_filteredData = filter();
		notifyDataSetChanged();
	}

	/**
	 * Matches a case-insensitive substring of each item's String.valueOf: filter "rock" keeps an
	 * item whose text is "Soft Rock". A null or empty list, or a null or empty filter, returns
	 * _data itself.
	 */
	private List<T> filter() {
		if (_data == null || _data.isEmpty() || StringUtils.isNullOrEmpty(this._filter))
			return _data;

		List<T> filtered = new ArrayList<T>();
		String f = this._filter.toUpperCase();

		for (T item : _data) {
			if (String.valueOf(item).toUpperCase().contains(f)) {
				filtered.add(item);
			}
		}

		return filtered;
	}

	protected int getItemViewId(T instance, int index) {
		return _itemViewId;
	}

	public boolean isLoaderShown() {
		return this.showLoader;
	}

	/**
	 * Notifying makes the list ask getCount again, so the footer row appears or goes away.
	 */
	public void setShowLoader(boolean loaderShown) {
		this.showLoader = loaderShown;
		this.notifyDataSetChanged();
	}
}
