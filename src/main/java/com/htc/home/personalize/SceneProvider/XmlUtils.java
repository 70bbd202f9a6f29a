/*
 * Turns a scene XML document into a row in the scene provider and a set of favorite items for that
 * scene. startParsing builds an Entry tree with the recursive getEntry. saveWorkspace then checks
 * the root scene element against the version threshold and the device grid, writes the scene row
 * through saveSceneInfo, and rebuilds the scene's items from the first HomeScreenSetting child.
 * Static flags carry state from parsing into saving: getEntry notes whether the document already
 * names the contextual widget package, saveSceneInfo decides from that whether an extra page is
 * needed, and each item builder then shifts its screen by one. addContextualWidgetPage fills the
 * freed page, and folders are stored in two passes so their shortcuts can point at the folder's
 * new row id.
 */
package com.htc.home.personalize.SceneProvider;

import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemProperties;

import com.htc.home.personalize.BackupManager.XmlGenerator.Utils;
import com.htc.home.personalize.SceneProvider.util.MappingTableParser;
import com.htc.home.personalize.picker.datamanager.HomeScreenStyleDataManager;
import com.htc.home.personalize.picker.util.SceneDefines;
import com.htc.home.personalize.util.Logger;
import com.htc.home.personalize.util.Utilities;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlUtils {
	/**
	 * Lazily created by instance(); every parsing and saving method is static, so the object
	 * carries no state of its own.
	 */
	private static XmlUtils sInstances = null;
    private static final String LOG_TAG = Logger.getLogTag(XmlUtils.class);
    /**
     * Gates only the verbose per-event and per-attribute logging; saveWorkspace and the retrieve
     * methods log regardless.
     */
    private static final boolean localLOG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
    /**
     * Used both to acquire the unstable provider client and as the insert and query target for
     * scene rows; the notify=true query parameter travels with every call made on it.
     */
    private static final Uri SCENE_CONTENT_URI = Uri.parse("content://com.htc.home.personalize.SceneProvider.SceneProvider/scene?notify=true");

    /**
     * Read from the root scene element by checkCellCountIsValid; each defaults to 4 when the
     * attribute is absent.
     */
    public static final String ATTRIBUTE_WORKSPACE_CELL_COUNT_X = "workspaceCellCountX";
    public static final String ATTRIBUTE_WORKSPACE_CELL_COUNT_Y = "workspaceCellCountY";
    
	private static final String TAG_APPLICATION = "application";
    private static final String HOMESCREEN = "homeScreen";
    private static final String TAG_FOLDER = "folder";
    private static final String TAG_APP_WIDGET = "app_widget";
    private static final String TAG_HTC_WIDGET = "htc_widget";
    /**
     * When an item's appType equals this value, convertApplicationValues stores intent, title and
     * icon as local properties and skips the installed-activity check.
     */
    private static final String VALUE_SHORTCUT_TYPE_NONE_APP_SHORTCUT = "noneAppShortcut";
    private static final String PROPERTY_KEY = "property";
    /**
     * Any item attribute whose name starts with this prefix is copied by getPropertiesFromBundle
     * into the item's Properties, with the prefix removed.
     */
    private static final String PREFIX_PROPERTY = "property.";
    private static final String SEPERATOR_REGEXP_DOT = "\\.";
    /**
     * Scene versions parsed below this value make isValidScene reject the whole document.
     */
    private static final double FLOAT_SENSE50 = 5.0;
    private static final String TAG_HTC_FX_WIDGET = "htc_fx_widget";
    /**
     * Only the first child element with this tag is read for items; a document without one saves
     * the scene row but inserts no items.
     */
    private static final String HOME_SCREEN_SETTING = "HomeScreenSetting";
    
    /**
     * Keys of the attribute Bundle that getEntry fills for each element; all values arrive as
     * strings and are parsed with Integer.parseInt where a number is needed.
     */
    private static final String ATTRIBUTE_ITEM_TYPE = "itemType";
    private static final String ATTRIBUTE_CELL_X = "cell_x";
    private static final String ATTRIBUTE_CELL_Y = "cell_y";
    private static final String ATTRIBUTE_SPAN_X = "span_x";
    private static final String ATTRIBUTE_SPAN_Y = "span_y";
    private static final String ATTRIBUTE_SCREEN = "screen";
    private static final String ATTRIBUTE_TITLE = "title";
    private static final String ATTRIBUTE_CONTAINER = "container";
    private static final String ATTRIBUTE_FOLDER_ID = "folderId";
    /**
     * Copied unchanged into the local properties of a non-app shortcut; it is not parsed here.
     */
    private static final String ATTRIBUTE_INTENT = "intent.serialized";
    private static final String ATTRIBUTE_ICON = "icon";
    private static final String ATTRIBUTE_CLASS_NAME = "className";
    private static final String ATTRIBUTE_PACKAGE_NAME = "packageName";
    private static final String ATTRIBUTE_PROVIDER_NAME = "providerName";
    private static final String ATTRIBUTE_WIDGET_NAME = "widgetName";
    /**
     * Holds the folderId of the folder an application belongs to; such items are stored only
     * through retrieveFolders, never directly on the desktop.
     */
    private static final String ATTRIBUTE_PARENT = "parent";
    private static final String ATTRIBUTE_SHORTCUT_TYPE = "appType";
    private static final String ATTRIBUTE_HOMESCREEN = "homeScreen";
    private static final String ATTRIBUTE_SCENEVERSION = "sceneVersion";
    
    /**
     * ITEM marks each placeable child of HomeScreenSetting; SCENE must be the root tag or
     * isValidScene rejects the document.
     */
    private static final String ITEM = "item";
    private static final String SCENE = "scene";
    private static final String NAME = "name";
    private static final String ID = "_id";
    
    private XmlUtils(){
    }
    
    /**
     * The instance is created on first call without locking; it is not needed for parsing, which
     * goes through the static startParsing overloads.
     */
    public static XmlUtils instance(){
    	if (sInstances == null)
    		sInstances = new XmlUtils();
    	return sInstances;
    }
    
    /**
     * Wraps the Reader in a new pull parser and hands it to the synchronized overload, which
     * returns the saved scene id, or -1 when validation or saving fails.
     */
    public static int startParsing(Context context, Reader reader, 
    		SceneManager.SceneType sceneType, XmlResultConfig xmlResultConfig) throws XmlPullParserException, IOException{
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xpp = factory.newPullParser();        
        xpp.setInput (reader);
        return startParsing(context, xpp, sceneType, xmlResultConfig);
    }
    
    /**
     * Same path as the Reader overload, but the parser reads raw bytes from the stream.
     */
    public static int startParsing(Context context, InputStream input, 
    		SceneManager.SceneType sceneType, XmlResultConfig xmlResultConfig) throws XmlPullParserException, IOException{
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xpp = factory.newPullParser();        
        // A null encoding lets the pull parser detect the character encoding from the stream
        // itself.
        xpp.setInput(input, null);
        return startParsing(context, xpp, sceneType, xmlResultConfig);
    }
    
    /**
     * Key of the root attribute read by RetrieveFeedEnable; a missing or non-numeric value falls
     * back to SceneDefines.getDefaultFeedEnable().
     */
    public static final String ATTRIBUTE_FEED_ENABLE = "feedEanble";
    
    /**
     * Parses the whole document into an Entry tree and saves it as a scene.
     * @throws XmlPullParserException
     * @throws IOException
     */
    private static  synchronized int startParsing(Context context, XmlPullParser xpp, 
    		SceneManager.SceneType sceneType, XmlResultConfig xmlResultConfig) throws XmlPullParserException, IOException{
        // The method is synchronized on the class because the contextual-widget flags are static
        // and are written during parsing and read during saving; two overlapping calls would mix
        // their flags.
        int eventType = -1;
        Entry e0 = new Entry();
        // Both flags are cleared before getEntry runs, because getEntry may set the first one and
        // saveSceneInfo reads both; leftovers from an earlier document would otherwise change this
        // one's page layout.
        FLAG_ALREADY_HAVE_CONTEXTUAL_WIDGET = false;
        FLAG_NEED_CONTEXTUAL_WIDGET = false;
        eventType = xpp.getEventType();
        
        // Non-tag events such as the start of the document or whitespace are skipped; only a
        // START_TAG is handed to getEntry.
        while (eventType != XmlPullParser.END_DOCUMENT){
            if (localLOG) Logger.d(LOG_TAG, "startParsing(), eventType = " + eventType);
            if (eventType == XmlPullParser.START_TAG){
            	// getEntry consumes the whole element up to its matching END_TAG, so for a
            	// well-formed document this runs once, for the root, and the next event is
            	// END_DOCUMENT.
            	e0 = getEntry(xpp, e0);
            }
            xpp.next();
            eventType = xpp.getEventType();
        }
        // The returned id comes straight from saveWorkspace, so -1 covers both a rejected document
        // and a failed provider update.
        return saveWorkspace(context, e0, sceneType, xmlResultConfig);
    }
    
    /**
     * Starts true and is only ever cleared, by saveSceneInfo, when the backup file's version
     * parses to 7.0 or more; after that it stays false for the rest of the process.
     */
    static boolean FLAG_SENSE_LOW_VERSION = true;
    /**
     * Set by saveSceneInfo and read by every item builder to add one to the stored screen number;
     * addContextualWidgetPage clears it.
     */
    private static boolean FLAG_NEED_CONTEXTUAL_WIDGET  = false;
    /**
     * Set by getEntry when any attribute value anywhere in the document equals
     * PKG_CONTEXTUAL_WIDGET, and cleared again by saveSceneInfo after it has been read.
     */
    private static boolean FLAG_ALREADY_HAVE_CONTEXTUAL_WIDGET = false;
    
    /**
     * Compared against every attribute value during parsing, and used as the package of the
     * contextual widget that addContextualWidgetPage inserts.
     */
    private static String PKG_CONTEXTUAL_WIDGET = "com.htc.launcher.htcwidget";
    
    /**
     * Retrieves the current element's attributes and nested child elements into the given Entry object.
     * @throws XmlPullParserException
     * @throws IOException
     */
    public static Entry getEntry(XmlPullParser xpp, Entry e)throws XmlPullParserException, IOException{

        // Must be called with the parser on a START_TAG; the tag name and every attribute are
        // copied before the parser is advanced.
        e.setTag(xpp.getName());
        
        int numAttribute = xpp.getAttributeCount();
        for(int i = 0 ; i < numAttribute ; i++){
            if (localLOG) Logger.d(LOG_TAG, "attr(" + i + ") " + xpp.getAttributeName(i)  + " = " + xpp.getAttributeValue(i));
            // The match is on the value, not the attribute name, so any attribute holding exactly
            // this package string marks the document as already having the contextual widget.
            if(PKG_CONTEXTUAL_WIDGET.equals(xpp.getAttributeValue(i))){
            	FLAG_ALREADY_HAVE_CONTEXTUAL_WIDGET = true;
            }
            e.addInfo(xpp.getAttributeName(i), xpp.getAttributeValue(i));
        }

        // Moves past the start tag; the loop below then runs until this element's own END_TAG,
        // because each nested START_TAG is consumed in full by the recursive call.
        xpp.next();

        int eventType = xpp.getEventType();
        // An empty element such as an item with only attributes yields END_TAG right away, so the
        // Entry keeps its attributes and gets no children.
        while (eventType != XmlPullParser.END_TAG) {
            if(eventType == XmlPullParser.START_TAG){
                Entry e1 = new Entry();
                // Recursion depth follows the nesting depth of the XML; TEXT events between child
                // elements are stepped over without being stored.
                e1 = getEntry (xpp, e1);
                e.addEntry(e1);
            }
            xpp.next();
            eventType = xpp.getEventType();
        }
        return e;
    }

    /**
     * Runs validation, scene row update and item rebuild in that order; any failure before the
     * items are written returns -1 and leaves the scene's favorite items untouched.
     */
    private static int saveWorkspace(Context context, Entry e, SceneManager.SceneType sceneType, XmlResultConfig xmlResultConfig) {
    	Logger.d(LOG_TAG, "saveWorkspace()+");
    	int nSceneId = -1;
    	
    	// Validation comes first so that a wrongly versioned or oversized scene never reaches the
    	// provider or deletes existing items.
    	if (!isValidScene(context, e)){
    		Logger.d(LOG_TAG, "Invalid scene settings...");
    		return -1;
    	}
    	
    	ContentResolver cr = context.getContentResolver();
    	// The result config only records whether a HomeScreenSetting block exists; it is filled
    	// even if saveSceneInfo later fails.
    	if (xmlResultConfig != null)
    	{
    		checkXmlResultConfig(e, xmlResultConfig);
    	}
    	// Returns -1 when the home screen style has no scene or the provider update throws;
    	// saveSceneWidgets is then skipped.
    	nSceneId = saveSceneInfo(context, cr, e, sceneType, xmlResultConfig);
        // saveSceneInfo has to run first. It decides FLAG_NEED_CONTEXTUAL_WIDGET, and every item
        // builder below reads that flag to shift screen numbers. Swapped, the items would be
        // stored unshifted, since startParsing clears the flag first.
        if (nSceneId != -1) {
            saveSceneWidgets(context, cr, e, nSceneId);
        }
    	Logger.d(LOG_TAG, "saveWorkspace()- nSceneId: " + nSceneId);
    	return nSceneId;
    }
    
    /**
     * Checks run in order, and the first failing one decides the logged reason: null root, wrong
     * root tag, no child list, version below 5.0, then a grid larger than the device's.
     */
    private static boolean isValidScene(Context context, Entry homeEntry){
    	boolean bIsValidScene = false;
    	if(homeEntry == null) {
    		Logger.w(LOG_TAG, "There is no homeEntry.");
    	} else if(!SCENE.equals(homeEntry.getTag())){
    		Logger.w(LOG_TAG, "There is no scene tag.");
    	} else if(homeEntry.getEntries() == null){
    		Logger.w(LOG_TAG, "There is no any entries in scene.");
    	} else if(!checkSenseVersionISValid(homeEntry)) {
    		Logger.w(LOG_TAG, "Sense version is smaller than 5.0 , abort it");
		} else if (!checkCellCountIsValid(context, homeEntry)) {
			Logger.w(LOG_TAG, "workspace grid is not match current device");
		} else {
			bIsValidScene = true;
		}
    	return bIsValidScene;
    }
    
    /**
     * The null branch only logs; saveWorkspace already calls this only with a non-null config.
     */
    private static void checkXmlResultConfig(Entry homeEntry, XmlResultConfig xmlResultConfig){
    	if(xmlResultConfig == null) {
    		Logger.w(LOG_TAG, "Null result config.");
    	} else {
    		xmlResultConfig.setUpdateHomeScreen(isContainsHomeScreenSettings(homeEntry));
    	}
    }
    
    /**
     * Looks only at direct children of the root; true when at least one HomeScreenSetting element
     * is present.
     */
    private static boolean isContainsHomeScreenSettings(Entry homeEntry){
    	ArrayList<Entry> homeScreenSettingEntries = homeEntry.getEntryByTag(
    			HOME_SCREEN_SETTING);
    	boolean result = true;
    	if(homeScreenSettingEntries == null || homeScreenSettingEntries.size() == 0){
    		Logger.w(LOG_TAG, "No home screen setting");
    		result = false;
    	}
    	return result;
    }  
    
    /**
     * Returns true for three cases: no version attribute, an unparsable one, and a value of 5.0 or
     * more; for example "4.5" gives false and "5.0" or "6.1" gives true.
     */
    private static boolean checkSenseVersionISValid(Entry homeEntry) {
		boolean bIsValid = true;
		String strSceneVersion = getSenseVersion(homeEntry);
		if (strSceneVersion != null) {
			float fSceneVersion = 0;
			try {
				fSceneVersion = Float.parseFloat(strSceneVersion);
				Logger.d(LOG_TAG, "fSceneVersion : " + fSceneVersion);
			} catch (NumberFormatException exp) {
				Logger.e(LOG_TAG, "fSceneVersion format error: " + fSceneVersion);
				exp.printStackTrace();
				// An unparsable version is accepted rather than rejected, so the document goes on
				// to the grid check.
				return bIsValid;
			}
			// Compares a float against the double constant, so "5.0" parses to exactly 5.0 and
			// passes.
			if (fSceneVersion >= FLOAT_SENSE50) {
				Logger.d(LOG_TAG, "Sense version bigger than 5.0");
				bIsValid = true;
			} else {
				Logger.d(LOG_TAG, "Sense version smaller than 5.0");
				bIsValid = false;
			}
		}
		return bIsValid;
    }
    
    /**
     * Returns null unless the Entry is the scene root and carries a sceneVersion attribute.
     */
    private static String getSenseVersion(Entry homeEntry) {
		String strSceneVersion = null;
		if (SCENE.equals(homeEntry.getTag())) {
			Bundle infoBundle = homeEntry.getInfo();
			if (infoBundle != null) {
				strSceneVersion = infoBundle.getString(ATTRIBUTE_SCENEVERSION);
			}
		}
		Logger.d(LOG_TAG, "strSceneVersion = " + strSceneVersion);
		return strSceneVersion;
	}
    
    /**
     * Valid when the device grid is at least as wide and at least as tall as the scene's; for
     * example an XML grid of 5x5 on a 4x5 device fails because 4 < 5 across, while 4x4 on 4x5
     * passes.
     */
    private static boolean checkCellCountIsValid(Context context, Entry homeEntry){
    	boolean bIsValid = false;
    	int nCellCountXFromXml = getWorkspaceCellCountFromXml(homeEntry, ATTRIBUTE_WORKSPACE_CELL_COUNT_X, 4);
    	int nCellCountYFromXml = getWorkspaceCellCountFromXml(homeEntry, ATTRIBUTE_WORKSPACE_CELL_COUNT_Y, 4);
    	// Both device values come from Utils.getCellCountFromPrism with 4 passed as the default,
    	// the same default used for a missing XML attribute.
    	int nCellCountXFromPrism = Utils.getCellCountFromPrism(context, "cell_count_x", 4);
    	int CellCountYFromPrism = Utils.getCellCountFromPrism(context, "cell_count_y", 4);
    	if(nCellCountXFromPrism >= nCellCountXFromXml && CellCountYFromPrism >= nCellCountYFromXml){
    		bIsValid = true;
    	}
    	return bIsValid;
    }
    
    /**
     * Falls back to nDefaultCellCount when the Entry is not the scene root or lacks the attribute.
     */
    private static int getWorkspaceCellCountFromXml(Entry homeEntry, String strAttribute, int nDefaultCellCount) {
		int nCellCount = nDefaultCellCount;
		if (SCENE.equals(homeEntry.getTag())) {
			Bundle infoBundle = homeEntry.getInfo();
			if (infoBundle != null && infoBundle.getString(strAttribute) != null) {
				String strCellCount = infoBundle.getString(strAttribute);
				// A non-numeric value throws NumberFormatException, which nothing in this chain
				// catches, so it leaves startParsing to its caller.
				nCellCount = Integer.parseInt(strCellCount);
				Logger.d(LOG_TAG, "From xml %s = %d ", strAttribute, nCellCount);
			}
		}
		Logger.d(LOG_TAG, "nCellCount = %d", nCellCount);
		return nCellCount;
	}
    
    /**
     * Items are rebuilt only when the root is a scene with a HomeScreenSetting child; otherwise
     * the scene's existing favorite items are left as they are.
     */
    private static void saveSceneWidgets(Context context, ContentResolver cr, Entry homeEntry, int nSceneId) {
    	if (SCENE.equals(homeEntry.getTag())){
    		ArrayList<Entry> homeScreenSettingEntries =
    				homeEntry.getEntryByTag(HOME_SCREEN_SETTING);
    		if(homeScreenSettingEntries != null &&
    				homeScreenSettingEntries.size() != 0){
    			// Clear the existing favorite items of this scene
    			FavoriteItemManager.deleteFavoriteItemOfScene(context, nSceneId);
    	        
    			// Only the first HomeScreenSetting block is used; any later ones are ignored.
    			ArrayList<Entry> entries = homeScreenSettingEntries.get(0).getEntries();
    			// Each map is keyed by a component flattened with
    			// ComponentName.flattenToShortString and holds the replacement component string,
    			// one map for applications and one for app widgets.
    			MappingTableParser mappingTableParser = new MappingTableParser();
    			Bundle componentAppMapBundle =
    					mappingTableParser.parseAppPackageMap();
    			Bundle componentAppWidgetMapBundle =
    					mappingTableParser.parseAppWidgetPackageMap();
    	        // Insert the items of each type into the scene
    	        retrieveApplications(context, entries, nSceneId, componentAppMapBundle);
    	        retrieveHTCWidgets(context, entries, nSceneId);
    	        retrieveAppWidgets(context, entries, nSceneId, componentAppWidgetMapBundle);
    	        retrieveFXWidgets(context, entries, nSceneId);
    	        // Folders come after plain applications; applications that name a parent folder
    	        // are skipped by retrieveApplications and inserted here under their folder's new
    	        // row id.
    	        retrieveFolders(context, entries, nSceneId, componentAppMapBundle);
    	        // Runs last so that the flag it reads has already shifted every item above; it
    	        // then clears the flag before adding its own widgets.
    	        addContextualWidgetPage(context, entries, nSceneId, componentAppWidgetMapBundle);
    		}
    	}
    }

    /**
     * Inserts each application item without a parent attribute, after component mapping and
     * validity checks in createApplicationValues.
     */
    private static void retrieveApplications(Context context, ArrayList<Entry> entries,
            int nSceneId, Bundle componentMapBundle) {
        Bundle infoBundle;
        if(entries != null){
            for(Entry entry : entries){
                if(ITEM.equals(entry.getTag())){
                    infoBundle = entry.getInfo();
                    String strItemType = infoBundle.getString(ATTRIBUTE_ITEM_TYPE);
                    if(TAG_APPLICATION.equals(strItemType)){
                        createApplicationValues(context, infoBundle, nSceneId, componentMapBundle);
                    }
                }
            }
        }
    }
    
    /**
     * Passes every item typed TAG_HTC_WIDGET to createHtcWidgetValues; there is no component
     * mapping for this type.
     */
    private static void retrieveHTCWidgets(Context context, ArrayList<Entry> entries, int nSceneId) {
        Bundle infoBundle;
        if(entries != null){
            for(Entry entry : entries){
                if(ITEM.equals(entry.getTag())){
                    infoBundle = entry.getInfo();
                    String strItemType = infoBundle.getString(ATTRIBUTE_ITEM_TYPE);
                    if(TAG_HTC_WIDGET.equals(strItemType)){
                        createHtcWidgetValues(context, infoBundle, nSceneId);
                    }
                }
            }
        }
    }
    
    /**
     * App widgets are mapped through the app-widget table, not the application table.
     */
    private static void retrieveAppWidgets(Context context, ArrayList<Entry> entries,
            int nSceneId, Bundle componentMapBundle) {
        Bundle infoBundle;
        if(entries != null){
            for(Entry entry : entries){
                if(ITEM.equals(entry.getTag())){
                    infoBundle = entry.getInfo();
                    String strItemType = infoBundle.getString(ATTRIBUTE_ITEM_TYPE);
                    if(TAG_APP_WIDGET.equals(strItemType)){
                        createAppwidgetValues(context, infoBundle, nSceneId, componentMapBundle);
                    }
                }
            }
        }
    }
    
    /**
     * The page that receives the contextual widgets; the other items end up past it because their
     * screens are shifted by one.
     */
    private static int INDEX_CONTEXTUAL_WIDGET_PAGE = 1;
    /**
     * saveSceneInfo adds the contextual page only when the scene has fewer pages than this, so a
     * 5-page scene becomes 6 pages and a 6-page scene is left alone.
     */
    private static int MAX_PAGE_COUNT = 6;

    /**
     * Adds nothing unless saveSceneInfo set FLAG_NEED_CONTEXTUAL_WIDGET for this document.
     */
    private static void addContextualWidgetPage(Context context, ArrayList<Entry> entries, int nSceneId, Bundle componentMapBundle) {
    	Bundle infoBundle;
    	if(FLAG_NEED_CONTEXTUAL_WIDGET){
    		// Cleared before the widgets below are built, because the builders add one to the
    		// screen while the flag is set; without this the widgets meant for page 1 would land
    		// on page 2.
    		FLAG_NEED_CONTEXTUAL_WIDGET = false;
    		// Reads the device's backup file, not the parsed document, to choose between the two
    		// layouts below.
    		boolean bFeedHome  = isBackupFeedHome(context);
    		Logger.i(LOG_TAG,"addContextualWidgetPage, bFeedHome = %b",bFeedHome);
    		// Not feed home: a 4x1 weather-clock app widget in row 0 and a 4x3 contextual widget
    		// from row 1, filling a 4x4 page.
    		if(!bFeedHome){
    			infoBundle = new Bundle();
    			infoBundle.putString(ATTRIBUTE_CELL_X, String.valueOf(0));
    			infoBundle.putString(ATTRIBUTE_CELL_Y, String.valueOf(0));
    			infoBundle.putString(ATTRIBUTE_SCREEN, String.valueOf(INDEX_CONTEXTUAL_WIDGET_PAGE));
    			infoBundle.putString(ATTRIBUTE_SPAN_X, String.valueOf(4));
    			infoBundle.putString(ATTRIBUTE_SPAN_Y, String.valueOf(1));
    			infoBundle.putString(ATTRIBUTE_CLASS_NAME, "com.htc.widget.weatherclock.WeatherClock4x1");
    			infoBundle.putString(ATTRIBUTE_PACKAGE_NAME, "com.htc.widget.weatherclock");
    			infoBundle.putString(ATTRIBUTE_ITEM_TYPE, TAG_APP_WIDGET);
        		Logger.i(LOG_TAG,"addContextualWidgetPage, ADD Weather4*1, itemInfo=%s",infoBundle.toString());
    			// Goes through the same path as parsed app widgets, including component mapping
    			// and the validity check before insertion.
    			createAppwidgetValues(context, infoBundle, nSceneId, componentMapBundle);
    			
    			infoBundle = new Bundle();
				infoBundle.putString(ATTRIBUTE_CELL_X, String.valueOf(0));
				infoBundle.putString(ATTRIBUTE_CELL_Y, String.valueOf(1));
				infoBundle.putString(ATTRIBUTE_SCREEN, String.valueOf(INDEX_CONTEXTUAL_WIDGET_PAGE));
				infoBundle.putString(ATTRIBUTE_SPAN_X, String.valueOf(4));
				infoBundle.putString(ATTRIBUTE_SPAN_Y, String.valueOf(3));
				infoBundle.putString(ATTRIBUTE_CLASS_NAME, "com.htc.launcher.htcwidget.HtcContextualWidget");
				infoBundle.putString(ATTRIBUTE_PACKAGE_NAME, "com.htc.launcher.htcwidget");
				infoBundle.putString(ATTRIBUTE_ITEM_TYPE, TAG_HTC_WIDGET);
        		Logger.i(LOG_TAG,"addContextualWidgetPage, ADD Contextual4*3 itemInfo=%s",infoBundle.toString());
                createHtcWidgetValues(context, infoBundle, nSceneId);
    		}else {
    			infoBundle = new Bundle();
            	infoBundle.putString(ATTRIBUTE_CELL_X, String.valueOf(0));
            	infoBundle.putString(ATTRIBUTE_CELL_Y, String.valueOf(0));
            	infoBundle.putString(ATTRIBUTE_SCREEN, String.valueOf(INDEX_CONTEXTUAL_WIDGET_PAGE));
            	infoBundle.putString(ATTRIBUTE_SPAN_X, String.valueOf(4));
      			infoBundle.putString(ATTRIBUTE_SPAN_Y, String.valueOf(4));
      			infoBundle.putString(ATTRIBUTE_CLASS_NAME, "com.htc.launcher.htcwidget.HtcContextualWidget");
      			infoBundle.putString(ATTRIBUTE_PACKAGE_NAME, "com.htc.launcher.htcwidget");
      			infoBundle.putString(ATTRIBUTE_ITEM_TYPE, TAG_HTC_WIDGET);
        		Logger.i(LOG_TAG,"addContextualWidgetPage, ADD Contextual4*4 itemInfo=%s",infoBundle.toString());
                createHtcWidgetValues(context, infoBundle, nSceneId);
    		}
    		
    	}
	}

	/**
	 * Second pass of folder handling: scanSceneFolders has already grouped shortcuts by folder id,
	 * and this loop inserts each folder, then its shortcuts under the folder's new row id.
	 */
	private static void retrieveFolders(Context context, ArrayList<Entry> entries, int nSceneId, Bundle componentMapBundle) {
        Bundle infoBundle = null;
        if(entries != null){
            // Scan folders first
            Map<String, List<FavoriteItem>> folderNameMap = scanSceneFolders(context, entries, nSceneId, componentMapBundle);
            for(Entry entry : entries){
                if(ITEM.equals(entry.getTag())){
                    infoBundle = entry.getInfo();
                    String strItemType = infoBundle.getString(ATTRIBUTE_ITEM_TYPE);
                    if(TAG_FOLDER.equals(strItemType)){
                        // Built again from the same attributes as in the scan; this copy is the
                        // one inserted.
                        FavoriteItem folderItem = createFolderValues(context, infoBundle, nSceneId);
                        String strFolderId = infoBundle.getString(ATTRIBUTE_FOLDER_ID);
                        // Only the first folder element with a given folderId is stored, because
                        // that id is removed from the map after it is handled.
                        if(folderItem != null && folderNameMap.containsKey(strFolderId)){
                            if(FavoriteItem.IsFavoriteDataValid(folderItem, context)){
                                // 1. Add the folder into db first
                                int nFavoriteId = FavoriteItemManager.insertDesktopItemIntoScene(context, folderItem);
                                // 2. Add shortcuts within this folder
                                List<FavoriteItem> folderItemList = folderNameMap.get(strFolderId);
                                // Each shortcut's container is overwritten with the folder's row
                                // id, replacing the -100 default it got from
                                // convertApplicationValues.
                                for(FavoriteItem item : folderItemList){
                                    if(item != null){
                                        item.setContainer(nFavoriteId);
                                        FavoriteItemManager.insertDesktopItemIntoScene(context, item);
                                    }
                                }
                            }
                            // Removed even when the folder failed the validity check, so that
                            // folder's shortcuts are dropped instead of being attached to a later
                            // folder with the same id.
                            folderNameMap.remove(strFolderId);
                        }
                    }
                }
            }
        }
    }
	
    /**
     * First pass of folder handling: records each distinct folderId, then lets scanFolderShortcuts
     * fill each id's list with the application items that name it as parent.
     */
    private static Map<String, List<FavoriteItem>> scanSceneFolders(Context context, ArrayList<Entry> entries,
            int nSceneId, Bundle componentMapBundle) {
        Map<String, List<FavoriteItem>> folderNameMap = new HashMap<String, List<FavoriteItem>>();
        List<FavoriteItem> folderList = new ArrayList<FavoriteItem>();
        Bundle infoBundle;
        if(entries != null){
            for(Entry entry : entries){
                if(ITEM.equals(entry.getTag())){
                    infoBundle = entry.getInfo();
                    String strItemType = infoBundle.getString(ATTRIBUTE_ITEM_TYPE);
                    if(TAG_FOLDER.equals(strItemType)){
                        String strTitle = infoBundle.getString(ATTRIBUTE_TITLE);
                        String strFolderId = infoBundle.getString(ATTRIBUTE_FOLDER_ID);
                        FavoriteItem folderItem = createFolderValues(context, infoBundle, nSceneId);
                        folderList.add(folderItem);
                        // A folder missing either id or title gets no map entry, and so neither it
                        // nor its shortcuts are stored later.
                        if(strFolderId != null && strTitle != null){
                            // A repeated folderId keeps the first list; the duplicate is only
                            // logged.
                            if(folderNameMap.containsKey(strFolderId)){
                                Logger.d(LOG_TAG, "Folder id has existed: " + strFolderId);
                            } else {
                                Logger.d(LOG_TAG, "Add scene folder: " + strFolderId + " ," + strTitle);
                                folderNameMap.put(strFolderId, new ArrayList<FavoriteItem>());
                            }
                        }
                    }
                }
            }
            // Runs after every folder id is known, so a shortcut can appear before its folder in
            // the document.
            scanFolderShortcuts(context, entries, folderNameMap, nSceneId, componentMapBundle);
        }
        return folderNameMap;
    }
    
    /**
     * Adds each parented application to the list of its folder; shortcuts whose parent is not a
     * known folder id are skipped.
     */
    private static void scanFolderShortcuts(Context context, ArrayList<Entry> entries, Map<String, List<FavoriteItem>> folderNameMap,
            int nSceneId, Bundle componentMapBundle) {
        if(entries == null){
            return;
        }
        // With no folders recorded, no item can be placed in one, so the scan is skipped.
        if(folderNameMap == null || folderNameMap.size() == 0){
            Logger.d(LOG_TAG, "There are no folders: " + folderNameMap);
            return;
        }
        Bundle infoBundle;
        for(Entry entry : entries){
            if(ITEM.equals(entry.getTag())){
                infoBundle = entry.getInfo();
                String strItemType = infoBundle.getString(ATTRIBUTE_ITEM_TYPE);
                // Only application items can live in a folder here; widgets with a parent
                // attribute are not considered.
                if(TAG_APPLICATION.equals(strItemType)){
                    // Get parent attribute
                    String strParent = infoBundle.getString(ATTRIBUTE_PARENT);
                    // Items without a parent are desktop shortcuts and are handled by
                    // retrieveApplications instead.
                    if(strParent != null){
                        // strParent indicates which folder this shortcut belongs to
                        boolean isFolderId = folderNameMap.containsKey(strParent);
                        if(!isFolderId){
                            Logger.d(LOG_TAG, "No such folder: " + strParent);
                            continue;
                        }
                        // Returns null for an application not installed on the device, for
                        // malformed numbers, or for a disabled or unexported activity; such
                        // shortcuts are dropped.
                        FavoriteItem folderitem = convertApplicationValues(context, infoBundle, nSceneId, componentMapBundle);
                        List<FavoriteItem> folderItemList = folderNameMap.get(strParent);
                        if(folderitem != null){
                            // App shortcuts are de-duplicated per folder by component, so the same
                            // activity listed twice in one folder is stored once; non-app
                            // shortcuts are never de-duplicated.
                            if(folderitem.isAppShortcut()){
                                ComponentName cn = ComponentName.unflattenFromString(folderitem.getComponentName());
                                boolean flagIsExist = checkComponentExist(folderItemList, cn);
                                if(flagIsExist){
                                    Logger.d(LOG_TAG, "Shortcut has existed in this folder: " + strParent + ", Component: " + cn);
                                } else {
                                    folderItemList.add(folderitem);
                                }
                            } else if(folderitem.isNonAppShortcut()){
                                folderItemList.add(folderitem);
                            } else {
                                Logger.w(LOG_TAG, "Unkown folderItem " + folderitem);
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Linear scan; true when any list entry unflattens to a component equal to cn, and always
     * false for a null cn.
     */
    private static boolean checkComponentExist(List<FavoriteItem> folderItemList, ComponentName cn){
        boolean bIsExist = false;
        for(FavoriteItem item : folderItemList){
            if(cn != null && item != null && cn.equals(ComponentName.unflattenFromString(item.getComponentName()))){
                bIsExist = true;
                break;
            }
        }
        return bIsExist;
    }

    /**
     * Passes every item typed TAG_HTC_FX_WIDGET to createHtcFxWidgetValues, without component
     * mapping.
     */
    private static void retrieveFXWidgets(Context context, ArrayList<Entry> entries, int nSceneId) {
        Bundle infoBundle;
        if(entries != null){
            for(Entry entry : entries){
                if(ITEM.equals(entry.getTag())){
                    infoBundle = entry.getInfo();
                    String strItemType = infoBundle.getString(ATTRIBUTE_ITEM_TYPE);
                    if(TAG_HTC_FX_WIDGET.equals(strItemType)){
                        createHtcFxWidgetValues(context, infoBundle, nSceneId);
                    }
                }
            }
        }
    }
	
    /**
     * Builds but does not insert an application item; createApplicationValues and
     * scanFolderShortcuts decide where it goes.
     */
    private static FavoriteItem convertApplicationValues(Context context, Bundle info,
            int nSceneId, Bundle componentMapBundle) {
        FavoriteItem itemEntry = null;
        String strPackageName = info.getString(ATTRIBUTE_PACKAGE_NAME);
        String strClassName = info.getString(ATTRIBUTE_CLASS_NAME);
        String strScreenId = info.getString(ATTRIBUTE_SCREEN);
        String strCellX = info.getString(ATTRIBUTE_CELL_X);
        String strCellY = info.getString(ATTRIBUTE_CELL_Y);
        String strContainer = info.getString(ATTRIBUTE_CONTAINER);
        String strParent = info.getString(ATTRIBUTE_PARENT);
        ComponentName targetComponent = null;
        // Mapping is applied before any check, so both the installed-activity check and the stored
        // component use the replacement when the table has one.
        if(strPackageName != null && strClassName != null){
            if(componentMapBundle != null){
                ComponentName componentName = new ComponentName(strPackageName, strClassName);
                targetComponent = doConvert(componentName, componentMapBundle);
                if(targetComponent != null){
                    strPackageName = targetComponent.getPackageName();
                    strClassName = targetComponent.getClassName();
                }
            }
        }
        try {
            // Missing screen or cell attributes make parseInt throw, which the catch below turns
            // into a null result.
            int nScreenId = Integer.parseInt(strScreenId);
            int nCellX = Integer.parseInt(strCellX);
            int nCellY = Integer.parseInt(strCellY);
            
            // -100 is the container given to any item without an explicit container; folder
            // shortcuts keep it until retrieveFolders replaces it with the folder's row id.
            int nContainer = -100;
            
            // A parent attribute wins over a container attribute, which is then ignored.
            if(strParent != null){
                Logger.d(LOG_TAG, "Folder shortcuts: " + strParent + ", " + strPackageName + " / " + strClassName);
            } else if(strContainer != null){
                nContainer = Integer.parseInt(strContainer);
            }
            
            // With the contextual page pending, a stored screen of 2 becomes 3, leaving screen 1
            // free.
            itemEntry = new FavoriteItem(nSceneId, 
            		FLAG_NEED_CONTEXTUAL_WIDGET?(nScreenId+1):nScreenId, nCellX, nCellY, nContainer);
            String strShortcutType = info.getString(ATTRIBUTE_SHORTCUT_TYPE);
            boolean isNoneAppShortcut = VALUE_SHORTCUT_TYPE_NONE_APP_SHORTCUT.equals(strShortcutType);
            // Non-app shortcuts carry their own intent, title and icon, so they are kept even when
            // no matching activity is installed.
            if(isNoneAppShortcut){
                Logger.d(LOG_TAG, "It's a none app shortcut.");
                String strIntentDescription = info.getString(ATTRIBUTE_INTENT);
                Properties localProperties = new Properties();
                if(strIntentDescription != null){
                    localProperties.setProperty(ATTRIBUTE_INTENT, strIntentDescription);
                }
                String strTitle = info.getString(ATTRIBUTE_TITLE);
                if(strTitle != null){
                    localProperties.setProperty(ATTRIBUTE_TITLE, strTitle);
                }
                String strIcon = info.getString(ATTRIBUTE_ICON);
                if(strIcon != null){
                    localProperties.setProperty(ATTRIBUTE_ICON, strIcon);
                }
                itemEntry.setLocalProperties(localProperties);
            } else {
                Logger.d(LOG_TAG, "It's a normal shortcut.");
                // A normal shortcut is kept only when the PackageManager finds an enabled,
                // exported activity under the possibly mapped names.
                ComponentName cn = checkComponentAvailibility(context.getPackageManager(), strPackageName, strClassName);
                if(cn == null){
                    Logger.d(LOG_TAG, "Application doesn't exist in device: " + strPackageName + " / " + strClassName);
                    return null;
                }
            }
            // Both shortcut kinds record the package and class names, which may still be null for
            // a non-app shortcut.
            itemEntry.setAsShortcut(strPackageName, strClassName);
        } catch (NumberFormatException  e) {
            Logger.e(LOG_TAG, "NumberFormatException", e);
            itemEntry = null;
        }
        return itemEntry;
    }
    
    /**
     * Returns the replacement component from the table, or null when the base names are null or no
     * entry exists.
     */
    private static ComponentName doConvert(ComponentName baseComponentName, Bundle componentMapBundle){
        String strBasePackageName = baseComponentName.getPackageName();
        String strBaseClassName = baseComponentName.getClassName();
        ComponentName targetComponent = null;
        Set<String> componentSet = componentMapBundle.keySet();
        ComponentName componentName = null;
        if(strBasePackageName != null && strBaseClassName != null){
            componentName = new ComponentName(strBasePackageName, strBaseClassName);
        }
        if(componentName != null){
            // The short form drops a repeated package prefix: package com.a with class com.a.Main
            // gives "com.a/.Main", so table keys must use that form.
            String strComponent = componentName.flattenToShortString();
            if(componentSet.contains(strComponent)){
                // The table value is unflattened back into a component; a value in an unreadable
                // form yields null, which callers treat as no mapping.
                targetComponent = ComponentName.unflattenFromString(componentMapBundle.getString(strComponent));
            }
        }
        return targetComponent;
    }
    
    /**
     * Inserts only top-level application items; the desktop insert also needs the item to pass
     * IsFavoriteDataValid.
     */
    private static void createApplicationValues(Context context, Bundle info,
			int nSceneId, Bundle componentMapBundle) {
		FavoriteItem itemEntry = convertApplicationValues(context, info,
				nSceneId, componentMapBundle);
		boolean isNormalShortcut = false;
		String strParent = info.getString(ATTRIBUTE_PARENT);
		// A parent attribute sends the item to the folder path, so it is not inserted here even
		// though it was built.
		isNormalShortcut = strParent != null ? true : false;
		if (!isNormalShortcut) {
			if (itemEntry != null && FavoriteItem.IsFavoriteDataValid(itemEntry, context)) {
				FavoriteItemManager.insertDesktopItemIntoScene(context, itemEntry);
			}
		}
    }
    
    /**
     * Builds and inserts a widget item; any missing or non-numeric screen, cell or span attribute
     * drops it through the NumberFormatException catch.
     */
    private static void createHtcWidgetValues(Context context, Bundle info, int nSceneId) {
        String packageName = info.getString(ATTRIBUTE_PACKAGE_NAME);
        // A missing className becomes an empty string, while a missing widgetName stays null.
        String className = info.getString(ATTRIBUTE_CLASS_NAME, "");
        String widgetName = info.getString(ATTRIBUTE_WIDGET_NAME);
        
        String strScreenId = info.getString(ATTRIBUTE_SCREEN);
        String strCellX = info.getString(ATTRIBUTE_CELL_X);
        String strCellY = info.getString(ATTRIBUTE_CELL_Y);
        String strSpanX = info.getString(ATTRIBUTE_SPAN_X);
        String strSpanY = info.getString(ATTRIBUTE_SPAN_Y);
        try {
            int nScreenId = Integer.parseInt(strScreenId);
            int nCellX = Integer.parseInt(strCellX);
            int nCellY = Integer.parseInt(strCellY);
            int nSpanX = Integer.parseInt(strSpanX);
            int nSpanY = Integer.parseInt(strSpanY);
            // Every attribute named with the property prefix becomes a widget property, for
            // example property.color becoming color.
            Properties props = getPropertiesFromBundle(info);
            // Screen is shifted when the contextual page is pending; cell and span are stored as
            // given.
            FavoriteItem itemEntry = new FavoriteItem(nSceneId,
            		FLAG_NEED_CONTEXTUAL_WIDGET?(nScreenId+1):nScreenId, nCellX, nCellY, nSpanX, nSpanY);
            itemEntry.setAsWidget(packageName, className, widgetName);
            itemEntry.setProperties(props);
            // Items failing the validity check are silently skipped, with no log.
            if (FavoriteItem.IsFavoriteDataValid(itemEntry, context)) {
                FavoriteItemManager.insertDesktopItemIntoScene(context, itemEntry);
			}
        } catch (NumberFormatException  e) {
            Logger.e(LOG_TAG, "NumberFormatException", e);
        }
    }
    
    /**
     * Same steps as createHtcWidgetValues, but the item is typed with a provider name instead of a
     * class name.
     */
    private static void createHtcFxWidgetValues(Context context, Bundle info, int nSceneId) {
        String packageName = info.getString(ATTRIBUTE_PACKAGE_NAME);
        String providerName = info.getString(ATTRIBUTE_PROVIDER_NAME);
        String widgetName = info.getString(ATTRIBUTE_WIDGET_NAME);
        
        String strScreenId = info.getString(ATTRIBUTE_SCREEN);
        String strCellX = info.getString(ATTRIBUTE_CELL_X);
        String strCellY = info.getString(ATTRIBUTE_CELL_Y);
        String strSpanX = info.getString(ATTRIBUTE_SPAN_X);
        String strSpanY = info.getString(ATTRIBUTE_SPAN_Y);
        try {
            int nScreenId = Integer.parseInt(strScreenId);
            int nCellX = Integer.parseInt(strCellX);
            int nCellY = Integer.parseInt(strCellY);
            int nSpanX = Integer.parseInt(strSpanX);
            int nSpanY = Integer.parseInt(strSpanY);
            
            FavoriteItem itemEntry = new FavoriteItem(nSceneId,
					FLAG_NEED_CONTEXTUAL_WIDGET ? (nScreenId + 1) : nScreenId,
					nCellX, nCellY, nSpanX, nSpanY);
            
            Properties props = getPropertiesFromBundle(info);
            // Set before the properties, matching the order used by the other widget builders.
            itemEntry.setAsFxWidget(packageName, widgetName, providerName);
            itemEntry.setProperties(props);
            if (FavoriteItem.IsFavoriteDataValid(itemEntry, context)) {
                FavoriteItemManager.insertDesktopItemIntoScene(context, itemEntry);
			}
        } catch (NumberFormatException  e) {
            Logger.e(LOG_TAG, "NumberFormatException", e);
        }
    }
    
    /**
     * Maps the component through the app-widget table, then builds and inserts the item; parse
     * failures drop it with a log.
     */
    private static void createAppwidgetValues(Context context, Bundle info, 
    		int nSceneId, Bundle componentMapBundle) {
        String packageName = info.getString(ATTRIBUTE_PACKAGE_NAME);
        String className = info.getString(ATTRIBUTE_CLASS_NAME);
        String strScreenId = info.getString(ATTRIBUTE_SCREEN);
        String strCellX = info.getString(ATTRIBUTE_CELL_X);
        String strCellY = info.getString(ATTRIBUTE_CELL_Y);
        String strSpanX = info.getString(ATTRIBUTE_SPAN_X);
        String strSpanY = info.getString(ATTRIBUTE_SPAN_Y);
        
        // Mapping happens before parsing, so a mapped widget is still dropped if its numbers are
        // malformed.
        if(packageName != null && className != null){
            if(componentMapBundle != null){
                ComponentName componentName = new ComponentName(packageName, className);
                ComponentName targetComponent = doConvert(componentName, componentMapBundle);
                if(targetComponent != null){
                    packageName = targetComponent.getPackageName();
                    className = targetComponent.getClassName();
                }
            }
        }
        
        try {
            int nScreenId = Integer.parseInt(strScreenId);
            int nCellX = Integer.parseInt(strCellX);
            int nCellY = Integer.parseInt(strCellY);
            int nSpanX = Integer.parseInt(strSpanX);
            int nSpanY = Integer.parseInt(strSpanY);
            // Spans come from the document as they are; nothing here checks them against the grid.
            FavoriteItem itemEntry = new FavoriteItem(nSceneId, 
            		FLAG_NEED_CONTEXTUAL_WIDGET?(nScreenId+1):nScreenId, nCellX, nCellY, nSpanX, nSpanY);
            itemEntry.setAsAppWidget(packageName, className);
            Properties props = getPropertiesFromBundle(info);
            itemEntry.setProperties(props);
            if (FavoriteItem.IsFavoriteDataValid(itemEntry, context)) {
                FavoriteItemManager.insertDesktopItemIntoScene(context, itemEntry);
			}
        } catch (NumberFormatException  e) {
            Logger.e(LOG_TAG, "NumberFormatException", e);
        }
    }
    
    /**
     * Returns an unsaved folder item, or null when numbers are malformed, the title is missing or
     * the item fails the validity check.
     */
    private static FavoriteItem createFolderValues(Context context, Bundle info, int nSceneId) {
        FavoriteItem itemEntry = null;
        String strScreenId = info.getString(ATTRIBUTE_SCREEN);
        String strCellX = info.getString(ATTRIBUTE_CELL_X);
        String strCellY = info.getString(ATTRIBUTE_CELL_Y);
        String strTitle = info.getString(ATTRIBUTE_TITLE);
        String strContainer = info.getString(ATTRIBUTE_CONTAINER);
        String strFolderId = info.getString(ATTRIBUTE_FOLDER_ID);
        try {
            int nScreenId = Integer.parseInt(strScreenId);
            int nCellX = Integer.parseInt(strCellX);
            int nCellY = Integer.parseInt(strCellY);
            int nContainer = -100;
            // Checked after parsing the numbers, so a folder with bad numbers fails through the
            // catch before this title check is reached.
            if(strTitle == null){
                Logger.w(LOG_TAG, "Folder title shouldn't be null");
                return null;
            }
            if(strContainer != null){
                nContainer = Integer.parseInt(strContainer);
            } 
            // The folder keeps the same shifted screen as its siblings, while its shortcuts are
            // later placed inside it by container.
            itemEntry = new FavoriteItem(nSceneId, 
            		FLAG_NEED_CONTEXTUAL_WIDGET?(nScreenId+1):nScreenId, nCellX, nCellY, nContainer);
            
            itemEntry.setAsFolder(strTitle, strFolderId);
            // Unlike the widget builders, this only validates; inserting is left to
            // retrieveFolders so the new row id can be handed to the shortcuts.
            if (FavoriteItem.IsFavoriteDataValid(itemEntry, context)) {
            	return itemEntry;
        	}
        } catch (NumberFormatException  e) {
            Logger.e(LOG_TAG, "NumberFormatException", e);
        }
        return null;
    }
    
    /**
     * Returns the component only when the activity is enabled and exported; every other case,
     * including not installed, returns null.
     */
    private static ComponentName checkComponentAvailibility(PackageManager pm, String strPackageName, String strClassName){
        try{
            ComponentName name = new ComponentName(strPackageName, strClassName);
            ActivityInfo info = pm.getActivityInfo(name, 0);
            // Disabled or unexported activities are logged and rejected, so their shortcuts are
            // left out of the scene.
            if(info != null && info.enabled && info.exported) return name;
            if(info != null) Logger.d(LOG_TAG, "has problem info and filter it, info %s enabled = %b exported = %b", info, info.enabled, info.exported);
        }catch(PackageManager.NameNotFoundException e0){
            Logger.w(LOG_TAG, "NameNotFoundException", e0);
        }catch(NullPointerException e1){
            Logger.w(LOG_TAG, "NullPointerException", e1);
        }
        return null;
    }
    
    /**
     * Collects prefixed attributes into Properties; attributes without the prefix are ignored.
     */
    private static Properties getPropertiesFromBundle(Bundle bundle) {
        Properties props = new Properties();
        Set<String> bundleKeySet = bundle.keySet();
        for (String bundleKey : bundleKeySet) {
            if (bundleKey != null && bundleKey.startsWith(PREFIX_PROPERTY)) {
                // The split limit of 2 keeps later dots in the key: "property.a.b" gives
                // ["property", "a.b"], so the stored key is "a.b".
                String[] strList = bundleKey.split(SEPERATOR_REGEXP_DOT, 2);
                if (strList.length >= 2
                        && PROPERTY_KEY.equals(strList[0])) {
                    String key = strList[1];
                    String value = bundle.getString(bundleKey);
                    Logger.d(LOG_TAG, "key : " + key + ","+"value : " + value);
                    // Properties.setProperty rejects a null value, so this relies on each prefixed
                    // key having a string value in the Bundle.
                    props.setProperty(key, value);
                }
            }
        }
        return props;
	}
    
    /**
     * Updates the existing scene row for the document's home screen style and decides whether a
     * contextual page is added; returns the row id, or -1 when no row fits or the update throws.
     */
    private static int saveSceneInfo(Context context, ContentResolver cr, Entry homeEntry, SceneManager.SceneType sceneType, XmlResultConfig xmlResultConfig) {
    	Logger.d(LOG_TAG, "saveSceneInfo");
    	int nSceneId = -1;
    	if (SCENE.equals(homeEntry.getTag())){
    		SceneManager sceneManager = SceneManager.getInstance(context);
    		// Resets the cached scene list before looking up the scene for the style.
    		sceneManager.resetSceneList();
	        Bundle infoBundle = homeEntry.getInfo();

	        String strHomeScreenStyle = RetrieveHomeScreenStyle(context, infoBundle);
			// A scene whose style passes isHomeScreenStyleWidgetHome is rejected when
			// Utilities.isNeedHomeScreenStyle reports false for this device.
			if (HomeScreenStyleDataManager.isHomeScreenStyleWidgetHome(strHomeScreenStyle)
					&& !Utilities.isNeedHomeScreenStyle(context)) {
				// A WidgetHome scene can't be restored when no WidgetHome home screen style can be applied.
				Logger.d(LOG_TAG, "It's WidgetHome Scene and there is no WidgetHome HomeScreenStyle can apply");
				return -1;
			}
	        // The scene row is found by style, not created, so the style decides which existing
	        // row gets overwritten.
	        Scene scene = sceneManager.getSceneByHomeScreenStyle(strHomeScreenStyle);
	        Logger.d(LOG_TAG, "Scene with home screen style: " + strHomeScreenStyle + " => " + scene);
	        if(scene == null){
	            Logger.w(LOG_TAG, "There are no scene for HomeScreenStyle: " + strHomeScreenStyle);
	            return -1;
	        }
	        nSceneId = scene.getId();

	        // Both fall back to SceneDefines defaults when the attribute is missing, non-numeric
	        // or negative.
	        int nHomeScreen = RetrieveHomeScreen(context, infoBundle);
	        int nPageCount  = RetrievePageCount(context, infoBundle);
	        // The version comes from the backup file on the device, not from the parsed document;
	        // an empty or missing attribute leaves the low-version flag as it was.
	        String readSenseVersion = getBackupSenseVersion(context);
	        if(readSenseVersion != null && !readSenseVersion.isEmpty() && Double.parseDouble(readSenseVersion)>=7.0){
	        	FLAG_SENSE_LOW_VERSION = false;
	        }
	        Logger.i(LOG_TAG,"readSenseVersion = %s, FLAG_SENSE_LOW_VERSION = %b", readSenseVersion, FLAG_SENSE_LOW_VERSION);
	        // The system property defaults to true, so the contextual page is added unless it is
	        // set to false.
	        boolean bEnable = SystemProperties.getBoolean("contextual_widget_restore", true);
	        // All four conditions must hold; for example a 4-page scene with no contextual widget
	        // in the XML and the low-version flag still set gets a fifth page.
	        if(nPageCount < MAX_PAGE_COUNT && FLAG_SENSE_LOW_VERSION && bEnable && !FLAG_ALREADY_HAVE_CONTEXTUAL_WIDGET){
	        	FLAG_NEED_CONTEXTUAL_WIDGET = true;
	        }
	        // Read once per document above, then cleared so the next parse starts clean even if
	        // startParsing's reset were skipped.
	        if(FLAG_ALREADY_HAVE_CONTEXTUAL_WIDGET){
	        	FLAG_ALREADY_HAVE_CONTEXTUAL_WIDGET = false;
	        }
	        
	        // Stays -1 for styles other than the one checked by isHomeScreenStyleBlinkFeed, so
	        // only that style stores a parsed or default feed index.
	        int nFeedIndex = -1;
	        if (HomeScreenStyleDataManager.isHomeScreenStyleBlinkFeed(strHomeScreenStyle)) {
				nFeedIndex = RetrieveFeedIndex(context, infoBundle);
			}
	        
	        int nFeedEnable = RetrieveFeedEnable(context, infoBundle);
	        
	        Logger.d(LOG_TAG, "saveSceneInfo, _ID: " + nSceneId + ", "
	        		+ "TYPE: " + sceneType.toString() + ", "
					+ "HOME_SCREEN: " + nHomeScreen + ", "
					+ "PAGE_COUNT: " + nPageCount + ", "
					+ "FEED_INDEX: " + nFeedIndex + ", "
					+ "HOME_SCREEN_STYLE: " + strHomeScreenStyle + ", "
					+ "FEED_ENABLE: " + nFeedEnable + ", "
			        + "NeedAddContextualWidget: " + FLAG_NEED_CONTEXTUAL_WIDGET );
	        
        	// The row keeps its own id, and TRANSLATE_ID is always written as -1.
        	ContentValues values = new ContentValues();
        	values.put(Scene.SceneDbColumn._ID.name, 
        			nSceneId);
        	values.put(Scene.SceneDbColumn.TYPE.name, 
        			sceneType.toString());
        	values.put(Scene.SceneDbColumn.TRANSLATE_ID.name, 
        			-1);
        	values.put(Scene.SceneDbColumn.HOME_SCREEN.name, 
        			nHomeScreen);
        	// The stored page count includes the contextual page, matching the screen shift
        	// applied to every item.
        	values.put(Scene.SceneDbColumn.PAGE_COUNT.name, 
        			FLAG_NEED_CONTEXTUAL_WIDGET?(nPageCount+1):nPageCount);
        	values.put(Scene.SceneDbColumn.FEED_INDEX.name, 
        			nFeedIndex);
        	values.put(Scene.SceneDbColumn.HOME_SCREEN_STYLE.name, 
        			strHomeScreenStyle);
            values.put(Scene.SceneDbColumn.FEED_ENABLE.name, 
                    nFeedEnable);
            
            // An unstable client keeps a provider crash from taking this process down; it must be
            // released in the finally block.
            ContentProviderClient client = 
            		context.getContentResolver().acquireUnstableContentProviderClient(SCENE_CONTENT_URI);
			try {
	        	// scene is non-null here because the method returned earlier otherwise, so the row
	        	// is updated in place by its id URI.
	        	if(scene != null) {
	        		Uri sceneUri = SceneManager.getContentUri(nSceneId, false);
        			client.update(sceneUri, values, null, null);
	        	} else {
	        		Uri result = client.insert(SCENE_CONTENT_URI, values);
	                Logger.d(LOG_TAG, "After insert scene the URL = " + result);
	        	}
	        } catch(Exception ex) {
	        	Logger.w(LOG_TAG, "Exception at saveSceneInfo", ex);
	        	return -1;
	        } finally {
				// Releases the client on every path, including the early return from the catch.
				if(client != null)
					client.release();
	        }
    	}
		return nSceneId;
    }
    
    /**
     * Picks a name from the localized value, then the root name attribute, then a generated
     * default, and makes it unique through requestSceneName unless it already equals the scene's
     * own name.
     */
    private static String RetrieveSceneName(Context context, ContentResolver cr, Bundle infoBundle, Scene scene, String localizedName){
        String name = null;
        
        // An empty localized name counts as missing, and the document's name is used.
        if(localizedName != null && !localizedName.isEmpty()){
        	name = localizedName;
        } else if(infoBundle != null){
        	name = infoBundle.getString(NAME);
        }

        if(name == null){
			name = SceneManager.generateDefaultSceneName(context);
		}
        
        // A new scene, or a renamed one, gets a name checked against every other row; keeping the
        // current name skips the query.
        if(scene == null || !name.equals(scene.getName())){
        	name = requestSceneName(cr, name, scene == null?-1:scene.getId());
        }
		return name;
    }
    
    /**
     * Integer.parseInt throws for a missing attribute as well, so both missing and malformed
     * values, like negative ones, fall back to SceneDefines.getDefaultHomeScreen().
     */
    private static int RetrieveHomeScreen(Context context, Bundle infoBundle) {
		int nHomeScreen = -1;
		if (infoBundle != null) {
			String strHomeScreen = infoBundle.getString(ATTRIBUTE_HOMESCREEN);
			try {
				nHomeScreen = Integer.parseInt(strHomeScreen);
				Logger.d(LOG_TAG, "HomeScreen : " + nHomeScreen);
			} catch (NumberFormatException exp) {
				Logger.e(LOG_TAG, "HomeScreen format error: " + strHomeScreen);
				exp.printStackTrace();
			}
		}
		
		// Zero is kept as a real home screen index; only values below zero take the default.
		if(nHomeScreen < 0){
			nHomeScreen = SceneDefines.getDefaultHomeScreen();
		}
		return nHomeScreen;
	}
    
    private static final String PAGECOUNT = "page_count";
    private static final String FEEDINDEX = "feed_index";
    private static final String HOME_SCREEN_STYLE = "home_screen_style";
    
    /**
     * Same fallback as RetrieveHomeScreen: missing, malformed or negative page counts use
     * SceneDefines.getDefaultPageCount().
     */
    private static int RetrievePageCount(Context context, Bundle infoBundle) {
		int nPageCount = -1;
		if (infoBundle != null) {
			String strPageCount = infoBundle.getString(PAGECOUNT);
			try {
				nPageCount = Integer.parseInt(strPageCount);
				Logger.d(LOG_TAG, "PageCount : " + nPageCount);
			} catch (NumberFormatException exp) {
				Logger.e(LOG_TAG, "PageCount format error: " + nPageCount);
				exp.printStackTrace();
			}
		}
		// A page count of 0 is kept and stays below MAX_PAGE_COUNT, so it still qualifies for the
		// contextual page.
		if(nPageCount < 0){
			nPageCount = SceneDefines.getDefaultPageCount();
		}
		return nPageCount;
	}
    
	/**
	 * Missing, malformed or negative feed indexes use SceneDefines.getDefaultFeedIndex().
	 */
	private static int RetrieveFeedIndex(Context context, Bundle infoBundle) {
		int nFeedIndex = -1;
		if (infoBundle != null) {
			String strFeedIndex = infoBundle.getString(FEEDINDEX);
			try {
				nFeedIndex = Integer.parseInt(strFeedIndex);
				Logger.d(LOG_TAG, "FeedIndex : " + nFeedIndex);
			} catch (NumberFormatException exp) {
				Logger.e(LOG_TAG, "FeedIndex format error: " + nFeedIndex);
				exp.printStackTrace();
			}
		}
		if(nFeedIndex < 0){
			nFeedIndex = SceneDefines.getDefaultFeedIndex();
		}
		return nFeedIndex;
	}
	
	/**
	 * Missing, malformed or negative values use SceneDefines.getDefaultFeedEnable(), so only a
	 * parsed value of 0 or more is kept.
	 */
	private static int RetrieveFeedEnable(Context context, Bundle infoBundle) {
		int nFeedEnable = -1;
		if (infoBundle != null) {
			String strFeedEnable = infoBundle.getString(ATTRIBUTE_FEED_ENABLE);
			try {
			    nFeedEnable = Integer.parseInt(strFeedEnable);
			    Logger.d(LOG_TAG, "FeedEnable : " + nFeedEnable);
			} catch (NumberFormatException exp) {
			    Logger.e(LOG_TAG, "FeedEnable format error: " + nFeedEnable);
			    exp.printStackTrace();
			}
		}
		if(nFeedEnable < 0){
		    nFeedEnable = SceneDefines.getDefaultFeedEnable();
		}
        return nFeedEnable;
	}
    
    /**
     * Keeps the document's style when HomeScreenStyleDataManager accepts it; otherwise picks one
     * from the scene version, and a missing attribute Bundle gets the default style.
     */
    private static String RetrieveHomeScreenStyle(Context context, Bundle infoBundle) {
		String strHomeScreenStyle = null;
		if (infoBundle != null) {
			strHomeScreenStyle = infoBundle.getString(HOME_SCREEN_STYLE);
			if (!HomeScreenStyleDataManager.isHomeScreenStyleValid(strHomeScreenStyle)) {
				Logger.w(LOG_TAG, "Invalid home screen style: " + strHomeScreenStyle + ", set default one by its sceneVersion.");
				String strSceneVersion = infoBundle.getString(ATTRIBUTE_SCENEVERSION);
				Logger.d(LOG_TAG, "strSceneVersion: " + strSceneVersion);
				// A missing version counts with "4.5" and "4.0a" and gets the first fixed style;
				// "5.0" gets the second; any other version string gets the manager's default.
				if(strSceneVersion == null || 
						strSceneVersion.equals("4.5") || strSceneVersion.equals("4.0a")){
					strHomeScreenStyle = "WidgetHome";
				} else if(strSceneVersion.equals("5.0")){
					strHomeScreenStyle = "BlinkFeed";
				} else {
					strHomeScreenStyle = HomeScreenStyleDataManager.getDefaultHomeScreenStyle();
				}
			}
		} else {
			Logger.w(LOG_TAG, "infoBundle is null for retrieving home screen style. Set default home screen style");
			strHomeScreenStyle = HomeScreenStyleDataManager.getDefaultHomeScreenStyle();
		}
		Logger.d(LOG_TAG, "RetrieveHomeScreenStyle- strHomeScreenStyle: " + strHomeScreenStyle);
		return strHomeScreenStyle;
    }
    
    /**
     * Returns one more than the highest _id in the provider, or 1 when there are no rows or the
     * query fails; for example ids 1, 3 and 2 give 4.
     */
    private static int requestSceneId(ContentResolver cr){
    	int currentSceneId = -1;
    	Cursor cursor = null;
    	ContentProviderClient client = cr.acquireUnstableContentProviderClient(SCENE_CONTENT_URI);
    	try{
    		cursor = client.query(SCENE_CONTENT_URI, new String[]{ID}, null, null, null);
	    	if(cursor != null && cursor.moveToFirst()){
	    		int id = -1;
	    		do{
	    			id = cursor.getInt(0);
	    			if(id > currentSceneId){
	    				currentSceneId = id;
	    			}
	    		} while(cursor.moveToNext());
	    	}
    	} catch(RuntimeException ex) {
    		ex.printStackTrace();
    	} catch (Exception e) {
			Logger.w(LOG_TAG, "Exception at requestSceneId", e);
		} finally{
    		if (cursor != null)
    			cursor.close();
    		if (client != null)
    			client.release();
    	}
    	Logger.d(LOG_TAG, "requestSceneId maxId: " + currentSceneId);
        // -1 means no id was read, since provider ids above -1 replace it in the loop.
        return currentSceneId == -1 ? 1 : currentSceneId + 1;
    }
    
    /**
     * Returns name when no other row uses it, otherwise the first free "name N" from N = 1 up; for
     * example with "Work" and "Work 1" taken, the result is "Work 2". A failed query returns null.
     */
    public static String requestSceneName(ContentResolver cr, String name, int id){
		Cursor cursor = null;
		String newSceneName = null;
		ContentProviderClient client = cr.acquireUnstableContentProviderClient(SCENE_CONTENT_URI);
		ArrayList<String> sceneName = new ArrayList<String>();
		try{
			cursor = client.query(SCENE_CONTENT_URI, 
				new String[]{Scene.SceneDbColumn._ID.name, Scene.SceneDbColumn.NAME.name}, 
				null, null, null);
			if(cursor != null && cursor.moveToFirst()){
				do{
					// The row with the given id is left out, so a scene does not clash with its
					// own current name; passing -1 compares against every row.
					if(cursor.getInt(cursor.getColumnIndex(Scene.SceneDbColumn._ID.name)) != id){
						sceneName.add(cursor.getString(cursor.getColumnIndex(Scene.SceneDbColumn.NAME.name)));
					}
				} while(cursor.moveToNext());
			}
			if(!isContainString(name, sceneName)){
				newSceneName = name;
			} else {
				// The loop has no upper bound and ends only when a free suffix is found, which
				// happens once N passes the number of stored names.
				for(int i = 0; ;i++){
					newSceneName = name + " " + (i + 1);
					if(!isContainString(newSceneName, sceneName))
						break;
				}
			}
		} catch(RuntimeException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			Logger.w(LOG_TAG, "Exception at requestSceneName", e);
		} finally{
    		if (cursor != null)
    			cursor.close();
    		if (client != null)
    			client.release();
    	}
		return newSceneName;
	}
    
    /**
     * Plain equality test that ignores null names in the list; false for an empty list.
     */
    private static boolean isContainString(String string, ArrayList<String> sceneName){
		for(String name : sceneName){
			if(name != null && name.equals(string)){
				return true;
			}
		}
		return false;
	}
    
    /**
     * Walks the Entry tree depth first and logs scene and item attributes; every log call is gated
     * by localLOG, so it prints nothing when that flag is off.
     */
    private void printEntry(Entry entry) {
        if(localLOG) Logger.d(LOG_TAG, "TAG: " + entry.getTag());
        Bundle infoBundle = entry.getInfo();
        if(SCENE.equals(entry.getTag())){
            if(localLOG) Logger.d(LOG_TAG, "scene: name = " + infoBundle.getString("name") + ", wallpaper = " + infoBundle.getString("wallpaper") +
                ", skin = " + infoBundle.getString("skin"));
        } else if(ITEM.equals(entry.getTag())){
            if(localLOG) Logger.d(LOG_TAG, "item: itemType = " + infoBundle.getString("itemType"));
            if(localLOG) Logger.d(LOG_TAG, "item: packageName = " + infoBundle.getString("packageName"));
            if(localLOG) Logger.d(LOG_TAG, "item: className = " + infoBundle.getString("className"));
            if(localLOG) Logger.d(LOG_TAG, "item: widgetName = " + infoBundle.getString("widgetName"));
            if(localLOG) Logger.d(LOG_TAG, "item: screen = " + infoBundle.getString("screen"));
            if(localLOG) Logger.d(LOG_TAG, "item: cell_x = " + infoBundle.getString("cell_x"));
            if(localLOG) Logger.d(LOG_TAG, "item: cell_y = " + infoBundle.getString("cell_y"));
        }
        ArrayList<Entry> entries = entry.getEntries();
        if(entries != null){
            for(Entry entry2 : entries){
                if(entry2 != null){
                    printEntry(entry2);
                }
            }
        }
    }
    
    /**
     * Output holder for startParsing: after a successful validation it tells the caller whether
     * the document carried a HomeScreenSetting block.
     */
    public static class XmlResultConfig {
    	private boolean m_bUpdateHomeScreen = false;
    	public void setUpdateHomeScreen(boolean bUpdateHomeScreen){
    		m_bUpdateHomeScreen = bUpdateHomeScreen;
    	}
    	
    	public boolean getUpdateHomeScreen(){
    		return m_bUpdateHomeScreen;
    	}
    }
    
    /**
     * Reads the root sceneVersion attribute of the backup file in the app's files directory; any
     * parse or I/O failure, including a missing file, returns null.
     */
    private static String getBackupSenseVersion(Context context) {
		String strVersion = null;
		String strPath = Utils.getFilesDirPath(context, "currentSceneBackup.xml");
		try {
			File fXmlFile = new File(strPath);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(fXmlFile);
			doc.getDocumentElement().normalize();
			// DOM getAttribute returns an empty string for a missing attribute, which
			// saveSceneInfo treats like a missing version.
			strVersion = doc.getDocumentElement().getAttribute(
							ATTRIBUTE_SCENEVERSION);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strVersion;
    }
    
    /**
     * Reads the same backup file as getBackupSenseVersion and reports whether its root homeScreen
     * attribute is exactly "0"; a missing file or attribute gives false.
     */
    private static boolean isBackupFeedHome(Context context) {
    	boolean bFeedHome = false;
		String strPath = Utils.getFilesDirPath(context, "currentSceneBackup.xml");
		try {
			File fXmlFile = new File(strPath);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(fXmlFile);
			doc.getDocumentElement().normalize();
			String homeScreen = doc.getDocumentElement().getAttribute(
					HOMESCREEN);
			// Only the exact string "0" counts; "00" or " 0" would give false.
			bFeedHome = homeScreen.equals(("0"));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bFeedHome;
    }

}
