/*
 * Holds one saved item of a scene (widget, shortcut or folder) and maps it onto the favorites
 * table. FavoriteDBColumn and FAVORITE_DB_COLUMNS pair each column name with its SQL type, and
 * CreateFavoriteItemTableSQL builds the CREATE TABLE statement from them. A constructor fixes
 * position, span and container, then one setAs call sets the type and the package, class, provider
 * or widget names that go with it. Two Properties sets travel with the item as XML byte arrays;
 * the local set also decides the shortcut sub-kind and feeds the website shortcut getters.
 * IsFavoriteDataValid filters items by container and grid bounds, and toXmlString writes one
 * compact item element.
 */
package com.htc.home.personalize.SceneProvider;

import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;

import com.htc.home.personalize.BackupManager.XmlGenerator.Utils;
import com.htc.home.personalize.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 *
 * Scene database stucture to represent one favorite item consists of the following:
 *
 * 1. scene id (element name: scene_id)
 * 2. title, e.g. the folder name (element name: title)
 * 3. screen id (element name: screen)
 * 4. cell x (element name: cellX)
 * 5. cell y (element name: cellY)
 * 6. span x / span y (element names: spanX, spanY)
 * 7. type [app_widget, htc_widget, htc_fx_widget, shortcut, folder] (element name: type)
 * 8. properties (element name: properties)
 * 9. local properties (element name: local_properties)
 * 10. for AppWidget(both android or htc), htc fx widget or shortcut(app shortcut or non-app shortcut):
 *      - container: default to -100 (element name: container)
 *      - package_name (element name: package_name)
 *      - provider_name (element name: provider_name)
 *      - class_name (element name: class_name)
 *
 */
public class FavoriteItem {

    /**
     * Each constant pairs a column name from the String fields below with the SQL type text that
     * follows it in the CREATE TABLE statement; the trailing numbers match each column's position
     * in FAVORITE_DB_COLUMNS.
     */
    public enum FavoriteDBColumn {
        _ID( ID, "INTEGER PRIMARY KEY" ),                                                                                                                   //0
        /**
         * The foreign key ties each favorite to a scene row, so deleting or renumbering that scene
         * deletes or updates its favorites too.
         */
        SCENE_ID( FavoriteItem.SCENE_ID, "INTEGER REFERENCES scene(" + Scene.SceneDbColumn._ID.name + ") ON DELETE CASCADE ON UPDATE CASCADE" ),          //1
        TITLE( FavoriteItem.TITLE, "TEXT" ),                                                                                                                //2
        SCREEN( FavoriteItem.SCREEN, "INTEGER" ),                                                                                                           //3
        CELLX( FavoriteItem.CELLX, "INTEGER" ),                                                                                                             //4
        CELLY( FavoriteItem.CELLY, "INTEGER" ),                                                                                                             //5
        SPANX( FavoriteItem.SPANX, "INTEGER" ),                                                                                                             //6
        SPANY( FavoriteItem.SPANY, "INTEGER" ),                                                                                                             //7
        TYPE( FavoriteItem.TYPE, "TEXT" ),                                                                                                                  //8
        CONTAINER( FavoriteItem.CONTAINER, "INTEGER" ),                                                                                                     //9
        PACKAGE_NAME( FavoriteItem.PACKAGE_NAME, "TEXT" ),                                                                                                  //10
        PROVIDER_NAME( FavoriteItem.PROVIDER_NAME, "TEXT" ),                                                                                                //11
        CLASS_NAME( FavoriteItem.CLASS_NAME, "TEXT" ),                                                                                                      //12
        WIDGET_NAME( FavoriteItem.WIDGET_NAME, "TEXT" ),                                                                                                    //13
        PROPERTIES( FavoriteItem.PROPERTIES, "TEXT" ),                                                                                                      //14
        LOCAL_PROPERTIES( FavoriteItem.LOCAL_PROPERTIES, "TEXT" );                                                                                          //15

        /**
         * Column name as written into SQL; it shadows Enum.name(), so use this field and not the
         * constant's own name.
         */
        public final String name;
        public final String type;

        private FavoriteDBColumn( String name, String type ) {
            this.name = name;
            this.type = type;
        }
    }

    public static final String FAVORITE_TABLE_NAME                          = "favorites";
    public static final String AUTHORITY                                    = "com.htc.home.personalize.SceneProvider.SceneProvider";
    /**
     * The path segment is "favorite", not the table name "favorites"; the two strings are separate
     * and must not be assumed equal.
     */
    public static final Uri CONTENT_URI                                     = Uri.parse( "content://" + AUTHORITY + "/favorite" );

    private static final String LOG_TAG                                     = Logger.getLogTag( FavoriteItem.class );

    public static final String ID                                           = "_id";
    public static final String SCENE_ID                                     = "scene_id";
    public static final String SCREEN                                       = "screen";
    public static final String CELLX                                        = "cellX";
    public static final String CELLY                                        = "cellY";
    public static final String SPANX                                        = "spanX";
    public static final String SPANY                                        = "spanY";
    public static final String CONTAINER                                    = "container";
    public static final String TITLE                                        = "title";
    public static final String TYPE                                         = "type";
    public static final String PACKAGE_NAME                                 = "package_name";
    public static final String CLASS_NAME                                   = "class_name";
    public static final String WIDGET_NAME                                  = "widget_name";
    public static final String PROVIDER_NAME                                = "provider_name";
    public static final String PROPERTIES                                   = "properties";
    public static final String LOCAL_PROPERTIES                             = "local_properties";

    /**
     * The order of this array alone decides the column order in the generated CREATE TABLE
     * statement; adding a column to the enum has no effect on the table until it is also listed
     * here.
     */
    public static final FavoriteDBColumn[] FAVORITE_DB_COLUMNS              = new FavoriteDBColumn[]{
        FavoriteDBColumn._ID                ,
        FavoriteDBColumn.SCENE_ID           ,
        FavoriteDBColumn.TITLE              ,
        FavoriteDBColumn.SCREEN             ,
        FavoriteDBColumn.CELLX              ,
        FavoriteDBColumn.CELLY              ,
        FavoriteDBColumn.SPANX              ,
        FavoriteDBColumn.SPANY              ,
        FavoriteDBColumn.TYPE               ,
        FavoriteDBColumn.CONTAINER          ,
        FavoriteDBColumn.PACKAGE_NAME       ,
        FavoriteDBColumn.PROVIDER_NAME      ,
        FavoriteDBColumn.CLASS_NAME         ,
        FavoriteDBColumn.WIDGET_NAME        ,
        FavoriteDBColumn.PROPERTIES         ,
        FavoriteDBColumn.LOCAL_PROPERTIES
    };

    /**
     * Container values: -100 marks items placed on the home screen grid, and -101 marks launch bar
     * shortcuts, which IsFavoriteDataValid always rejects.
     */
    public static final int DEFAULT_HOMESCREEN_CONTAINER                    = -100;
    public static final int DEFAULT_LAUNCHBAR_SHORTCUTS_CONTAINER           = -101;

    /**
     * Highest column index a launch bar item may use, so valid cellX values are 0 to 3.
     */
    private static final int MAX_LAUNCH_BAR_X                               = 3;

    /**
     * These strings are stored in the type column and compared with equals by the isXxx checks, so
     * changing one breaks reading rows already saved.
     */
    public static final String TYPE_APP_WIDGET                              = "app_widget";
    public static final String TYPE_HTC_WIDGET                              = "htc_widget";
    public static final String TYPE_HTC_FX_WIDGET                           = "htc_fx_widget";
    public static final String TYPE_SHORTCUT                                = "shortcut";
    public static final String TYPE_FOLDER                                  = "folder";

    /**
     * Tag and attribute names used only by toXmlString.
     */
    private static final String KEY_TAG_ITEM                                = "item";
    private static final String KEY_ATTR_PACKAGENAME                        = "packageName";
    private static final String KEY_ATTR_CLASSNAME                          = "className";
    private static final String KEY_ATTR_SCREEN                             = "screen";
    private static final String KEY_ATTR_CELLX                              = "cell_x";
    private static final String KEY_ATTR_CELLY                              = "cell_y";
    private static final String KEY_ATTR_CONTAINER                          = "container";
    private static final String KEY_ATTR_ITEMTYPE                           = "itemType";
    private static final String KEY_VALUE_APP                               = "application";


    private static final String EMPTY_STRING                                = "";
    /**
     * Encoding name handed to Properties.storeToXML for both property sets.
     */
    private static final String XML_ENCODING_UTF8                           = "Utf-8";

    private int m_nSceneId;
    private String m_strTitle;
    private int m_nScreenId;
    private int m_nCellX;
    private int m_nCellY;
    private int m_nSpanX;
    private int m_nSpanY;
    private String m_strType;
    private int m_nContainer;
    private String m_strPackageName;
    private String m_strProviderName;
    private String m_strClassName;

    /**
     * Widget name and folder id are not among the class Javadoc's stored fields; the folder id has
     * no column in FAVORITE_DB_COLUMNS and is only set by setAsFolder.
     */
    private String m_strWidgetName;
    private String m_strFolderId;
    /**
     * Both sets may be null; every reader below checks for null before use, and the from-XML
     * setters create an empty set on demand.
     */
    private Properties mProperties;
    private Properties mLocalProperties;

    /**
     * Joins the columns as "name type" pairs with commas between them, giving "CREATE TABLE IF NOT
     * EXISTS favorites (_id INTEGER PRIMARY KEY,scene_id INTEGER REFERENCES ...,local_properties
     * TEXT);".
     */
    public static String CreateFavoriteItemTableSQL() {
        Logger.d( LOG_TAG, "CreateFavoriteItemTableSQL" );
        StringBuilder createTableSqlBuilder = new StringBuilder();
        // IF NOT EXISTS makes the statement harmless to run again on a database that already has
        // the table.
        createTableSqlBuilder.append( "CREATE TABLE IF NOT EXISTS "+ FAVORITE_TABLE_NAME + " (" );
        int length = FAVORITE_DB_COLUMNS.length;
        for( int i = 0; i < length; i++ ) {
            FavoriteDBColumn columnInfo = FAVORITE_DB_COLUMNS[i];
            createTableSqlBuilder.append( columnInfo.name + " " + columnInfo.type );
            // The comma goes only between entries, since a trailing comma before ")" would be a
            // SQL syntax error.
            if( i != length - 1 ) {
                createTableSqlBuilder.append( ',' );
            }
        }
        createTableSqlBuilder.append( ");" );
        return createTableSqlBuilder.toString();
    }

    /**
     * Shortest form: a 1 x 1 item on the home screen container (-100), reached through the
     * five-argument constructor.
     */
    public FavoriteItem( int scene_id, int screen, int cellx, int celly ) {
        this( scene_id, screen, cellx, celly, DEFAULT_HOMESCREEN_CONTAINER );
    }

    /**
     * Fills in a 1 x 1 span, so a call with screen 2, cell (1, 3) covers only that one cell.
     */
    public FavoriteItem( int scene_id, int screen, int cellx, int celly, int nContainer ) {
        this( scene_id, screen, cellx, celly, 1, 1, nContainer );
    }

    public FavoriteItem( int scene_id, int screen, int cellx, int celly, int spanx, int spany ) {
        this( scene_id, screen, cellx, celly, spanx, spany, DEFAULT_HOMESCREEN_CONTAINER );
    }

    /**
     * All constructors end here; type, names and properties stay null until a setAs call or a
     * property setter runs.
     */
    public FavoriteItem( int scene_id, int screen, int cellx, int celly, int spanx, int spany, int nContainer ) {
        m_nSceneId = scene_id;
        m_nScreenId = screen;
        m_nCellX = cellx;
        m_nCellY = celly;
        m_nSpanX = spanx;
        m_nSpanY = spany;
        m_nContainer = nContainer;
    }

    /**
     * HTC widget item; the class name is also used as the provider name
     * @param strPakcageName
     * @param strPackageClassName
     * @param strWidgetName
     */
    public void setAsWidget( String strPakcageName, String strPackageClassName, String strWidgetName ) {
        // Uses the same type as setAsHtcWidget but also stores the class and widget names, and
        // copies the class name into the provider name so getComponentName returns package/class
        // for these items.
        m_strType = TYPE_HTC_WIDGET;
        m_strPackageName = strPakcageName;
        m_strClassName = strPackageClassName;
        m_strWidgetName = strWidgetName;
        m_strProviderName = strPackageClassName;
    }

    /**
     * HTC fx widget
     * @param strPakcageName
     * @param strPackageClassName
     * @param strProviderName
     */
    public void setAsFxWidget( String strPakcageName, String strPackageClassName, String strProviderName ) {
        // Unlike setAsWidget, the provider name is given separately and the widget name is left as
        // it was.
        m_strType = TYPE_HTC_FX_WIDGET;
        m_strPackageName = strPakcageName;
        m_strClassName = strPackageClassName;
        m_strProviderName = strProviderName;
    }

    /**
     * App widget, which is for android
     * @param strPackageName
     * @param strProviderName
     */
    public void setAsAppWidget(String strPackageName, String strProviderName ) { 
        // Only type, package and provider are written; any class or widget name from an earlier
        // call stays in place.
        m_strType = TYPE_APP_WIDGET;
        m_strPackageName = strPackageName;
        m_strProviderName = strProviderName;
    }
    
    /**
     * Same fields as setAsAppWidget but with the TYPE_HTC_WIDGET string, so isHtcWidget and not
     * isAppWidget returns true afterwards.
     */
    public void setAsHtcWidget(String strPackageName, String strProviderName ) {
        m_strType = TYPE_HTC_WIDGET;
        m_strPackageName = strPackageName;
        m_strProviderName = strProviderName;
    }
    
    /**
     * App and non-app shortcuts share this type; which one the item is depends only on the local
     * properties (see isWithIntentSerialized), not on anything set here.
     */
    public void setAsShortcut( String strPackageName, String strPackageClassName ) {
        m_strType = TYPE_SHORTCUT;
        m_strPackageName = strPackageName;
        m_strClassName = strPackageClassName;
    }

    /**
     * A folder keeps its name in the title column; package, class and provider names are left
     * untouched.
     */
    public void setAsFolder(String strFolderName, String strFolderId) {
        m_strType = TYPE_FOLDER;
        m_strTitle = strFolderName;
        m_strFolderId = strFolderId;
    }

    /**
     * Same as the five-argument setAsDirty but also stores a title, so a folder row read back from
     * the table keeps its name.
     */
    public void setAsDirty(String strFolderName, String strType, String strPackageName, String strClassName, String strProviderName, String strWidgetName) {
        m_strTitle = strFolderName;
        setAsDirty(strType, strPackageName, strClassName, strProviderName, strWidgetName);
    }

    /**
     *  Onces you know the item is dirty type with specific type
     */
    public void setAsDirty(String strType, String strPackageName, String strClassName, String strProviderName, String strWidgetName) {
        // Copies every value as given, nulls included, and accepts any type string, so an unknown
        // type simply makes all the isXxx checks return false.
        m_strType = strType;
        m_strPackageName = strPackageName;
        m_strClassName = strClassName;
        m_strWidgetName = strWidgetName;
        m_strProviderName = strProviderName;
    }

    public void setContainer( int nContainer ) {
        m_nContainer = nContainer;
    }

    public int getSceneId() {
        return m_nSceneId;
    }

    public String getTitle() {
        return m_strTitle;
    }

    public int getScreenId() {
        return m_nScreenId;
    }

    public int getCellX() {
        return m_nCellX;
    }

    public int getCellY() {
        return m_nCellY;
    }

    public int getSpanX() {
        return m_nSpanX;
    }

    public int getSpanY() {
        return m_nSpanY;
    }

    public String getType() {
        return m_strType;
    }

    public int getContainer() {
        return m_nContainer;
    }

    public String getPackageName() {
        return m_strPackageName;
    }

    public String getProviderName() {
        return m_strProviderName;
    }

    public String getClassName() {
        return m_strClassName;
    }

    public String getWidgetName() {
        return m_strWidgetName;
    }

    public String getFolderId() {
        return m_strFolderId;
    }

    /**
     * Builds "package/class" from the package and provider names; for package "com.example.app"
     * and provider "com.example.app.Clock" ComponentName.flattenToString gives
     * "com.example.app/.Clock", shortening the class after the package prefix.
     */
    public String getComponentName() {
        // Null names become empty strings so the ComponentName constructor always gets non-null
        // values.
        String strPackageName = ( null == m_strPackageName ) ? EMPTY_STRING : m_strPackageName;
        String strClassName = ( null == m_strProviderName ) ? EMPTY_STRING : m_strProviderName;
        return new ComponentName( strPackageName, strClassName ).flattenToString();
    }

 // @formatter:off

    public String getWebsiteShortcutTitle() {
        // The three website getters return "" when the key is absent or the local properties are
        // null.
        return getStringFromLocalProperties( LocalPropertiesKeyValue.TITLE, EMPTY_STRING );
    }

    public String getWebsiteShortcutIconPath() {
        return getStringFromLocalProperties( LocalPropertiesKeyValue.ICON_PATH, EMPTY_STRING );
    }

    public String getWebsiteShortcutURL() {
        return getStringFromLocalProperties( LocalPropertiesKeyValue.URL, EMPTY_STRING );
    }

    /**
     * Falls back to the default in two cases: no local properties (logged as an error) or the key
     * missing from them.
     */
    private String getStringFromLocalProperties( String strKey, String strDefaultValue ) {
        String strValue = strDefaultValue;
        if( null == mLocalProperties ) {
            Logger.e( LOG_TAG, "mLocalProperties is null" );
        } else {
            strValue = mLocalProperties.getProperty( strKey, strDefaultValue );
        }
        return strValue;
    }

    /**
     * Only the exact strings "true" and "false" change the result; "TRUE", "1" or a missing key
     * all leave the default, so getBooleanFromLocalProperties(key, false) on "TRUE" returns false.
     */
    private boolean getBooleanFromLocalProperties( String strKey, boolean bDefaultValue ) {
        boolean bReturnValue = bDefaultValue;
        if( null == mLocalProperties ) {
            Logger.e( LOG_TAG, "mLocalProperties is null" );
        } else {
            String strValue = mLocalProperties.getProperty( strKey, EMPTY_STRING );
            if( LocalPropertiesKeyValue.VALUE_TRUE.equals( strValue ) ) {
                bReturnValue = true;
            } else if( LocalPropertiesKeyValue.VALUE_FALSE.equals( strValue ) ) {
                bReturnValue = false;
            } else {
                // NOP
            }
        }
        return bReturnValue;
    }


    /**
     * A set that exists but holds no entries counts as having no properties.
     */
    private boolean isWithProperty() {
        return mProperties != null && mProperties.size() > 0;
    }

    public Properties getProperties() {
        return mProperties;
    }

    /**
     * Returns null both when the set is null and when it is empty, so the column is written as
     * null rather than as an XML document with no entries.
     */
    public byte[] getPropertiesAsXML() {
        byte[] baProperties = null;    // return null if no properties data
        if( null == mProperties ) {
            Logger.i( LOG_TAG, "mProperties is null" );
        } else if( isWithProperty() ) {
            ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
            try {
                // If storing fails, the error is only printed and whatever bytes were already
                // written are still returned below.
                mProperties.storeToXML( byteOutStream, null, XML_ENCODING_UTF8 );
            } catch( IOException e1 ) {
                e1.printStackTrace();
            }
            baProperties = byteOutStream.toByteArray();
        }
        return baProperties;
    }

    public Properties getLocalProperties() {
        return mLocalProperties;
    }

    /**
     * Unlike getPropertiesAsXML, an empty local set still produces an XML document here; only a
     * null set yields null.
     */
    public byte[] getLocalPropertiesAsXML() {
        byte[] baProperties = null;    // return null if no properties data
        if( null == mLocalProperties ) {
            Logger.i( LOG_TAG, "mProperties is null" );
        } else {
            ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
            try {
                mLocalProperties.storeToXML( byteOutStream, null, XML_ENCODING_UTF8 );
            } catch( IOException e1 ) {
                e1.printStackTrace();
            }
            baProperties = byteOutStream.toByteArray();
        }
        return baProperties;
    }

    public void setProperties( Properties properties ) {
        mProperties = properties;
    }

    /**
     * Null input leaves the properties unchanged; otherwise entries from the XML are added to the
     * existing set.
     */
    public void setPropertiesFromXML( byte[] baProperties ) {
        if( null == baProperties ) {
            Logger.i( LOG_TAG, "bytesProperties is null" );
            return;
        } else if( null == mProperties ) {
            Logger.i( LOG_TAG, "mProperties is null" );
            // The set is created only when needed, so a set passed earlier to setProperties is
            // filled in place and changes are seen by whoever else holds it.
            mProperties = new Properties();
        } else {
            // NOP
        }

        ByteArrayInputStream byteInputeStream = new ByteArrayInputStream( baProperties );
        try {
            // loadFromXML adds or overwrites keys but never removes old ones, so calling this
            // twice merges both documents; a malformed document is only printed, leaving the set
            // as loading left it.
            mProperties.loadFromXML( byteInputeStream );
        } catch( InvalidPropertiesFormatException e ) {
            e.printStackTrace();
        } catch( IOException e ) {
            e.printStackTrace();
        }
    }

    public void setLocalProperties( Properties properties ) {
        mLocalProperties = properties;
    }

    /**
     * Same flow as setPropertiesFromXML, applied to the local set that the shortcut checks and
     * website getters read.
     */
    public void setLocalPropertiesFromXML( byte[] baProperties ) {
        if( null == baProperties ) {
            Logger.i( LOG_TAG, "bytesProperties is null" );
            return;
        } else if( null == mLocalProperties ) {
            Logger.i( LOG_TAG, "mProperties is null" );
            mLocalProperties = new Properties();
        } else {
            // NOP
        }

        ByteArrayInputStream byteInputeStream = new ByteArrayInputStream( baProperties );
        try {
            mLocalProperties.loadFromXML( byteInputeStream );
        } catch( InvalidPropertiesFormatException e ) {
            e.printStackTrace();
        } catch( IOException e ) {
            e.printStackTrace();
        }
    }

    public boolean isAppWidget() {
        return TYPE_APP_WIDGET.equals( getType() );
    }

    public boolean isHtcWidget() {
        return TYPE_HTC_WIDGET.equals( getType() );
    }

    public boolean isHtcFxWidget() {
        return TYPE_HTC_FX_WIDGET.equals( getType() );
    }

    public boolean isShortcut() {
        return TYPE_SHORTCUT.equals( getType() );
    }

    public boolean isWebsiteShortcut() {
        // Both the shortcut type and a WEBSITE_SHORTCUT value of exactly "true" are needed; with
        // no local properties this is false.
        return isShortcut() && getBooleanFromLocalProperties( LocalPropertiesKeyValue.WEBSITE_SHORTCUT, false );
    }

    /**
     * Exactly one of isNonAppShortcut and isAppShortcut is true for any shortcut; an item with no
     * local properties counts as an app shortcut.
     */
    public boolean isNonAppShortcut() {
        return isShortcut() && isWithIntentSerialized();
    }

    public boolean isAppShortcut() {
        return isShortcut() && !isWithIntentSerialized();
    }

    /**
     * Passing null as the default turns this into a presence test: the key counts even when its
     * value is an empty string.
     */
    private boolean isWithIntentSerialized() {
        return null != getStringFromLocalProperties( LocalPropertiesKeyValue.INTENT_SERIALIZED, null );
    }

    /**
     * Keys and values read from the local properties set; the key text is matched exactly,
     * including case.
     */
    public static class LocalPropertiesKeyValue {
        public static final String TITLE                    = "title";
        public static final String ICON                     = "icon";
        public static final String ICON_PATH                = "icon_path";
        public static final String URL                      = "url";
        public static final String INTENT_SERIALIZED        = "intent.serialized";
        public static final String WEBSITE_SHORTCUT         = "WEBSITE_SHORTCUT";
        public static final String VALUE_TRUE               = "true";
        public static final String VALUE_FALSE              = "false";
    }

 // @formatter:on

    @Override
    public String toString() {
        // Produces one line such as "scene_id: 3, title: null, screen: 0, CELL: (1, 2), SPAN: (1,
        // 1), type: shortcut, ...", used in the validation warnings below.
        int nSceneId = m_nSceneId;
        String strTitle = getTitle();
        int nScreenId = getScreenId();
        String strCell = "(" + getCellX() + ", " + getCellY() + ")";
        String strSpan = "(" + getSpanX() + ", " + getSpanY() + ")";
        String strInfo = "scene_id: " + nSceneId + ", title: " + strTitle + ", screen: " + nScreenId + ", CELL: " + strCell + ", SPAN: " + strSpan + ", type: "
                + getType() + ", container: " + getContainer() + ", package_name: " + getPackageName() + ", " + "provider_name: " + getProviderName()
                + ", class_name: " + getClassName() + ", widget_name: " + getWidgetName();
        return strInfo;
    }

    /**
     * Chooses the check by container: -100 goes through the grid bounds check, -101 is always
     * rejected, and any other container value passes with no check at all.
     */
    public static boolean IsFavoriteDataValid( FavoriteItem favoriteItem, Context context ) {
        boolean bValid = true;
        if( DEFAULT_HOMESCREEN_CONTAINER == favoriteItem.m_nContainer ) {
            // FavoriteData that in the container of home screen.
            bValid = IsHomeScreenFavoriteDataValid( favoriteItem, context );
        } else if( DEFAULT_LAUNCHBAR_SHORTCUTS_CONTAINER == favoriteItem.m_nContainer ) {
            // Launch bar shortcuts are kept out of scenes on purpose, so this branch never
            // consults IsLaunchBarFavoriteDataValid.
            bValid = false;
            Logger.d( LOG_TAG, "Scene will not include the hotseat shortcuts." );
        } else {
            // Items in other containers are accepted as they are.
        }
        return bValid;
    }

    /**
     * An item is valid only if it fits inside the grid size read from Utils.getCellCountFromPrism,
     * called with a key string and the number 4 for each axis.
     */
    private static boolean IsHomeScreenFavoriteDataValid( FavoriteItem favoriteItem, Context context ) {
        boolean bValid = true;
        int nCountX = Utils.getCellCountFromPrism( context, "cell_count_x", 4 );
        int nCountY = Utils.getCellCountFromPrism( context, "cell_count_y", 4 );
        // With a grid 4 wide, cellX 1 and spanX 3 end at 4 and pass, while cellX 2 and spanX 3 end
        // at 5 and fail; spans below 1 and negative screens or cells fail too.
        if( ( favoriteItem.m_nScreenId < 0 ) || ( favoriteItem.m_nCellX < 0 ) || ( favoriteItem.m_nSpanX < 1 ) || ( favoriteItem.m_nCellX + favoriteItem.m_nSpanX > nCountX )
                || ( favoriteItem.m_nCellY < 0 ) || ( favoriteItem.m_nSpanY < 1 ) || ( favoriteItem.m_nCellY + favoriteItem.m_nSpanY > nCountY ) || ( favoriteItem.m_nContainer != DEFAULT_HOMESCREEN_CONTAINER ) ) {
            bValid = false;
            Logger.w( LOG_TAG, "FavoriteData is invalid: " + favoriteItem );
        }
        return bValid;
    }

    /**
     * A launch bar item must sit on screen 0, row 0, in a column from 0 to MAX_LAUNCH_BAR_X, and
     * use container -101.
     */
    private static boolean IsLaunchBarFavoriteDataValid( FavoriteItem favoriteItem ) {
        boolean bValid = true;
        if( ( favoriteItem.m_nScreenId != 0 ) || ( favoriteItem.m_nCellX < 0 ) || ( favoriteItem.m_nCellX > MAX_LAUNCH_BAR_X ) || ( favoriteItem.m_nCellY != 0 )
                || ( favoriteItem.m_nContainer != DEFAULT_LAUNCHBAR_SHORTCUTS_CONTAINER ) ) {
            bValid = false;
            Logger.w( LOG_TAG, "FavoriteData is invalid: " + favoriteItem );
        }
        return bValid;
    }

    /**
     * Writes one empty item element with the fixed itemType "application" plus package, class,
     * screen, cell and container attributes, whatever the item's own type; spans, names and
     * properties are left out.
     */
    public String toXmlString( ) {
        ByteArrayOutputStream out = new ByteArrayOutputStream( );
        String serializedString = null;
        try {
            XmlPullParserFactory xpf = XmlPullParserFactory.newInstance( );
            XmlSerializer mXmlSerializer = xpf.newSerializer( );
            // No startDocument call is made, so the result is a bare element with no XML
            // declaration in front of it.
            mXmlSerializer.setOutput( out, null );

            mXmlSerializer.startTag( null, KEY_TAG_ITEM );
            mXmlSerializer.attribute(null, KEY_ATTR_ITEMTYPE, KEY_VALUE_APP);
            mXmlSerializer.attribute( null, KEY_ATTR_PACKAGENAME, m_strPackageName );
            mXmlSerializer.attribute( null, KEY_ATTR_CLASSNAME, m_strClassName );
            mXmlSerializer.attribute( null, KEY_ATTR_SCREEN, String.valueOf( m_nScreenId ) );
            mXmlSerializer.attribute( null, KEY_ATTR_CELLX, String.valueOf( m_nCellX ) );
            mXmlSerializer.attribute( null, KEY_ATTR_CELLY, String.valueOf( m_nCellY ) );
            mXmlSerializer.attribute( null, KEY_ATTR_CONTAINER, String.valueOf( m_nContainer ) );
            mXmlSerializer.endTag( null, KEY_TAG_ITEM );
            mXmlSerializer.flush( );
            // The bytes are decoded with the platform default charset, since no charset is passed
            // to toString.
            serializedString = out.toString( );
            out.close( );
            Logger.d( LOG_TAG, "toXmlString: " + serializedString );
        } catch( XmlPullParserException pe ) {
            Logger.e( LOG_TAG, "XmlSerializer XmlPullParserException: " + pe );
            pe.printStackTrace( );
        } catch( Exception e ) {
            Logger.e( LOG_TAG, "XmlSerializer Exception: " + e );
            e.printStackTrace( );
        }
        return serializedString;
    }
}
