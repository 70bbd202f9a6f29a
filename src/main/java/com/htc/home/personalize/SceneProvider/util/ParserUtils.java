/*
 * Turns an XML file into a tree of Entry objects using an XmlPullParser. parseingXML2Xmlpullparser
 * reads the file through UnicodeFileReader into memory and hands the text to a new parser.
 * getEntryFromXpp then walks the events and lets getEntry recursively consume each element with
 * its attributes, children and text. Parse failures are printed and reported as an empty Entry
 * rather than thrown.
 */
package com.htc.home.personalize.SceneProvider.util;

import com.htc.home.personalize.SceneProvider.Entry;
import com.htc.home.personalize.util.Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class ParserUtils {

    private final static String LOG_TAG = Logger.getLogTag(ParserUtils.class);

    /**
     * Get root entry from the XmlPullParser.
     * @param xpp XmlPullParser to get the entry.
     * @return the root entry; an empty entry if xpp is null or the XML could not be parsed.
     */
    public static Entry getEntryFromXpp(final XmlPullParser xpp) {
        Entry rootEntry = new Entry();

        if (xpp == null) {
            return rootEntry;
        }

        try {
            // The root Entry is passed for every top-level START_TAG. getEntry returns with the
            // parser on that element's END_TAG, and next() steps past it.
            for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.getEventType()) {
                switch (event) {
                case XmlPullParser.START_TAG:
                    rootEntry = getEntry(xpp, rootEntry);
                    break;
                default:
                    break;
                }
                xpp.next();
            }
        } catch (XmlPullParserException e1) {
            e1.printStackTrace();
            // Any failure discards the partly filled tree and returns a fresh empty Entry.
            return new Entry();
        } catch (IOException e) {
            e.printStackTrace();
            return new Entry();
        } catch (Exception e) {
            e.printStackTrace();
            return new Entry();
        }

        return rootEntry;
    }

    /**
     * Expects the parser on a START_TAG. Attributes go into the entry's info by name, then events
     * are consumed up to the matching END_TAG. Nested start tags become child entries through
     * recursion, and each TEXT event overwrites the text, so the last text run before the end tag
     * is kept. Example: <a x="1"><b>hi</b></a> gives entry a with info x=1 and one child b with
     * text "hi".
     */
    private static Entry getEntry(final XmlPullParser xpp, final Entry currentEntry) throws XmlPullParserException, IOException {
        currentEntry.setTag(xpp.getName());
        int attributeCount = xpp.getAttributeCount();
        for (int i = 0; i < attributeCount; ++i) {
            Logger.d(LOG_TAG, "attr(%d) %s = %s", i, xpp.getAttributeName(i), xpp.getAttributeValue(i));
            currentEntry.addInfo(xpp.getAttributeName(i), xpp.getAttributeValue(i));
        }
        xpp.next();
        // Each recursive call stops on its own END_TAG, and next() steps past it, so this loop
        // ends only on the END_TAG of currentEntry.
        for (int event = xpp.getEventType(); event != XmlPullParser.END_TAG; event = xpp.getEventType()) {
            switch (event) {
            case XmlPullParser.START_TAG:
                currentEntry.addEntry(getEntry(xpp, new Entry()));
                break;
            case XmlPullParser.TEXT:
                currentEntry.setText(xpp.getText());
                break;
            default:
                break;
            }
            xpp.next();
        }

        return currentEntry;
    }

    /**
     * Parsing xml into XmlPullParser format.
     * @param strXmlPath XML file path.
     * @return XmlPullParser reading the xml, null if no parser could be created.
     */
    public static XmlPullParser parseingXML2Xmlpullparser(final String strXmlPath) {
        XmlPullParserFactory factory = null;
        XmlPullParser xpp = null;
        FileInputStream xmlStream = null;

        try {
            factory = XmlPullParserFactory.newInstance();
            xpp = factory.newPullParser();
            // UnicodeFileReader drops a leading UTF-8 byte order mark before decoding.
            Reader reader = new UnicodeFileReader(strXmlPath);
            // The file is read into memory so the reader can be closed before the parser is returned.
            StringBuilder content = new StringBuilder();
            try {
                char[] buffer = new char[4096];
                for (int count = reader.read(buffer); count != -1; count = reader.read(buffer)) {
                    content.append(buffer, 0, count);
                }
            } finally {
                reader.close();
            }
            xpp.setInput(new StringReader(content.toString()));

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (xmlStream != null) {
                    xmlStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return xpp;
    }
}
