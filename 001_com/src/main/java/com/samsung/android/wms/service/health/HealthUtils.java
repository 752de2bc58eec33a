/*
 * Reads the customer XML file on the system partition into a map from tag name to trimmed text,
 * and looks up the Region entry from that map. makeFeatureListfromXML builds a new Hashtable on
 * each call by walking pull-parser events. A start tag records the current name, and a following
 * text event stores its trimmed text under that name unless the name is already present. XML and
 * file errors are logged, and the map built so far is returned, which may be empty.
 */
package com.samsung.android.wms.service.health;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HealthUtils {

    public static String getRegion() {
        // The file is parsed again on every call. The result is null when no Region text was
        // collected, for example when the file is missing.
        return makeFeatureListfromXML().get("Region");
    }

    public static Hashtable<String, String> makeFeatureListfromXML() {

        InputStream fi = null;
        String featureXML = "/system/csc/customer.xml";
        Hashtable<String, String> mFeatureList = new Hashtable<String, String>();
        try {

            mFeatureList.clear();

            File featureXmlFile = new File(featureXML);

            // This check only logs and does not return. A missing file therefore reaches the
            // FileInputStream open below, whose FileNotFoundException is caught and yields an
            // empty map.
            if (!featureXmlFile.exists() || featureXmlFile.length() <= 0) {
                Log.d("", "Failed to find xml file");
            }

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser myParser = factory.newPullParser();
            fi = new FileInputStream(featureXmlFile);
            // A null encoding lets the parser detect the encoding from the document itself.
            myParser.setInput(fi, null);

            int eventType = myParser.getEventType();

            String tagName = null;
            String tagVal = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // End tags do not clear tagName. Whitespace between elements is therefore
                    // trimmed to an empty string and can be stored under the last opened tag if
                    // that tag has no entry yet.
                    tagName = myParser.getName();
                } else if (eventType == XmlPullParser.TEXT) {
                    tagVal = myParser.getText().trim();

                    if (tagName != null && tagVal != null) {
                        // Only the first value of a repeated tag is kept
                        if (mFeatureList.containsKey(tagName)) {
                            try {
                                // This branch advances and continues on its own, skipping the
                                // shared advance at the end of the loop. Without that, one event
                                // would be consumed twice.
                                eventType = myParser.next();
                                continue;
                            } catch (IOException e) {
                                Log.d("", "IOException");
                                break;
                            }
                        } else {
                            try {
                                mFeatureList.put(tagName, tagVal);
                            } catch (Exception e) {
                                Log.d("", "IOException");
                            }
                        }
                    }
                }
                try {
                    // An IOException while advancing ends the walk but keeps the entries gathered
                    // so far.
                    eventType = myParser.next();
                } catch (IOException e) {
                    Log.d("", "IOException");
                    break;
                }
            }

            try {
                // The stream is closed again in finally. Closing an already closed FileInputStream
                // has no effect.
                fi.close();
            } catch (IOException e) {
                Log.d("", "IOException");
            }

        } catch (XmlPullParserException xppe) {
            Log.d("", "XmlPullParserException");
        } catch (FileNotFoundException fne) {
            Log.d("", "FileNotFoundException");
        } finally {
            if (fi != null) {
                try {
                    fi.close();
                } catch (IOException e) {
                    Log.d("", "IOException");
                }
            }
        }
        return mFeatureList;
    }
}
