package com.zenlavex.irhost.update;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Reads the update file, a flat <update> element whose children version, name, url, message and
 * message_en become the map's keys with their text as values.
 */
public class ParseXmlService {

	private static final List<String> KEYS = Arrays.asList("version", "name", "url", "message", "message_en");

	public HashMap<String, String> parseXml(InputStream inStream) throws Exception {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inStream, "UTF-8");
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG && KEYS.contains(parser.getName())) {
				String key = parser.getName();
				hashMap.put(key, parser.nextText().trim());
			}
		}
		return hashMap;
	}
}
