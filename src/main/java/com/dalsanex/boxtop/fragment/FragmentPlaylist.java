/*
 * Runs one grid that shows either the saved playlists or the videos of one chosen playlist,
 * switching by loader id and by which adapter is set on the grid. onActivityCreated starts the
 * playlist loader. A tap on a playlist row stores it in mPlaylist, sets isPlaylistSelected and
 * restarts the second loader, whose onCreateLoader reads mPlaylist to build its selection.
 * onLoadFinished swaps each cursor into its own adapter, puts that adapter on the grid and caches
 * parsed videos in mVideos for playback. The overflow popups act on single videos or whole
 * playlists through CursorHelper, and sharing sends a numbered plain-text list of the playlist's
 * videos.
 */
package com.dalsanex.boxtop.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.dalsanex.boxtop.BoxTop100App;
import com.dalsanex.boxtop.R;
import com.dalsanex.boxtop.adapter.PlaylistAdapter;
import com.dalsanex.boxtop.adapter.VideoAdapter;
import com.dalsanex.boxtop.controls.ListPopupWindowCompat;
import com.dalsanex.boxtop.model.BaseVideo;
import com.dalsanex.boxtop.model.Playlist;
import com.dalsanex.boxtop.provider.Contract;
import com.dalsanex.boxtop.provider.CursorHelper;
import com.dalsanex.boxtop.utils.Constants;
import com.dalsanex.boxtop.utils.DeviceUtils;
import com.dalsanex.boxtop.utils.DisplayUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the saved playlists in one grid. Picking a playlist swaps the same grid over to that
 * playlist's videos (PLAYLIST_SELECTED_FILTER_LOADER_ID), and Back swaps it back to the playlists
 * (PLAYLIST_FILTER_LOADER_ID).
 */
public class FragmentPlaylist extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, IMoreClicked {

	protected static final String TAG = "FragmentPlaylist";
	private PlaylistAdapter playlistAdapter;
	private VideoAdapter videoAdapter;
	private GridView mGridView;
	/**
	 * Parsed from the last non-empty video cursor and handed to callback with the tapped position,
	 * so the activity receives the whole list and not only one item.
	 */
	private List<BaseVideo> mVideos;
	/**
	 * Set in onAttach; a host that does not implement IVideoSelect makes onAttach throw
	 * IllegalStateException at once.
	 */
	private IVideoSelect callback;
	/**
	 * The playlist whose videos are shown. It stays set after Back, and the video popup's remove
	 * action and the grid title read it.
	 */
	private Playlist mPlaylist;
	/**
	 * True while the grid shows a playlist's videos. It decides whether Back is consumed and
	 * whether a tap on the empty view opens the add-playlist dialog.
	 */
	protected boolean isPlaylistSelected;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (!(activity instanceof IVideoSelect))
			throw new IllegalStateException(
					"Parent activity must implement IVideoSelect interface");
		callback = (IVideoSelect) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list_playlist, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance, with its adapters and selection state, across activity re-creation
		// such as rotation.
		setRetainInstance(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((TextView) getView().findViewById(android.R.id.text1))
				.setText(R.string.fragment_title_playlist);

		mGridView = (GridView) getView().findViewById(R.id.grid);
		// The grid shows emptyView in its place whenever the current adapter has no rows, in
		// either mode.
		mGridView.setEmptyView(getView().findViewById(R.id.emptyView));
		mGridView.setFastScrollEnabled(true);
		
		getView().findViewById(R.id.emptyView).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only in playlist mode does a tap on the empty view offer to create a playlist;
				// in video mode the tap does nothing.
				if(!isPlaylistSelected){
					DisplayUtils.addPlaylist(getActivity().getSupportFragmentManager());
				}
				
			}
		});
	
		// Created with a null cursor; the real cursor arrives later through onLoadFinished.
		playlistAdapter = new PlaylistAdapter(getActivity()
				.getApplicationContext(), null, true);
		playlistAdapter.setCallbackMore(this);
		mGridView.setAdapter(playlistAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads from whichever adapter the grid currently holds, so this one listener
				// serves both modes.
				Object item = mGridView.getAdapter().getItem(position);
				// Video rows have more columns than playlist rows
				if (((Cursor) item).getColumnCount() > 3) {
					// position indexes into mVideos because that list is parsed from the same
					// cursor the video adapter shows.
					callback.onVideoSelectedWithList(position, mVideos);
				} else {
					((TextView)getView().findViewById(R.id.emptyViewText)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					isPlaylistSelected = true;
					// This must be set before the restartLoader below, because onCreateLoader reads
					// mPlaylist.getId() to build the selection.
					mPlaylist = CursorHelper
							.parsePlaylist((Cursor) playlistAdapter
									.getItem(position));
					// A new video adapter for each selection. The grid switches to it only when
					// the new cursor arrives in onLoadFinished.
					videoAdapter = new VideoAdapter(getActivity(), null, true,
							true);
					videoAdapter.setCallbackMore(FragmentPlaylist.this);
					// restartLoader rather than initLoader, so picking a different playlist runs a
					// new query instead of reusing the cursor already held under that id.
					getActivity().getSupportLoaderManager().restartLoader(Constants.PLAYLIST_SELECTED_FILTER_LOADER_ID,
							null, FragmentPlaylist.this);
				}
			}
		});

		// Starts the playlist query. restartLoader also re-runs the query when the retained
		// fragment's view is rebuilt.
		getActivity().getSupportLoaderManager().restartLoader(Constants.PLAYLIST_FILTER_LOADER_ID, null, this);

		// The root view must be focusable and hold focus to receive key events such as Back
		// through the listener below.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// In playlist mode Back is not consumed, so the activity handles it normally.
					if(!isPlaylistSelected){
						return false;
					}
					((TextView) getView().findViewById(android.R.id.text1)).setText(R.string.fragment_title_playlist);
					// The playlist adapter still holds its cursor, so the playlists show again
					// without a new query.
					mGridView.setAdapter(playlistAdapter);
					isPlaylistSelected = false;
					((TextView)getView().findViewById(R.id.emptyViewText)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_plus, 0, 0);
					return true;
				}
				return false;
			}
		});

		
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle data) {
		Uri uri = null;
		String[] projection = null;
		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = null;
		switch (id) {
		case Constants.PLAYLIST_FILTER_LOADER_ID:
			uri = Contract.Playlist.CONTENT_URI;
			sortOrder = Contract.Playlist.COLUMN_TITLE;
			break;
		case Constants.PLAYLIST_SELECTED_FILTER_LOADER_ID:
			uri = Contract.StationByPlaylist.CONTENT_URI;
			selection = "playlist_id=?";
			// Example: a playlist with id 7 gives selectionArgs {"7"}, matching rows whose
			// playlist_id is 7.
			selectionArgs = new String[] { mPlaylist.getId() + "" };
			break;
		}
		return new CursorLoader(getActivity().getApplicationContext(), uri,
				projection, selection, selectionArgs, sortOrder);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		switch (loader.getId()) {
		case Constants.PLAYLIST_FILTER_LOADER_ID:
			// Skipped when the fragment has no view; the cursor is then not swapped into the
			// adapter.
			if (getView() != null) {
				((TextView) getView().findViewById(android.R.id.text1))
						.setText(R.string.fragment_title_playlist);
				// swapCursor hands back the old cursor without closing it, leaving the cursor's
				// lifetime to the loader.
				playlistAdapter.swapCursor(cursor);
				mGridView.setAdapter(playlistAdapter);
				if (cursor.getCount() == 0) {
					((TextView) getView().findViewById(R.id.emptyViewText))
							.setText(R.string.empty_view_playlist);
				}
			}
			break;
		case Constants.PLAYLIST_SELECTED_FILTER_LOADER_ID:
			if (getView() != null) {
				((TextView) getView().findViewById(android.R.id.text1))
						.setText(mPlaylist.getTitle());
				videoAdapter.swapCursor(cursor);
				mGridView.setAdapter(videoAdapter);
				if (cursor.getCount() == 0) {
					((TextView) getView().findViewById(R.id.emptyViewText))
							.setText(R.string.empty_view_playlist_no_video);
				}else{
					// Parsed only when the cursor has rows; an empty result leaves mVideos as it
					// was.
					mVideos = CursorHelper.parseVideosToList(cursor);
				}
			}
			break;
		}
		

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch (loader.getId()) {
		case Constants.PLAYLIST_FILTER_LOADER_ID:
			// Drops the cursor from the adapter before the loader closes it, so the adapter never
			// reads a closed cursor.
			playlistAdapter.swapCursor(null);
			break;
		case Constants.PLAYLIST_SELECTED_FILTER_LOADER_ID:
			videoAdapter.swapCursor(null);
			break;
		}
	}

	@Override
	public void onVideoMoreClicked(View view, final BaseVideo baseVideo) {
		// The menu text comes from the offline array when DeviceUtils.isVideoOfflineMode returns
		// true; the actions below are chosen by position alone.
		ArrayAdapter<String> menuAdapter = new ArrayAdapter<String>(
				getActivity(),
				R.layout.drop_down_item,
				R.id.text,
				getResources()
						.getStringArray(
								DeviceUtils.isVideoOfflineMode(baseVideo) ? R.array.playlist_popup_menu_offline
										: R.array.playlist_popup_menu));

		final ListPopupWindowCompat mPopupMenu = new ListPopupWindowCompat(
				getActivity());
		mPopupMenu
				.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.abc_menu_dropdown_panel_holo_light));
		mPopupMenu.setAdapter(menuAdapter);
		mPopupMenu.setModal(true);
		mPopupMenu.setListSelector(getResources().getDrawable(
				R.drawable.row_selector));
		mPopupMenu.setContentWidth(getResources().getDimensionPixelSize(
				R.dimen.popup_width));
		mPopupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mPopupMenu.dismiss();

				// Position 0 marks the video as a favorite, 1 removes it from the open playlist,
				// and 2 deletes its stored file.
				if (position == 0) {
					baseVideo.setFavorite(true);
					CursorHelper.insertOrUpdateBaseVideo(baseVideo);
				} else if (position == 1) {
					// Removes the video from mPlaylist, the playlist currently open in the grid.
					CursorHelper.removeFromPlaylist(baseVideo, mPlaylist);
					DisplayUtils
							.showInfo(
									getActivity(),
									MessageFormat
											.format(getActivity()
													.getString(
															R.string.playlist_delete_video),
													baseVideo.getTitle(),
													mPlaylist.getTitle()));

				} else if (position == 2) {
					if (DeviceUtils.deleteVideoFromDirectory(baseVideo)) {
						// Only redraws the grid; the cursor is not queried again here.
						videoAdapter.notifyDataSetInvalidated();
						DisplayUtils
								.showInfo(
										getActivity(),
										baseVideo.getTitle()
												+ getString(R.string.offline_mode_delete_file));
					}
				}

			}

		});

		mPopupMenu.setAnchorView(view);
		mPopupMenu.show();

	}

	@Override
	public void onPlaylistMoreClicked(View view, final Playlist playlist) {
		ArrayAdapter<String> menuAdapter = new ArrayAdapter<String>(
				getActivity(),
				R.layout.drop_down_item,
				R.id.text,
				getResources().getStringArray(R.array.playlist_general_popup_menu));

		final ListPopupWindowCompat mPopupMenu = new ListPopupWindowCompat(
				getActivity());
		mPopupMenu
				.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.abc_menu_dropdown_panel_holo_light));
		mPopupMenu.setAdapter(menuAdapter);
		mPopupMenu.setModal(true);
		mPopupMenu.setListSelector(getResources().getDrawable(
				R.drawable.row_selector));
		mPopupMenu.setContentWidth(getResources().getDimensionPixelSize(
				R.dimen.popup_width));
		mPopupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mPopupMenu.dismiss();

				// Position 2 deletes the playlist and shows a confirmation with its title, 1
				// shares it, and 0 or any other position opens the rename dialog.
				if(position == 2){
					CursorHelper.removePlaylist(playlist);
					DisplayUtils.showInfo(getActivity(), MessageFormat.format(getActivity().getString(R.string.playlist_delete),playlist.getTitle()));
				}else if(position == 1){
					onShareClicked(playlist);
				}else{
					DisplayUtils.renamePlaylist(getActivity().getSupportFragmentManager(), playlist);
				}

			}

		});

		mPopupMenu.setAnchorView(view);
		mPopupMenu.show();

	}

	@SuppressWarnings("deprecation")
	public void onShareClicked(Playlist playlist) {
		// The analytics event is sent before the video list is checked, so it is recorded even
		// when nothing is shared.
		BoxTop100App
				.getGaTracker()
				.send(MapBuilder
						.createEvent(
								getString(R.string.analytics_category_ui_actions),
								getString(R.string.analytics_action_click),
								getString(R.string.analytics_event_label_share_playlist),
								1L).build());

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT,
				getString(R.string.playlist_share_Subject));
		String text = "Playlist Title: " + playlist.getTitle() + "\n";
		ArrayList<BaseVideo> videos = CursorHelper.getPlaylistVideos(playlist);
		// With no videos the method returns before starting any activity, so an empty playlist is
		// never shared.
		if (videos == null || videos.size() <= 0)
			return;
		for (int i = 0; i < videos.size(); i++) {
			BaseVideo video = videos.get(i);
			// Example: two videos add "(1) Title - Artist" and "(2) Title - Artist", each on its
			// own line after a blank line.
			text += "\n(" + (i + 1) + ") " + video.getTitle() + " - "
					+ video.getArtist() + "\n";
		}
		text += "\n\n\n"+getString(R.string.playlist_share);
		if (!TextUtils.isEmpty(text)) {
			sendIntent.putExtra(Intent.EXTRA_TEXT, text);
			// The chooser lets the user pick the sending app on each share.
			startActivity(Intent.createChooser(sendIntent,
					getString(R.string.Share_ChooseTitle)));
		}

	}

}
