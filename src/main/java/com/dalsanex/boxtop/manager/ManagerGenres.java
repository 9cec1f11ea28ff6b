/*
 * Loads the genre list for the profile's country from a raw XML resource chosen by name, falls
 * back to the usa resource, and puts a fixed TOP 100 entry first. instance() reads the resource
 * once and caches the singleton. clearGeners drops both the list and the singleton, so the next
 * instance() reads again. Ampersands are masked before XML parsing and restored in each genre
 * name.
 */
package com.dalsanex.boxtop.manager;

import android.content.Context;

import com.dalsanex.boxtop.BoxTop100App;
import com.dalsanex.boxtop.R;
import com.dalsanex.boxtop.helpers.AppProfile;
import com.dalsanex.boxtop.model.Genre;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ManagerGenres {
	private static ArrayList<Genre> mGenres = new ArrayList<Genre>();
	private static ManagerGenres _manager;

	/**
	 * Both are set as a side effect of readGenres from AppProfile; country holds the name in the
	 * form used as a resource key.
	 */
	public static String country;
	public static String country_code;

	public static ManagerGenres instance() {
		if (_manager == null) {
			_manager = new ManagerGenres();
			readGenres();
		}

		return _manager;
	}

	public ArrayList<Genre> getGenres() {
		return mGenres;
	}

	public void clearGeners() {
		mGenres.clear();
		// Clearing _manager makes the next instance() call run readGenres again with the current
		// profile country.
		_manager = null;
	}

	private static void readGenres() {
		try {
			BufferedReader in;
			String line;
			StringBuilder content;

			// The name becomes a resource field name, so "United States" gives "unitedstates".
			country = AppProfile.getInstance().getCountryName().toLowerCase().replace(" ", "");
			country_code = AppProfile.getInstance().getCountryCode();

			try {
				in = new BufferedReader(new InputStreamReader(BoxTop100App.getContext().getResources().openRawResource(ManagerGenres.getResId(country, BoxTop100App.getContext(), R.raw.class))));
				content = new StringBuilder();
			} catch (Exception e) {
				// no genres resource for this country, fall back to the US list
				in = new BufferedReader(new InputStreamReader(BoxTop100App.getContext().getResources().openRawResource(ManagerGenres.getResId("usa", BoxTop100App.getContext(), R.raw.class))));
				content = new StringBuilder();
			}

			while ((line = in.readLine()) != null) {
				content.append(line);
			}
			in.close();

			String myFeed = content.toString();

			try {
				// Must run before the general "&" replacement. Otherwise "&#39;" would turn into
				// "@gg@#39;" and come back as a literal "&#39;".
				myFeed = myFeed.replaceAll("&#39;", "@g@");
			} catch (Exception ee) {

			}
			try {
				// A bare & is not well-formed XML and would make db.parse throw, so every
				// ampersand is masked here and restored in each name below.
				myFeed = myFeed.replaceAll("&", "@gg@");
			} catch (Exception ee) {

			}

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(myFeed));
			Document doc = db.parse(is);
			NodeList genreNodes = doc.getElementsByTagName("Genre");
			for (int index = 0; index < genreNodes.getLength(); index++) {

				Node genreNode = genreNodes.item(index);
				if (genreNode.getNodeType() == Node.ELEMENT_NODE) {

					Element genreElement = (Element) genreNode;
					NodeList nameNodes = genreElement.getElementsByTagName("name");
					Element nameElement = (Element) nameNodes.item(0);
					NodeList nameTexts = nameElement.getChildNodes();
					String name = nameTexts.item(0).getNodeValue().trim();

					NodeList idNodes = genreElement.getElementsByTagName("id");
					Element idElement = (Element) idNodes.item(0);

					String id = idElement.getChildNodes().item(0).getNodeValue().trim();

					try {
						// Restores the apostrophe and the ampersands that were masked before
						// parsing.
						name = name.replaceAll("@g@", "'");
					} catch (Exception ee) {

					}
					try {
						name = name.replaceAll("@gg@", "&");
					} catch (Exception ee) {

					}

					mGenres.add(new Genre(id, name));
				}
			}
			// Inserted after parsing so TOP 100 sits at index 0; if reading failed earlier, the
			// catch jumps past this line and the entry is not added.
			mGenres.add(0, new Genre("222222", "TOP 100"));
		} catch (Exception e) {

		}
	}

	/**
	 * Looks up a static int field by name on c, such as R.raw, through reflection. An unknown name
	 * prints a stack trace and returns -1. Opening resource -1 throws, which triggers the usa
	 * fallback in readGenres.
	 */
	public static int getResId(String variableName, Context context, Class<?> c) {

		Field field;
		int resId = -1;
		try {
			field = c.getDeclaredField(variableName);
			// The argument to getInt is ignored for a static field.
			resId = field.getInt(field);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resId;
	}
}
