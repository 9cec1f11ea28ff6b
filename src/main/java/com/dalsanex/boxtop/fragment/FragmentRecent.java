/*
 * Shows every station with a positive last_played value, most recent first, in a grid backed by
 * one VideoAdapter. onActivityCreated sets up the grid and starts the single loader.
 * onLoadFinished swaps in the cursor and caches the parsed list in mVideos, which a tap passes
 * with its position to the host activity. The per-video popup can mark a favorite, open the
 * playlist dialog or delete the stored file.
 */
package com.dalsanex.boxtop.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.dalsanex.boxtop.R;
import com.dalsanex.boxtop.adapter.VideoAdapter;
import com.dalsanex.boxtop.controls.ListPopupWindowCompat;
import com.dalsanex.boxtop.model.BaseVideo;
import com.dalsanex.boxtop.model.Playlist;
import com.dalsanex.boxtop.provider.Contract;
import com.dalsanex.boxtop.provider.CursorHelper;
import com.dalsanex.boxtop.utils.Constants;
import com.dalsanex.boxtop.utils.DeviceUtils;
import com.dalsanex.boxtop.utils.DisplayUtils;

import java.util.List;

/**
 * Lists stations that have been played, newest first, using RECENT_FILTER_LOADER_ID.
 */
public class FragmentRecent extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, IMoreClicked {

	/**
	 * Created in onActivityCreated with a null cursor; each loader delivery swaps in the new
	 * cursor.
	 */
	private VideoAdapter adapter;
	private IVideoSelect callback;
	/**
	 * Parsed from the delivered cursor so a tap can pass the whole list along with the position.
	 */
	private List<BaseVideo> mVideos;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (!(activity instanceof IVideoSelect)) {
			throw new IllegalStateException("Parent activity must implement IVideoSelect interface");
		}
		// A host that does not implement IVideoSelect has already made onAttach throw, so this
		// cast cannot fail.
		callback = (IVideoSelect) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list_db, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance, with its adapter and cached list, across activity re-creation.
		setRetainInstance(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		((TextView) getView().findViewById(android.R.id.text1)).setText(R.string.fragment_title_recent);
		GridView gridView = (GridView) getView().findViewById(R.id.grid);
		gridView.setEmptyView(getView().findViewById(R.id.emptyView));
		gridView.setFastScrollEnabled(true);
		
		adapter = new VideoAdapter(getActivity().getApplicationContext(), null, true, true);
		adapter.setCallbackMore(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position matches the index in mVideos because both come from the same cursor.
				callback.onVideoSelectedWithList(position, mVideos);
			}
			
		});
		// This id has to stay apart from FragmentPlaylist's ids, because FragmentPlaylist also
		// registers on the activity's loader manager.
		getActivity().getSupportLoaderManager().restartLoader(Constants.RECENT_FILTER_LOADER_ID, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle data) {
		Uri uri = null;
		String[] projection = null;
		String selection = null;
		String[] selectionArgs = null;
		String orderBy = null;

		uri = Contract.Station.CONTENT_URI;
		// Stations whose last_played is 0 are left out. Sorting descending puts the largest value
		// first.
		selection = "last_played > 0";
		orderBy = "last_played DESC";

		return new CursorLoader(getActivity().getApplicationContext(), uri, projection, selection, selectionArgs, orderBy);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		adapter.swapCursor(cursor);
		// The empty text is set only when a view exists and the cursor has no rows. With rows, or
		// with no view, the cursor is parsed into mVideos instead.
		if(getView()!= null && cursor.getCount() == 0){
			((TextView)getView().findViewById(R.id.empty_text)).setText(R.string.empty_view_recent);
		}else{
			mVideos = CursorHelper.parseVideosToList(cursor);
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Releases the cursor from the adapter before the loader closes it.
		adapter.swapCursor(null);
	}

	@Override
	public void onVideoMoreClicked(View view, final BaseVideo baseVideo) {
		// The menu text is the offline array when DeviceUtils.isVideoOfflineMode returns true;
		// actions are chosen by position alone.
		ArrayAdapter<String> menuAdapter = new ArrayAdapter<String>(getActivity(), R.layout.drop_down_item, R.id.text, getResources().getStringArray(DeviceUtils.isVideoOfflineMode(baseVideo)?R.array.genre_popup_menu_offline:R.array.genre_popup_menu));

		final ListPopupWindowCompat mPopupMenu = new ListPopupWindowCompat(getActivity());
		mPopupMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.abc_menu_dropdown_panel_holo_light));
		mPopupMenu.setAdapter(menuAdapter);
		mPopupMenu.setModal(true);
		mPopupMenu.setListSelector(getResources().getDrawable(R.drawable.row_selector));
		mPopupMenu.setContentWidth(getResources().getDimensionPixelSize(R.dimen.popup_width));
		mPopupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mPopupMenu.dismiss();
				if (position == 0) {
					baseVideo.setFavorite(true);
					CursorHelper.insertOrUpdateBaseVideo(baseVideo);
				}else if(position==1){
					// new Handler() is bound to the UI thread's looper, since this click runs
					// there, and is passed to the playlist dialog with the video.
					DisplayUtils.showPlaylist(
							getActivity().getSupportFragmentManager(),
							new Handler(), baseVideo);
				}
				else if(position == 2){
					if(DeviceUtils.deleteVideoFromDirectory(baseVideo)){
						// Redraws the grid; the cursor is not queried again.
						adapter.notifyDataSetInvalidated();
						DisplayUtils.showInfo(getActivity(), baseVideo.getTitle()+getString(R.string.offline_mode_delete_file));
					}
				}

			}

		});

		mPopupMenu.setAnchorView(view);
		mPopupMenu.show();

	}


	@Override
	public void onPlaylistMoreClicked(View view, Playlist playlist) {
		
	}

}
