/*
 * Manages a theme folder, ".htc_theme" under the app's files directory, and gives other callers
 * access to it through ContentProvider.call; query, insert, update, delete and getType do nothing.
 * onCreate writes the folder path into Settings.System. call can delete named children or
 * everything inside the folder, and can return writable file descriptors for named children,
 * creating missing files. Both paths skip any name whose canonical path falls outside the folder.
 * A static map keyed by file path holds the last descriptor opened for each file, so that
 * descriptor can be closed before the file is reopened or after it is deleted.
 */
package com.htc.home.personalize.theme;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;

import com.htc.home.personalize.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

public class SysThemeFilesProvider extends ContentProvider {
	private static final String LOG_TAG = Logger.getLogTag(SysThemeFilesProvider.class);
	private static final String AUTHORITY  = "com.htc.home.personalize.theme.SysThemeFilesProvider";
    private static final String EXTRA_KEYS_FILE_CHILDREN_NAME = "EXTRA_KEYS_FILE_CHILDREN_NAME";
    private static final String EXTRA_KEYS_DELETE_FILE_CHILDREN_NAME = "EXTRA_KEYS_DELETE_FILE_CHILDREN_NAME";
    private static final String EXTRA_KEYS_USER_HANDLE = "EXTRA_KEYS_USER_HANDLE";
    private static final String COMMAND_GET_SYS_THEME_FDS = "COMMAND_GET_SYS_THEME_FDS";
    private static final String RESPONSE_KEYS_SYS_THEME_FD = "RESPONSE_KEYS_SYS_THEME_FD";
    private static final String COMMAND_DELE_SYS_THEME_FILES = "COMMAND_DELE_SYS_THEME_FILES";
    private static final String REQUEST_DELETE = "REQUEST_DELETE";
    /**
     * Keys are File.getPath strings. Opening the same path again overwrites its entry. Access goes
     * through the synchronized helpers.
     */
    private static HashMap<String, ParcelFileDescriptor> sOpenFileDescriptor = new HashMap<String, ParcelFileDescriptor>();
    private static final String THEME_CURRENT_THEME_FOLDER = ".htc_theme";
    private static final String KEY_HTC_SYS_CURRENT_THEME = "htc_current_theme_sys";

    
	@Override
	public boolean onCreate() {
		// Stores the folder path under KEY_HTC_SYS_CURRENT_THEME so it can be read from system
		// settings.
		writePathToSettingProvider(getContext());
		return false;
	}
 
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
	
	public static String getCurrentThemePath(Context context){
		// A null context yields an empty string. Otherwise the path ends in a separator, for
		// example "<filesDir>/.htc_theme/", because callers append child names to it directly.
		String theme_path = "";
    	if(context == null) {
    		Logger.e(LOG_TAG, "empty current theme path");
    	} else {
    		theme_path = context.getFilesDir().toString() + File.separator + THEME_CURRENT_THEME_FOLDER + File.separator;
        }
		return theme_path;  
	}
	
    /**
     * Child names are joined to fileName with no separator, so a folder path must end in one. For
     * a plain file, list() returns null and only the file itself is changed.
     */
    public static void setFolderPermissions(String fileName) {
    	setFilePermissions(fileName);
        File sourceLocation = new File(fileName);
        String[] children = sourceLocation.list();
        if (children != null){
			for( int i=0; i< children.length; i++) {
				setFilePermissions(fileName + children[i]);
	        }
        }
    }
    
    private static void setFilePermissions(String strPath){
    	File f = new File(strPath); 
        // Everyone may read and execute the file, but only the owner may write to it.
        f.setReadable(true, false);
        f.setWritable(true, true);
        f.setExecutable(true, false);
    }
    
    private void writePathToSettingProvider(Context context){
    	ContentResolver CR = context.getContentResolver();

		Settings.System.putString(CR, KEY_HTC_SYS_CURRENT_THEME, getCurrentThemePath(context));
    	Logger.w(LOG_TAG, "writePathToSettingProvider " + getCurrentThemePath(context));
    }
    
    
	@Override
	public Bundle call(String method, final String request, Bundle args){
		Context context = getContext();
        
		// Deletion depends on the request argument, not on method, and runs before the descriptor
		// command, so one call can do both.
		if(REQUEST_DELETE.equals(request)) {
			String childrenNames[] = args == null ? null : args.getStringArray(EXTRA_KEYS_DELETE_FILE_CHILDREN_NAME);
			String path = getCurrentThemePath(context);
			// A missing or empty name list empties the whole folder but keeps the folder itself,
			// because deleteThisPath is false.
			if(childrenNames!=null && childrenNames.length>0){
				for (String childName : childrenNames) {
					try {
						File child = new File(path, childName);
						// A name such as "../x" resolves outside the folder and is skipped.
						if (!isWithinFolder(path, child)) {
							Logger.w(LOG_TAG, "skip delete outside theme folder %s", childName);
							continue;
						}
						forceDelete(child);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else
				deleteFolderFile(path, false);
		}
        Bundle bundle = null;
        // Without args, or for any other method, the result is null.
        if((COMMAND_GET_SYS_THEME_FDS.equals(method)) && args != null) {
            String children[] = args.getStringArray(EXTRA_KEYS_FILE_CHILDREN_NAME);
            int userHandle = args.getInt(EXTRA_KEYS_USER_HANDLE);
            bundle = new Bundle();
            // Descriptors are always opened in write mode, whatever the caller needs.
            bundle.putParcelableArray(RESPONSE_KEYS_SYS_THEME_FD, getCurrentSysThemeFDs(getContext(), children, "w"));
        }
        return bundle;
	}
	
	private static ParcelFileDescriptor[] getCurrentSysThemeFDs(Context context, String[] children, String strMode) {
		// A null or empty names array gives a null descriptor array in the bundle.
		int length = children == null ? 0 : children.length;
		ParcelFileDescriptor[] descriptors = length == 0 ? null : new ParcelFileDescriptor[length];
		String sysThemeDirectoryPath = getCurrentThemePath(context);
		for (int i = 0; i < length; ++i) {
			String childPath = sysThemeDirectoryPath + children[i];
			if (!isWithinFolder(sysThemeDirectoryPath, new File(childPath))) {
				Logger.w(LOG_TAG, "skip file outside theme folder %s", children[i]);
				// A rejected name leaves a null at its index, so results stay in the same order as
				// the requested names.
				descriptors[i] = null;
				continue;
			}
			descriptors[i] = getParcelFileDescriptor(childPath, strMode);
		}
        return descriptors;
	}

	private static boolean isWithinFolder(String folderPath, File file) {
		try {
			// Example: base "/d/.htc_theme/" rejects "/d/.htc_theme/../a", whose canonical path is
			// "/d/a". The added separator also stops "/d/.htc_themeX" from matching, and the
			// folder itself does not count as inside.
			String base = new File(folderPath).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private static ParcelFileDescriptor getParcelFileDescriptor(String strFilePath, String strMode) {
		Logger.w(LOG_TAG, "getParcelFileDescriptor %s ", strFilePath);
		File file = new File(strFilePath);
		ParcelFileDescriptor pfd = null;
		// A missing file is created along with any missing parent folders, and its permissions are
		// set. setFolderPermissions finds no children for a plain file.
		if(!file.exists()){
			try {
				file.getParentFile().mkdirs();
				file.createNewFile();
				setFolderPermissions(strFilePath);
			} catch (IOException e) {
				e.printStackTrace();
				Logger.d(LOG_TAG, "%s create fail", strFilePath);
				return null;
			}
		}
		
		int nMode = 0;
		// Each letter in strMode adds its flag, so "w" gives MODE_WRITE_ONLY.
		if(strMode.contains("r")) {
			nMode = nMode | ParcelFileDescriptor.MODE_READ_ONLY;
		} 
		if(strMode.contains("w")) {
			nMode = nMode | ParcelFileDescriptor.MODE_WRITE_ONLY;
		} 
		
		try {
			// Any descriptor this class opened earlier for the same path is closed first, and the
			// new one takes its place in the map.
			closeOpenFd(file);
			pfd = ParcelFileDescriptor.open(file, nMode);
			saveOpenFd(file, pfd);
		} catch (Exception e) {
			// If the open fails, the caller gets null for this file.
			Logger.w(LOG_TAG, "exception when get pfd %s, %s ", strFilePath, e);
			return null;
		}
		
		return pfd;
	}
  
    private static void deleteFolderFile(String filePath, boolean deleteThisPath) {
        Logger.d(LOG_TAG, "deleteFolderFile %s + ", filePath);
    	File file = new File(filePath);
    	try {
			deleteDirectory(file, deleteThisPath);
	    	Logger.d(LOG_TAG, "deleteFolderFile success %b", deleteThisPath);    		
		} catch (IOException e) {
			Logger.e(LOG_TAG, "deleteFolderFile %s", e);
		}
        Logger.d(LOG_TAG, "deleteFolderFile %s - ", filePath);
    }
    
	private static void deleteDirectory(File directory, boolean deleteThisPath) throws IOException {
		if(directory.exists()) {
			// The contents of a symlinked directory are left alone. With deleteThisPath set, only
			// the link itself is removed.
			if(!isSymlink(directory)) {
            	cleanDirectory(directory);
            }
			if(deleteThisPath) {
				if(!directory.delete()) {
					String message = "Unable to delete directory " + directory + ".";
					throw new IOException(message);
				}
				// A descriptor recorded for this path is closed once the path is gone.
				closeOpenFd(directory);
			}
        }
    }

    private static void cleanDirectory(File directory) throws IOException {
        if(!directory.exists()) {
            String message = directory + " does not exist";
            throw new IllegalArgumentException(message);
        }

        if(!directory.isDirectory()) {
            String message = directory + " is not a directory";
            throw new IllegalArgumentException(message);
        }
        
        
        File[] files = directory.listFiles();
        if(files == null) { // null if security restricted
            throw new IOException("Failed to list contents of " + directory);
        }

        // Every entry is tried even if some fail, and the last failure is thrown at the end.
        IOException exception = null;
        for(File file : files) {
            try {
                forceDelete(file);
            } catch (IOException ioe) {
                exception = ioe;
            }
        }

        if(null != exception) {
            throw exception;
        }
    }

    private static void forceDelete(File file) throws IOException {
        if(file.isDirectory()) {
            deleteDirectory(file, true);
        } else {
        	// Existence is checked before deleting, so a missing file gives FileNotFoundException
        	// and a file that cannot be deleted gives IOException.
        	boolean filePresent = file.exists();
        	if(!file.delete()) {
        		if(!filePresent){
        			throw new FileNotFoundException("File does not exist: " + file);
        		}
        		String message = "Unable to delete file: " + file;
        		throw new IOException(message);
        	}
        	closeOpenFd(file);
        }
    }
    
    private static boolean isSymlink(File file) throws IOException {
        if(file == null) {
            throw new NullPointerException("File must not be null");
        }
        File fileInCanonicalDir = null;
        // A file with no parent is compared as it is.
        if(file.getParent() == null) {
        	fileInCanonicalDir = file;
        } else {
            File canonicalDir = file.getParentFile().getCanonicalFile();
            fileInCanonicalDir = new File(canonicalDir, file.getName());
        }
        
        // The parent is resolved first, so only a link in the last part of the path makes the
        // canonical and absolute forms differ.
        return !fileInCanonicalDir.getCanonicalFile().equals(fileInCanonicalDir.getAbsoluteFile());
    }    
    
    /**
     * This method and closeOpenFd lock on the class, so updates to the shared map do not
     * interleave.
     */
    private static synchronized void saveOpenFd(File file, ParcelFileDescriptor pfd) {
    	if(file != null) {
    		sOpenFileDescriptor.put(file.getPath(), pfd);
    	}
    }
    
    private static synchronized void closeOpenFd(File file) {
    	try {
    		if(file != null) {
        		ParcelFileDescriptor pfd = sOpenFileDescriptor.get(file.getPath());
        		if(pfd != null) {
        			pfd.close();
        		}
    		}
    	} catch (Exception e) {
    		Logger.w(LOG_TAG, "closeOpenFd %s, %s", file.getPath(), e);
    	}
    }
}
