/*
 * Shows a dialog listing every country from ManagerCountry, each with its name in upper case and a
 * flag drawable looked up by country code. Picking a row stores that country in AppProfile, calls
 * ManagerGenres.clearGeners() and closes the dialog. It then tells the host activity through
 * ICountrySelect and shows a message naming the new country. The host must implement
 * ICountrySelect, which onAttach checks.
 */
package com.dalsanex.boxtop.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.dalsanex.boxtop.R;
import com.dalsanex.boxtop.controls.CustomAdapter;
import com.dalsanex.boxtop.controls.ICellRenderer;
import com.dalsanex.boxtop.helpers.AppProfile;
import com.dalsanex.boxtop.manager.ManagerCountry;
import com.dalsanex.boxtop.manager.ManagerGenres;
import com.dalsanex.boxtop.model.Country;
import com.dalsanex.boxtop.utils.DisplayUtils;

import java.util.List;

public class FragmentCountrySelector extends DialogFragment {
	/**
	 * Has the same string value as the tags of FragmentDialogAddPlaylist and
	 * FragmentDialogPlaylist.
	 */
	public static final String FRAGMENT_TAG = "FRAGMENT_TAG";

	private MergeAdapter _adapter;
	private ICountrySelect callback;
    /**
     * The last country picked; set on each row click.
     */
    protected Country country;

    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Fails fast at attach time, so the click handler can use callback without a null check.
		if (!(activity instanceof ICountrySelect)) {
			throw new IllegalStateException("Parent activity must implement ICountrySelect interface");
		}

		callback = (ICountrySelect) activity;
	}

	public static FragmentCountrySelector newInstance() {
		return new FragmentCountrySelector();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.playlist_select, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PopupGeneralTheme);
		// The fragment is retained across configuration changes, and onAttach sets callback again
		// for each new host activity.
		this.setRetainInstance(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		TextView title = (TextView) getView().findViewById(R.id.title);
		title.setText(R.string.dialog_title_select_country);

		ListView listView = (ListView) getView().findViewById(R.id.lstList);

		// The listener is set before _adapter exists; clicks only arrive after setAdapter below,
		// by which time _adapter is assigned.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

				// The merge adapter holds only the country adapter, so a list position maps
				// straight to the index in the country list.
				country = (Country) _adapter.getItem(position);
                AppProfile.getInstance().setCountryGenre(country);
                ManagerGenres.instance().clearGeners();

                dismiss();
                callback.onCountrySelected();

                // The message reads the name back from AppProfile, so it shows the country just
                // stored.
                DisplayUtils.showInfo(getActivity(), getString(R.string.toast_change_country, AppProfile.getInstance().getCountryName()));
			}
		});

		_adapter = new MergeAdapter();
		List<Country> allCountries = ManagerCountry.instance().getCountries();

		CustomAdapter<Country> allCountries_adapter = new CustomAdapter<Country>(getActivity(), R.layout.country_item, new ICellRenderer<Country>() {

            @Override
			public void render(Country item, int index, View view) {
				TextView label = (TextView) view.findViewById(R.id.lbl_country);
				label.setText(item.getName().toUpperCase());
                label.setTextColor(getResources().getColor(R.color.text_main));
                // flag drawable named after the country code; "do" is a Java keyword, so that one is "doo"
                int resID = getResources().getIdentifier(item.getCode().equalsIgnoreCase("do") ? "doo" : item.getCode(), "drawable", getActivity().getPackageName());

                // resID is 0 when getIdentifier finds no drawable with that name.
                ImageView imv = (ImageView) view.findViewById(R.id.img_flag);
				imv.setImageResource(resID);

			}
		});

		allCountries_adapter.setData(allCountries);
		_adapter.addAdapter(allCountries_adapter);
		_adapter.notifyDataSetInvalidated();

		listView.setAdapter(_adapter);

	}
}
