/*
 * Writes a scene description to the given path as an XML document and reports success as a
 * boolean. genXml opens a FileOutputStream and gets an XmlSerializer from XmlPullParserFactory. It
 * writes a root scene element whose attributes come from SceneItem getters, an empty
 * WallpaperSetting element, and a HomeScreenSetting element whose children
 * FavoritesData.generateFavoritesXML writes. Each serializer or I/O exception is logged and turned
 * into false, and the stream is closed in the finally block on every path.
 */
package com.htc.home.personalize.BackupManager.XmlGenerator;

import android.content.Context;
import android.net.Uri;

import com.htc.home.personalize.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Class to generate the scene xml file
 */
public class XmlGenerator {
    private static String LOG_TAG = Logger.getLogTag(XmlGenerator.class);
    static final Uri MNS_CONTENT_URI = Uri.parse("content://customization_settings/SettingTable/application_Launcher");
    private static String XML_TAG_SCENE = "scene";
    private static String XML_ATT_NAME = "name";
    private static String XML_ATT_HOMESCREEN = "homeScreen";
    private static String XML_ATT_PAGE_COUNT = "page_count";
    private static String XML_ATT_FEED_INDEX = "feed_index";
    private static final String XML_ATT_HOME_SCREEN_STYLE = "home_screen_style";
    private static String XML_TAG_WALLPAPERSETTEING = "WallpaperSetting";
    private static String XML_TAG_HOMESCREENSETTING = "HomeScreenSetting";
    private static String XML_ATT_SCENEVERSION = "sceneVersion";
    private static final String UTF_8 = "utf-8";

    /**
     * To generate the scene xml file
     * @param context Context.
     * @param filename The file to store the scene data
     * @param sceneItem The scene data to write
     * @return boolean true mean success ; false mean fail
     */
    public boolean genXml(Context context, String filename, SceneItem sceneItem) {
        File outputFile = new File(filename);
        Logger.d(LOG_TAG, "outputFile = " + outputFile);
        FileOutputStream os = null;
        try {
            // FileOutputStream creates or truncates the file; if it cannot be opened, its
            // FileNotFoundException is an IOException and is caught below, returning false.
            os = new FileOutputStream(outputFile);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlSerializer serializer = factory.newSerializer();
            serializer.setOutput(os, null);
            serializer.startDocument(UTF_8, null);
            // The literal newline text calls only add line breaks between elements; they carry no
            // scene data.
            serializer.text("\n");
            serializer.startTag("", XML_TAG_SCENE);
            // XmlSerializer only accepts attributes while the start tag is still open, so every
            // scene attribute must stay above the text call that follows; an attribute written
            // after it throws IllegalStateException.
            serializer.attribute("", XML_ATT_HOMESCREEN, sceneItem.getSceneHomeScreen());
            serializer.attribute("", XML_ATT_PAGE_COUNT, sceneItem.getScenePageCount());
            serializer.attribute("", XML_ATT_FEED_INDEX, sceneItem.getSceneFeedIndex());
            serializer.attribute("", XML_ATT_HOME_SCREEN_STYLE,
                    sceneItem.getSceneHomeScreenStyle());
            serializer.attribute("", XML_ATT_SCENEVERSION, sceneItem.getSceneVersion());
            // attribute takes only strings, so the cell counts and the feed flag below are
            // converted with String.valueOf, for example 4 becomes "4".
            String strWorkspaceCellCountX = String.valueOf(sceneItem.getCellCountX());
            String strWorkspaceCellCountY = String.valueOf(sceneItem.getCellCountY());
            serializer.attribute("", "workspaceCellCountX",
                    strWorkspaceCellCountX);
            serializer.attribute("", "workspaceCellCountY",
                    strWorkspaceCellCountY);
            String strFeedenable = String.valueOf(sceneItem.getFeedEnable());
            serializer.attribute("", "feedEanble", strFeedenable);
            // Set WallpaperSetting node
            serializer.text("\n");
            serializer.startTag("", XML_TAG_WALLPAPERSETTEING);
            serializer.endTag("", XML_TAG_WALLPAPERSETTEING);
            // Set HomeScreenSetting node
            serializer.text("\n");
            serializer.startTag("", XML_TAG_HOMESCREENSETTING);
            serializer.text("\n");
            // Must run between the start and end of HomeScreenSetting so the favorites are nested
            // inside that element.
            FavoritesData.generateFavoritesXML(serializer, sceneItem.getFavoriteItemFromRosie());
            serializer.endTag("", XML_TAG_HOMESCREENSETTING);
            serializer.text("\n");
            serializer.endTag("", XML_TAG_SCENE);
            serializer.endDocument();
            // flush pushes buffered output into os before the finally block closes it; a failure
            // during close is only logged, and the method still returns true.
            serializer.flush();

            return true;
        } catch (XmlPullParserException ppe) {
            Logger.d(LOG_TAG, ppe.toString());
            ppe.printStackTrace();
            return false;
        } catch (IllegalArgumentException iae) {
            Logger.d(LOG_TAG, iae.toString());
            iae.printStackTrace();
            return false;
        } catch (IllegalStateException ise) {
            Logger.d(LOG_TAG, ise.toString());
            ise.printStackTrace();
            return false;
        } catch (IOException io) {
            Logger.e(LOG_TAG, "Fail to generate xml file", io);
            return false;
        } finally {
            // os is still null when the FileOutputStream constructor threw, so there is nothing to
            // close.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException io) {
                    Logger.e(LOG_TAG, "Fail to close xml file stream", io);
                }
            }
        }
    }

}
