/*
 * Shows a single-choice font size dialog in which each row is drawn at the text size its own scale
 * would produce. The current scale is preselected, and a tap applies the chosen scale through
 * FontSizeUtils and then closes the dialog. onAttach loads the label and scale arrays, measures a
 * pixel size for each scale, and builds the adapter; onCreateDialog relies on all of that. On HTC
 * or ODM devices at API level LOLLIPOP_MR1 or below, the arrays that include a "huge" size are
 * used.
 */
package com.htc.home.personalize.picker;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.htc.home.personalize.R;
import com.htc.home.personalize.picker.util.FontSizeUtils;
import com.htc.home.personalize.util.Logger;
import com.htc.lib0.HDKLib0Util;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcListItem1LineCenteredText;

public class ChooseFontSizeDialogFragment extends DialogFragment
{
	private static final String LOG_TAG = Logger.getLogTag(ChooseFontSizeDialogFragment.class);

	private Activity mActivity;
    private ListAdapter mListAdapter;
    private int[] mPixel;
    private CharSequence[] mFontSizeEntry;
    private CharSequence[] mFontSizeValue;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        mActivity = activity;

        // These must load first: initPixelData sizes its array from the values, and initAdapter
        // lists the entries.
        mFontSizeEntry = getFontSizeEntries();
        mFontSizeValue = getFontSizeValues();

        initPixelData();
        initAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        int nStyle = DialogFragment.STYLE_NORMAL;
        // A theme of 0 lets DialogFragment pick the default theme for the style.
        int nTheme = 0;

        setStyle(nStyle, nTheme);
    }

    /**
     * Takes no arguments; all state is built in onAttach.
     */
    public static ChooseFontSizeDialogFragment newInstance()
    {
        ChooseFontSizeDialogFragment dlgFragment = new ChooseFontSizeDialogFragment();

        return dlgFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
    	HtcAlertDialog.Builder b = new HtcAlertDialog.Builder(mActivity);

        String strTitle = mActivity.getResources().getString(R.string.font_size);
        b.setTitle(strTitle);

        float fScale = FontSizeUtils.getCurrentFontSize(mActivity);
        // The float comparisons are exact, so a scale that matches none of the five constants
        // leaves -1 and no row is preselected.
        int nChecked = -1;

        if (fScale == FontSizeUtils.FONT_SIZE_SMAILL)
        {
            nChecked = 0;
        }
        else if (fScale == FontSizeUtils.FONT_SIZE_MEDIUM)
        {
            nChecked = 1;
        }
        else if (fScale == FontSizeUtils.FONT_SIZE_LARGE)
        {
            nChecked = 2;
        }
        else if (fScale == FontSizeUtils.FONT_SIZE_EXTRA_LARGE)
        {
            nChecked = 3;
        }
        else if (fScale == FontSizeUtils.FONT_SIZE_HUGE)
        {
            nChecked = 4;
        }

        b.setSingleChoiceItems(mListAdapter, nChecked, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int nWhich)
            {
                // Positions 0 to 4 map to the constants in small-to-huge order, so the arrays must
                // list sizes in that order. An index outside 0 to 4 changes nothing.
                switch (nWhich)
                {
                    case 0:
                    {
                        FontSizeUtils.setFontSize(mActivity, FontSizeUtils.FONT_SIZE_SMAILL);
                        break;
                    }

                    case 1:
                    {
                        FontSizeUtils.setFontSize(mActivity, FontSizeUtils.FONT_SIZE_MEDIUM);
                        break;
                    }

                    case 2:
                    {
                        FontSizeUtils.setFontSize(mActivity, FontSizeUtils.FONT_SIZE_LARGE);
                        break;
                    }

                    case 3:
                    {
                        FontSizeUtils.setFontSize(mActivity, FontSizeUtils.FONT_SIZE_EXTRA_LARGE);
                        break;
                    }

                    case 4:
                    {
                        FontSizeUtils.setFontSize(mActivity, FontSizeUtils.FONT_SIZE_HUGE);
                        break;
                    }
                }

                // Closes the dialog after every tap, including one that matched no case.
                dismiss();
            }
        });

        HtcAlertDialog d = b.create();

        return d;
    }

    private void initAdapter()
    {
        // Labels come from mFontSizeEntry through getEntries, and each row's text size comes from
        // mPixel at the same position.
        mListAdapter = new ArrayAdapter<CharSequence>(mActivity,
                R.layout.common_font_size_list_item, android.R.id.text1,
                mFontSizeEntry)
        {
            @Override
            public View getView(int nPosition, View convertView, ViewGroup parent)
            {
                View view = convertView;

                // The background is set only on newly inflated rows; recycled rows keep it.
                if(view == null)
                {
                    LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    view = inflater.inflate(R.layout.common_font_size_list_item, parent, false);

                    int nID = R.drawable.common_list_item_background;

                    view.setBackgroundResource(nID);
                }

                HtcListItem1LineCenteredText centerTextView = (HtcListItem1LineCenteredText) view.findViewById(android.R.id.text1);
                // The label is assumed to be the first child of the centered-text item; if that
                // child is not a TextView, the row is returned unstyled and unlabelled.
                View objChild = centerTextView.getChildAt(0);

                if (objChild instanceof TextView)
                {
                    TextView textView = (TextView) objChild;

                    // Pixel units keep the precomputed size as it is, so each row shows its own
                    // scale rather than the current one. mPixel is indexed by entry position, so
                    // the entry and value arrays must be index-aligned and of equal length.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mPixel[nPosition]);
                    textView.setText(getEntries()[nPosition]);
                }
                return view;
            }
        };
    }

    /**
     * Temporarily changes the activity's shared Resources configuration to each scale and reads
     * list_primary_m in pixels. For example, a 20sp dimen at density 2 and scale 1.5 gives 60 px.
     * The current scale is restored afterwards.
     */
    private void initPixelData()
    {
        mPixel = new int[mFontSizeValue.length];

        // Saved before the loop, because the loop overwrites config.fontScale.
        float fFontSize = FontSizeUtils.getCurrentFontSize(mActivity);

        Resources res = mActivity.getResources();

        Configuration config = res.getConfiguration();

        for (int i = 0, size = mFontSizeValue.length; i < size; i++)
        {
            // Each value must parse as a float; a non-numeric entry throws NumberFormatException
            // and aborts onAttach.
            config.fontScale = Float.parseFloat(mFontSizeValue[i].toString());

            res.updateConfiguration(config, res.getDisplayMetrics());

            mPixel[i] = mActivity.getResources().getDimensionPixelSize(R.dimen.list_primary_m);
        }

        // Puts back the user's current scale so the rest of the activity is not left at the last
        // scale measured.
        config.fontScale = fFontSize;

        res.updateConfiguration(config, null);
    }

    private String[] getFontSizeEntries()
    {
        String[] entries;

        // This condition is repeated in getFontSizeValues so the chosen entry and value arrays
        // stay paired.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 &&
                (HDKLib0Util.isHTCDevice() || HDKLib0Util.isODMDevice(mActivity)))
        {
            entries = mActivity.getResources().getStringArray(R.array.htc_fontsize_setting_entries_with_huge);
        }
        else
        {
            entries = mActivity.getResources().getStringArray(R.array.htc_fontsize_setting_entries);
        }

        return entries;
    }

    private String[] getFontSizeValues()
    {
        String[] values;

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 &&
                (HDKLib0Util.isHTCDevice() || HDKLib0Util.isODMDevice(mActivity)))
        {
            values = mActivity.getResources().getStringArray(R.array.htc_fontsize_setting_values_with_huge);
        }
        else
        {
            values = mActivity.getResources().getStringArray(R.array.htc_fontsize_setting_values);
        }

        return values;
    }

    /**
     * Used by the adapter so its labels come from the same array whose pixel sizes were measured.
     */
    private CharSequence[] getEntries()
    {
        return mFontSizeEntry;
    }
}
