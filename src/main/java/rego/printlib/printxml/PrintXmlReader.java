/*
 * Reads print definitions from one of three XML resources under /assets/ on the classpath, chosen
 * by printType: commands, configuration or page-mode commands. Both readers stream the whole file
 * with an Android pull parser; readSettingText looks up one setting's text by category, and
 * readAttributeValues gathers the first attribute of every element with a given name. Parse and
 * I/O errors are printed and end the scan with whatever was found so far.
 */
package rego.printlib.printxml;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class PrintXmlReader {

	/**
	 * Ordinal-to-case table for printType, built on first use.
	 */
	private static int[] modeSwitchMap;

	/**
	 * Chooses the file each reader opens; set it before calling a reader.
	 */
	public PrintType printType = PrintType.PT_COMMAND;

	private static boolean containsIgnoreCase(String[] strs, String value) {
		for (int i = 0; i < strs.length; i++) {
			if (strs[i].equalsIgnoreCase(value)) return true;
		}
		return false;
	}

	private static int[] getModeSwitchMap() {
		if (modeSwitchMap != null) return modeSwitchMap;
		int[] map = new int[PrintType.values().length];
		try {
			map[PrintType.PT_COMMAND.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			map[PrintType.PT_CONFIG.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			map[PrintType.PT_PAGEMODE.ordinal()] = 3;
		} catch (NoSuchFieldError ignored) {
		}
		modeSwitchMap = map;
		return map;
	}

	// Settings of the given category win; entries of the "general" category serve as fallback.
	public final String readSettingText(String categoryName, String settingName) {
		String filePath = "/assets/";
		String result = null;
		// PT_COMMAND opens printcmd.xml, PT_CONFIG printconf.xml and PT_PAGEMODE pagecmd.xml.
		switch (getModeSwitchMap()[printType.ordinal()]) {
			case 1:
				filePath = "/assets/" + "printcmd.xml";
				break;
			case 2:
				filePath = "/assets/" + "printconf.xml";
				break;
			case 3:
				filePath = "/assets/" + "pagecmd.xml";
				break;
		}

		// The stream is closed on every exit, including the early return of a match.
		try (InputStream inStream = getClass().getResourceAsStream(filePath)) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(inStream, "UTF-8");
			String[] expectedCategories = null;
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				// Only start tags (event 2) do work; end tags (event 3) are read and ignored.
				if (eventType != 0) switch (eventType) {
					case 2:
						String tagName = parser.getName();
						if ("print".equals(tagName)) {
							// A "print" element's first attribute, split on '/', lists the
							// categories of the elements after it until the next "print";
							// "a/b/general" covers a, b and general. Tags before the first "print"
							// are skipped.
							expectedCategories = parser.getAttributeValue(0).split("/");
						}
						if (expectedCategories == null) {
							break;
						}
						// A match in the requested category returns at once; a "general" match is
						// only remembered and a later one replaces it, so the last general value
						// is returned when the category has no entry.
						if (containsIgnoreCase(expectedCategories, categoryName)) {
							if (settingName.equalsIgnoreCase(tagName)) {
								return parser.nextText();
							}
						} else {
							if (containsIgnoreCase(expectedCategories, "general")) {
								if (settingName.equalsIgnoreCase(tagName)) {
									result = parser.nextText();
								}
							}
						}
						break;
					case 3:
						parser.getName();
						break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public final ArrayList readAttributeValues(String elementName, int index) {
		ArrayList<String> collectedValues = new ArrayList();
		String filePath = "/assets/";
		switch (getModeSwitchMap()[printType.ordinal()]) {
			case 2:
				filePath = "/assets/" + "printconf.xml";
				break;
			case 3:
				filePath = "/assets/" + "pagecmd.xml";
				break;
			case 1:
				filePath = "/assets/" + "printcmd.xml";
				break;
		}

		try (InputStream inStream = getClass().getResourceAsStream(filePath)) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(inStream, "UTF-8");
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType != 0) {
					switch (eventType) {
						case 2:
							// Names are compared case-sensitively here, and values are added in
							// document order with duplicates kept.
							if (parser.getName().equals(elementName)) {
								collectedValues.add(parser.getAttributeValue(0));
							}
							break;
						case 3:
							parser.getName();
							break;
					}
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// After a parse error the list still holds the values gathered before it.
		return collectedValues;
	}

}
