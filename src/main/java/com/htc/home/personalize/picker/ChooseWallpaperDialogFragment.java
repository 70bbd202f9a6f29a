/*
 * Lists the activities that handle ACTION_SET_WALLPAPER, drops those on a filter list, orders the
 * rest by a fixed weight, and starts the chosen one with an explicit intent. AddWallpaperAdapter
 * queries the PackageManager once, in its constructor. It sorts and filters the results and keeps
 * labels and ResolveInfo entries in two lists that share indexes. The dialog fragment shows the
 * adapter in an alert dialog and starts the picker with a launch-from extra.
 * ChooseWallpaperFragment shows it as a list, starts the picker for a result and, on success,
 * launches the launcher and finishes its activity.
 */
package com.htc.home.personalize.picker;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.htc.home.personalize.R;
import com.htc.home.personalize.picker.util.PickerIntentFactory;
import com.htc.home.personalize.util.Logger;
import com.htc.home.personalize.util.SettingUtil;
import com.htc.lib1.cc.app.HtcListFragment;
import com.htc.lib1.cc.widget.ActionBarDropDown;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcListItem1LineCenteredText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChooseWallpaperDialogFragment extends DialogFragment {

    private static final String LOG_TAG = Logger.getLogTag(ChooseWallpaperDialogFragment.class);

    public static final String ACTION_PERSONALIZE_CHOOSE_WALLPAPER = "com.htc.intent.ACTION_PERSONALIZE_CHOOSE_WALLPAPER";

    /**
     * Extra key and value that the dialog puts on the picker intent before starting it.
     */
    public static String EXTRA_LAUNCH_FROM = "launch_from";
    public static String VALUE_PERSONALIZE = "personalize";

    /**
     * Built in onCreate, which runs before onCreateDialog reads it; dialog row positions index
     * into it.
     */
    AddWallpaperAdapter m_AddWallpaperAdapter;

    public static ChooseWallpaperDialogFragment newInstance() {
        ChooseWallpaperDialogFragment fragment = new ChooseWallpaperDialogFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Theme 0 with STYLE_NORMAL lets DialogFragment pick its default theme for that style.
        int style = DialogFragment.STYLE_NORMAL, theme = 0;
        setStyle(style, theme);

        // onAttach runs before onCreate, so getActivity() gives the Context the adapter needs for
        // its PackageManager query.
        m_AddWallpaperAdapter = new AddWallpaperAdapter(getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Dialog rows come from the adapter, so row position p maps to the p-th entry left after
        // sorting and filtering.
        return new HtcAlertDialog.Builder(getActivity())
                .setTitle(R.string.chooser_wallpaper)
                .setAdapter(m_AddWallpaperAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int position) {
                        if (m_AddWallpaperAdapter == null) {
                            Logger.e(LOG_TAG, "addWallpaperAdapter == null");
                        } else {
                            // The position indexes the same list the rows were built from, giving
                            // an explicit intent for that activity.
                            Intent pickerWallpaperIntent = m_AddWallpaperAdapter.getPickerWallpaperIntent(position);
                            pickerWallpaperIntent.putExtra(EXTRA_LAUNCH_FROM, VALUE_PERSONALIZE);
                            startActivity(pickerWallpaperIntent);
                            // Dismissed after starting the picker, so the chooser dialog does not
                            // stay behind it.
                            dismiss();
                        }
                    }
                }).create();
    }

    /**
     * List-page variant: shows the same adapter in an HtcListFragment and waits for the picker's
     * result instead of adding the launch-from extra.
     */
    static public class ChooseWallpaperFragment extends HtcListFragment {

        private static final String LOG_TAG = Logger.getLogTag(ChooseWallpaperFragment.class);

        /** Internal variable for this class **/
        private AddWallpaperAdapter mItemAdapter;

        // ------------------------------------------------------------
        // Activity life cycle
        // ------------------------------------------------------------
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = super.onCreateView(inflater, container, savedInstanceState);

            return root;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // The adapter needs a Context for its PackageManager query, so it is built once the
            // activity exists; until then mItemAdapter is null and clicks only log.
            mItemAdapter = new AddWallpaperAdapter(getActivity());
            setListAdapter(mItemAdapter);
        }

        @Override
        public void onListItemClick(ListView listView, View view, int position, long id) {
            if (mItemAdapter == null) {
                Logger.e(LOG_TAG, "mItemAdapter == null");
            } else {
                Intent pickerWallpaperIntent = mItemAdapter.getPickerWallpaperIntent(position);
                // Started with PICKER_REQUEST_STANDALONE so onActivityResult can recognise this
                // request.
                startActivityForResult(pickerWallpaperIntent, PickerIntentFactory.PICKER_REQUEST_STANDALONE);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            switch (requestCode) {
                case PickerIntentFactory.PICKER_REQUEST_STANDALONE:
                    // Any other result code, such as a cancelled picker, leaves the chooser open.
                    if (resultCode == Activity.RESULT_OK) {
                        updatePersonalizeAndLaunchHomeAndFinish();
                    }
                    break;

                default:
                    Logger.w(LOG_TAG, "Unknow request code...");
                    break;
            }
        }

        // ------------------------------------------------------------
        // LauncherMode function
        // ------------------------------------------------------------
        private void updatePersonalizeAndLaunchHomeAndFinish() {
            Activity activity = getActivity();

            // Starts the launcher first, then finishes the host activity so the chooser closes
            // behind it.
            Intent intent = PickerIntentFactory.getIntentToLaunchLauncher(activity);
            startActivity(intent);
            getActivity().finish(); // finish Chooser
        }

        // ------------------------------------------------------------
        // ActionBar..
        // ------------------------------------------------------------
        private void setupActionBarAppInfo(ActionBarDropDown titleText) {
            if (titleText == null) {
                Logger.w(LOG_TAG, "titleText is null...");
            } else {
                titleText.setPrimaryText(R.string.menu_wallpaper);
            }
        }
    }

    /**
     * Row i shows mItemName entry i and maps to MatchApps entry i; both lists are filled together
     * in the constructor.
     */
    static public class AddWallpaperAdapter extends BaseAdapter {

        private final LayoutInflater mInflater;
        private final Context mContext;

        private List<String> mItemName = new ArrayList<String>();
        protected List<ResolveInfo> MatchApps = new ArrayList<ResolveInfo>();

        PackageManager mPkgMgr;

        private static final String PACKAGE_NAME_LIVE_WALLPAPER = "com.htc.home.personalize";
        private static final String ACTIVITY_NAME_LIVE_WALLPAPER_PICKER = "com.htc.home.personalize.picker.WallpaperLivePicker";

        private static final String PACKAGE_NAME_WALLPAPER = "com.htc.home.personalize";
        private static final String ACTIVITY_NAME_WALLPAPER_PICKER = "com.htc.home.personalize.picker.WallpaperPicker";

        private static final String PACKAGE_NAME_ALBUM = "com.htc.album";
        private static final String ACTIVITY_NAME_ALBUM_WALLPAPER_PICKER = "com.htc.album.PickWallpaper";

        /**
         * Each entry is compared with both the package name and the activity class name, so one
         * list can drop a whole package or a single activity.
         */
        private static final String[] WallpaperPickerShouldBeFiltered = {
                "com.android.wallpaper.livepicker", "com.android.launcher"
        };

        /**
         * Used instead when SettingUtil.isSense40aProject() is true; it also drops the personalize
         * live wallpaper picker activity.
         */
        private static final String[] WallpaperPickerShouldBeFilteredSense40a = {
                "com.android.wallpaper.livepicker", "com.android.launcher", "com.htc.home.personalize.picker.WallpaperLivePicker"
        };

        /**
         * Lower weight sorts earlier: wallpaper picker, then live wallpaper picker, then album
         * picker, then everything else.
         */
        private static int WALLPAPER_WEIGHT_HTC_WALLPAPER = 1;
        private static int WALLPAPER_WEIGHT_HTC_LIVE_WALLPAPER = 2;
        private static int WALLPAPER_WEIGHT_HTC_ALBUM = 3;
        private static int WALLPAPER_WEIGHT_OTHER = 4;

        public AddWallpaperAdapter(Context context) {
            mContext = context;
            mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            LoadListeItemResource();
        }

        private void LoadListeItemResource() {
            mPkgMgr = mContext.getPackageManager();
            // Matches every activity that declares ACTION_SET_WALLPAPER; no query flags are
            // passed.
            Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
            List<ResolveInfo> apps = mPkgMgr.queryIntentActivities(intent, 0);

            // Sorting runs before filtering. Collections.sort is stable, so entries with equal
            // weight keep the PackageManager's order. Example: album(3) against wallpaper(1) gives
            // 3 - 1 = 2, so the wallpaper picker goes first. [album, other, wallpaper] becomes
            // [wallpaper, album, other].
            Collections.sort(apps, new Comparator<ResolveInfo>() {
                @Override
                public int compare(ResolveInfo obj1, ResolveInfo obj2) {
                    return convertResolveInfoToWeight(obj1) - convertResolveInfoToWeight(obj2);
                }
            });

            // add resolveInfo to list
            for (ResolveInfo item : apps) {
                if (isWallpaperPickerShouldBeFilterd(item) == false) {
                    mItemName.add(item.loadLabel(mPkgMgr).toString());
                    MatchApps.add(item);
                }
            }
        }

        private boolean isWallpaperPickerShouldBeFilterd(ResolveInfo resolveInfo) {
            boolean isToBeFiltered = false;
            String activityName = resolveInfo.activityInfo.name;
            String packageName = resolveInfo.activityInfo.packageName;

            String[] FilterStrings = WallpaperPickerShouldBeFiltered;
            if (SettingUtil.isSense40aProject())
                FilterStrings = WallpaperPickerShouldBeFilteredSense40a;

            // The loop does not stop at the first hit; a match on either the package or the
            // activity name marks the entry as filtered.
            for (String item : FilterStrings) {
                if (item.equals(packageName) || item.equals(activityName)) {
                    isToBeFiltered = true;
                }
            }

            return isToBeFiltered;
        }

        private int convertResolveInfoToWeight(ResolveInfo target) {
            // A null entry gets the same weight as any unknown activity and sorts last.
            if (target == null)
                return WALLPAPER_WEIGHT_OTHER;

            final String packageName = target.activityInfo.packageName;
            final String activityName = target.activityInfo.name;

            // Personalize wallpaper activity
            if (packageName.equals(PACKAGE_NAME_WALLPAPER) && activityName.equals(ACTIVITY_NAME_WALLPAPER_PICKER)) {
                return WALLPAPER_WEIGHT_HTC_WALLPAPER;
            }
            // Personalize live wallpaper activity
            else if (packageName.equals(PACKAGE_NAME_LIVE_WALLPAPER) && activityName.equals(ACTIVITY_NAME_LIVE_WALLPAPER_PICKER)) {
                return WALLPAPER_WEIGHT_HTC_LIVE_WALLPAPER;
            }
            // Album wallpaper activity
            else if (packageName.equals(PACKAGE_NAME_ALBUM) && activityName.equals(ACTIVITY_NAME_ALBUM_WALLPAPER_PICKER)) {
                return WALLPAPER_WEIGHT_HTC_ALBUM;
            }
            else {
                return WALLPAPER_WEIGHT_OTHER;
            }
        }

        @Override
        public int getCount() {
            return mItemName.size();
        }

        @Override
        public Object getItem(int position) {
            return mItemName.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertedView, ViewGroup parent) {
            View view;
            // A recycled row is reused when one is given. A new row is inflated unattached,
            // leaving attachment to the parent list.
            if (convertedView == null) {
                view = mInflater.inflate(R.layout.common_common_list_item_center_text, parent, false);
            } else {
                view = convertedView;
            }

            HtcListItem1LineCenteredText textView = (HtcListItem1LineCenteredText) view.findViewById(R.id.list_centered_text);
            textView.setText(mItemName.get(position));

            return view;
        }

        /**
         * ArrayList.get throws IndexOutOfBoundsException for an index outside 0..getCount()-1.
         */
        public ResolveInfo GetMatchResolveInfo(int index) {
            return MatchApps.get(index);
        }

        public Intent getPickerWallpaperIntent(int selectedPosition) {
            ResolveInfo matchResolveInfo = GetMatchResolveInfo(selectedPosition);
            final String packageName = matchResolveInfo.activityInfo.packageName;
            final String activityName = matchResolveInfo.activityInfo.name;

            // The explicit component sends the intent straight to the chosen activity rather than
            // resolving the action again.
            return new Intent(Intent.ACTION_SET_WALLPAPER).setComponent(new ComponentName(packageName, activityName));
        }
    }
}
