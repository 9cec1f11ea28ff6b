/*
 * Shows the videos marked as favorite in a grid, loaded by a CursorLoader from the station content
 * URI with favorite = 1 and sorted by title. The cursor feeds VideoAdapter directly, and a parsed
 * list copy kept in mVideos lets a tapped position be passed with the whole list to the host
 * activity through IVideoSelect. Each item's more button calls onVideoMoreClicked, which builds a
 * popup menu to unfavorite the video, add it to a playlist or delete its cached file. The host
 * activity must implement IVideoSelect, or attaching throws.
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

public class FragmentFavorites extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, IMoreClicked {

  /**
   * Host activity, set in onAttach and used for video taps.
   */
  private IVideoSelect callback;

  private VideoAdapter adapter;

  /**
   * Parsed from the same cursor the adapter shows, in the same title order, so a grid position
   * indexes the matching video here.
   */
  private List<BaseVideo> mVideos;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    if (!(activity instanceof IVideoSelect)) {
      throw new IllegalStateException("Parent activity must implement IVideoSelect interface");
    }
    callback = (IVideoSelect) activity;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.list_db, container, false);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRetainInstance(true);

  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    ((TextView) getView().findViewById(android.R.id.text1)).setText(R.string.fragment_title_favorites);

    GridView gridView = ((GridView) getView().findViewById(R.id.grid));
    gridView.setEmptyView(getView().findViewById(R.id.emptyView));
    gridView.setFastScrollEnabled(true);

    // Starts with no cursor. The loader supplies one later through onLoadFinished.
    adapter = new VideoAdapter(getActivity().getApplicationContext(), null, true, true);
    adapter.setCallbackMore(this);

    gridView.setAdapter(adapter);
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
        // Sends the tapped position together with the whole list so the host can play the video in
        // the context of its neighbours.
        callback.onVideoSelectedWithList(position, mVideos);
      }
    });

    // Loader ids are shared by every fragment using the activity's loader manager, so this id must
    // not clash with another fragment's. restartLoader drops any earlier load under that id and
    // queries again.
    getActivity().getSupportLoaderManager().restartLoader(Constants.FAVORITE_FILTER_LOADER_ID, null, this);
  }

  @Override
  public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
    Uri baseUri = Contract.Station.CONTENT_URI;
    String[] projection = null;
    // Selects only rows whose favorite column equals 1, with no selection arguments.
    String select = "favorite = 1";
    String[] selectionArgs = null;
    String sortOrder = Contract.Station.COLUMN_TITLE;
    return new CursorLoader(getActivity().getApplicationContext(), baseUri, projection, select, selectionArgs, sortOrder);
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    // Hands the new cursor to the adapter, which redraws the grid from it.
    adapter.swapCursor(data);
    // With zero rows the empty view gets the favorite-specific text. The list is parsed only in
    // the other branch.
    if (getView() != null && data.getCount() == 0) {
      ((TextView) getView().findViewById(R.id.empty_text)).setText(R.string.empty_view_favorite);
    } else {
      mVideos = CursorHelper.parseVideosToList(data);
    }
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // Called when the loader's cursor is about to become unusable, so the adapter must stop
    // reading it.
    adapter.swapCursor(null);
  }

  @Override
  public void onVideoMoreClicked(View anchor, final BaseVideo video) {
    // Picks the offline menu when the video is stored on the device. The click handler below acts
    // by position, so the entries must stay in this order: 0 removes the favorite, 1 adds to a
    // playlist and 2 deletes the cached file.
    ArrayAdapter<String> menuAdapter = new ArrayAdapter<String>(getActivity(), R.layout.drop_down_item, R.id.text, getResources().getStringArray(
            DeviceUtils.isVideoOfflineMode(video) ? R.array.favorite_popup_menu_offline : R.array.favorite_popup_menu));

    final ListPopupWindowCompat mPopupMenu = new ListPopupWindowCompat(getActivity());

    mPopupMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.abc_menu_dropdown_panel_holo_light));
    mPopupMenu.setAdapter(menuAdapter);
    mPopupMenu.setModal(true);

    mPopupMenu.setListSelector(getResources().getDrawable(R.drawable.row_selector));
    mPopupMenu.setContentWidth(getResources().getDimensionPixelSize(R.dimen.popup_width));

    mPopupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        mPopupMenu.dismiss();
        if (position == 0) {
          // Writes the video back with favorite cleared, so the favorite = 1 query no longer
          // matches it.
          video.setFavorite(false);
          CursorHelper.insertOrUpdateBaseVideo(video);
        } else if (position == 1) {
          DisplayUtils.showPlaylist(getActivity().getSupportFragmentManager(), new Handler(), video);
        } else if (position == 2) {
          if (DeviceUtils.deleteVideoFromDirectory(video)) {
            // Redraws the grid after the cached file is removed. The message is shown only when
            // the delete reports success.
            adapter.notifyDataSetInvalidated();
            DisplayUtils.showInfo(getActivity(), video.getTitle() + " deleted from cache");
          }
        }
      }
    });

    mPopupMenu.setAnchorView(anchor);
    mPopupMenu.show();

  }

  @Override
  public void onPlaylistMoreClicked(View anchor, final Playlist playlist) {

  }

}
