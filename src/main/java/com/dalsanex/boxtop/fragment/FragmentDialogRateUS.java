/*
 * Rate-us dialog whose three buttons each store a counter value in the default SharedPreferences,
 * send a Google Analytics "Rate us" click event and close. Its message names the app. The yes
 * button also opens the store through DisplayUtils.showMarket and ends the host activity.
 */
package com.dalsanex.boxtop.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.dalsanex.boxtop.BoxTop100App;
import com.dalsanex.boxtop.R;
import com.dalsanex.boxtop.utils.Constants;
import com.dalsanex.boxtop.utils.DisplayUtils;

import java.util.Calendar;

public class FragmentDialogRateUS extends DialogFragment {
    /**
     * Unlike the tags of the other dialogs, this one is the class name.
     */
    public static final String FRAGMENT_TAG = "FragmentDialogRateUS";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    public static FragmentDialogRateUS newInstance() {
        return new FragmentDialogRateUS();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rate_us_dialog, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes; onActivityCreated wires the buttons again for
        // each new view.
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PopupGeneralTheme);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TextView textView = (TextView) getView().findViewById(R.id.body);
        // Formats the app name into the rate_us_disalog_message string.
        textView.setText(getString(R.string.rate_us_disalog_message, getString(R.string.app_name)));

        getView().findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each button opens its own editor on the default preferences; the changes take
                // effect only at commit().
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                // Yes and btn_later both store NEVER_TO_SHOW; only btn_no stores RESET_TO_SHOW.
                editor.putInt(Constants.PARAM_COUNTER, Constants.NEVER_TO_SHOW);

                // commit() writes synchronously, so the value is stored before the store page
                // opens and the activity finishes.
                editor.commit();

                DisplayUtils.showMarket(getActivity());

                String action = "Rate ";
                // The event label is "Rate Amazon" for Amazon builds and "Rate Play" otherwise.
                if (BoxTop100App.getInstance().isAmazonBuild()) {
                    action += "Amazon";
                } else {
                    action += "Play";
                }
                // Uses an event value of 1L; all three buttons send the same category "Rate us"
                // and action "Click".
                BoxTop100App.getGaTracker().send(MapBuilder.createEvent("Rate us", "Click", action, 1L).build());

                // finish() ends the host activity, which takes this dialog with it; the other two
                // buttons only dismiss.
                getActivity().finish();
            }
        });

        getView().findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                // btn_no resets the counter and records the current time in milliseconds; its
                // event is labelled "Later".
                editor.putInt(Constants.PARAM_COUNTER, Constants.RESET_TO_SHOW);
                editor.putLong(Constants.PARAM_TIME_PASSED, Calendar.getInstance().getTimeInMillis());
                editor.commit();

                BoxTop100App.getGaTracker().send(MapBuilder.createEvent("Rate us", "Click", "Later", 1L).build());

                dismiss();

            }
        });

        getView().findViewById(R.id.btn_later).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                editor.putInt(Constants.PARAM_COUNTER, Constants.NEVER_TO_SHOW);
                editor.commit();

                // The event label here is "No Thanks".
                BoxTop100App.getGaTracker().send(MapBuilder.createEvent("Rate us", "Click", "No Thanks", 1L).build());
                dismiss();
            }
        });
    }
}
