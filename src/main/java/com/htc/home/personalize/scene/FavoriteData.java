/*
 * Describes one launcher item, made up of package, class, screen, cell position and container, and
 * turns it into a single XML "item" element string. A static check accepts only items on screen 0
 * and row 0, in columns 0 to 3, whose container is -101, and it logs any item it rejects.
 */
package com.htc.home.personalize.scene;

import android.util.Log;

import java.io.ByteArrayOutputStream;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class FavoriteData
{
    private static final String TAG = "FavoriteData";
    
    private static final String KEY_TAG_ITEM = "item";
    private static final String KEY_ATTR_ITEMTYPE = "itemType";
    private static final String KEY_VALUE_APP = "application";
    private static final String KEY_ATTR_PACKAGENAME = "packageName";
    private static final String KEY_ATTR_CLASSNAME = "className";
    private static final String KEY_ATTR_SCREEN = "screen";
    private static final String KEY_ATTR_CELLX = "cell_x";
    private static final String KEY_ATTR_CELLY = "cell_y";
    private static final String KEY_ATTR_CONTAINER = "container";
    
    public static final int ITEM_APPLICATION = 0;
    public static final int ITEM_SHORTCUT = 1;
    /**
     * The only container value that IsFavoriteDataValid accepts.
     */
    public static final int DEFAULT_CONTAINER = -101;
    /**
     * Largest cell x that IsFavoriteDataValid accepts, so valid columns are 0 through 3.
     */
    private static final int MAX_LAUNCH_BAR_X = 3;
    
    public String m_strPackageName;
    public String m_strClassName;
    /**
     * Defaults to application and is never read by toXmlString, which always writes
     * itemType="application".
     */
    public int m_nItemtype = ITEM_APPLICATION;
    public int m_nScreen, m_nX, m_nY, m_nContainer;
    
    public FavoriteData() {
    }
    
    public FavoriteData(String packageName, String className, int screenNum, 
            int x, int y, int container) {
        m_strPackageName = packageName;
        m_strClassName = className;
        m_nScreen = screenNum;
        m_nX = x;
        m_nY = y;
        m_nContainer = container;
    }
    
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("packageName: " + m_strPackageName + ", ");
        result.append("className: " + m_strClassName + ", ");
        result.append("screen: " + m_nScreen + ", ");
        result.append("x: " + m_nX + ", ");
        result.append("y: " + m_nY + ", ");
        result.append("Container: " + m_nContainer);
        
        return result.toString();
    }
    
    /**
     * Serializes into an in-memory stream, producing one element such as item with
     * itemType="application", packageName, className, screen="0", cell_x="2", cell_y="0" and
     * container="-101". No startDocument call is made, so no XML declaration is written. strResult
     * is set only after flush, so if creating the serializer or any write throws, the method logs
     * the error and returns null.
     */
    public String toXmlString() {
        String strResult = null;
        XmlSerializer serializer;
        ByteArrayOutputStream bar = new ByteArrayOutputStream( );
        try {
            serializer = XmlPullParserFactory.newInstance().newSerializer();
            serializer.setOutput(bar, null);
            serializer.startTag(null, KEY_TAG_ITEM);
            serializer.attribute(null, KEY_ATTR_ITEMTYPE, KEY_VALUE_APP);
            serializer.attribute(null, KEY_ATTR_PACKAGENAME, m_strPackageName);
            serializer.attribute(null, KEY_ATTR_CLASSNAME, m_strClassName);
            serializer.attribute(null, KEY_ATTR_SCREEN, String.valueOf(m_nScreen));
            serializer.attribute(null, KEY_ATTR_CELLX, String.valueOf(m_nX));
            serializer.attribute(null, KEY_ATTR_CELLY, String.valueOf(m_nY));
            serializer.attribute(null, KEY_ATTR_CONTAINER, String.valueOf(m_nContainer));
            serializer.endTag(null, KEY_TAG_ITEM);
            // Flush pushes any output the serializer still buffers into bar before bar is read as
            // a string.
            serializer.flush();
            strResult = bar.toString();
            bar.close();
            Log.d(TAG, "toXmlString: " + strResult);
        } catch (XmlPullParserException e) {
            Log.e(TAG, "XmlSerializer XmlPullParserException: " + e);
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "XmlSerializer Exception: " + e);
            e.printStackTrace();
        }
        return strResult;
    }
    
    /**
     * Requires non-empty package and class names, screen 0, row 0, x from 0 to 3 and the default
     * container; e.g. x=4 or container -100 fails, is logged and returns false.
     */
    public static boolean IsFavoriteDataValid(FavoriteData data) {
        if (data.m_strPackageName == null || data.m_strPackageName.isEmpty() ||
                data.m_strClassName == null || data.m_strClassName.isEmpty() ||
                data.m_nScreen != 0 || data.m_nX < 0 || data.m_nX > MAX_LAUNCH_BAR_X ||
                data.m_nY != 0 || data.m_nContainer != DEFAULT_CONTAINER) {
            Log.w(TAG, "FavoriteData is invalid: " + data);
            return false;
        }
        
        return true;
    }
}
