/*
 * Wraps an Activity, held through a WeakReference so the helper does not keep it alive, and styles
 * its action bar through ActionBarExt. On construction it colours the action bar and the window
 * background from Utilities colours and textures and makes the status bar translucent. On Lollipop
 * and later it also sets the task description when that colour is opaque. The window background is
 * a two-layer LayerDrawable: layer 0 fills the status bar strip and layer 1 holds the app
 * background below it. onConfigurationChanged swaps textures and plain colour by orientation. The
 * title, icon and drop-down views are created in the custom container the first time they are
 * needed and found by id afterwards. The drop-down menu is set up through setDropDownMenu,
 * setDropDownMenuEnabled and setDropDownMenuOnItemClickListener, and most methods do nothing once
 * the activity has been collected.
 */
package com.htc.font.util.widget;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.htc.font.util.R;
import com.htc.font.util.helper.Utilities;
import com.htc.lib1.cc.widget.ActionBarContainer;
import com.htc.lib1.cc.widget.ActionBarDropDown;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.ListPopupWindow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ActionBarHelper {

    /**
     * Lets a component hand out the ActionBarHelper it owns.
     */
    public static interface Getter {
        public ActionBarHelper getActionBarHelper();
    }

    /**
     * A drop-down entry: id is returned by the adapter as the item id, and title is shown as the
     * row's primary text.
     */
    public static class MenuItem {

        public int id;
        public String title;

        public MenuItem(int id, String title) {
            this.id = id;
            this.title = title;
        }
    }
    
    /**
     * Built lazily by getDropDown and then reused.
     */
    private ListPopupWindow mDropDown;
    private ArrayAdapter<MenuItem> mDropDownAdapter;
    private ActionBarExt mActionBarExt;
    /**
     * Read at click time rather than captured, so the listener can be set or replaced after the
     * menu is built.
     */
    private AdapterView.OnItemClickListener mItemClick;
    /**
     * A ColorDrawable of the multiply colour, used as the fallback background for both the action
     * bar and the status bar layer.
     */
    private Drawable mMultiplyColor;
    private Drawable mActionBarTexture;
    private Drawable mStatusBarTexture;
    private LayerDrawable mWindowBackground;
    
    private WeakReference<Activity> mActivity = new WeakReference<Activity>(null);
    /**
     * Id given to layer 0 of mWindowBackground so setDrawableByLayerId can swap that layer's
     * drawable.
     */
    private static final int STATUS_BAR_DRAWABLE_ID = 9999; 
    
    public ActionBarHelper(Activity activity) {
        mItemClick = null;
        mActivity = new WeakReference<Activity>(activity);
        // Setup runs in the constructor, so the activity's window and action bar must already be
        // usable when the helper is created.
        setupActionBar();
    }

    private void setupActionBar() {
        Activity activity = mActivity.get();
        if(activity != null) {
            int multipliedColor = Utilities.getMultiplyColor(activity);
            mMultiplyColor = new ColorDrawable(multipliedColor);
            mActionBarTexture = Utilities.getActionBarTexture(activity);
            mActionBarExt = new ActionBarExt(activity.getWindow(), activity.getActionBar());
            // The plain colour is set first; switchActionBarBackground may then replace it with
            // the texture, depending on the current orientation.
            mActionBarExt.setBackgroundDrawable(mMultiplyColor);
            switchActionBarBackground(activity.getResources().getConfiguration().orientation);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
    		    // The task description is set only when the colour is fully opaque (alpha 255).
    		    // For example, 0xFF3366CC qualifies and 0x803366CC is skipped.
    		    if(Color.alpha(multipliedColor) == 255) {
    		        ActivityManager.TaskDescription td = new ActivityManager.TaskDescription(activity.getString(R.string.font_style_app_name),
    		                null, multipliedColor);
    		        activity.setTaskDescription(td);
    		    }
            }
            // This must run after mMultiplyColor is set, because switchStatusBarBackground falls
            // back to that drawable for layer 0.
            setupWindowBackground();
        }
    }
    
    private void setupWindowBackground() {
        Activity activity = mActivity.get();
        if(activity != null) {
            mStatusBarTexture = Utilities.getStatusBarTexture(activity);
            Drawable[] layers = {
                    new ColorDrawable(Utilities.getMultiplyColor(activity)),
                    activity.getResources().getDrawable(R.drawable.common_app_bkg)
            };
            mWindowBackground = new LayerDrawable(layers);
            // Layer 1 is inset from the top by the status bar height so the app background starts
            // below the status bar. With a 72 px status bar, it is drawn from y = 72.
            mWindowBackground.setLayerInset(1, 0, getStatusBarHeight(activity.getResources()), 0, 0);
            mWindowBackground.setId(0, STATUS_BAR_DRAWABLE_ID);
            activity.getWindow().setBackgroundDrawable(mWindowBackground);
            switchStatusBarBackground(activity.getResources().getConfiguration().orientation);
        }
    }

    public void setActionBarTitle(int title) {
        Activity activity = mActivity.get();
        if(activity != null) {
            setActionBarTitle(activity.getString(title));
        }
    }

    public void setActionBarTitle(String title) {
        Activity activity = mActivity.get();
        if(activity != null && null != mActionBarExt) {
            ActionBarDropDown dropDown = getActionBarDropDown();
            if (dropDown != null) {
                dropDown.setPrimaryText(title);
            }
        }
    }

    public void setActionBarSecondaryTitle(int title) {
        Activity activity = mActivity.get();
        if(activity != null) {
            setActionBarSecondaryTitle(activity.getString(title));
        }
    }

    public void setActionBarSecondaryTitle(String secondaryTitle) {
        Activity activity = mActivity.get();
        if(activity != null && null != mActionBarExt) {
            ActionBarDropDown dropDown = getActionBarDropDown();
            if (dropDown != null) {
                // A null secondary title hides the secondary line. A non-null title sets the text
                // but does not change visibility, so a line hidden earlier stays hidden.
                if (secondaryTitle != null) {
                    dropDown.setSecondaryText(secondaryTitle);
                } else {
                    dropDown.setSecondaryVisibility(View.GONE);
                }
            }
        }
    }  
    
    /**
     * The lookup by R.id.ab_title makes repeated calls return the same view; only the first call
     * creates it and adds it to the centre of the container.
     */
    private ActionBarDropDown getActionBarDropDown() {
        Activity activity = mActivity.get();
        if(activity != null && null != mActionBarExt) {
            ActionBarContainer customView = mActionBarExt.getCustomContainer();
            ActionBarDropDown dropDown = (ActionBarDropDown)customView.findViewById(R.id.ab_title);
            if(null == dropDown) {
                dropDown = new ActionBarDropDown(activity);
                dropDown.setId(R.id.ab_title);
                customView.addCenterView(dropDown);
            }
            return dropDown;
        }
        return null;
    }

    public void setActionBarIcon(int icon) {
        Activity activity = mActivity.get();
        if(activity != null) {
            ImageView iconView = getActionBarIcon();
            if(iconView != null) {
                iconView.setImageResource(icon);
            }
        }
    }

    public void setActionBarIconVisibility(int visibility) {
        Activity activity = mActivity.get();
        if(activity != null) {
            View iconView = getActionBarIcon();
            if(iconView != null) {
                iconView.setVisibility(visibility);
            }
        }
    }

    private ImageView getActionBarIcon() {
        ImageView iconView = null;
        Activity activity = mActivity.get();
        if(activity != null) {
            ActionBarContainer customView = mActionBarExt.getCustomContainer();
            iconView = (ImageView)customView.findViewById(R.id.ab_icon);
            if(iconView == null) {
                ViewGroup.LayoutParams iconViewLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // The icon is inflated against the container without attaching it, then its layout
                // params are replaced with WRAP_CONTENT in both directions before it is added on
                // the left.
                iconView = (ImageView)activity.getLayoutInflater().inflate(R.layout.specific_action_bar_icon, customView,false);
                iconView.setId(R.id.ab_icon);
                iconView.setLayoutParams(iconViewLP);
                customView.addLeftView(iconView);
            }
        }
        return iconView;
    }
    
    public void setIconOnClickListener(final View.OnClickListener listener) {
        Activity activity = mActivity.get();
        if(activity != null && null != mActionBarExt) {
            ActionBarContainer customView = mActionBarExt.getCustomContainer();
            // This only looks up an existing icon and never creates one, so setActionBarIcon or
            // setActionBarIconVisibility must be called first; otherwise the call has no effect.
            View iconView = customView.findViewById(R.id.ab_icon);
            if(iconView != null) {
                iconView.setOnClickListener(listener);
            }
        }        
    }

    /**
     * Enable/Disable the "Back to up" button on Action Bar.
     * If enabled, onBackPressed() will be called when pressing the "Back to up" button.
     * @param enabled set true to enable, false to disable
     */
    public void setBackButtonEnabled(final boolean enabled) {
        final Activity activity = mActivity.get();
        if(activity != null && null != mActionBarExt) {
            ActionBarContainer customView = mActionBarExt.getCustomContainer();
            customView.setBackUpEnabled(enabled);
            // When enabled, the back-up button calls onBackPressed on the captured activity; when
            // disabled, the click listener is cleared.
            customView.setBackUpOnClickListener(enabled ? new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.onBackPressed();
                    }
            } : null);
        }
    }

    public void setDropDownMenu(MenuItem... menuItem) {
        setDropDownMenu(Arrays.asList(menuItem));
    }
    
    /**
     * Set the drop down menu with menu items.
     * 
     * e.g. <br/>
     * {@code List<MenuItem> menuItems = new ArrayList<ActionBarHelper.MenuItem>();} <br/>
     * {@code menuItems.add(new ActionBarHelper.MenuItem(1, "Settings"));} <br/>
     * {@code menuItems.add(new ActionBarHelper.MenuItem(2, "About"));} <br/>
     * {@code setDropDownMenu(menuItems);}
     * 
     * @param menuItems list of {@link ActionBarHelper.MenuItem}
     */
    public void setDropDownMenu(List<MenuItem> menuItems) {
        final Activity activity = mActivity.get();
        if(activity != null) {
            ActionBarDropDown anchorView = getActionBarDropDown();
            if (anchorView != null) {
                final ListPopupWindow popupWindow = getDropDown();
                // The adapter and the popup's click listener are built once; later calls only
                // replace the items.
                if (mDropDownAdapter == null) {
                    // This ArrayAdapter subclass keeps its items in its own mItems list, and each
                    // list method it overrides reads or changes that list instead of the base
                    // class storage.
                    mDropDownAdapter = new ArrayAdapter<MenuItem>(activity, R.layout.common_dropdown_list_item) {
                        private LayoutInflater mInflater = activity.getLayoutInflater();
                        private List<MenuItem> mItems = new ArrayList<ActionBarHelper.MenuItem>();
    
                        @Override
                        public int getCount() {
                            return mItems.size();
                        }
    
                        @Override
                        public MenuItem getItem(int position) {
                            return mItems.get(position);
                        }
    
                        @Override
                        public void add(MenuItem object) {
                            mItems.add(object);
                        }
                        
                        @Override
                        public void addAll(Collection<? extends MenuItem> collection) {
                            mItems.addAll(collection);
                        }
    
                        @Override
                        public void addAll(MenuItem... items) {
                            mItems.addAll(Arrays.asList(items));
                        }
    
                        @Override
                        public void clear() {
                            mItems.clear();
                        }
    
                        @Override
                        public long getItemId(int position) {
                            // The item id is MenuItem.id, not the position. With items (1,
                            // "Settings") and (2, "About"), tapping "About" at position 1 passes
                            // id 2 to the listener.
                            return mItems.get(position).id;
                        }
    
                        @Override
                        public void insert(MenuItem object, int index) {
                            mItems.add(index, object);
                        }
    
                        @Override
                        public void remove(MenuItem object) {
                            mItems.remove(object);
                        }
    
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            // The secondary line is hidden only when a row is first inflated;
                            // recycled rows keep that state and just receive the new title.
                            if(convertView == null) {
                                convertView = mInflater.inflate(R.layout.common_dropdown_list_item,parent,false);
                                HtcListItem2LineText lItem = (HtcListItem2LineText)((ViewGroup)convertView).getChildAt(0);
                                lItem.setSecondaryTextVisibility(View.GONE);
                            }
                            HtcListItem2LineText lItem = (HtcListItem2LineText)((ViewGroup)convertView).getChildAt(0);
                            lItem.setPrimaryText(getItem(position).title);
                            return convertView;
                        }
                    };
                    popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The popup is dismissed before the listener runs, and mItemClick is
                            // read on each click, so a null listener only closes the popup.
                            popupWindow.dismiss();
                            AdapterView.OnItemClickListener listener = mItemClick;
                            if(listener != null) {
                                listener.onItemClick(parent, view, position, id);
                            }
                            
                        }
                        
                    });
                    popupWindow.setAdapter(mDropDownAdapter);
                }
    
                // The items are replaced, not appended: the old list is cleared and the new items
                // are added in the given order, with duplicates kept.
                mDropDownAdapter.clear();
                mDropDownAdapter.addAll(menuItems);
            }
        }
            
    }
    
    /**
     * Set the callback on drop down menu item click.
     * @param listener {@link AdapterView.OnItemClickListener}
     */
    public void setDropDownMenuOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mItemClick = listener;
    }
    
    /**
     * Enable/Disable the drop down menu on Action Bar.
     * @param enabled set true to enable, set false to disable.
     */
    public void setDropDownMenuEnabled(boolean enabled) {
        // Enabling anchors the popup to the title view, shows its arrow and secondary line, and
        // makes a tap open the popup; disabling undoes all four steps.
        final ListPopupWindow popupWindow = getDropDown();
        ActionBarDropDown anchorView = getActionBarDropDown();
        if (enabled) {
            popupWindow.setAnchorView(anchorView);
            anchorView.setEnabled(true);
            anchorView.setArrowEnabled(true);
            anchorView.setSecondaryVisibility(View.VISIBLE);
            anchorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.show();
                }
            });
        }
        else {
            popupWindow.setAnchorView(null);
            anchorView.setEnabled(false);
            anchorView.setArrowEnabled(false);
            anchorView.setSecondaryVisibility(View.GONE);
            anchorView.setOnClickListener(null);
        }
        
    }
    
    /**
     * for ActionBar with progress indicator
     * @param maxProgress
     */
    public void setRotationMax(int maxProgress) {
        Activity activity = mActivity.get();
        if(activity != null && null != mActionBarExt) {
            ActionBarContainer customView = mActionBarExt.getCustomContainer();
            if(null != customView) {
                customView.setRotationMax(maxProgress);
            }
        }
    }
    
    /**
     * Returns 0 when the activity is gone or there is no custom container; getRotationProgress and
     * getUpdatingState follow the same rule.
     */
    public int getRotationMax() {
        Activity activity = mActivity.get();
        int ret = 0;
        if(activity != null && null != mActionBarExt) {
            ActionBarContainer customView = mActionBarExt.getCustomContainer();
            if(null != customView) {
                ret = customView.getRotationMax();
            }
        }
        return ret;
    }

    /**
     * for ActionBar with progress indicator
     * @param progress
     */
    public void setRotationProgress(int progress) {
        Activity activity = mActivity.get();
        if(activity != null && null != mActionBarExt) {
            ActionBarContainer customView = mActionBarExt.getCustomContainer();
            if(null != customView) {
                customView.setRotationProgress(progress);
            }
        }
    }
    
    public int getRotationProgress() {
        Activity activity = mActivity.get();
        int ret = 0;
        if(activity != null && null != mActionBarExt) {
            ActionBarContainer customView = mActionBarExt.getCustomContainer();
            if(null != customView) {
                ret = customView.getRotationProgress();
            }
        }
        return ret;
    }
    
    public void setUpdatingState(int state) {
        Activity activity = mActivity.get();
        if(activity != null && null != mActionBarExt) {
            ActionBarContainer customView = mActionBarExt.getCustomContainer();
            if(null != customView) {
                customView.setUpdatingState(state);
            }
        }
    }
    
    public int getUpdatingState() {
        Activity activity = mActivity.get();
        int ret = 0;
        if(activity != null && null != mActionBarExt) {
            ActionBarContainer customView = mActionBarExt.getCustomContainer();
            if(null != customView) {
                ret = customView.getUpdatingState();
            }
        }
        return ret;
    }

    /**
     * Show the ActionBar progress indicator.
     * 
     */
    public void setProgress(boolean isLoading) {
        Activity activity = mActivity.get();
        if(activity != null && null != mActionBarExt) {
            ActionBarContainer customView = mActionBarExt.getCustomContainer();
            if(null != customView) {
                customView.setProgressVisibility(isLoading ? View.VISIBLE: View.GONE);
            }
        }        
    }    
    
    /**
     * Switch the ActionBar updating state between loading (2) and idle (0).
     * 
     */
    public void setLoading(boolean isLoading) {
        setUpdatingState(isLoading ? 2 : 0);
    }

    /**
     * The first call builds the popup on the action bar's themed context and gives it the
     * popupBackground from the popupMenuStyle attribute; later calls return the cached instance.
     */
    private ListPopupWindow getDropDown() {
        if(mDropDown != null) {
            return mDropDown;
        } else {
            final Activity activity = mActivity.get();
            if(activity != null) {
                ActionBar ab = activity.getActionBar();
                ContextThemeWrapper context = (ContextThemeWrapper) ab.getThemedContext();
                mDropDown = new ListPopupWindow(context);
                TypedArray styledAttrs = context.obtainStyledAttributes(null, R.styleable.ListPopupWindow,
                        android.R.attr.popupMenuStyle, 0);
                Drawable bg = styledAttrs.getDrawable(R.styleable.ListPopupWindow_android_popupBackground);
                // The attribute array is recycled only after the drawable has been read from it.
                styledAttrs.recycle();
                mDropDown.setBackgroundDrawable(bg);                
            }
        }
        return mDropDown;
    }

    public ActionBarExt getActionBarExt() {
        return mActionBarExt;
    }

    private static int getStatusBarHeight(Resources res) {
        // getIdentifier returns 0 when the platform has no status_bar_height dimension, and in
        // that case the app's own R.dimen.status_bar_height is used.
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId == 0) {
            resourceId = R.dimen.status_bar_height;
        }
        return res.getDimensionPixelSize(resourceId);
    }
    
    private void switchStatusBarBackground(int orientation) {
        Activity activity = mActivity.get();
        if(activity != null) {
            // Layer 0 is inset from the bottom by the screen height minus the status bar height,
            // leaving only a strip one status bar tall. With heightPixels 1920 and a 72 px status
            // bar, the bottom inset is 1848, so the layer covers y 0 to 72. The inset is
            // recomputed on each call because heightPixels changes with orientation.
            mWindowBackground.setLayerInset(0, 0, 0, 0, activity.getResources().getDisplayMetrics().heightPixels - getStatusBarHeight(activity.getResources()));
            
            // The status bar texture is used only outside landscape, and only when it reports a
            // positive intrinsic height or width; otherwise the plain colour fills the strip.
            if (orientation != Configuration.ORIENTATION_LANDSCAPE
                    && mStatusBarTexture != null
                    && (mStatusBarTexture.getIntrinsicHeight() > 0 || mStatusBarTexture.getIntrinsicWidth() > 0)) {
                mWindowBackground.setDrawableByLayerId(STATUS_BAR_DRAWABLE_ID, mStatusBarTexture);
            }
            else {
                mWindowBackground.setDrawableByLayerId(STATUS_BAR_DRAWABLE_ID, mMultiplyColor);
            }
        }
    }
    
    private void switchActionBarBackground(int orientation) {
        Activity activity = mActivity.get();
        if(activity != null) {
            // Same rule as the status bar: the texture is used outside landscape when it has a
            // positive intrinsic size, and the plain colour is used otherwise.
            if(orientation != Configuration.ORIENTATION_LANDSCAPE
                    && mActionBarTexture != null
                    && (mActionBarTexture.getIntrinsicHeight() > 0 || mActionBarTexture.getIntrinsicWidth() > 0)) {
                mActionBarExt.setBackgroundDrawable(mActionBarTexture);
            }
            else {
                mActionBarExt.setBackgroundDrawable(mMultiplyColor);
            }
        }
    }

    /**
     * Must be forwarded from the activity's onConfigurationChanged; otherwise both backgrounds
     * keep the choice made for the old orientation. The stored drawables are swapped, not
     * reloaded.
     */
    public void onConfigurationChanged(Configuration config) {
        switchStatusBarBackground(config.orientation);
        switchActionBarBackground(config.orientation);
    }
}
