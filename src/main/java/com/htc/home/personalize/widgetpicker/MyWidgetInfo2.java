/*
 * Turns rows of the launcher's widget-type table into widget picker entries and loads each entry's
 * preview image on demand. collectWidgetInfo reads rows with a non-zero item_category in parent_id
 * order and keeps group rows as parents. It builds one MyWidgetInfo2 for every other row, with a
 * style index counted per parent and a name taken from the parent's package, or from the row's own
 * package when no parent is found. getPreviewImage later loads the drawable from the package's
 * resources or from the matching group sub-item's extra properties, and caches it behind a soft
 * reference.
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
import com.htc.home.personalize.HtcWidgetScanner;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class MyWidgetInfo2 implements MyWidgetInfo {

    /**
     * Used for the package manager and for the scanner lookup in getPreviewImage.
     */
    private final Context ctx;
    /**
     * The row's _id; child rows name their group through this value in parent_id.
     */
    private final int id;
    /**
     * widget name
     */
    private final String wgtName;
    private final String pkgName;

    /**
     * package drawable id
     *
     * @see #getPreviewImage()
     */
    private final int previewRes;

    private final int parentId;

    /**
     * Position of this widget among its parent's children, counted from 1 in collection order.
     */
    private final int styleIndex;

    private final String localizedName;

    /**
     * The garbage collector may clear this cache under memory pressure; getPreviewImage reloads
     * the image when it is empty.
     */
    private SoftReference<Drawable> preview;

    private static final String TAG = MyWidgetInfo2.class.getSimpleName();

    public MyWidgetInfo2(Context ctx, int id, String wgtName, String pkgName, int previewRes,
            int parentId, int styleIndex, String localizedName) {
        this.ctx = ctx;
        this.id = id;
        this.wgtName = wgtName;
        this.pkgName = pkgName;
        this.previewRes = previewRes;
        this.parentId = parentId;
        this.styleIndex = styleIndex;
        this.localizedName = localizedName;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int getParentId() {
        return parentId;
    }

    @Override
    public int getStyleIndex() {
        return styleIndex;
    }

    /**
     * Spans, package and class name are not tracked by this type: both spans report -1 and both
     * names report null.
     */
    @Override
    public int getSpanX() {
        return -1;
    }

    @Override
    public int getSpanY() {
        return -1;
    }

    @Override
    public String getPackageName() {
        return null;
    }

    @Override
    public String getClassName() {
        return null;
    }

    @Override
    public int compareTo(MyWidgetInfo another) {
        assert false : "compareTo not implemented yet";
        return 0;
    }

    @Override
    public String getLocalizedName() {
        return localizedName;
    }

    @Override
    public Drawable getPreviewImage() {
        // A missing or cleared cache leads to a fresh load, and so does an earlier load that
        // stored a reference to null.
        Drawable d = (preview == null) ? null : preview.get();
        if (d == null) {
            Log.d(TAG, "getView: no cache");
            // A positive resource id is read from the widget package's own resources; zero or less
            // takes the drawable from the scanner's group item for parentId.
            if (this.previewRes > 0) {
                try {
                    try {
                        d = ctx.getPackageManager().getResourcesForApplication(pkgName)
                                .getDrawable(previewRes);
                    } catch (OutOfMemoryError e) {
                        // free memory and retry once
                        System.gc();
                        Log.w(TAG, "getView: shit happends! " + this.wgtName);
                        e.printStackTrace();
                        // After System.gc the load is tried once more; a second OutOfMemoryError
                        // is not caught here and reaches the caller.
                        d = ctx.getPackageManager().getResourcesForApplication(pkgName)
                                .getDrawable(previewRes);
                    }
                } catch (Resources.NotFoundException e) {
                    // A missing resource or package leaves d null, which is logged and cached
                    // below.
                    e.printStackTrace();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                // Requires the scanner to return a group for parentId, since its item list is read
                // without a check.
                HtcWidgetScanner.WidgetGroupItem mWidgetGroup = HtcWidgetScanner.getWidgetGroupItem(
                        ctx, parentId);

                WidgetItemInterface[] tempItems = mWidgetGroup.mGroupItem.listSubItems();
                // Sub-items are matched by widget name, and the loop does not stop at a match, so
                // when several match, the last one's drawable is kept.
                for (WidgetItemInterface w : tempItems) {
                    if (w.getName().equals(wgtName) && w.getExtraProperties() != null) {
                        try {
                            d = w.getExtraProperties().getDrawable(previewRes);
                        } catch (OutOfMemoryError e) {
                            System.gc();
                            Log.w(TAG, "getView: shit happends! " + this.wgtName);
                            e.printStackTrace();
                            d = w.getExtraProperties().getDrawable(previewRes);
                        }
                    }
                }
            }
            if (d == null) {
                Log.w(TAG, "getView: d=null name=" + this.getLocalizedName() + " id=" + getId()
                        + " ");
            } else {
                Log.d(TAG, "getView: d.hight=" + d.getIntrinsicHeight() + " d.width="
                        + d.getIntrinsicWidth());
            }
            // Stored even when d is null, so the next call tries the load again.
            preview = new SoftReference<Drawable>(d);
        }
        return d;
    }

    /**
     * Get widget list from db.
     *
     * @param ctx
     *            {@link Context}
     * @return List<{@link MyWidgetInfo}>
     */
    public static List<MyWidgetInfo> collectWidgetInfo(Context ctx) {
        // ret holds only non-group rows; parents holds the group rows read so far, and those are
        // all that the lookup below can search.
        final List<MyWidgetInfo> ret = new ArrayList<MyWidgetInfo>();
        Log.d(TAG, "collectWidgetInfo:");
        final List<WidgetItem> parents = new ArrayList<WidgetItem>();
        ContentResolver cr = ctx.getContentResolver();
        // Ordering by parent_id puts each parent's children in one run, which lets lastParent
        // answer most lookups without scanning parents.
        Cursor cursor = cr.query(LauncherSettings.WidgetItemTypes.CONTENT_URI, null,
                "item_category!=0", null,
                "parent_id ASC");
        // Column indexes are resolved once before the loop; Cursor.getColumnIndex gives -1 for a
        // column that is absent.
        final int idxId = cursor.getColumnIndex("_id");
        final int idxPackageName = cursor
                .getColumnIndex("package_name");
        final int idxPluginClassname = cursor
                .getColumnIndex("plugin_classname");
        final int idxWidgetName = cursor
                .getColumnIndex("widget_name");
        final int idxItemCategory = cursor
                .getColumnIndex("item_category");
        final int idxParentId = cursor.getColumnIndex("parent_id");
        final int idxTextResource = cursor
                .getColumnIndex("text_resource");
        final int idxIconResource = cursor
                .getColumnIndex("icon_resource");
        final int idxSpanX = cursor.getColumnIndex("span_x");
        final int idxSpanY = cursor.getColumnIndex("span_y");
        final int idxLayoutResource = cursor
                .getColumnIndex("layout_resource");
         final int idxExtraProperties =
         cursor.getColumnIndex("extra_properties");
            // The last parent matched, reused while consecutive rows share the same parent_id.
            WidgetItem lastParent = null;
            try {
                while (cursor.moveToNext()) {
                    WidgetItem item = new WidgetItem(ctx);
                    // mItemType carries the row's _id, and parents are matched by comparing it
                    // with a child's parent_id.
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
                        // A missing or unreadable blob leaves mProps null; the row is still
                        // listed, since nothing here reads the properties.
                        ByteArrayInputStream in = new ByteArrayInputStream(cursor.getBlob(idxExtraProperties));
                        final ObjectInputStream ois = new ObjectInputStream(in);
                        item.mProps = (Properties) ois.readObject();
                    } catch (Exception e) {
                        Log.d(TAG, e.getMessage(), e);
                    }
                    // Group rows only become parents and produce no picker entry.
                    if (WidgetItem.ITEM_CAT_GROUP == item.mItemCategory) {
                        Log.d(TAG, "parent " + item.mWidgetName);
                        parents.add(item);
                    } else {
                        WidgetItem p = null;
                        int styleIndex = 1;
                        // A parent_id of -1 skips the parent search, so the entry keeps style
                        // index 1 and takes its name from its own package.
                        if (-1 == item.mParentId) {
                            Log.d(TAG, "SunWuKong " + item.mWidgetName);
                        } else {
                            if (lastParent != null && lastParent.mItemType == item.mParentId) {
                                p = lastParent;
                            } else {
                                for (WidgetItem w : parents) {
                                    if (w.mItemType == item.mParentId) {
                                        p = w;
                                        lastParent = p;
                                        break;
                                    }
                                }
                            }
                            // A child whose group row has not been read yet, or does not exist,
                            // finds no parent and is handled like the -1 case for naming and style
                            // index.
                            if (p == null) {
                                Log.d(TAG, "orphan " + item.mWidgetName);
                            } else {
                                Log.d(TAG, "widget " + item.mWidgetName);
                            }
                            // style index follows the last sibling already collected
                            for (int i = ret.size() - 1; p != null && i >= 0; i--) {
                                if (ret.get(i).getParentId() == p.mItemType) {
                                    styleIndex = ret.get(i).getStyleIndex() + 1;
                                    break;
                                }
                            }
                        }
                        String localizedName = "";
                        // When a parent exists, its package and text resource give the label, so
                        // all children of a group share the group's name.
                        String tmpPkgName = p == null ? item.mPackageName : p.mPackageName;
                        int tmpTextRes = p == null ? item.mTextResource : p.mTextResource;
                        try {
                            localizedName = ctx.getPackageManager()
                                    .getResourcesForApplication(tmpPkgName)
                                    .getString(tmpTextRes);
                        } catch (PackageManager.NameNotFoundException e) {
                            // A missing package aborts the whole collection; the finally block
                            // still closes the cursor.
                            throw new RuntimeException(e);
                        }
                        // The row's own package and icon_resource become the preview source for
                        // getPreviewImage.
                        MyWidgetInfo2 tmp = new MyWidgetInfo2(ctx, item.mItemType,
                                item.mWidgetName, item.mPackageName, item.mIconResource,
                                item.mParentId, styleIndex, localizedName);
                        ret.add(tmp);
                    }
                }
            } finally {
                // Runs whether the loop finishes or throws.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return ret;

    }
}
