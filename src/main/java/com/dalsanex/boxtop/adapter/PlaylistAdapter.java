/*
 * Binds rows of a playlist cursor to list items. newView inflates the row layout and stores its
 * child views in a ViewHolder tag. bindView, called by CursorAdapter for each shown row, fills the
 * title and size and wires the more button. A tap looks up the row's id as a Playlist and passes
 * it to the callback given to setCallbackMore.
 */
package com.dalsanex.boxtop.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsanex.boxtop.R;
import com.dalsanex.boxtop.controls.CheckableImageView;
import com.dalsanex.boxtop.fragment.IMoreClicked;
import com.dalsanex.boxtop.model.Playlist;
import com.dalsanex.boxtop.provider.Contract;
import com.dalsanex.boxtop.provider.CursorHelper;

public class PlaylistAdapter extends CursorAdapter {

	/**
	 * Holds the child views of one row and the playlist id of the cursor row last bound to it, so
	 * a click reads the id of the row the view shows now.
	 */
	public static class ViewHolder {
        TextView title;
        TextView count;
        CheckableImageView more;
        int id;
	}

	private LayoutInflater mInflater;
	/**
	 * Optional; taps on the more button do nothing while this is null.
	 */
	private IMoreClicked callbabk;

	public void setCallbackMore(IMoreClicked iMoreOption) {
		this.callbabk = iMoreOption;
	}

	public PlaylistAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public void bindView(View view, Context ctx, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.title
				.setText(cursor.getString(cursor
						.getColumnIndex(Contract.Playlist.COLUMN_TITLE)));

        // The count text comes from a separate lookup by the row's _ID, not from a column of this
        // cursor.
        holder.count
            .setText(CursorHelper.getPlaylistSize(cursor.getInt(cursor.getColumnIndex(Contract.Playlist._ID))));
        holder.id = cursor.getInt(cursor.getColumnIndex(Contract.Playlist._ID));

		// Each bind sets a new listener, replacing the one left from the view's earlier use.
		holder.more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callbabk != null) {
                    Playlist playlist = CursorHelper.getPlaylistById(holder.id);
					callbabk.onPlaylistMoreClicked(v, playlist);
				}
			}
		});
	}

	@Override
	public View newView(Context ctx, Cursor cursor, ViewGroup group) {
		View v = mInflater
				.inflate(R.layout.list_item_playlist, group, false);
		ViewHolder holder = new ViewHolder();

		// get holder's properties.
		holder.title = (TextView) v.findViewById(R.id.txt_title);
		holder.count = (TextView)v.findViewById(R.id.lbl_count);
		holder.more = (CheckableImageView) v.findViewById(R.id.btn_more);
		v.setTag(holder);
		return v;
	}

}
