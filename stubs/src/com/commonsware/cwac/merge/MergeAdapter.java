/*
 * Stand-in for CommonsWare's MergeAdapter, which no registry here serves: a working replacement
 * written from this app's calls. Header views and adapters are shown as one list, in the order
 * they were added; positions, item types and enabled state are passed through to each piece.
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
	private final List<ListAdapter> pieces = new ArrayList<ListAdapter>();

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	/** Adds a view as one row that cannot be clicked. */
	public void addView(final View view) {
		pieces.add(new BaseAdapter() {
			public int getCount() {
				return 1;
			}

			public Object getItem(int position) {
				return view;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				return view;
			}

			@Override
			public boolean isEnabled(int position) {
				return false;
			}
		});
	}

	public void addAdapter(ListAdapter adapter) {
		pieces.add(adapter);
		adapter.registerDataSetObserver(observer);
	}

	public int getCount() {
		int count = 0;
		for (ListAdapter piece : pieces) {
			count += piece.getCount();
		}
		return count;
	}

	/** The piece that holds the position, with the position made local to it in offset[0]. */
	private ListAdapter pieceAt(int position, int[] offset) {
		for (ListAdapter piece : pieces) {
			if (position < piece.getCount()) {
				offset[0] = position;
				return piece;
			}
			position -= piece.getCount();
		}
		throw new IndexOutOfBoundsException("No row at " + position);
	}

	public Object getItem(int position) {
		int[] local = new int[1];
		return pieceAt(position, local).getItem(local[0]);
	}

	public long getItemId(int position) {
		int[] local = new int[1];
		return pieceAt(position, local).getItemId(local[0]);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int[] local = new int[1];
		return pieceAt(position, local).getView(local[0], convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		int count = 0;
		for (ListAdapter piece : pieces) {
			count += piece.getViewTypeCount();
		}
		return Math.max(count, 1);
	}

	@Override
	public int getItemViewType(int position) {
		int typeOffset = 0;
		for (ListAdapter piece : pieces) {
			if (position < piece.getCount()) {
				int type = piece.getItemViewType(position);
				return type < 0 ? type : typeOffset + type;
			}
			position -= piece.getCount();
			typeOffset += piece.getViewTypeCount();
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		int[] local = new int[1];
		return pieceAt(position, local).isEnabled(local[0]);
	}
}
