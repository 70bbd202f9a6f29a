/*
 * Builds component-replacement maps from a fixed system XML file. Each item in the file pairs one
 * "target" component with "base" or "remove" components. Both public entry points run the same
 * parse with a different child tag, so one file can hold separate maps for applications and for
 * app widgets. The XML is read through ParserUtils into an Entry tree, and the root tag is checked
 * before the items are walked. The result is a Bundle keyed by flattened short component strings,
 * or null when the root tag or item list does not fit.
 */
package com.htc.home.personalize.SceneProvider.util;

import android.content.ComponentName;
import android.os.Bundle;

import com.htc.home.personalize.SceneProvider.Entry;
import com.htc.home.personalize.util.Logger;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class MappingTableParser {
    private static final String LOG_TAG = Logger.getLogTag(MappingTableParser.class);

    /*
     * <FavoriteItemMap> <item> <application type="target"> <packageName>com.a.package.name</packageName> <className>com.a.package.name.classA</className>
     * </application> <application type="base"> <packageName>com.a.package.name</packageName> <className>com.a.package.name.classB</className> </application>
     * </item> </FavoriteItemMap> 1. Item: Mapping information list. 2. Application: Application (component) to mapping. 3. Type: Indicate this is a 'Target' or
     * 'Base' application. Target: The replacement application. Base: The be replaced application. 4. Package: Application package name. 5. Class: the base
     * class name.
     */

    private static final String MAPPING_XML_PATH = "/system/customize/resource/package_mapping.xml";

    // Tag
    // Mapping xml tag
    private static final String TAG_FAVORITEITEMMAP = "FavoriteItemMap";

    private static final String TAG_ITEM = "item";
    private static final String TAG_APPLICATION = "application";
    private static final String TAG_PACKAGENAME = "packageName";
    private static final String TAG_CLASSNAME = "className";

    private static final String TAG_APP_WIDGET = "appWidget";

    // Attribute
    private static final String ATT_TYPE = "type";

    private static final String VALUE_TARGET = "target";
    private static final String VALUE_BASE = "base";
    private static final String VALUE_REMOVE = "remove";

    /**
     * Returns the map built from application elements: each base component string maps to its
     * item's target string, and where an item has no target each remove component maps to null.
     * Returns null when the file's root tag or item list does not fit.
     */
    public Bundle parseAppPackageMap() {
        Bundle bundle = new Bundle();
        bundle = parsePackageMap(MAPPING_XML_PATH, TAG_APPLICATION);
        return bundle;
    }

    /**
     * Builds the same kind of map as parseAppPackageMap, but from the appWidget elements of the
     * same file.
     */
    public Bundle parseAppWidgetPackageMap() {
        Bundle bundle = new Bundle();
        bundle = parsePackageMap(MAPPING_XML_PATH, TAG_APP_WIDGET);
        return bundle;
    }

    /**
     * Walks each item on its own: the target, base list and remove list are reset before the next
     * item. Keys written by a later item overwrite the same keys from an earlier one.
     */
    private Bundle parsePackageMap(String strXmlPath, String strTagType) {
        Bundle componentMapBundle = new Bundle();
        ArrayList<String> strBaseComponentList;
        ArrayList<String> strRemoveComponentList;
        ComponentName targetComponent;
        ComponentName baseComponent;
        Entry srcEntry, itemEntry;
        ArrayList<Entry> itemEntryList;
        String strPackageName = null, strClassName = null;

        srcEntry = getEntryFromXml(strXmlPath);

        if (srcEntry == null) {
            componentMapBundle = null;
        } else if (srcEntry != null && srcEntry.getTag() != null
                && !srcEntry.getTag().equals(TAG_FAVORITEITEMMAP)) { // verify xml tag.
            componentMapBundle = null;
        } else {
            itemEntryList = srcEntry.getEntryByTag(TAG_ITEM);
            if (itemEntryList == null) {
                componentMapBundle = null;
            } else {
                for (Entry itEntry : itemEntryList) {
                    itemEntry = itEntry;
                    // Items holding no element of the requested tag are skipped, which keeps
                    // application and appWidget elements of a shared item apart.
                    ArrayList<Entry> applicationEntryList = itemEntry.getEntryByTag(strTagType);
                    if (applicationEntryList != null) {
                        strBaseComponentList = new ArrayList<String>();
                        strRemoveComponentList = new ArrayList<String>();

                        targetComponent = null;
                        baseComponent = null;
                        for (Entry ee : applicationEntryList) {
                            Entry applicationEntry = ee;
                            Bundle entryInfo = applicationEntry.getInfo();
                            // Get attr "type"
                            String strType = entryInfo.getString(ATT_TYPE, "");

                            strPackageName = null;
                            strClassName = null;

                            ArrayList<Entry> elementList = applicationEntry.getEntryByTag(TAG_PACKAGENAME); // get packageName entry.
                            // If several packageName (or className) children exist, the last one's
                            // text is kept.
                            for (Entry temp : elementList) {
                                strPackageName = temp.getText();
                            }

                            elementList = applicationEntry.getEntryByTag(TAG_CLASSNAME); // get className entry.
                            for (Entry temp : elementList) {
                                strClassName = temp.getText();
                            }

                            if (strPackageName != null && strClassName != null) {

                                // prepare mapped java class.
                                if (strType != null && strType.equals(VALUE_TARGET)) {
                                    // Only the first target in an item counts; later targets are
                                    // logged and ignored.
                                    if (targetComponent == null) {
                                        targetComponent = new ComponentName(strPackageName, strClassName);
                                    } else {
                                        Logger.w(LOG_TAG, "Multiple key component. Previous: " + targetComponent + ", New: " + strClassName);
                                    }
                                } else if (strType != null && strType.equals(VALUE_BASE)) {
                                    baseComponent = new ComponentName(strPackageName, strClassName);
                                    // flattenToShortString drops the package prefix from the class
                                    // when the class starts with it, e.g. package com.a with class
                                    // com.a.B gives "com.a/.B". These strings become the Bundle
                                    // keys and values.
                                    strBaseComponentList.add(baseComponent.flattenToShortString());

                                } else if (strType != null && strType.equals(VALUE_REMOVE)) {
                                    baseComponent = new ComponentName(strPackageName, strClassName);
                                    strRemoveComponentList.add(baseComponent.flattenToShortString());
                                }
                            } else {
                                Logger.w(LOG_TAG, "Retrieve null package/class name from mapping xml.");
                            }
                        }
                        // With a target, each base key maps to the target string and remove
                        // entries are ignored. Without one, each remove key is stored with a null
                        // value and base entries are dropped.
                        if (targetComponent != null) {
                            String strTargetComponent = targetComponent.flattenToShortString();
                            for (String tmp : strBaseComponentList) {
                                componentMapBundle.putString(tmp, strTargetComponent);
                            }
                        } else {
                            for (String tmp : strRemoveComponentList) {
                                componentMapBundle.putString(tmp, null);
                            }
                        }
                    }
                }
            }
        }

        return componentMapBundle;
    }

    /**
     * Logs the path, builds a pull parser over the file and turns it into an Entry tree through
     * ParserUtils.
     */
    private Entry getEntryFromXml(String strXmlPath) {
        Logger.d(LOG_TAG, "getEntryXml from : %s", strXmlPath);
        XmlPullParser xpp = ParserUtils.parseingXML2Xmlpullparser(strXmlPath);
        Entry srcEntry = ParserUtils.getEntryFromXpp(xpp);

        return srcEntry;
    }

}
