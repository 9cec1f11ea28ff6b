/*
 * Lists the videos of one chosen genre in a ranked grid. applyGenreFilter reads a genre position
 * from the arguments, picks that Genre from ManagerGenres, sets the heading and restarts the
 * loader. onCreateLoader clears the list, shows the loading state and builds a GenreLoader for
 * mGenre, and onLoadFinished either fills the adapter or shows a retry button. Each cell builds
 * its own popup menu to favorite the video or add it to a playlist, and taps pass the position and
 * the loaded list to the host through IVideoSelect.
 */
package com.dalsanex.boxtop.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsanex.boxtop.R;
import com.dalsanex.boxtop.controls.CustomAdapter;
import com.dalsanex.boxtop.controls.ICellRenderer;
import com.dalsanex.boxtop.controls.ListPopupWindowCompat;
import com.dalsanex.boxtop.loaders.GenreLoader;
import com.dalsanex.boxtop.loaders.LoaderResponse;
import com.dalsanex.boxtop.manager.ManagerGenres;
import com.dalsanex.boxtop.model.BaseVideo;
import com.dalsanex.boxtop.model.Genre;
import com.dalsanex.boxtop.provider.CursorHelper;
import com.dalsanex.boxtop.utils.Constants;
import com.dalsanex.boxtop.utils.DeviceUtils;
import com.dalsanex.boxtop.utils.DisplayUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Videos of one genre, picked by its position in the ManagerGenres list and fetched by GenreLoader
 * under GENRE_LOADER_ID.
 */
public class FragmentGenre extends Fragment implements LoaderManager.LoaderCallbacks<LoaderResponse> {

  /**
   * Set by applyGenreFilter and read in onCreateLoader, so it must be assigned before the loader
   * is created.
   */
  private Genre mGenre;

  private CustomAdapter<BaseVideo> adapter;
  /**
   * The last successful result. The same list is given to the adapter, so a grid position indexes
   * the tapped video here.
   */
  private ArrayList<BaseVideo> mYoutubeVideos;

  private IVideoSelect callback;
  private View mRootView;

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
    mRootView = inflater.inflate(R.layout.list_geners, container, false);
    return mRootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    GridView gridView = ((GridView) getView().findViewById(R.id.grid));
    gridView.setEmptyView(getView().findViewById(R.id.emptyView));
    gridView.setFastScrollEnabled(true);

    // The renderer runs each time a cell is bound and rebuilds that cell's texts, icon and menu
    // for the given row.
    adapter = new CustomAdapter<BaseVideo>(getActivity(), R.layout.list_item_rank, new ICellRenderer<BaseVideo>() {
      @Override
      public void render(final BaseVideo row, int index, View v) {

        TextView title = (TextView) v.findViewById(R.id.txt_title);
        TextView artist = (TextView) v.findViewById(R.id.txt_artist);
        TextView count = (TextView) v.findViewById(R.id.txt_count);
        TextView mTxtOffline = (TextView) v.findViewById(R.id.txt_offline);
        mTxtOffline.setVisibility(DeviceUtils.isVideoOfflineMode(row) ? View.VISIBLE : View.GONE);

        title.setText(row.getTitle());
        artist.setText(row.getArtist());
        // The rank is 1-based: the row at index 0 shows "1", index 9 shows "10".
        count.setText(String.valueOf(index + 1));

        ImageView icon = ((ImageView) v.findViewById(R.id.img_icon));
        if (!TextUtils.isEmpty(row.getIconUrl())) {

          // Shows the gray logo while the image loads and if loading fails.
          Picasso.with(getActivity().getApplicationContext()).load(row.getIconUrl()).placeholder(R.drawable.ic_logo_gray).error(R.drawable.ic_logo_gray).into(icon);
        } else {
          // Cancelling first stops an earlier load for a recycled cell from later replacing the
          // default icon.
          Picasso.with(getActivity().getApplicationContext()).cancelRequest(icon);
          icon.setImageResource(R.drawable.ic_logo_gray);
        }

        // A fresh menu is built on every bind so its click handler refers to this row.
        ArrayAdapter<String> menuAdapter = new ArrayAdapter<String>(getActivity(), R.layout.drop_down_item, R.id.text, getResources().getStringArray(
                R.array.genre_popup_menu));
        final ListPopupWindowCompat mPopupMenu = new ListPopupWindowCompat(getActivity());

        mPopupMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.abc_menu_dropdown_panel_holo_light));
        mPopupMenu.setAdapter(menuAdapter);
        mPopupMenu.setModal(true);
        mPopupMenu.setListSelector(getResources().getDrawable(R.drawable.row_selector));
        mPopupMenu.setContentWidth(getResources().getDimensionPixelSize(R.dimen.popup_width));

        mPopupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
            mPopupMenu.dismiss();
            // Position 0 marks the video as a favorite and stores it. Any other position opens the
            // playlist chooser.
            if (position == 0) {
              row.setFavorite(true);
              CursorHelper.insertOrUpdateBaseVideo(row);
            } else {
              DisplayUtils.showPlaylist(getActivity().getSupportFragmentManager(), new Handler(), row);
            }
          }
        });

        v.findViewById(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Anchors the popup to the tapped more button of this cell.
            mPopupMenu.setAnchorView(v);
            mPopupMenu.show();
          }
        });

      }
    });
    gridView.setAdapter(adapter);
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
        callback.onVideoSelectedWithList(position, mYoutubeVideos);
      }
    });

    // Must run after the adapter is set: onCreateLoader, which the restart can call right away,
    // calls showList on the adapter.
    applyGenreFilter(getArguments());

    getView().findViewById(R.id.emptyButtonRefresh).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Retries with the same mGenre, running onCreateLoader again and showing the loading
        // state.
        getActivity().getSupportLoaderManager().restartLoader(Constants.GENRE_LOADER_ID, null, FragmentGenre.this);
      }
    });
  }

  public void applyGenreFilter(Bundle args) {
    // Bundle.getInt returns 0 for a missing key, so absent arguments select the first genre. A
    // position past the end of the list makes get throw IndexOutOfBoundsException.
    int position = args.getInt(Constants.INTENT_PARAM_GENRE_POSITION);
    mGenre = ManagerGenres.instance().getGenres().get(position);
    ((TextView) getView().findViewById(android.R.id.text1)).setText(Html.fromHtml(mGenre.getTitle()));

    // Restarting drops any load for a previous genre, so only the newly picked genre fills the
    // list.
    getActivity().getSupportLoaderManager().restartLoader(Constants.GENRE_LOADER_ID, null, this);

  }

  @Override
  public Loader<LoaderResponse> onCreateLoader(int loaderId, Bundle bundle) {
    GenreLoader theLoader = null;

    // Clears the grid so the empty view appears, and the lines below turn it into the loading
    // state.
    showList(null);

    getView().findViewById(R.id.emptyProgressBar).setVisibility(View.VISIBLE);
    getView().findViewById(R.id.emptyButtonRefresh).setVisibility(View.GONE);
    ((TextView) getView().findViewById(R.id.emptyViewText)).setText(R.string.empty_view_loadingdata);

    // Only GENRE_LOADER_ID has a loader. Any other id gets null.
    switch (loaderId) {

    case Constants.GENRE_LOADER_ID:
      theLoader = new GenreLoader(getActivity().getApplicationContext(), mGenre);
      break;

    }
    return theLoader;

  }

  private void showList(ArrayList<BaseVideo> youtubeVideoList) {
    // A null list empties the adapter. A loaded list is shown as given, not copied here.
    adapter.setData(youtubeVideoList);

    adapter.notifyDataSetInvalidated();

  }

  @Override
  public void onLoadFinished(Loader<LoaderResponse> loader, LoaderResponse data) {
    // Only a non-null response with HTTP 200 fills the list; an empty one shows the no-result
    // text and the retry button. Anything else shows the error text and the retry button.
    if (data != null && data.getHttpCode() == Constants.HTTP_CODE_OK) {
      switch (loader.getId()) {
      case Constants.GENRE_LOADER_ID:
        // The loader's data for this id is cast to the same list type the adapter shows.
        mYoutubeVideos = (ArrayList<BaseVideo>) data.getData();
        showList(mYoutubeVideos);
        // A successful but empty result turns the spinner into the no-result text and the retry
        // button, and only while the view still exists.
        if (mYoutubeVideos.isEmpty() && getView() != null) {
          getView().findViewById(R.id.emptyProgressBar).setVisibility(View.GONE);
          getView().findViewById(R.id.emptyButtonRefresh).setVisibility(View.VISIBLE);
          ((TextView) getView().findViewById(R.id.emptyViewText)).setText(R.string.empty_view_no_result);
        }
        break;
      }

    } else {
      if (getView() != null) {
        getView().findViewById(R.id.emptyProgressBar).setVisibility(View.GONE);
        getView().findViewById(R.id.emptyButtonRefresh).setVisibility(View.VISIBLE);
        ((TextView) getView().findViewById(R.id.emptyViewText)).setText(R.string.empty_view_error);
      }
    }
  }

  @Override
  public void onLoaderReset(Loader<LoaderResponse> loader) {

  }

}
