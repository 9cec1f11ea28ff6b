/*
 * Tells the user that an update of the app exists, with the app name put into the message. The yes
 * button opens the store page through DisplayUtils.showMarket and then finishes the hosting
 * activity. The no button only closes the dialog.
 */
package com.dalsanex.boxtop.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsanex.boxtop.R;
import com.dalsanex.boxtop.utils.DisplayUtils;

import java.text.MessageFormat;

public class FragmentDialogUpdate extends DialogFragment {

  public static final String FRAGMENT_TAG = "FragmentDialogUpdate";

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
  }

  public static FragmentDialogUpdate newInstance() {
    return new FragmentDialogUpdate();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.update_dialog, container, false);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRetainInstance(true);
    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PopupGeneralTheme);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    TextView body = (TextView) getView().findViewById(R.id.body);
    // MessageFormat fills placeholders such as {0} in the message string with the app name. Single
    // quotes in that string act as MessageFormat quoting and are not shown as written.
    body.setText(MessageFormat.format(getString(R.string.update_dialog_message), getString(R.string.app_name)));

    getView().findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        DisplayUtils.showMarket(getActivity());
        // Finishing right after showMarket closes the app screen that hosts the dialog instead of
        // returning to it.
        getActivity().finish();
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
