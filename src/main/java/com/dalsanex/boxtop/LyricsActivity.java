/*
 * Shows lyrics for one track passed in the intent. onCreate fills the artist, title and artwork
 * views and sets up the WebView; every onStart restarts loader 0, whose LyricsFinderLoader
 * searches for the track. The result, or a no-result message, is put into the lyrics_css string
 * template and loaded into the WebView, and a WebViewClient hides the progress view when a page
 * finishes.
 */
package com.dalsanex.boxtop;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsanex.boxtop.loaders.LoaderResponse;
import com.dalsanex.boxtop.loaders.LyricsFinderLoader;
import com.dalsanex.boxtop.model.BaseVideo;
import com.dalsanex.boxtop.utils.Constants;
import com.squareup.picasso.Picasso;

public class LyricsActivity extends ActionBarActivity implements LoaderManager.LoaderCallbacks<LoaderResponse> {

	private WebView mWebView;
	private BaseVideo mTrackInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lyrics);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		

		// Without the video extra the activity finishes right away and no views are filled.
		if (getIntent().getExtras().containsKey(Constants.PARAM_VIDEO)) {
			mTrackInfo = getIntent().getExtras().getParcelable(Constants.PARAM_VIDEO);
			updateTrackInfoUi(mTrackInfo);
			initWebView();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	
		LoaderManager mLoaderManager = getSupportLoaderManager();
		// restartLoader drops any earlier result, so the lyrics are searched again each time the
		// activity becomes visible.
		mLoaderManager.restartLoader(0, null, this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.setBackgroundColor(0xFFCCCCCC);
		mWebView.getSettings().setUserAgentString("Chrome");
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		mWebView.setWebViewClient(new LyricsWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
	}

	private void updateTrackInfoUi(BaseVideo trackInfo) {

		TextView artist = (TextView) findViewById(R.id.lbl_artist);
		TextView title = (TextView) findViewById(R.id.lbl_title);

		// An empty artist hides its label, while an empty title keeps whatever text the layout
		// gives it.
		if (TextUtils.isEmpty(trackInfo.getArtist())) {
			artist.setVisibility(View.GONE);
		} else {
			artist.setVisibility(View.VISIBLE);
			artist.setText(trackInfo.getArtist());
		}

		if (!TextUtils.isEmpty(trackInfo.getTitle())) {
			title.setText(trackInfo.getTitle());
		}

		if (!TextUtils.isEmpty(trackInfo.getIconUrl())) {
			ImageView imageView = (ImageView) findViewById(R.id.img);
			// The gray logo shows while the image loads and stays if loading fails.
			Picasso.with(getApplicationContext()).load(trackInfo.getIconUrl()).placeholder(R.drawable.ic_logo_gray).error(R.drawable.ic_logo_gray).into(imageView);
		}

	}

	private class LyricsWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView webview, String url) {
			// Loading the URL here and returning true keeps every link inside this WebView.
			webview.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView webview, String url) {
			// Runs for every finished page, including the loadData pages from onLoadFinished.
			LyricsActivity.this.findViewById(R.id.progress).setVisibility(View.GONE);
			super.onPageFinished(webview, url);
		}
	}

	@Override
	public Loader<LoaderResponse> onCreateLoader(int id, Bundle args) {
		return new LyricsFinderLoader(getApplicationContext(), mTrackInfo);
	}

	@Override
	public void onLoadFinished(Loader<LoaderResponse> loader, LoaderResponse response) {
		// A null response or null data both show the no-result text in the same template, so the
		// spinner goes away either way.
		if (response == null || response.getData() == null) {
			// handle error

			mWebView.loadData(getString(R.string.lyrics_css, getString(R.string.lyrics_no_result)), "text/html; charset=UTF-8", "UTF-8");
			return;
		}

		// Assumes that a successful LyricsFinderLoader response holds a String.
		String lyrics = (String) response.getData();

		mWebView.loadData(getString(R.string.lyrics_css, lyrics), "text/html; charset=UTF-8", "UTF-8");

	}

	@Override
	public void onLoaderReset(Loader<LoaderResponse> arg0) {
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		
		case android.R.id.home:
			finish();
			break;

		default:
			
			break;
		}
		
		// Returns true for every item, so no menu event reaches the superclass.
		return true;
	}
	
	
}
