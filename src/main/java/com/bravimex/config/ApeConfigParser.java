/*
 * Parses an XML file once, in the constructor, into a flat name-to-value map, and then answers
 * getValue and getBoolean from that map. Attribute entries and text entries land in the same map,
 * so a later entry with the same name overwrites an earlier one.
 */
package com.bravimex.config;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a device config file given by absolute path into name/value pairs. An entry is either a
 * tag with name and value attributes ({@code <item name="key_debug" value="true"/>}) or a tag
 * holding only text ({@code <key_debug>true</key_debug>}). A missing or broken file gives no
 * entries.
 */
public class ApeConfigParser {
    private final Map<String, String> values = new HashMap<String, String>();

    public ApeConfigParser(Context context, String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return;
        }
        FileReader reader = null;
        try {
            reader = new FileReader(file);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(reader);
            String tag = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    String name = parser.getAttributeValue(null, "name");
                    if (name != null) {
                        // Without a value attribute the entry is stored as null, so getValue
                        // returns its default and getBoolean returns false for it.
                        values.put(name, parser.getAttributeValue(null, "value"));
                    }
                } else if (event == XmlPullParser.TEXT && tag != null && !parser.isWhitespace()) {
                    values.put(tag, parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    // Cleared on every close tag, so in <a><b>x</b>y</a> the text y after b closes
                    // is not stored under a.
                    tag = null;
                }
            }
        } catch (Exception e) {
            // Entries read before the error stay in the map.
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String getValue(String name, String def) {
        String value = values.get(name);
        return value != null ? value : def;
    }

    public boolean getBoolean(String name) {
        // Case is ignored, so TRUE and True count; a missing or null entry gives false.
        return "true".equalsIgnoreCase(values.get(name));
    }
}
