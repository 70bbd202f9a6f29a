package com.htc.font.util.style;

/**
 * One font file of a font style: the file name under the package's fonts/ assets and the droid
 * name it is written under.
 */
public class HtcTypefaceFile {
    private String mFileName;
    private String mDroidName;

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public String getDroidName() {
        return mDroidName;
    }

    public void setDroidName(String droidName) {
        mDroidName = droidName;
    }
}
