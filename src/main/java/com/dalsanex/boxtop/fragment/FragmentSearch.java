/*
 * Runs a search screen whose single grid switches between two adapters, one for text suggestions
 * and one for video results. A query in the arguments starts the suggestions loader. A tapped
 * suggestion, or applied search text, restarts the video loader, clears the suggestions and asks
 * the host to close search and keyboard. Each finished load destroys its loader; on an OK response
 * the grid gets the adapter matching the loader id and is filled, or a no-result message is shown.
 * The host activity must implement IVideoSelect, which receives taps on video results together
 * with the whole result list.
 */
package com.dalsanex.boxtop.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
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
import com.dalsanex.boxtop.loaders.BaseAsyncTaskLoader;
import com.dalsanex.boxtop.loaders.LoaderResponse;
import com.dalsanex.boxtop.loaders.SearchYoutubeLoader;
import com.dalsanex.boxtop.loaders.SuggestionsYoutubeLoader;
import com.dalsanex.boxtop.model.BaseVideo;
import com.dalsanex.boxtop.provider.CursorHelper;
import com.dalsanex.boxtop.utils.Constants;
import com.dalsanex.boxtop.utils.DeviceUtils;
import com.dalsanex.boxtop.utils.DisplayUtils;
import com.dalsanex.boxtop.utils.Logger;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FragmentSearch extends Fragment implements LoaderManager.LoaderCallbacks<LoaderResponse> {

	/**
	 * Bundle key for the search text that the video loader searches for.
	 */
	public static final String PARAM_SEARCH = "PARAM_SEARCH";
	/**
	 * Bundle key for the partial query that the suggestions loader completes.
	 */
	public static final String PARAM_QUERY = "PARAM_QUERY";
	/**
	 * Loader ids, also read back in onLoadFinished to pick which adapter receives the data.
	 */
	private static final int LOADER_SUGGESTIONS = 0;
	private static final int LOADER_VIDEO = 1;
	public static final String FRAGMENT_TAG = "FragmentSearch";
	/**
	 * Host activity, set in onAttach; it is never null once attached, because attaching to any
	 * other activity throws.
	 */
	private IVideoSelect callback;

	private GridView gridView;
	private CustomAdapter<String> mSuggestionAdapter;
	private CustomAdapter<BaseVideo> mVideoAdapter;

	/**
	 * True when no query or search text has been applied
	 */
	private boolean isEmpty;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof IVideoSelect) {
			callback = (IVideoSelect) activity;
		} else {
			throw new IllegalStateException("Parent activity must implement IVideoSelect interface");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the view exists, so getView() is null here and applySearchFilter skips its
		// view updates; mSuggestionAdapter is also still null, so its clearing is skipped.
		if (getArguments() != null) {
			applySearchFilter(getArguments());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list_free_search, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Set up the grid and create the adapter for videos
		gridView = (GridView) getView().findViewById(R.id.grid);
		// Shown whenever the adapter currently attached to the grid has no items.
		gridView.setEmptyView(getView().findViewById(R.id.emptyView));
		gridView.setFastScrollEnabled(true);
		mVideoAdapter = new CustomAdapter<BaseVideo>(getActivity(), R.layout.list_item_duration,
				new ICellRenderer<BaseVideo>() {

					@Override
					public void render(final BaseVideo item, int index, View view) {
						TextView title = (TextView) view.findViewById(R.id.txt_title);
						TextView artist = (TextView) view.findViewById(R.id.txt_artist);
						final TextView duration = (TextView) view.findViewById(R.id.txt_duration);

						// Decides both the offline badge and which popup menu array the row gets.
						final boolean videoOfflineMode = DeviceUtils.isVideoOfflineMode(item);

						view.findViewById(R.id.txt_offline).setVisibility(videoOfflineMode ? View.VISIBLE : View.GONE);
						title.setText(item.getTitle());
						artist.setText(item.getArtist());
						if (TextUtils.isEmpty(item.getDuration())) {
							duration.setVisibility(View.GONE);
						} else {
							duration.setText(item.getDuration());
							duration.setVisibility(View.VISIBLE);
						}

						// load the picture if not empty
						ImageView img = (ImageView) view.findViewById(R.id.img_icon);
						if (!TextUtils.isEmpty(item.getIconUrl())) {
							Picasso.with(getActivity().getApplicationContext())
									.load(item.getIconUrl())
									.placeholder(R.drawable.ic_logo_gray)
									.error(R.drawable.ic_logo_gray)
									.into(img);
						} else {
							Picasso.with(getActivity().getApplicationContext()).cancelRequest(img);
							img.setImageResource(R.drawable.ic_logo_gray);
						}

						// A popup is built on every render, bound to this row's item, so recycled
						// row views never act on a previous item.
						final ArrayAdapter<String> menuAdapter = new ArrayAdapter<String>(getActivity(), R.layout.drop_down_item, R.id.text, getResources().getStringArray(videoOfflineMode ? R.array.genre_popup_menu_offline : R.array.genre_popup_menu));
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
								// Positions follow the order of the chosen string array: 0 marks
								// the item favorite and saves it, 1 opens the playlist chooser, 2
								// deletes the stored file; other positions do nothing.
								if (position == 0) {
									// Mark as favorite and store
									item.setFavorite(true);
									CursorHelper.insertOrUpdateBaseVideo(item);
								} else if (position == 1) {
									// Show playlists
									DisplayUtils.showPlaylist(getActivity().getSupportFragmentManager(), new Handler(), item);
								} else if (position == 2) {

									// Delete from directory
									if (DeviceUtils.deleteVideoFromDirectory(item)) {
										// Redraws the rows so the offline badge and the menu
										// choice are worked out again after the file is gone.
										mVideoAdapter.notifyDataSetInvalidated();
										DisplayUtils.showInfo(getActivity(), item.getTitle() + getString(R.string.offline_mode_delete_file));
									}
								}
							}
						});

						// The listener is replaced on each render so the button opens the popup of
						// the current item.
						view.findViewById(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mPopupMenu.setAnchorView(v);
								mPopupMenu.show();
							}
						});
					}
				});
		// The tapped grid is told apart by whether suggestion data is non-null: non-null means a
		// suggestion was tapped and becomes the video search text. mSuggestionAdapter is assigned
		// below, which works because taps only arrive after this method returns.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
				if (mSuggestionAdapter.getData() != null) {
					Bundle parameters = new Bundle();
					parameters.putString(PARAM_SEARCH, mSuggestionAdapter.getItem(i));

					getActivity().getSupportLoaderManager().restartLoader(LOADER_VIDEO,
							parameters, FragmentSearch.this);

					// Setting the data to null makes later taps take the video branch.
					mSuggestionAdapter.setData(null);
					callback.closeSearchAndKeyboard();
				} else {
					// Hands the host the tapped position and the full result list, so it can play
					// in context.
					callback.onVideoSelectedWithList(i, mVideoAdapter.getData());
				}
			}
		});


		mSuggestionAdapter = new CustomAdapter<String>(getActivity(), R.layout.suggestion_item, new ICellRenderer<String>() {

			@Override
			public void render(String item, int index, View view) {
				((TextView) view.findViewById(R.id.lbl_text)).setText(item);
			}
		});

		// a query loads suggestions, otherwise the search text is applied
		if (getArguments().containsKey(PARAM_QUERY)) {
			// Requires arguments to be set. A query bundle loads suggestions; anything else is
			// treated as search text.
			applyFilter(getArguments());
		} else {
			applyQuery(getArguments());
		}
		// Suggestions are attached first; onLoadFinished swaps in the video adapter when results
		// arrive.
		gridView.setAdapter(mSuggestionAdapter);
	}

	public void applyQuery(Bundle queryData) {
		// Example: {PARAM_SEARCH: "jazz"} restarts the video loader with "jazz" and closes the
		// keyboard. A missing or empty value sets isEmpty and shows the search prompt instead.
		if (queryData != null && !TextUtils.isEmpty(queryData.getString(PARAM_SEARCH))) {
			isEmpty = false;

			// A fresh bundle carries only the search text, so onCreateLoader reads nothing else.
			Bundle parameters = new Bundle();
			parameters.putString(PARAM_SEARCH, queryData.getString(PARAM_SEARCH));
			getActivity().getSupportLoaderManager().restartLoader(LOADER_VIDEO, parameters, this);

			mSuggestionAdapter.setData(null);
			callback.closeSearchAndKeyboard();
		} else {
			isEmpty = true;
			// The adapter is null until onActivityCreated has run.
			if (mSuggestionAdapter != null) {
				mSuggestionAdapter.setData(null);
				mSuggestionAdapter.notifyDataSetInvalidated();
			}

			if (getView() != null) {
				getView().findViewById(R.id.empty_progress).setVisibility(View.GONE);
				((TextView) getView().findViewById(R.id.empty_text)).setText(R.string.empty_view_search);
			}
		}
	}

	/**
	 * Apply filter with search query
	 */
	public void applyFilter(Bundle filterData) {
		// Delegates to applySearchFilter, which passes the whole bundle to the loader.
		applySearchFilter(filterData);
	}

	private void applySearchFilter(Bundle filterParams) {
		if (filterParams != null && !TextUtils.isEmpty(filterParams.getString(PARAM_QUERY))) {
			isEmpty = false;
			// restartLoader drops any running suggestions load for this id; onCreateLoader reads
			// PARAM_QUERY from this same bundle.
			getActivity().getSupportLoaderManager().restartLoader(LOADER_SUGGESTIONS,
					filterParams, this);
		} else {
			// The flag is set even if a suggestions load is still running, so onLoadFinished can
			// discard its late result.
			isEmpty = true;
			if (mSuggestionAdapter != null) {
				mSuggestionAdapter.setData(null);
				mSuggestionAdapter.notifyDataSetInvalidated();
			}
			if (getView() != null) {
				getView().findViewById(R.id.empty_progress).setVisibility(View.GONE);
				((TextView) getView().findViewById(R.id.empty_text)).setText(R.string.empty_view_search);
			}
		}
	}

	@Override
	public Loader<LoaderResponse> onCreateLoader(int id, Bundle args) {
		// Stays null for any id other than the two handled here.
		BaseAsyncTaskLoader loader = null;
		switch (id) {
			case LOADER_VIDEO:
				if (getView() != null) {
					// Shows progress and loading text in the empty view while the grid has nothing
					// to show.
					getView().findViewById(R.id.empty_progress).setVisibility(View.VISIBLE);
					((TextView) getView().findViewById(R.id.empty_text)).setText(R.string.empty_view_loadingdata);
				}
				loader = new SearchYoutubeLoader(getActivity(), args.getString(PARAM_SEARCH));
				break;
			case LOADER_SUGGESTIONS:
				if (getView() != null) {
					getView().findViewById(R.id.empty_progress).setVisibility(View.VISIBLE);
					((TextView) getView().findViewById(R.id.empty_text)).setText(R.string.empty_view_loadingdata);
				}
				loader = new SuggestionsYoutubeLoader(getActivity().getApplicationContext(), args.getString(PARAM_QUERY));
				break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<LoaderResponse> loaderResponseLoader, LoaderResponse loaderResponse) {
		// Destroyed on every finish, whatever the response, so each later apply call creates a
		// fresh loader.
		getActivity().getSupportLoaderManager().destroyLoader(loaderResponseLoader.getId());
		// A null or non-OK response leaves the grid and the empty view as they were, still showing
		// the loading text.
		if (loaderResponse != null && loaderResponse.getHttpCode() == Constants.HTTP_CODE_OK) {
			switch (loaderResponseLoader.getId()) {
				case LOADER_VIDEO:
					@SuppressWarnings("unchecked")
					ArrayList<BaseVideo> youtubeVideos = (ArrayList<BaseVideo>) loaderResponse.getData();
					// The adapter is swapped before the data is set, so the grid renders video
					// rows.
					gridView.setAdapter(mVideoAdapter);
					mVideoAdapter.setData(youtubeVideos);
					if (mVideoAdapter.isEmpty()) {
						getView().findViewById(R.id.empty_progress).setVisibility(View.GONE);
						((TextView) getView().findViewById(R.id.empty_text)).setText(R.string.empty_view_no_result);
					}
					break;
				case LOADER_SUGGESTIONS:
					Logger.v(FRAGMENT_TAG, "onLoadFinished");
					@SuppressWarnings("unchecked")
					ArrayList<String> suggestionsArrayList = (ArrayList<String>) loaderResponse.getData();
					gridView.setAdapter(mSuggestionAdapter);
					mSuggestionAdapter.setData(suggestionsArrayList);
					// A non-empty list is dropped if the query was cleared meanwhile. Example:
					// typing "ja" starts a load, then clearing the box sets isEmpty to true, and
					// the "ja" results arriving afterwards are removed.
					if (suggestionsArrayList.isEmpty()) {
						getView().findViewById(R.id.empty_progress).setVisibility(View.GONE);
						((TextView) getView().findViewById(R.id.empty_text)).setText(R.string.empty_view_no_result);
					} else {
						if (isEmpty) {
							mSuggestionAdapter.setData(null);
							mSuggestionAdapter.notifyDataSetInvalidated();

							if (getView() != null) {
								getView().findViewById(R.id.empty_progress).setVisibility(View.GONE);
								((TextView) getView().findViewById(R.id.empty_text)).setText(R.string.empty_view_search);
							}
						}
					}
					break;
			}
		}
	}

	/**
	 * Left empty: the adapters keep their last data when a loader is reset.
	 */
	@Override
	public void onLoaderReset(Loader<LoaderResponse> loaderResponseLoader) {
	}
}
