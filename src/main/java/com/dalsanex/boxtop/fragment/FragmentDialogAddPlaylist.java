/*
 * Dialog that asks for a playlist name and saves it through CursorHelper.insertOrUpdatePlaylist.
 * The yes button saves and closes only when the text field is not empty; otherwise it shows the
 * playlist_dialog_add_error message and stays open. The no button just closes the dialog. Nothing
 * is reported back to the host activity.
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

import com.dalsanex.boxtop.R;
import com.dalsanex.boxtop.provider.CursorHelper;
import com.dalsanex.boxtop.utils.DisplayUtils;

public class FragmentDialogAddPlaylist extends DialogFragment {
	public static final String FRAGMENT_TAG = "FRAGMENT_TAG";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	public static FragmentDialogAddPlaylist newInstance() {
		return new FragmentDialogAddPlaylist();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.playlist_dialog_add, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);

        this.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PopupGeneralTheme);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getView().findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText title = (EditText) getView().findViewById(R.id.editText1);
				String message = title.getText().toString();
				// TextUtils.isEmpty only checks for null or zero length, so a name made of spaces
				// is still saved.
				if (!TextUtils.isEmpty(message)) {
					// The text is read from the field again here; it holds the same value as
					// message.
					CursorHelper.insertOrUpdatePlaylist(title.getText().toString());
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
}
