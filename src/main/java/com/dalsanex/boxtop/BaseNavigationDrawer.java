/*
 * Builds the left navigation drawer shared by subclassing activities and turns row clicks into
 * page changes. A subclass sets its layout, then calls initNavigationDrawer with its current page,
 * which wires the toggle to the drawer and fills one MergeAdapter with three sections, each under
 * a header row: the profile country, a fixed string array and the genre list. mCurrentPageIndex is
 * a position in that merged list, shared by the click listener and the row renderers, and it picks
 * the one row painted orange. Subclasses get the raw merged position and the drawer open and close
 * events through the abstract callbacks.
 */
package com.dalsanex.boxtop;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.dalsanex.boxtop.controls.CustomAdapter;
import com.dalsanex.boxtop.controls.ICellRenderer;
import com.dalsanex.boxtop.helpers.AppProfile;
import com.dalsanex.boxtop.manager.ManagerGenres;
import com.dalsanex.boxtop.model.Country;
import com.dalsanex.boxtop.model.Genre;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class BaseNavigationDrawer extends ActionBarActivity {

	/**
	 * Merged-list position of the single country row; the click listener ignores this position and
	 * the header above it at 0.
	 */
	private static final int DRAWER_NOW_CHANGE_COUNTRY = 1;
	/**
	 * Merged-list position of the first fixed navigation row, just after the country header,
	 * country row and top header at positions 0 to 2.
	 */
	private static final int DRAWER_NOW_PLAYING_POS = 3;

	/**
	 * Receives the merged-list position, headers included, after the drawer has been told to
	 * close.
	 */
	protected abstract void onDrawerItemSelected(int position);

	protected abstract void onDrawerClosedListener();

	protected abstract void onDrawerOpenedListener();

	private MergeAdapter mMergeAdapter;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private String[] mNavigationArray;
	ArrayList<Country> mCountryArray;
	ArrayList<Genre> mCategoryArray;
	/**
	 * Merged-list position of the highlighted row; the top renderer subtracts 3 and the category
	 * renderer subtracts 8 from it to get a section index.
	 */
	private int mCurrentPageIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	/**
	 * Must run after setContentView, because both steps look up views by id, and before
	 * onPostCreate, which calls syncState on the toggle created here.
	 */
	protected void initNavigationDrawer(int page) {
		mCurrentPageIndex = page;
		initDrawer();
		initAdapters();
	}

	/**
	 * The anonymous toggle forwards only the settled open and closed events to the subclass hooks.
	 */
	private void initDrawer() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		// ActionBarDrawerToggle ties together the the proper interactions
		// between the sliding drawer and the action bar app icon
		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		R.drawable.ic_navigation_drawer, /* nav drawer icon to replace 'Up' caret */
		R.string.drawer_open, /* "open drawer" description */
		R.string.drawer_close /* "close drawer" description */
		) {

			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
				onDrawerClosedListener();
			}

			/** Called when a drawer has settled in a completely open state. */
			public void onDrawerOpened(View drawerView) {
				onDrawerOpenedListener();
			}
		};
		// Set the drawer toggle as the DrawerListener
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	/**
	 * Section order fixes every position offset used by the renderers and the click listener, so
	 * adding or reordering sections shifts them all.
	 */
	private void initAdapters() {

		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		// Set the list's click listener
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		mMergeAdapter = new MergeAdapter();

		// country
		mCountryArray = new ArrayList<Country>();
		// getIdentifier returns 0 when no drawable matches the code; "do" is a Java keyword and
		// cannot be a resource name, so that code maps to "doo".
		final String country = AppProfile.getInstance().getCountryName().toUpperCase();
		final String code = AppProfile.getInstance().getCountryCode();
		
		// flag drawable named after the country code
		final int resID = getResources().getIdentifier(code.equalsIgnoreCase("do") ? "doo" : code, "drawable", getPackageName());

		mCountryArray.add(new Country(country, code));

		// The renderer captures resID once, which works because this section only ever holds the
		// one profile country.
		CustomAdapter<Country> country_adapter = new CustomAdapter<Country>(this, R.layout.country_item, new ICellRenderer<Country>() {

			@Override
			public void render(Country item, int index, View view) {
				TextView textView = ((TextView) view.findViewById(R.id.lbl_country));
				textView.setText(item.getName().toUpperCase());

				ImageView imageView = (ImageView) view.findViewById(R.id.img_flag);
				imageView.setImageResource(resID);

			}
		});
		country_adapter.setData(mCountryArray);
		mMergeAdapter.addView(listHeader(R.string.navigation_country));
		mMergeAdapter.addAdapter(country_adapter);

		// fixed string stuff
		mNavigationArray = getResources().getStringArray(R.array.array_navigation_top);

		CustomAdapter<String> navigation_adapter = new CustomAdapter<String>(this, R.layout.drawer_list_item, new ICellRenderer<String>() {

			@Override
			public void render(String item, int index, View view) {

				TextView textView = ((TextView) view.findViewById(android.R.id.text1));
				textView.setText(item);

				// Example: with mCurrentPageIndex 5, index 2 (the third top row) turns orange and
				// every other row gets the selector; below 3 nothing in this section is
				// highlighted.
				if (mCurrentPageIndex - DRAWER_NOW_PLAYING_POS >= 0 && mCurrentPageIndex - DRAWER_NOW_PLAYING_POS == index)
					view.setBackgroundColor(getResources().getColor(R.color.orange));
				else
					view.setBackgroundResource(R.drawable.drawer_selector);
			}
		});
		// The array is copied into a new ArrayList because setData takes an ArrayList.
		navigation_adapter.setData(new ArrayList<String>(Arrays.asList(mNavigationArray)));
		mMergeAdapter.addView(listHeader(R.string.navigation_top));
		mMergeAdapter.addAdapter(navigation_adapter);

		
		// category stuff
		mCategoryArray = ManagerGenres.instance().getGenres();
		CustomAdapter<Genre> category_adapter = new CustomAdapter<Genre>(this, R.layout.drawer_list_item, new ICellRenderer<Genre>() {

			@Override
			public void render(Genre item, int index, View view) {

				TextView textView = ((TextView) view.findViewById(android.R.id.text1));
				textView.setText(item.getTitle());

				// The offset 8 lines up with category row 0 only when the top section has four
				// entries at positions 3 to 6 and its header sits at 7.
				if (mCurrentPageIndex - 8 >= 0 && mCurrentPageIndex - 8 == index)
					view.setBackgroundColor(getResources().getColor(R.color.orange));
				else
					view.setBackgroundResource(R.drawable.drawer_selector);

			}
		});
		category_adapter.setData(mCategoryArray);
		mMergeAdapter.addView(listHeader(R.string.navigation_bottom));
		mMergeAdapter.addAdapter(category_adapter);

		mDrawerList.setAdapter(mMergeAdapter);
	}

	/**
	 * Builds a header row that is not tied to any adapter, left-aligned, with the "_header" tag
	 * set on it.
	 */
	private View listHeader(int textID) {
		View v = LayoutInflater.from(this).inflate(R.layout.list_header, null);
		v.setTag("_header");
		((TextView) v.findViewById(R.id.label)).setText(textID);
		((TextView) v.findViewById(R.id.label)).setGravity(Gravity.LEFT);
		return v;
	}

	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Positions 0, 1 and 3 leave the current highlight as it is, but the drawer still
			// closes and the subclass is still notified.
			if (position <= DRAWER_NOW_CHANGE_COUNTRY || position == DRAWER_NOW_PLAYING_POS) {
				// do nothing
			} else {
				mCurrentPageIndex = position;
				// Invalidating makes the list redraw, so the renderers repaint the orange row from
				// the new mCurrentPageIndex.
				mMergeAdapter.notifyDataSetInvalidated();
			}

			System.out.println("selected position " + position);
			// close the drawer and notify the subclass
			mDrawerLayout.closeDrawers();
			onDrawerItemSelected(position);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggles
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * The toggle consumes the app-icon tap that opens or closes the drawer; other items fall
	 * through to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
