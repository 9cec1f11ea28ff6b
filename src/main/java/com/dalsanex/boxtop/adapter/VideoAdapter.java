/*
 * Binds video rows from a cursor, reading the Station contract columns. newView inflates the
 * duration-style row, stores its views in a holder and hides the duration field. bindView fills
 * the title and artist, shows or hides the offline marker, loads the thumbnail with Picasso and
 * wires the more button. A tap looks up the bound id as a BaseVideo and forwards it to the
 * callback from setCallbackMore, if one is set.
 */
package com.dalsanex.boxtop.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsanex.boxtop.R;
import com.dalsanex.boxtop.controls.CheckableImageView;
import com.dalsanex.boxtop.fragment.IMoreClicked;
import com.dalsanex.boxtop.model.BaseVideo;
import com.dalsanex.boxtop.provider.Contract;
import com.dalsanex.boxtop.provider.CursorHelper;
import com.dalsanex.boxtop.utils.DeviceUtils;
import com.squareup.picasso.Picasso;

public class VideoAdapter extends CursorAdapter {

	public static class ViewHolder {
		int id;
		TextView title;
		TextView artist;
		TextView duration;
		ImageView image;
		CheckableImageView more;
		TextView offline;
	}

	private LayoutInflater mInflater;
	private IMoreClicked callbabk;

	/**
	 * Fixed at construction; when false, each bound row hides its more button.
	 */
	private final boolean isShowMoreButton;

	public VideoAdapter(Context context, Cursor c, boolean autoRequery,
			boolean showMore) {
		super(context, c, autoRequery);
		this.isShowMoreButton = showMore;
		mInflater = LayoutInflater.from(context);
	}

	public void setCallbackMore(IMoreClicked iMoreOption) {
		this.callbabk = iMoreOption;
	}

	@Override
	public void bindView(View view, Context ctx, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.title.setText(cursor.getString(cursor
				.getColumnIndex(Contract.Station.COLUMN_TITLE)));
		holder.artist.setText(cursor.getString(cursor
				.getColumnIndex(Contract.Station.COLUMN_ARTIST)));
		holder.id = cursor.getInt(cursor.getColumnIndex(Contract.Station._ID));

		// The file name is built from the text just set: title "Intro" and artist "Band" give
		// "Intro-Band.mp4", which DeviceUtils then checks.
		String offlineFileName = holder.title.getText().toString() + "-"
				+ holder.artist.getText().toString() + ".mp4";
		boolean isOffline = DeviceUtils.isVideoOfflineMode(offlineFileName);
		holder.offline.setVisibility(isOffline ? View.VISIBLE : View.GONE);
		// If the image URL fails to load, the gray logo drawable is shown instead.
		Picasso.with(ctx)
				.load(cursor.getString(cursor
						.getColumnIndex(Contract.Station.COLUMN_IMAGE)))
				.error(R.drawable.ic_logo_gray).into(holder.image);

		holder.more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callbabk != null) {
					// holder.id is read at click time, so a recycled row looks up the video it
					// shows now.
					BaseVideo baseVideo = CursorHelper.getVideoById(holder.id);
					callbabk.onVideoMoreClicked(v, baseVideo);
				}
			}
		});

		if (!isShowMoreButton) {
			holder.more.setVisibility(View.GONE);
		}
	}

	@Override
	public View newView(Context ctx, Cursor cursor, ViewGroup group) {
		View v = mInflater.inflate(R.layout.list_item_duration, group, false);
		ViewHolder holder = new ViewHolder();

		// get holder's properties.
		holder.title = (TextView) v.findViewById(R.id.txt_title);
		holder.artist = (TextView) v.findViewById(R.id.txt_artist);
		holder.duration = (TextView) v.findViewById(R.id.txt_duration);
		holder.offline = (TextView) v.findViewById(R.id.txt_offline);
		holder.image = (ImageView) v.findViewById(R.id.img_icon);
		holder.more = (CheckableImageView) v.findViewById(R.id.btn_more);

		// INVISIBLE, unlike GONE, keeps the space of the duration field in the layout.
		holder.duration.setVisibility(View.INVISIBLE);
		v.setTag(holder);
		return v;
	}

}
