/*
 * Stores font selection data under a fixed data directory. writeLoc cuts the content to
 * PROP_VALUE_MAX characters and writes it, with a newline, to a named .loc file; it then stores
 * the same value in two persistent system properties and passes the file path to
 * Utilities.setFilePermissions. createFontDirectory wipes and recreates a per-font directory
 * through the recursive deleteFiles, and copyFontFile streams an InputStream into a file inside
 * it, removing the result if it ends up empty. The fileOut field is shared by writeLoc and
 * copyFontFile, and each call reassigns it.
 */
package com.htc.font.util.style;

import android.content.Context;
import android.util.Log;

import com.htc.font.util.helper.Utilities;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;

public class HtcFontWriter {
	private final String LOG_TAG = HtcFontWriter.class.getSimpleName();
	private FileOutputStream fileOut = null;
	private OutputStreamWriter writer = null;
	public static final String FONT_DIRECTORY = "fonts";
	public static final String SANS_LOC_NAME = "sans.loc";
	public static final String SERIF_LOC_NAME = "serif.loc";
	public static final String MONOSPACE_LOC_NAME = "monospace.loc";
	
	public final static String SYSTEM_HTC_FONTS_DIRECTORY = "/data/data/HTCFonts";
	
	public void writeLoc(Context context,String locName, String content) {
		Log.d(LOG_TAG,"-writeLoc()");
		// The content is cut to at most 91 characters because the same string later becomes a
		// system property value; the file receives the cut text too. For example, a 100-character
		// path keeps only its first 91 characters.
		if(content.length() > PROP_VALUE_MAX) {
			content = content.substring(0, PROP_VALUE_MAX);
		}
		String path = null;
		try {
			File locFile = new File(SYSTEM_HTC_FONTS_DIRECTORY, locName);
			// createNewFile does nothing if the file already exists, but the FileOutputStream
			// below truncates it, so old content is always replaced.
			locFile.createNewFile();
			path = locFile.getAbsolutePath();
			fileOut = new FileOutputStream(locFile);
			writer = new OutputStreamWriter(fileOut);
			writer.write(content + "\n");
			// The writer is flushed first so its buffered, encoded characters reach fileOut before
			// that stream is flushed.
			writer.flush();
			fileOut.flush();
		} catch(Exception e) {
			Log.w(LOG_TAG,"-writeLoc():Check point#1:" + e);
			e.printStackTrace();
		} finally {
			try {
				// The writer is closed before fileOut; closing an OutputStreamWriter also closes
				// the stream it wraps, so the second close acts on an already closed stream.
				if(writer != null) {
					writer.close();
				}
				if(fileOut != null) {
					fileOut.close();
				}
			} catch(IOException e) {
				Log.w(LOG_TAG,"-writeLoc():Check point#2:" + e);
				e.printStackTrace();
			}
		}
		// These steps sit outside the try, so the properties are set and permissions applied
		// whether or not the file write succeeded.
		Utilities.setSystemProperties("persist.sys.switchfontpath",content);
		Utilities.setSystemProperties("persist.sys.flipfontpath",content);
		Utilities.setFilePermissions(path);
	}

	public File createFontDirectory(Context context,String fontName) {
		Log.d(LOG_TAG,"-createFontDirectory() " + fontName);
		File fontDir = new File(SYSTEM_HTC_FONTS_DIRECTORY,fontName);
		// Any existing directory of that name, with its contents, is removed first so the font
		// starts from an empty directory; mkdir then creates only this one level, so the parent
		// directory must already exist.
		deleteFiles(fontDir);
		fontDir.mkdir();
		Utilities.setFilesDirPermissions(fontDir.getAbsolutePath());
		return fontDir;
	}
	
	public boolean deleteFontDirectory(Context context,String fontName) {
		Log.d(LOG_TAG,"-deleteFontDirectory() " + fontName);
		File fontDir = new File(SYSTEM_HTC_FONTS_DIRECTORY,fontName);
		return deleteFiles(fontDir);
	}
	
	/**
	 * Deletes depth-first, children before the parent, because File.delete fails on a non-empty
	 * directory. Only the result of deleting the target itself is returned, so a child that can't
	 * be removed shows up as false through the parent's failed delete. A null or missing target
	 * gives false.
	 */
	private boolean deleteFiles(File target) {
		boolean bRet = false;
		if(target != null) {
			if(target.isDirectory()) {
				String[] targetList = target.list();
				if(targetList != null) {
					for(String tmp : targetList) {
						File subTarget = new File(target,tmp);
						deleteFiles(subTarget);
					}
				}
			}
			bRet = target.delete();
		}
		return bRet;
	}
	
	public void copyFontFile(File fontFileDir,InputStream is,String fontFileName) {
		Log.d(LOG_TAG,"-copyFontFile()");
		BufferedOutputStream os = null;
		String path = "";
		try {
			File fontFile = new File(fontFileDir,fontFileName);
			fontFile.createNewFile();
			path = fontFile.getAbsolutePath();
			fileOut = new FileOutputStream(fontFile);
			os = new BufferedOutputStream(fileOut);
			byte[] buff = new byte[1024];
			int len = -1;
			// Copies in 1024-byte chunks until read returns -1 at end of stream (or 0); a
			// 2500-byte stream is written as 1024, 1024 and 452 bytes.
			while((len = is.read(buff)) > 0) {
				os.write(buff,0,len);
			}
			os.flush();
			fileOut.flush();
		} catch(Exception e) {
			Log.w(LOG_TAG,"-copyFontFile():Check point#1:" + e);
			// On a failed copy, the partly written file is removed so no truncated font is left
			// behind.
			File fontFile = new File(fontFileDir,fontFileName);
			if(fontFile.exists()) {
				fontFile.delete();
			}
			e.printStackTrace();
		} finally {
			try {
				if(os != null) {
					os.close();
				}
				// The caller's InputStream is closed here on every path, so the caller must not
				// reuse it.
				if(is != null) {
					is.close();
				}
				if(fileOut != null) {
					fileOut.close();
				}
			} catch(IOException e) {
				Log.w(LOG_TAG,"-copyFontFile():Check point#2:" + e);
				e.printStackTrace();
			}
		}
		Utilities.setFilePermissions(path);
		File fontFile = new File(fontFileDir,fontFileName);
		// A zero-length result, from empty input or a copy that wrote nothing, is deleted; if the
		// file doesn't exist, length is 0 and the delete has no effect.
		if(fontFile.length() == 0) {
			fontFile.delete();
		}
	}
	
	public static final int PROP_NAME_MAX   = 31;
	public static final int PROP_VALUE_MAX  = 91;
}
