/*
 * Builds widget-picker entries from rows of the launcher's widget-types content provider. Each
 * entry wraps one WidgetItem and, optionally, the group item it belongs to. The static collect
 * methods run the query and deserialize each row's properties blob, skipping rows that fail. They
 * also link children to their group rows and number the styles within each group. Each entry
 * lazily resolves its display name from the owning app's resources and caches its preview in a
 * soft reference. When there is no icon resource, the preview comes from extra properties, taken
 * from the group's sub-items or from a reflectively created plugin object. compareTo orders
 * entries by locale-collated name, then by style index.
 */
package com.htc.home.personalize.widgetpicker;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.htc.home.WidgetItemInterface;
import com.htc.home.WidgetItemProperties;
import com.htc.home.personalize.HtcWidgetScanner;
import com.htc.home.personalize.R;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.lang.ref.SoftReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class MyWidgetInfo1 implements MyWidgetInfo {

    private static final String TAG = MyWidgetInfo1.class.getSimpleName();

    /**
     * Category id of settings widgets. Their names get the settings label as a prefix, and
     * collectSettingWidgetInfo keeps only these.
     */
    private static final int WIDGET_CATEGORY_SETTINGS = 200;

    private final Context ctx;

    /** style 1st = 0, 2nd = 1 ... */
    private final int styleIndex;

    /**
     * -1 if no parent, otherwise the item type of the parent.
     */
    private int parentId = -1;

    /**
     * Localized name, computed on the first getLocalizedName call and reused afterwards.
     */
    private String name;

    /**
     * A soft reference lets the system reclaim the preview under memory pressure. getPreviewImage
     * reloads it when it has been cleared.
     */
    SoftReference<Drawable> preview;
    final WidgetItem        widget;
    /** null if no parent */
               WidgetItem        parent;

    /**
     *
     * @param widget
     * @param parent if null means no parent
     * @param context
     * @param styleIndex position of this widget among those with the same parent
     */
    private MyWidgetInfo1(WidgetItem widget, WidgetItem parent, Context context, int styleIndex) {
        // The constructor is private, so entries come only from the collect methods. parentId
        // stays -1 unless a parent item is given.
        this.widget = widget;
        this.parent = parent;
        this.ctx = context;
    	if(parent != null){
        	this.parentId = parent.mItemType;
    	}
        this.styleIndex = styleIndex;
        Log.d(TAG, "MyWidgetInfo1: widget="+widget
                +" parent="+parent+" styleIndex="+styleIndex);
    }

    /**
     * The item type is the row _id read by the collect methods.
     */
    public int getId() {
        return widget.mItemType;
    }

    public int getStyleIndex() {
        return styleIndex;
    }

    public int getSpanX() {
        return widget.mSpanX;
    }

    public int getSpanY() {
        return widget.mSpanY;
    }

    public int getParentId() {
        return parentId;
    }

    public String getPackageName() {
        return widget.mPackageName;
    }

    public String getClassName() {
        return widget.mPluginClassname;
    }

    public String getWidgetName(){
    	return widget.mWidgetName;
    }
    
    /**
     * When a parent exists, its package and text resource are used, so every style in a group
     * shows the group's name. A missing package becomes a RuntimeException. Settings widgets get
     * the form "<settings label> - <name>".
     */
    public String getLocalizedName() {
        if (name == null) {
            WidgetItem tmp;
            if (parent == null) {
                tmp = widget;
            } else {
                tmp = parent;
            }
            try {
                name = ctx.getPackageManager()
                        .getResourcesForApplication(tmp.mPackageName)
                        .getString(tmp.mTextResource);
            } catch (PackageManager.NameNotFoundException e) {
                throw new RuntimeException(e);
            }

            if (WIDGET_CATEGORY_SETTINGS == tmp.getCategoryId()) {
                name = ctx.getString(R.string.settings) + " - " + name;
            }
            if (widget.mIconResource > 0) {
                Log.d(TAG, "getLocalizedName: release resource 'parent'");
            }
        }
        return name;
    }
    
    /**
     * A positive icon resource is loaded from the widget's own app, with one retry after System.gc
     * on OutOfMemoryError. Otherwise the drawable is requested from the extra properties, using
     * that same id. Lookup failures are printed, and the result stays null.
     */
    public Drawable getPreviewImage() {
        Drawable d = preview == null ? null : preview.get();
        if (d != null) {
            Log.d(TAG, "getPreviewImage: preview cache hit");
        } else {
            Log.d(TAG, "getPreviewImage: no preview cache");
            int resId = widget.mIconResource;
            if(resId > 0){
	            try {
	                // Retry once after a GC if decoding runs out of memory
	                try{
	                    d = ctx.getPackageManager()
	                            .getResourcesForApplication(widget.mPackageName)
	                            .getDrawable(resId);
	                } catch(OutOfMemoryError e){
	                    System.gc();
	                    Log.w(TAG, "getPreviewImage: shit happends! "
	                            +widget.mWidgetName);
	                    e.printStackTrace();
	                    d = ctx.getPackageManager()
                                .getResourcesForApplication(widget.mPackageName)
                                .getDrawable(resId);
	                }
	            }
				catch (Resources.NotFoundException e) {
	                e.printStackTrace();
	            } catch (PackageManager.NameNotFoundException e) {
	                e.printStackTrace();
	            }
            }else{
            	WidgetItemProperties tempProperties = getProperties();
            	try{
            		if(tempProperties != null) d = tempProperties.getDrawable(resId);
            	} catch(OutOfMemoryError e){
                    System.gc();
                    Log.w(TAG, "getPreviewImage: shit happends! "
                            +widget.mWidgetName);
                    d = tempProperties.getDrawable(resId);
                }
            }
            
            if(d==null){
                Log.w(TAG, "getPreviewImage: d=null name="+getLocalizedName()+" id="+getId() +" ");
            }

            // A null result is wrapped too. Its get() then returns null, so a failed load is
            // attempted again on the next call.
            preview = new SoftReference<Drawable>(d);
        }
        return d;
    }

    /**
     * With a parent, the group is fetched by the parent's item type, and the properties come from
     * the sub-item whose name equals this widget's name; if several match, the last one wins.
     * Without a parent, the plugin class is created from its package and its properties are used.
     * Every lookup or reflection failure is swallowed, and the method returns null.
     */
    public WidgetItemProperties getProperties(){

        WidgetItemProperties tempProperties = null;

        if(parent != null){

        	HtcWidgetScanner.WidgetGroupItem mWidgetGroup = HtcWidgetScanner.getWidgetGroupItem(ctx, parent.mItemType);
        	WidgetItemInterface[] tempItems = mWidgetGroup.mGroupItem.listSubItems();

        	for(WidgetItemInterface w:tempItems){
        		if(w.getName().equals(widget.mWidgetName)){
        			tempProperties = w.getExtraProperties();
        		}
        	}
        }else{
        	try {
            	// CONTEXT_INCLUDE_CODE gives a class loader that can load the other package's
            	// classes. The plugin class is initialized and built through its public
            	// no-argument constructor.
            	Context context = ctx.createPackageContext(widget.mPackageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        		ClassLoader classLoader = context.getClassLoader();
        		Class<?> clazz = Class.forName(widget.mPluginClassname, true, classLoader);
            	Constructor<?> constructor = clazz.getConstructor();
            	Object object = constructor.newInstance();
            	// Objects that do not implement WidgetItemInterface leave the result null.
            	if(object instanceof WidgetItemInterface){
            		WidgetItemInterface wgtItem = (WidgetItemInterface)object;
            		tempProperties = wgtItem.getExtraProperties();
            	}
        	} catch (PackageManager.NameNotFoundException e) {
        	}catch (SecurityException e) {
        	} catch (IllegalArgumentException e) {
        	} catch (ClassNotFoundException e) {
        	} catch (NoSuchMethodException e) {
        	} catch (InstantiationException e) {
        	} catch (IllegalAccessException e) {
        	} catch (InvocationTargetException e) {
        	}
        }

        return tempProperties;
    }

    /**
     * Queries rows with item_category=2, sorted by parent_id. It keeps only rows whose category id
     * is the settings category. Each kept entry has no parent and style index 0.
     */
    public static List<MyWidgetInfo> collectSettingWidgetInfo(Context ctx) {
        ArrayList<MyWidgetInfo> ret = new ArrayList<MyWidgetInfo>();

        Log.d(TAG, "collectSettingWidgetInfo:");

        ContentResolver cr = ctx.getContentResolver();
        String where = "item_category=2";
        Cursor cursor = cr.query(LauncherSettings.WidgetItemTypes.CONTENT_URI, null, where,
                null, "parent_id ASC");

        // Column indexes are resolved once, before the loop.
        int idxId = cursor.getColumnIndex("_id");

        int idxPackageName = cursor.getColumnIndex("package_name");

        int idxPluginClassname = cursor.getColumnIndex("plugin_classname");

        int idxWidgetName = cursor.getColumnIndex("widget_name");

        int idxItemCategory = cursor.getColumnIndex("item_category");

        int idxParentId = cursor.getColumnIndex("parent_id");

        int idxTextResource = cursor.getColumnIndex("text_resource");

        int idxIconResource = cursor.getColumnIndex("icon_resource");

        int idxSpanX = cursor.getColumnIndex("span_x");

        int idxSpanY = cursor.getColumnIndex("span_y");

        int idxLayoutResource = cursor.getColumnIndex("layout_resource");

        int idxExtraProperties = cursor.getColumnIndex("extra_properties");

        try {

            while (cursor.moveToNext()) {

                WidgetItem item = new WidgetItem(ctx);

                item.mItemType = cursor.getInt(idxId);
                item.mPackageName = cursor.getString(idxPackageName);
                item.mPluginClassname = cursor.getString(idxPluginClassname);
                item.mWidgetName = cursor.getString(idxWidgetName);
                item.mItemCategory = cursor.getInt(idxItemCategory);
                item.mTextResource = cursor.getInt(idxTextResource);
                item.mIconResource = cursor.getInt(idxIconResource);
                item.mSpanX = cursor.getInt(idxSpanX);
                item.mSpanY = cursor.getInt(idxSpanY);
                item.mLayoutResource = cursor.getInt(idxLayoutResource);
                item.mParentId = cursor.getInt(idxParentId);
                try {
                    // The blob holds a Java-serialized Properties object. A missing blob, a read
                    // error or a wrong class logs the problem and skips the whole row.
                    ByteArrayInputStream in = new ByteArrayInputStream(cursor
                            .getBlob(idxExtraProperties));
                    item.mProps = (Properties) new ObjectInputStream(in)
                            .readObject();
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage(), e);
                    continue;
                }

                WidgetItem p = null;
                if (WIDGET_CATEGORY_SETTINGS == item.getCategoryId()) {
                    MyWidgetInfo1 tmp = new MyWidgetInfo1(item, p, ctx, 0);
                    ret.add(tmp);
                }
            }

        } finally {
            // The finally block closes the cursor even when reading a row throws.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * An itemType of -1 selects every row with a non-zero category. Any other value selects that
     * row plus the rows whose parent is it. Group rows are not returned as entries. They are
     * appended to widgetGroup when it is not null.
     */
    public static List<MyWidgetInfo> collectWidgetInfo(Context ctx, int itemType,ArrayList<WidgetItem> widgetGroup) {
        ArrayList<MyWidgetInfo> ret = new ArrayList<MyWidgetInfo>();

        Log.d(TAG, "collectWidgetInfo:");

        ArrayList<WidgetItem> groupItems = new ArrayList<WidgetItem>();

        ContentResolver cr = ctx.getContentResolver();
        String where = "item_category!=0";
        if (-1 != itemType) {
            // Include the item itself as well as its children
            where += " AND (parent_id=" + itemType + " OR _id=" + itemType + ")";
        }
        Cursor cursor = cr.query(LauncherSettings.WidgetItemTypes.CONTENT_URI,
                null, where, null, "parent_id ASC");

        int idxId = cursor
                .getColumnIndex("_id");

        int idxPackageName = cursor
                .getColumnIndex("package_name");

        int idxPluginClassname = cursor
                .getColumnIndex("plugin_classname");

        int idxWidgetName = cursor
                .getColumnIndex("widget_name");

        int idxItemCategory = cursor
                .getColumnIndex("item_category");

        int idxParentId = cursor
                .getColumnIndex("parent_id");

        int idxTextResource = cursor
                .getColumnIndex("text_resource");

        int idxIconResource = cursor
                .getColumnIndex("icon_resource");

        int idxSpanX = cursor
                .getColumnIndex("span_x");

        int idxSpanY = cursor
                .getColumnIndex("span_y");

        int idxLayoutResource = cursor
                .getColumnIndex("layout_resource");

        int idxExtraProperties = cursor
                .getColumnIndex("extra_properties");

        try {
            // Remembers the last matched group, so consecutive children of the same parent skip
            // the linear search. Sorting by parent_id keeps such children together.
            WidgetItem lastParent = null;
            while (cursor.moveToNext()) {

                WidgetItem item = new WidgetItem(ctx);

                item.mItemType = cursor.getInt(idxId);
                item.mPackageName = cursor.getString(idxPackageName);
                item.mPluginClassname = cursor.getString(idxPluginClassname);
                item.mWidgetName = cursor.getString(idxWidgetName);
                item.mItemCategory = cursor.getInt(idxItemCategory);
                item.mTextResource = cursor.getInt(idxTextResource);
                item.mIconResource = cursor.getInt(idxIconResource);
                item.mSpanX = cursor.getInt(idxSpanX);
                item.mSpanY = cursor.getInt(idxSpanY);
                item.mLayoutResource = cursor.getInt(idxLayoutResource);
                item.mParentId = cursor.getInt(idxParentId);

                // Parse this item's serialized properties
                try {
                    ByteArrayInputStream in = new ByteArrayInputStream(cursor
                            .getBlob(idxExtraProperties));
                    item.mProps = (Properties) new ObjectInputStream(in)
                            .readObject();
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage(), e);
                    continue;
                }

                // A child finds its group only if the group row was read earlier in this same
                // loop.
                if (WidgetItem.ITEM_CAT_GROUP == item.mItemCategory) {
                    Log.d(TAG, "parent " + item.mWidgetName);
                    groupItems.add(item);
                } else {

                    WidgetItem p = null;
                    int styleIndex = 0;
                    if (-1 != item.mParentId) {
                        // Look up its parent
                        if (null != lastParent
                                && lastParent.mItemType == item.mParentId) {
                            p = lastParent;
                        } else {
                            for (WidgetItem w : groupItems) {
                                if (w.mItemType == item.mParentId) {
                                    p = lastParent = w;
                                    break;
                                }
                            }
                        }
                        // Orphans are still added, with a null parent and a parentId of -1.
                        if (null == p) {
                            Log.d(TAG, "orphan " + item.mWidgetName);
                        } else {
                            Log.d(TAG, "widget " + item.mWidgetName);
                        }

                        // Style index follows the last widget with the same parent
                        for (int i = ret.size() - 1; i >= 0; i--) {
                            if (((MyWidgetInfo1) ret.get(i)).parent == p) {
                                styleIndex = ret.get(i).getStyleIndex() + 1;
                                break;
                            }
                        }
                    } else {
                        // Rows with parent_id -1 always get style index 0.
                        Log.d(TAG, "no parent " + item.mWidgetName);
                    }

                    MyWidgetInfo1 tmp = new MyWidgetInfo1(item, p, ctx, styleIndex);
                    ret.add(tmp);
                }
            }

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // Group rows are handed over only after the cursor has been closed.
        if (null != widgetGroup) {
            widgetGroup.addAll(groupItems);
        }
        return ret;
    }

    /**
     * An entry compared with itself gives 0. Different names are ordered by the default-locale
     * Collator. Equal names put the lower style index first, so two "Clock" styles order 0 before
     * 1. Equal name and style give 0.
     */
    public int compareTo(MyWidgetInfo that) {
        if (this != that) {
            String sThis = getLocalizedName();
            String sThat = that.getLocalizedName();
            if (!sThis.equals(sThat)) {
                Collator collator = Collator.getInstance();
                return collator.compare(sThis, sThat);
            } else if (getStyleIndex() != that.getStyleIndex()) {
                return getStyleIndex() < that.getStyleIndex() ? -1 : 1;
            }
        }
        return 0;
    }
}
