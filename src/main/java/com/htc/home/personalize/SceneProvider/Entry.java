package com.htc.home.personalize.SceneProvider;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * One element of a parsed XML document: its tag, its attributes (in a Bundle, as strings), its
 * text and its child elements. getEntries is null until a child is added.
 */
public class Entry {
    private String mTag;
    private String mText;
    private final Bundle mInfo = new Bundle();
    private ArrayList<Entry> mEntries;

    public String getTag() {
        return mTag;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public Bundle getInfo() {
        return mInfo;
    }

    public void addInfo(String name, String value) {
        mInfo.putString(name, value);
    }

    public ArrayList<Entry> getEntries() {
        return mEntries;
    }

    public void addEntry(Entry entry) {
        if (mEntries == null) {
            mEntries = new ArrayList<Entry>();
        }
        mEntries.add(entry);
    }

    /**
     * The direct children with the given tag; null when there are no children at all.
     */
    public ArrayList<Entry> getEntryByTag(String tag) {
        if (mEntries == null) {
            return null;
        }
        ArrayList<Entry> result = new ArrayList<Entry>();
        for (Entry entry : mEntries) {
            if (tag != null && tag.equals(entry.getTag())) {
                result.add(entry);
            }
        }
        return result;
    }
}
