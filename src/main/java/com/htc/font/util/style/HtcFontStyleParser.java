/*
 * A SAX handler that turns one font style XML document into an HtcFontStyle. startDocument creates
 * the style, and the font element sets its display name, resolved as a string resource of the font
 * package when one matches. The text of the languages element becomes the language list. Each file
 * element collects a filename and a droidname and joins the sans, serif or monospace list of the
 * family element around it. Boolean flags record which element is open and route character data
 * into one shared StringBuilder; getParsedData returns the style once parsing ends.
 */
package com.htc.font.util.style;

import android.content.Context;
import android.content.res.Resources;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The XML parsing class for font style configuration file.
 */
public class HtcFontStyleParser extends DefaultHandler
{
    private final static String LOG_TAG = HtcFontStyleParser.class.getSimpleName();

    private final static String NODE_FONT = "font";
    private final static String ATTR_NAME = "displayname";
    private final static String NODE_SANS = "sans";
    private final static String NODE_LANGUAGES = "languages";
    private final static String NODE_SERIF = "serif";
    private final static String NODE_MONOSPACE = "monospace";
    private final static String NODE_FILE = "file";
    private final static String NODE_FILENAME = "filename";
    private final static String NODE_DROIDNAME = "droidname";

    /**
     * Each flag is true between the start and end tags of its element; characters and endElement
     * use them to decide where text and files go.
     */
    private boolean in_font = false;
    private boolean in_sans = false;
    private boolean in_languages = false;
    private boolean in_serif = false;
    private boolean in_monospace = false;
    private boolean in_file = false;
    private boolean in_filename = false;
    private boolean in_droidname = false;

    private HtcFontStyle mFontStyle = null;
    /**
     * The file element currently being built; filename and droidname text is written into it.
     */
    private HtcTypefaceFile mFontFile = null;

    private Context mContext = null;
    private String mFontPackageName = null;
    /**
     * Resources of the font package, used only to resolve the display name.
     */
    private Resources mFontResources = null;

    /**
     * Replaced at the start of each text-bearing element, so text from one element never leaks
     * into the next.
     */
    private StringBuilder mStringBuilder;

    public HtcFontStyleParser(Context context, String packageName, Resources resources)
    {
        mContext = context;
        mFontPackageName = packageName;
        mFontResources = resources;
    }

    public HtcFontStyle getParsedData()
    {
        return this.mFontStyle;
    }

    @Override
    public void startDocument() throws SAXException
    {
        this.mFontStyle = new HtcFontStyle();
    }

    @Override
    public void endDocument() throws SAXException
    {
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
    {
        // Matches on localName, which the namespace-aware parsers of HtcFontStyleManager fill in.
        if (localName.equals(NODE_FONT))
        {
            in_font = true;

            // getIdentifier returns 0 when the package has no string resource of that name, and
            // the raw attribute text is then used as the name.
            String attrValue = atts.getValue(ATTR_NAME);
            int resId = mFontResources.getIdentifier(attrValue, "string", mFontPackageName);
            String name;
            if(resId == 0)
            {
                name = attrValue;
            }
            else
            {
                name = mFontResources.getString(resId);
            }
            mFontStyle.setName(name);
        }
        else if (localName.equals(NODE_LANGUAGES))
        {
            in_languages = true;
            mStringBuilder = new StringBuilder();
            mStringBuilder.setLength(0);
        }
        else if (localName.equals(NODE_SANS))
        {
            in_sans = true;
        }
        else if (localName.equals(NODE_SERIF))
        {
            in_serif = true;
        }
        else if (localName.equals(NODE_MONOSPACE))
        {
            in_monospace = true;
        }
        else if (localName.equals(NODE_FILE))
        {
            in_file = true;
            // A fresh object per file element, so each list entry is distinct.
            mFontFile = new HtcTypefaceFile();
        }
        else if (localName.equals(NODE_FILENAME))
        {
            in_filename = true;
            mStringBuilder = new StringBuilder();
        }
        else if (localName.equals(NODE_DROIDNAME))
        {
            in_droidname = true;
            mStringBuilder = new StringBuilder();
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException
    {
        if (localName.equals(NODE_FONT))
        {
            in_font = false;
        }
        else if (localName.equals(NODE_LANGUAGES))
        {
            in_languages = false;

            String langs = mStringBuilder.toString();
            // Lowercased and split on commas without trimming: "EN, fr" gives "en" and " fr", and
            // the second entry will not match "fr" in isSelectableLanguage.
            String[] langList = langs.toLowerCase().split(",");
            for (int i=0; i<langList.length; i++)
            {
                mFontStyle.mLanguages.add(langList[i]);
            }
        }
        else if (localName.equals(NODE_SANS))
        {
            in_sans = false;
        }
        else if (localName.equals(NODE_SERIF))
        {
            in_serif = false;
        }
        else if (localName.equals(NODE_MONOSPACE))
        {
            in_monospace = false;
        }
        else if (localName.equals(NODE_FILE))
        {
            in_file = false;

            // Family flags are cleared on their own end tags, so a file inside sans goes to
            // mSansFonts; a file outside every family element is dropped.
            if(mFontFile != null)
            {
                if(in_sans)
                {
                    mFontStyle.mSansFonts.add(mFontFile);
                }
                else if(in_serif)
                {
                    mFontStyle.mSerifFonts.add(mFontFile);
                }
                else if(in_monospace)
                {
                    mFontStyle.mMonospaceFonts.add(mFontFile);
                }
            }
        }
        else if (localName.equals(NODE_FILENAME))
        {
            in_filename = false;
            // Needs an enclosing file element, since mFontFile is created only by its start tag.
            mFontFile.setFileName(mStringBuilder.toString());
        }
        else if (localName.equals(NODE_DROIDNAME))
        {
            in_droidname = false;
            mFontFile.setDroidName(mStringBuilder.toString());
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
    {
        // SAX may split one text node across several calls, so text is appended rather than
        // assigned.
        if (in_languages)
        {
            mStringBuilder.append(ch, start, length);
        }
        else if (in_filename)
        {
            mStringBuilder.append(ch, start, length);
        }
        else if (in_droidname)
        {
            mStringBuilder.append(ch, start, length);
        }
    }
}
