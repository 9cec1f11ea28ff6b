/*
 * Lets the user type a new title for one playlist and applies it with CursorHelper.renamePlaylist.
 * The caller must hand over the playlist through setPlaylist before the view is built, because
 * onActivityCreated reads its title to fill the text box. The id and title are saved under two
 * keys in onSaveInstanceState and rebuilt into a new Playlist in onCreate. The yes button renames
 * the playlist and closes on non-empty input, while empty input keeps the dialog open and shows an
 * error.
 */
package com.dalsanex.boxtop.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsanex.boxtop.R;
import com.dalsanex.boxtop.model.Playlist;
import com.dalsanex.boxtop.provider.CursorHelper;
import com.dalsanex.boxtop.utils.DisplayUtils;

public class FragmentDialogRenamePlaylist extends DialogFragment {

  public static final String FRAGMENT_TAG = "FRAGMENT_TAG";

  public static final String PARAM_PLAYLIST = "playlist";

  private Playlist mPlaylist;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
  }

  public static FragmentDialogRenamePlaylist newInstance() {
    return new FragmentDialogRenamePlaylist();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.playlist_dialog_add, container, false);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The playlist is held only in a field, not in arguments. Retaining the instance keeps it
    // across configuration changes; the saved state brings it back after the process is killed.
    setRetainInstance(true);
    if (savedInstanceState != null) {
      // Rebuilds the playlist from the two keys written in onSaveInstanceState. The PARAM_PLAYLIST
      // key holds the playlist id, not the object.
      mPlaylist = new Playlist(savedInstanceState.getInt(PARAM_PLAYLIST), savedInstanceState.getString("playlist_title"));
    }
    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PopupGeneralTheme);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Reads mPlaylist directly, so a playlist must have been set by the time state is saved.
    outState.putInt(PARAM_PLAYLIST, mPlaylist.getId());
    outState.putString("playlist_title", mPlaylist.getTitle());
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    TextView title = (TextView) getView().findViewById(R.id.title);
    title.setText(R.string.playlist_dialog_rename_title);
    EditText editText = ((EditText) (getView().findViewById(R.id.editText1)));
    // Fills the box with the current title so the user edits it rather than retyping it.
    editText.setText(mPlaylist.getTitle());

    getView().findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        EditText editText = (EditText) getView().findViewById(R.id.editText1);

        String text = editText.getText().toString();

        // TextUtils.isEmpty is true only for null or "", so a title of spaces such as "   " passes
        // and is used as the new name.
        if (!TextUtils.isEmpty(text)) {
          try {
            CursorHelper.renamePlaylist(mPlaylist, text);
          } catch (Exception e) {
            // A failed rename shows the exception's message. The dialog still closes below, so a
            // retry means opening it again.
            DisplayUtils.showInfo(getActivity(), e.getMessage());
          }
          dismiss();
        } else {
          DisplayUtils.showInfo(getActivity(), R.string.playlist_dialog_add_error);
        }
      }
    });
    getView().findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

  }

  /**
   * Must be called before onActivityCreated, which reads the title from this field.
   */
  public void setPlaylist(Playlist playlist) {
    this.mPlaylist = playlist;
  }

}
