/*
 * Dialog for adding one video to a playlist: it lists the playlists from CursorHelper under a
 * leading new-playlist row. Picking a real playlist adds the video given by setVideo to it and
 * tells the host through IPlaylistSelect. Picking the new row opens the add-playlist dialog
 * through DisplayUtils. Either way the dialog closes. The dialog is not retained, so the video is
 * kept across recreation through the saved-instance Bundle.
 */
package com.dalsanex.boxtop.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.dalsanex.boxtop.R;
import com.dalsanex.boxtop.controls.CustomAdapter;
import com.dalsanex.boxtop.controls.ICellRenderer;
import com.dalsanex.boxtop.model.BaseVideo;
import com.dalsanex.boxtop.model.Playlist;
import com.dalsanex.boxtop.provider.CursorHelper;
import com.dalsanex.boxtop.utils.Constants;
import com.dalsanex.boxtop.utils.DisplayUtils;

import java.util.List;

public class FragmentDialogPlaylist extends DialogFragment {
	public static final String FRAGMENT_TAG = "FRAGMENT_TAG";
    private static final int NEW_PLAYLIST = 1;
    private MergeAdapter _adapter;
	private IPlaylistSelect callback;
	/**
	 * Must be set with setVideo before the dialog is shown; onCreate restores it after recreation.
	 */
	private BaseVideo mBaseVideo;

    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (!(activity instanceof IPlaylistSelect)) {
			throw new IllegalStateException("Parent activity must implement IPlaylistSelect interface");
		}

		callback = (IPlaylistSelect) activity;
	}

	public static FragmentDialogPlaylist newInstance() {
		return new FragmentDialogPlaylist();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.playlist_select, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PopupGeneralTheme);
		if (savedInstanceState != null) {
			// Restored only on recreation; on a fresh start the value from setVideo stays.
			mBaseVideo = savedInstanceState.getParcelable(Constants.PARAM_VIDEO);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with onCreate: a recreated dialog gets the same video back under PARAM_VIDEO.
		outState.putParcelable(Constants.PARAM_VIDEO, mBaseVideo);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ListView listView = (ListView) getView().findViewById(R.id.lstList);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Playlist playlist = (Playlist) _adapter.getItem(position);
                // The -1 row adds nothing and sends no callback, and the add-playlist dialog it
                // opens does not add the video either.
                if(playlist.getId() == -1){
                    DisplayUtils.addPlaylist(getActivity().getSupportFragmentManager());
                }else{
                    CursorHelper.addVideoToPlaylist(mBaseVideo, playlist.getId());
                    callback.onPlaylistSelected(mBaseVideo, playlist);
                }

                dismiss();
			}
		});

		_adapter = new MergeAdapter();
		List<Playlist> playlists = CursorHelper.getPlaylists();
		// id -1 marks the "new playlist" row
        playlists.add(0, new Playlist(-1, getString(R.string.playlist_dialog_new_playlist_row)));

		CustomAdapter<Playlist> playlists_adapter = new CustomAdapter<Playlist>(getActivity(), R.layout.playlist_simple_list_item,
				new ICellRenderer<Playlist>() {
					@Override
					public void render(Playlist item, int index, View view) {
						TextView label = (TextView) view.findViewById(android.R.id.text1);
						label.setText(item.getTitle());
					}
				});

		playlists_adapter.setData(playlists);
		_adapter.addAdapter(playlists_adapter);
		_adapter.notifyDataSetInvalidated();

		listView.setAdapter(_adapter);

	}

	/**
	 * Call before the dialog is shown; the click handler passes this video to CursorHelper and to
	 * the callback.
	 */
	public void setVideo(BaseVideo baseVideo) {
		mBaseVideo = baseVideo;
	}
}
