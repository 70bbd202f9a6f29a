/*
 * Exports one workspace's launcher items to XML in two steps. getFavoritesDataFromDB first reads
 * the favorites rows whose workspaceId matches. It builds an item for each row by dispatching on
 * the itemType column, and app widgets get the options loaded through AppWidgetDataHelper.
 * generateFavoritesXML then writes each of those items as an item element with attribute values
 * only. The caller owns the serializer and must have it ready for tags, because this code neither
 * starts nor ends the document.
 */
package com.htc.home.personalize.BackupManager.XmlGenerator;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;

import com.htc.home.personalize.util.BitmapUtils;
import com.htc.home.personalize.util.Logger;
import com.htc.home.personalize.util.Utilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.xmlpull.v1.XmlSerializer;

public class FavoritesData
{
    private static final String COLUMN_ID = BaseColumns._ID;

    private static final String COLUMN_TITLE = "title";
    private static final String COLUMN_ICON = "icon";
    private static final String COLUMN_INTENT = "intent";
    private static final String COLUMN_URI = "uri";
    private static final String COLUMN_ITEMTYPE = "itemType";
    private static final String COLUMN_SCREEN = "screen";
    private static final String COLUMN_CELLX = "cellX";
    private static final String COLUMN_CELLY = "cellY";
    private static final String COLUMN_SPANX = "spanX";
    private static final String COLUMN_SPANY = "spanY";
    private static final String COLUMN_PROPS = "props";
    private static final String COLUMN_APPWIDGETID = "appWidgetId";
    private static final String COLUMN_CONTAINER = "container";
    /**
     * Prepended to each widget property key when writing attributes, so key color becomes
     * attribute property.color.
     */
    private static final String PROPERTY_PREFIX = "property.";

    private static String LOG_TAG = Logger.getLogTag(FavoritesData.class);
    private static String AUTHORITY_LAUNCHER = "com.htc.launcher.settings";
    private static String TABLE_FAVORITES = "favorites";
    private static String PARAMETER_NOTIFY = "notify";
    /**
     * Favorites table URI carrying the query parameter notify=false; the same URI is used to
     * acquire the client and to run the query.
     */
    private static final Uri LAUNCHER_DB_FAVORITE_URI = Uri.parse("content://" + AUTHORITY_LAUNCHER + "/" + TABLE_FAVORITES +
                                                                                                        "?" + PARAMETER_NOTIFY + "=" + "false");

    private static String XML_TAG_ITEM = "item";
    private static String XML_ATT_ITEMTYPE = "itemType";
    private static String XML_ATT_PACKAGENAME = "packageName";
    private static String XML_ATT_PROVIDERNAME = "providerName";
    private static String XML_ATT_WIDGETNAME = "widgetName";
    private static String XML_ATT_CLASSNAME = "className";


    private static String XML_ATT_SCREEN = "screen";
    private static String XML_ATT_CELLX = "cell_x";
    private static String XML_ATT_CELLY = "cell_y";
    private static String XML_ATT_SPANX = "span_x";
    private static String XML_ATT_SPANY = "span_y";
    private static String XML_ATT_CONTAINER = "container";
    private static String XML_ATT_FOLDERID = "folderId";
    private static String XML_ATT_FOLDERPARENT = "parent";
    private static String XML_ATT_TITLE = "title";

    private static String XML_ATT_SHORTCUT_TYPE = "appType";

    /**
     * Value of the appType attribute; it is written only for items whose isNoneAppShortcut is
     * true.
     */
    private static String XML_ATT_VALUE_SHORTCUT_TYPE_NONE_APP_SHORTCUT = "noneAppShortcut";

    private static String XML_ATT_ICON = "icon";

    private static String XML_ATT_INTENT_SERIALIZED = "intent.serialized";

    /**
     * Returns the items of the workspace whose id is sSceneID, skipping rows that yield no item.
     * On any failure it returns the items collected so far, possibly none.
     */
    public static List<FavoriteItemFromRosie> getFavoritesDataFromDB(Context contxt, int sSceneID) {
        ContentResolver cr = contxt.getContentResolver();
        List<FavoriteItemFromRosie> sceneFavoriteItems = new ArrayList<FavoriteItemFromRosie>();
        // The id is appended as text, so 2 gives the selection workspaceId=2.
        String selectWhere_favorites = "workspaceId="+ sSceneID;
        Map<Integer, Bundle> appWidgetOptions = new HashMap<>();
        // If widget data cannot be read, the map stays empty. Each widget then looks up null and
        // ends up with empty properties.
        try {
            appWidgetOptions = AppWidgetDataHelper.queryAllAppWidgetData(contxt);
        } catch (Exception ex) {
            Logger.w(LOG_TAG, "Exception at getFavoritesDataFromDB", ex);
        }
        Cursor c = null;
        // acquireUnstableContentProviderClient returns null when no provider matches. The query
        // then throws inside the try, the exception is logged, and the method returns an empty
        // list.
        ContentProviderClient client = cr.acquireUnstableContentProviderClient(LAUNCHER_DB_FAVORITE_URI);
        try {
            c = client.query(LAUNCHER_DB_FAVORITE_URI, null, selectWhere_favorites, null, null);
            Logger.d(LOG_TAG, "selectWhere = " + selectWhere_favorites);
            Logger.d(LOG_TAG, "found favorites cursor count=" + (c == null ? "null" : Integer.valueOf(c.getCount())));
            // A null cursor skips the loop and yields an empty list.
            while (c != null && c.moveToNext()) {
                FavoriteItemFromRosie item = cursorToItem(c, contxt, appWidgetOptions);
                if (item != null) {
                    sceneFavoriteItems.add(item);
                }
            }
            // Returning here still runs the finally block, which closes the cursor and releases
            // the client.
            return sceneFavoriteItems;
        } catch (Exception e) {
            Logger.w(LOG_TAG, "Exception at getFavoritesDataFromDB", e);
        } finally {
            if (c != null) {
                c.close();
            } else {
                Logger.e(LOG_TAG, "c == null");
            }
            if (client != null) {
                client.release();
            }
        }

        return sceneFavoriteItems;
    }

    public static XmlSerializer generateFavoritesXML(final XmlSerializer aSerializer, List<FavoriteItemFromRosie> sceneFavoriteItems) throws IllegalArgumentException, IllegalStateException, IOException {

        for (FavoriteItemFromRosie item : sceneFavoriteItems) {
            // Items with no type are written nowhere, so they drop out of the XML silently.
            if (item == null || item.getItemType() == null) continue;
            aSerializer.startTag("", XML_TAG_ITEM);
                if (item.getItemType() != null) {
                    aSerializer.attribute("", XML_ATT_ITEMTYPE, item.getItemType());
                }
                if (item.getPackageName() != null) {
                    aSerializer.attribute("", XML_ATT_PACKAGENAME, item.getPackageName());
                }
                if (item.getClassName() != null) {
                    aSerializer.attribute("", XML_ATT_CLASSNAME, item.getClassName());
                }
                if (item.getProviderName() != null) {
                    aSerializer.attribute("", XML_ATT_PROVIDERNAME, item.getProviderName());
                }
                if (item.getWidgetName() != null) {
                    aSerializer.attribute("", XML_ATT_WIDGETNAME, item.getWidgetName());
                }
                // A folder gets its folder id and title. The title is first converted with
                // toValid3ByteUTF8String, and the original and converted titles are logged when
                // they differ.
                if (item.getItemType() == Utils.XML_VALUE_FLODER) {
                    String strFolderId = String.valueOf(item.getFolderId());
                    aSerializer.attribute("", XML_ATT_FOLDERID, strFolderId);
                    String strFolderTitle = Utilities.toValid3ByteUTF8String(item.getTitle());
                    if (!item.getTitle().equals(strFolderTitle)) {
                        Logger.d(LOG_TAG, "The folder name include invalid UTF-8 character: " + item.getTitle()
                                + ", replace: " + strFolderTitle);
                    }
                    aSerializer.attribute("", XML_ATT_TITLE, strFolderTitle);
                }
                // A non-app shortcut carries its appType marker plus whichever of intent, title
                // and icon are present. The icon is converted to a string by BitmapUtils.
                if (item.isNoneAppShortcut()) {
                    aSerializer.attribute("", XML_ATT_SHORTCUT_TYPE, XML_ATT_VALUE_SHORTCUT_TYPE_NONE_APP_SHORTCUT);

                    final String intentSerialize = item.getIntentSerialized();
                    final String title      = item.getTitle();
                    final Bitmap icon       = item.getBitmap();
                    if (intentSerialize != null) {
                        aSerializer.attribute("", XML_ATT_INTENT_SERIALIZED, intentSerialize);
                    }
                    if (title != null) {
                        aSerializer.attribute("", XML_ATT_TITLE, title);
                    }
                    if (icon != null) {
                        aSerializer.attribute("", XML_ATT_ICON, BitmapUtils.convertBitmapToString(icon));
                    }
                }

                // Screen, cell and span attributes are written for every item, whatever its type.
                aSerializer.attribute("", XML_ATT_SCREEN, String.valueOf(item.getScreenId()));
                aSerializer.attribute("", XML_ATT_CELLX, String.valueOf(item.getCellX()));
                aSerializer.attribute("", XML_ATT_CELLY, String.valueOf(item.getCellY()));
                aSerializer.attribute("", XML_ATT_SPANX, String.valueOf(item.getSpanX()));
                aSerializer.attribute("", XML_ATT_SPANY, String.valueOf(item.getSpanY()));
                Properties property = item.getProps();
                // A size above zero guarantees at least one name, so the do-while can read the
                // first element before it checks hasMoreElements. Entries whose value is null are
                // left out.
                if (property != null && property.size() != 0) {
                    item.setProp(property);
                    Enumeration<String> iter = (Enumeration<String>)property.propertyNames();
                    String strKey;
                    do {
                        strKey = iter.nextElement();
                        Logger.i(LOG_TAG, "Key: " + strKey + "Value: " + property.get(strKey));
                        if(property.get(strKey) != null){
                          aSerializer.attribute("", PROPERTY_PREFIX+strKey, String.valueOf(property.get(strKey)));
                        }

                    } while (iter.hasMoreElements());

                }

                // The container attribute is written only for values other than -100 and 0. Values
                // of 1 or more also get a parent attribute, for example container 5 gives the
                // folder constant from Utils followed by 5. A negative value such as -101 writes a
                // container but no parent.
                int container = item.getContainer();
                if (container != -100 && container != 0) {
                    aSerializer.attribute("", XML_ATT_CONTAINER, String.valueOf(container));
                }
                if(container >=1){
                    String folderParent = Utils.XML_VALUE_FLODER + container;
                    aSerializer.attribute("", XML_ATT_FOLDERPARENT, folderParent);
                }
              aSerializer.endTag("", XML_TAG_ITEM);
              // Each item element is followed by a newline text node.
              aSerializer.text("\n");
        }
        return aSerializer;

    }
    /**
     * Internal helper function to cursor item.
     *
     * @param c The cursor.
     * @param contxt The context.
     * @param htcAppWidgetOptions The app widget options keyed by app widget id.
     *
     * @return The item.
     */
    private static FavoriteItemFromRosie cursorToItem( Cursor c, Context contxt, Map<Integer, Bundle> htcAppWidgetOptions) {
        int container    = c.getInt(c.getColumnIndex(FavoritesData.COLUMN_CONTAINER));
        FavoriteItemFromRosie item = generateFavoriteItem(contxt, c, htcAppWidgetOptions);
        // Containers -100 and 0 leave the item at its default of 0, so generateFavoritesXML writes
        // no container attribute for them.
        if (container != -100 && container != 0 && item != null) {
            item.setContainer(container);
        }
        return item;
    }


    /**
     * Internal helper function.
     * Generate the favorite item from cursor.
     *
     * @param context The context.
     * @param c The cursor.
     *
     * @return The item, or null for scene info and unknown types.
     */
    private static FavoriteItemFromRosie generateFavoriteItem(final Context context, Cursor c, Map<Integer, Bundle> appWidgetOptions) {
        // Every column is read before the type is known, so each one must exist in the cursor even
        // when the branch taken never uses it.
        final String strTitle = c.getString(c.getColumnIndex(COLUMN_TITLE));
        final String writeTitle;
        // A null title becomes the empty string; only the shortcut and folder branches use it.
        if (strTitle == null) {
            writeTitle = "";
        } else {
            writeTitle = strTitle;
        }

        final String intentDescription = c.getString(c.getColumnIndex(COLUMN_INTENT));
        final String uri = c.getString(c.getColumnIndex(COLUMN_URI));
        final int id = c.getInt(c.getColumnIndex(COLUMN_ID));
        final int itemtype = c.getInt(c.getColumnIndex(COLUMN_ITEMTYPE));
        final int screen = c.getInt(c.getColumnIndex(COLUMN_SCREEN));
        final int cellx = c.getInt(c.getColumnIndex(COLUMN_CELLX));
        final int celly = c.getInt(c.getColumnIndex(COLUMN_CELLY));
        final int spanx = c.getInt(c.getColumnIndex(COLUMN_SPANX));
        final int spany = c.getInt(c.getColumnIndex(COLUMN_SPANY));
        final int appWidgetId = c.getInt(c.getColumnIndex(COLUMN_APPWIDGETID));

        FavoriteItemFromRosie item = null;
        Bundle options;

        ItemChecker itemChecker = new ItemChecker();
        // Scene info rows, and any type code with no branch below such as 2, leave item null so
        // the caller drops the row.
        if (!itemChecker.isSceneInfo(itemtype)) {
            if (itemChecker.isAppWidget(itemtype)) {
                Logger.i(LOG_TAG, "APPWIDGET");

                item = Utils.generateForAppWidget(intentDescription, appWidgetId, context, screen, cellx, celly, spanx, spany);
                // With no stored options for this widget id, null goes through
                // convertBundleToProperties and becomes empty Properties.
                options = appWidgetOptions.get(appWidgetId);
                Properties props = AppWidgetDataHelper.convertBundleToProperties(options);
                item.setProp(props);
            } else if (itemChecker.isHTCWidget(itemtype)) {
                Logger.i(LOG_TAG, "HTCWIDGET");
                item = Utils.generateForHTCWidget(intentDescription, context, screen, cellx, celly, spanx, spany);
            } else if (itemChecker.isFXWidget(itemtype)) {
                Logger.i(LOG_TAG, "FXWIDGET");
                item = Utils.generateForFxWidget(intentDescription, uri, screen, cellx, celly, spanx, spany);
            } else if (itemChecker.isApplication(itemtype)) {
                Logger.d(LOG_TAG, "APPLICATION");
                item = Utils.generateForApplication(intentDescription, screen, cellx, celly, spanx, spany);
            } else if (itemChecker.isShortCut(itemtype)) {
                Logger.d(LOG_TAG, "SHORTCUT");
                final PackageManager packageManager = context.getPackageManager();
                // The icon blob is decoded here; a blob that cannot be decoded gives a null
                // bitmap.
                byte[] iconBlob = c.getBlob(c.getColumnIndex(COLUMN_ICON));
                Bitmap bitmap  =  getIconFromCursor(iconBlob);
                item =  Utils.generateForNonAppShortcut(packageManager, intentDescription, writeTitle, bitmap, screen, cellx, celly, spanx, spany);
            } else if (itemChecker.isFolder(itemtype)) {
                item = Utils.generateForFolder(id, writeTitle, screen, cellx, celly, spanx, spany);
            }
        }

        return item;
    }

    /**
     * Returns null when the data cannot be decoded, which BitmapFactory reports by returning null.
     * A null array throws inside the try and is also turned into null.
     */
    private static Bitmap getIconFromCursor(byte[] byaData){
        Bitmap bitmap = null;
        try{
            bitmap = BitmapFactory.decodeByteArray(byaData, 0, byaData.length);
        }catch(Exception ex){
            bitmap =null;
        }
        return bitmap;
    }

   /**
     * Checker to check the item type.
     */
    private static class ItemChecker {
        /**
         * Values of the favorites itemType column; each check method compares against exactly one
         * of them.
         */
        private static final int ITEM_TYPE_SCENE_INFO = -1;
        private static final int ITEM_TYPE_APPLICATION = 0;
        private static final int ITEM_TYPE_SHORTCUT = 1;
        private static final int ITEM_TYPE_FOLDER = 3;
        private static final int ITEM_TYPE_APPWIDGET = 4;
        private static final int ITEM_TYPE_HTCWIDGET = 5;
        private static final int ITEM_TYPE_FXWIDGET = 6;

        public ItemChecker(){

        }

        /**
         * Check the item is a scene info.
         *
         * @param itemType The item type.
         * @return True for scene info.
         */
        private boolean isSceneInfo(int itemType) {
            boolean bIsSceneInfo = false;
            if (itemType == ITEM_TYPE_SCENE_INFO) {
                bIsSceneInfo = true;
            }
            return bIsSceneInfo;
        }


        /**
         * Check the item is an AppWidget.
         *
         * @param itemType The item type.
         * @return True for AppWidget.
         */
        private boolean isAppWidget(int itemType) {
            boolean bIsAppWidget = false;
            if (itemType == ITEM_TYPE_APPWIDGET) {
                bIsAppWidget = true;
            }
            return bIsAppWidget;
        }

        /**
         * Check the item is HTC widget only.
         *
         * @param itemType The item type.
         * @return True for HTC widget only.
         */
        private boolean isHTCWidget(int itemType) {
            boolean bIsHTCWidget = false;
            if (itemType == ITEM_TYPE_HTCWIDGET) {
                bIsHTCWidget = true;
            }
            return bIsHTCWidget;
        }

        /**
         * Check the item is an FX widget.
         *
         * @param itemType The item type.
         * @return True for FX widget only.
         */
        private boolean isFXWidget(int itemType) {
            boolean bIsFXWidget = false;
            if (itemType == ITEM_TYPE_FXWIDGET) {
                bIsFXWidget = true;
            }
            return bIsFXWidget;
        }

        /**
         * Check the item is an application.
         *
         * @param itemType The item type.
         * @return True for application.
         */
        private boolean isApplication(int itemType) {
            boolean bIsApplication = false;
            if (itemType == ITEM_TYPE_APPLICATION) {
                bIsApplication = true;
            }
            return bIsApplication;
        }

        /**
         * Check the item is a shortcut.
         *
         * @param itemType The item type.
         * @return True for shortcut.
         */
        private boolean isShortCut(int itemType) {
            boolean bIsShortCut = false;
            if (itemType == ITEM_TYPE_SHORTCUT) {
                bIsShortCut = true;
            }
            return bIsShortCut;
        }

        /**
         * Check the item is a folder.
         *
         * @param itemType The item type.
         * @return True for folder.
         */
        private boolean isFolder(int itemType) {
            boolean bIsFolder = false;
            if (itemType == ITEM_TYPE_FOLDER) {
                bIsFolder = true;
            }
            return bIsFolder;
        }
    }
}
