/*
 * Loads lyrics-site definitions once from a raw XML resource into a static list that every caller
 * shares. instance() creates the singleton and runs parseXml on first use. GetSites then returns
 * that same list, not a copy. Each site element yields one LyricsSite built from Base64-encoded
 * child values; searchurl is required and the other fields are optional.
 */
package com.dalsanex.boxtop.manager;

import com.dalsanex.boxtop.BoxTop100App;
import com.dalsanex.boxtop.R;
import com.dalsanex.boxtop.model.LyricsSite;
import com.dalsanex.boxtop.utils.Base64Coder;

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

public class LyricsSitesManager {
	/**
	 * Static, so the list is shared by every caller and parseXml appends to it.
	 */
	private static ArrayList<LyricsSite> mSites = new ArrayList<LyricsSite>();
	private static LyricsSitesManager _lyricsSitesManager;

	public static LyricsSitesManager instance() {
		if (_lyricsSitesManager == null) {
			_lyricsSitesManager = new LyricsSitesManager();
			parseXml();
		}

		return _lyricsSitesManager;
	}

	public ArrayList<LyricsSite> GetSites() {
		return mSites;
	}

	private static void parseXml() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(BoxTop100App.getContext().getResources().openRawResource(R.raw.sites)));
			String line;
			StringBuilder content = new StringBuilder();
			while ((line = in.readLine()) != null) {
				// Lines are joined without line breaks before parsing.
				content.append(line);
			}
			in.close();

			String myFeed = content.toString();
			try {

				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				InputSource is = new InputSource();
				is.setCharacterStream(new StringReader(myFeed));
				Document doc = db.parse(is);
				NodeList siteNodes = doc.getElementsByTagName("site");

				for (int index = 0; index < siteNodes.getLength(); index++) {
					Node siteNode = siteNodes.item(index);
					if (siteNode.getNodeType() == Node.ELEMENT_NODE) {

						String stringToReplaceWithBr = "";
						String cuttingRegex = "";
						String searchurl = "";
						String[] noResult = null;
						String[] croppingRegex = null;

						Element siteElement = (Element) siteNode;
						NodeList tagNodes = siteElement.getElementsByTagName("searchurl");
						Element tagElement = (Element) tagNodes.item(0);
						NodeList tagTexts = tagElement.getChildNodes();
						// A site without searchurl text throws here, and the outer catch then ends
						// parsing, keeping only the sites already added.
						byte[] decoded = Base64Coder.decode(tagTexts.item(0).getNodeValue().trim());
						searchurl = new String(decoded);

						// Each optional field has its own try, so a missing tag leaves that field
						// at its default of "" or null and the site is still added.
						try {
							tagNodes = siteElement.getElementsByTagName("regexToRemoveFromLyrics");
							tagElement = (Element) tagNodes.item(0);
							tagTexts = tagElement.getChildNodes();
							cuttingRegex = tagTexts.item(0).getNodeValue().trim();
							decoded = Base64Coder.decode(cuttingRegex);
							cuttingRegex = new String(decoded);
						} catch (Exception ee) {
						}

						try {
							tagNodes = siteElement.getElementsByTagName("stringToReplaceWithBr");
							tagElement = (Element) tagNodes.item(0);
							tagTexts = tagElement.getChildNodes();
							decoded = Base64Coder.decode(tagTexts.item(0).getNodeValue().trim());
							stringToReplaceWithBr = new String(decoded);
						} catch (Exception ee) {
						}

						try {
							tagNodes = siteElement.getElementsByTagName("croppingRegex");
							tagElement = (Element) tagNodes.item(0);
							tagTexts = tagElement.getChildNodes();
							decoded = Base64Coder.decode(tagTexts.item(0).getNodeValue().trim());

							String croppingRegexTemp = new String(decoded);
							try {
								// Several cropping patterns are packed into one value separated by
								// @GGGG@. Each pattern is split out, its named lyrics group is
								// swapped for a plain group, and it is trimmed, so
								// "x(?<lyrics>.*?)y" becomes "x(.+?)y".
								croppingRegex = croppingRegexTemp.split("@GGGG@");
								for (int i = 0; i < croppingRegex.length; i++) {
									try {
										croppingRegex[i] = croppingRegex[i].replace("(?<lyrics>.*?)", "(.+?)");
										croppingRegex[i] = croppingRegex[i].trim();
									} catch (Exception ex) {

									}
								}
							} catch (Exception eex) {

							}

						} catch (Exception ee) {
						}

						try {
							tagNodes = siteElement.getElementsByTagName("noResultStrings");
							tagElement = (Element) tagNodes.item(0);
							tagTexts = tagElement.getChildNodes();
							decoded = Base64Coder.decode(tagTexts.item(0).getNodeValue().trim());

							String noResultStringsTemp = new String(decoded);

							try {
								// The no-result markers use the same @GGGG@ separator.
								noResult = noResultStringsTemp.split("@GGGG@");
								for (String s : noResult) {
									s = s.trim();
								}
							} catch (Exception eex) {

							}
						} catch (Exception ee) {
						}

						// LyricsSite receives the search URL, the removal regex, the no-result
						// strings and the cropping patterns, in that order.
						LyricsSite ls = new LyricsSite(searchurl, cuttingRegex, noResult, croppingRegex);
						mSites.add(ls);
					}
				}
			} catch (Exception ee) {
			}
		} catch (Exception e) {
		}
	}
}
