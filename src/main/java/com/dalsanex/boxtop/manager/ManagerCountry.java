/*
 * Loads the country list once from a raw XML resource, creating one Country per country element
 * from its name and code text. instance() builds the singleton, replaces the static list with a
 * fresh one and reads the resource. getCountries hands back that live list.
 */
package com.dalsanex.boxtop.manager;

import com.dalsanex.boxtop.BoxTop100App;
import com.dalsanex.boxtop.R;
import com.dalsanex.boxtop.model.Country;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ManagerCountry {
	private static ArrayList<Country> mCountries = new ArrayList<Country>();
	private static ManagerCountry _manager;

	public static ManagerCountry instance() {
		if (_manager == null) {
			_manager = new ManagerCountry();
			mCountries = new ArrayList<Country>();
			readCountries();
		}

		return _manager;
	}

	public ArrayList<Country> getCountries() {
		return mCountries;
	}

	public void clearCountries() {
		// Empties the shared list but leaves the singleton set, so later instance() calls do not
		// reload it.
		mCountries.clear();
	}

	private static void readCountries() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(BoxTop100App.getContext().getResources().openRawResource(R.raw.xmlfile)));
			String line;
			StringBuilder content = new StringBuilder();
			while ((line = in.readLine()) != null) {
				// Lines are concatenated without line breaks before parsing.
				content.append(line);
			}
			in.close();

			String myFeed = content.toString();
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(myFeed));
			Document doc = db.parse(is);
			NodeList countryNodes = doc.getElementsByTagName("country");
			for (int index = 0; index < countryNodes.getLength(); index++) {

				Node countryNode = countryNodes.item(index);
				if (countryNode.getNodeType() == Node.ELEMENT_NODE) {

					Element countryElement = (Element) countryNode;
					// Each country needs both a code and a name with text; if either is missing,
					// the exception stops the loop and the outer catch keeps the countries added
					// so far.
					NodeList codeNodes = countryElement.getElementsByTagName("code");
					Element codeElement = (Element) codeNodes.item(0);
					NodeList codeTexts = codeElement.getChildNodes();
					String cc = codeTexts.item(0).getNodeValue().trim();

					NodeList nameNodes = countryElement.getElementsByTagName("name");
					Element nameElement = (Element) nameNodes.item(0);

					String cn = nameElement.getChildNodes().item(0).getNodeValue().trim();
					// Country takes the name first, then the code.
					mCountries.add(new Country(cn, cc));
				}
			}
		} catch (Exception e) {

		}
	}
}
