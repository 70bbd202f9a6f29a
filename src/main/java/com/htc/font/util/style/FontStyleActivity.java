/*
 * Shows the list of installed font styles and applies whichever one the user taps. A weak static
 * reference to the live instance lets static callers, such as the broadcast receiver, trigger a
 * reload. When no instance exists, the request is stored in HtcFontStyleManager instead. A reload
 * detaches the adapter, then LoadFontsTask initializes the styles and builds the adapter in the
 * background, and attaches the adapter and the click listener on the UI thread. Rows read their
 * labels, typefaces and hash codes from HtcFontStyleManager's shared static arrays, and a click
 * passes the row's hash code to applyFontStyle.
 */
package com.htc.font.util.style;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.htc.font.util.R;
import com.htc.font.util.app.ActionBarActivity;
import com.htc.font.util.helper.Logger;
import com.htc.font.util.receiver.ApplyFontStyleReceiver;
import com.htc.lib1.cc.widget.HtcEmptyView;
import com.htc.lib1.cc.widget.HtcListItem1LineCenteredText;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.cc.widget.HtcRadioButton;

import java.lang.ref.WeakReference;

/**
 * The activity class for displaying font-style list. User click to apply the
 * changes at once.
 */
public class FontStyleActivity extends ActionBarActivity
{
    private final static String LOG_TAG = Logger.getLogTag(FontStyleActivity.class);

    /**
     * Weak, so this static field does not keep a destroyed activity alive; it is set in onCreate
     * and cleared in onDestroy.
     */
    private static WeakReference<FontStyleActivity> s_RefFontStyleActivity = null;
    /**
     * Holds at most one registered receiver, so repeated register calls do not register it twice
     * and unregister is a no-op when nothing is registered.
     */
    private static BroadcastReceiver s_FontStyleReceiver = null;

    private BaseAdapter mListAdapter;

    private HtcEmptyView mEmptyView;
    private HtcListView mListView;

    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity_font);

        s_RefFontStyleActivity = new WeakReference<FontStyleActivity>(this);

        mContext = this;

        initContent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.font, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item)
    {
        final int itemId = item.getItemId();

        switch (itemId) {
            case R.id.action_more: {
                Intent intent = new Intent("com.htc.themepicker.ACTION_PICK_THEME");
                intent.putExtra("type", "font");
                startActivity(intent);
            }
            break;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Each resume rebuilds the list without forcing, so the pending reload flag and the theme
        // check in LoadFontsTask decide whether fonts are reloaded.
        reloadFontStyleList(false);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // With the reference cleared, reloadFontStyle falls back to recording the reload flag.
        s_RefFontStyleActivity = null;
    }

    /**
     * Returns false only when mContext is unset, which happens before onCreate. Detaching the
     * adapter first shows the empty view with its loading text until onPostExecute attaches the
     * new adapter.
     */
    public boolean reloadFontStyleList(boolean bForceReload)
    {
        boolean bResult = true;

        if(mContext != null)
        {
            mListView.setAdapter(null);
            new LoadFontsTask().execute(bForceReload);
        }
        else
        {
            bResult = false;
        }

        return bResult;
    }

    /**
     * Returns true only when a live activity started a reload. Otherwise the flag is stored only
     * if no reload is already pending, so a pending true is never overwritten by false.
     */
    public static boolean reloadFontStyle(boolean bForceReload)
    {
        if(s_RefFontStyleActivity != null)
        {
            FontStyleActivity activity = s_RefFontStyleActivity.get();
            if(activity != null)
            {
                return activity.reloadFontStyleList(bForceReload);
            }
        }

        if(!HtcFontStyleManager.getReloadFontStyle())
        {
            HtcFontStyleManager.setReloadFontStyle(bForceReload);
        }

        return false;
    }

    public static void registerFontPackageAddReceiver(Context context)
    {
        Logger.d(LOG_TAG, "registerFontPackageAddReceiver");

        if(s_FontStyleReceiver == null) {
            s_FontStyleReceiver = new ApplyFontStyleReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            // Package broadcasts carry a package URI, and a filter that declares no data scheme
            // does not match intents with data, so the scheme is required for the filter to match.
            filter.addDataScheme("package");
            context.registerReceiver(s_FontStyleReceiver, filter);
        }
    }

    public static void unregisterFontPackageAddReceiver(Context context)
    {
        Logger.d(LOG_TAG, "unregisterFontPackageAddReceiver");

        if(s_FontStyleReceiver != null) {
            context.unregisterReceiver(s_FontStyleReceiver);
            s_FontStyleReceiver = null;
        }
    }

    private void initContent()
    {
        getActionBarHelper().setActionBarTitle(R.string.font_style_title);
        getActionBarHelper().setBackButtonEnabled(true);

        mListView = (HtcListView)findViewById(R.id.list);
        mEmptyView = (HtcEmptyView)findViewById(R.id.no_content);
        mEmptyView.setText(R.string.font_style_loading);
        mListView.setEmptyView(mEmptyView);
    }

    /**
     * Called on the background thread. getView and getCount read HtcFontStyleManager's static
     * entries, hash codes and styles by position, so those arrays must stay index-aligned.
     */
    private void initAdapter()
    {
        mListAdapter = new ArrayAdapter<CharSequence>(mContext, R.layout.common_list_singlechoice,
                android.R.id.text1, HtcFontStyleManager.mHtcFontStyleEntries) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View view = convertView;

                if (view == null) {
                    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.common_list_singlechoice, parent, false);
                }

                // The row's hash code is kept in the tag so the click listener can apply it
                // without looking the style up again.
                view.setTag(Integer.valueOf(HtcFontStyleManager.mHtcFontStyleHashCode[position]));

                HtcListItem1LineCenteredText centerTextView = (HtcListItem1LineCenteredText)view.findViewById(android.R.id.text1);
                // The label is the first child of the centered-text item; if that child is not a
                // TextView, the row keeps its inflated text.
                View childView = centerTextView.getChildAt(0);
                if(childView instanceof TextView)
                {
                    TextView textView = (TextView)childView;
                    String strFontTitle = HtcFontStyleManager.mHtcFontStyleEntries[position];
                    textView.setText(strFontTitle);
                    HtcFontStyle fontStyle = HtcFontStyleManager.mHtcFontStyles.get(position);
                    if(fontStyle != null)
                    {
                        textView.setTypeface(fontStyle.getTypeface());
                    }
                    else
                    {
                        Logger.w(LOG_TAG, "Get null fontStyle: " + strFontTitle);
                    }
                }

                HtcRadioButton radio = (HtcRadioButton)view.findViewById(android.R.id.checkbox);

                // Only the row whose position equals the current style index shows a checked radio
                // button; every other row is explicitly unchecked, because recycled views keep
                // their old state.
                if(HtcFontStyleManager.getCurrentFontStyleIndex(0) == position)
                    radio.setChecked(true);
                else
                    radio.setChecked(false);

                return view;
            }

            @Override
            public int getCount() {
                int nCount = 0;

                if (HtcFontStyleManager.mHtcFontStyles != null)
                {
                    // When the list holds a current-theme style that is not selected, the count is
                    // one less, which hides the last position; for example, 5 styles show 4 rows.
                    if(HtcFontStyleManager.hasCurrentThemeFontStyle())
                    {
                        Logger.d(LOG_TAG, "Has CurrentTheme FontStyle in list");

                        if(HtcFontStyleManager.isCurrentThemeFontStyleSelected())
                        {
                            Logger.d(LOG_TAG, "CurrentTheme FontStyle selected");

                            nCount = HtcFontStyleManager.mHtcFontStyles.size();
                        }
                        else
                        {
                            nCount = HtcFontStyleManager.mHtcFontStyles.size() - 1;
                        }
                    }
                    else
                    {
                        Logger.d(LOG_TAG, "No CurrentTheme FontStyle in list");

                        nCount = HtcFontStyleManager.mHtcFontStyles.size();
                    }
                }

                Logger.d(LOG_TAG, "FontStyle list count: " + nCount);

                // Clamping keeps an empty list from reporting -1 rows in the size-minus-one case.
                return (nCount < 0)?0:nCount;
            }
        };
    }

    private AdapterView.OnItemClickListener m_ItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            // Unboxes the hash code stored as the tag by getView.
            int nHashCode = (int)view.getTag();
            HtcFontStyleManager.applyFontStyle(mContext, nHashCode, false);
        }
    };

    private class LoadFontsTask extends AsyncTask<Boolean, Void, Void> {

        @Override
        protected Void doInBackground(Boolean... params)
        {
            // With no arguments the task behaves as an unforced reload.
            boolean bForceReload = false;

            if(params != null && params.length > 0)
                bForceReload = params[0];

            Logger.d(LOG_TAG, "forceReloadFontStyle = " + bForceReload);

            boolean bReloadFontStyle = HtcFontStyleManager.getReloadFontStyle();
            // Only when no reload is pending does the task decide. A forced call marks a reload
            // without calling reloadThemeFontStyleIfNeed, because || short-circuits; otherwise
            // that check decides.
            if(!bReloadFontStyle)
            {
                if(bForceReload || HtcFontStyleManager.reloadThemeFontStyleIfNeed(mContext) == true)
                    bReloadFontStyle = true;

                HtcFontStyleManager.setReloadFontStyle(bReloadFontStyle);
            }

            // Styles are initialized before initAdapter so the adapter reads the refreshed arrays.
            HtcFontStyleManager.initializeFontStyle(mContext);
            
            initAdapter();

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // Runs on the UI thread, so the views are touched only here and not in doInBackground.
            mListView.setAdapter(mListAdapter);
            mListView.setOnItemClickListener(m_ItemClickListener);
        }
    }
}
