/*
 * Replacement for the MergeAdapter of the cwac-merge library, which no package registry serves:
 * written from the app's callers. It lists its pieces (adapters and single views) one after the
 * other; an added view is a row that cannot be clicked, such as a section header.
 */
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter {

	private final List<ListAdapter> mPieces = new ArrayList<ListAdapter>();

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public void addAdapter(ListAdapter adapter) {
		mPieces.add(adapter);
		adapter.registerDataSetObserver(mObserver);
		notifyDataSetChanged();
	}

	public void addView(View view) {
		mPieces.add(new ViewAdapter(view));
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = 0;
		for (ListAdapter piece : mPieces) {
			count += piece.getCount();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		ListAdapter piece = pieceAt(position);
		return piece.getItem(position - startOf(piece));
	}

	@Override
	public long getItemId(int position) {
		ListAdapter piece = pieceAt(position);
		return piece.getItemId(position - startOf(piece));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListAdapter piece = pieceAt(position);
		return piece.getView(position - startOf(piece), convertView, parent);
	}

	/**
	 * Each piece has view types of its own, so no piece is handed a view of another to reuse.
	 */
	@Override
	public int getViewTypeCount() {
		int count = 0;
		for (ListAdapter piece : mPieces) {
			count += piece.getViewTypeCount();
		}
		// With no pieces this gives 0, while cwac-merge returns at least 1 so that a ListView can
		// take the adapter before anything is added.
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		int typeOffset = 0;
		int start = 0;
		for (ListAdapter piece : mPieces) {
			if (position < start + piece.getCount()) {
				return typeOffset + piece.getItemViewType(position - start);
			}
			typeOffset += piece.getViewTypeCount();
			start += piece.getCount();
		}
		throw new IndexOutOfBoundsException("position " + position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		for (ListAdapter piece : mPieces) {
			if (!piece.areAllItemsEnabled()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		ListAdapter piece = pieceAt(position);
		return piece.isEnabled(position - startOf(piece));
	}

	private ListAdapter pieceAt(int position) {
		int start = 0;
		for (ListAdapter piece : mPieces) {
			start += piece.getCount();
			if (position < start) {
				return piece;
			}
		}
		// An out-of-range position throws here, where cwac-merge returns null from getItem and
		// getView instead.
		throw new IndexOutOfBoundsException("position " + position);
	}

	private int startOf(ListAdapter target) {
		int start = 0;
		for (ListAdapter piece : mPieces) {
			if (piece == target) {
				break;
			}
			start += piece.getCount();
		}
		return start;
	}

	private static class ViewAdapter extends BaseAdapter {

		private final View mView;

		ViewAdapter(View view) {
			mView = view;
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return mView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mView;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}
	}
}
