/*
 * Wraps a platform cursor factory class that is looked up by name at run time and forwards each
 * call to it through reflection, so this code loads even on devices where that class is absent.
 * The constructor loads the class through classExists and instantiates it. If either step fails it
 * throws ClassNotFoundException, so callers learn at construction whether the feature exists. Each
 * later method looks up the same-named method on the loaded class and invokes it on the shared
 * instance. Reflection failures are logged and a fallback value is returned instead of an
 * exception. newCursor hands cursor creation for SQLiteDatabase to the loaded instance.
 */
package com.htc.lib3.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Cursor Factory that is able to change the cursor window size.
 *
 */
public class AdjustableCursorFactory implements SQLiteDatabase.CursorFactory {
    private static final String TAG = "HtcAdjCursorFactory";

    private static final String HTC_ADJUSTABLE_CURSOR_FACTORY_CLASS =
            "android.database.sqlite.HtcAdjustableCursorFactory";

    /**
     * The loaded class and its instance are assigned only in the constructor. On any successfully
     * constructed object both are therefore non-null, and the null guards in the other methods
     * pass.
     */
    private Class<?> mClass = null;
    private Object mFactory = null;

    /**
     * Create HtcAdjustableCursorFactory.
     *
     * @exception ClassNotFoundException if this API is not available on this
     *                device.
     */
    public AdjustableCursorFactory() throws ClassNotFoundException {
        mClass = classExists(HTC_ADJUSTABLE_CURSOR_FACTORY_CLASS);
        if (mClass != null) {
            try {
                // Class.newInstance needs an accessible no-argument constructor; failures are
                // logged here and then turned into the ClassNotFoundException below.
                mFactory = mClass.newInstance();
            } catch (InstantiationException e) {
                Log.w(TAG, e);
            } catch (IllegalAccessException e) {
                Log.w(TAG, e);
            }
        }

        // One check covers both a missing class and a failed instantiation, so callers see a
        // single exception type meaning the API is not available.
        if (mClass == null || mFactory == null) {
            Log.w(TAG, "HtcAdjustableCursorFactory initiate failed!");
            throw new ClassNotFoundException();
        }
    }

    /**
     * Create HtcAdjustableCursorFactory.
     *
     * @param windowSize (bytes) the maximum size of the cursor.
     *
     * @exception ClassNotFoundException if this API is not available on this
     *                device.
     */
    public AdjustableCursorFactory(int windowSize) throws ClassNotFoundException {
        // The no-argument constructor runs first, so a missing class makes the exception propagate
        // before any size is applied.
        this();
        setCursorWindowSize(windowSize);
    }

    /**
     * Sets the cursor window size.
     *
     * @param windowSize (bytes) the maximum size of the cursor.
     */
    public void setCursorWindowSize(int windowSize) {
        if (mFactory != null && mClass != null) {
            try {
                // getDeclaredMethod finds only methods declared directly on the loaded class, not
                // inherited ones. The parameter type must be int exactly, not Integer, and the
                // lookup is repeated on every call rather than cached.
                Method method = mClass.getDeclaredMethod("setCursorWindowSize",
                        new Class[]{int.class});
                // The int is autoboxed into the argument array. An exception thrown inside the
                // target method arrives wrapped in InvocationTargetException and is only logged,
                // so the caller gets no signal whether the size was accepted.
                method.invoke(mFactory, new Object[]{windowSize});
            } catch (NoSuchMethodException e) {
                Log.w(TAG, e);
            } catch (InvocationTargetException e) {
                Log.w(TAG, e);
            } catch (IllegalAccessException e) {
                Log.w(TAG, e);
            }
        } else {
            Log.w(TAG, "setCursorWindowSize failed! HtcAdjustableCursorFactory is not initialized.");
        }
    }

    /**
     * Set the cursor window size back to the default.
     */
    public void setDefaultCursorWindowSize() {
        if (mFactory != null && mClass != null) {
            try {
                Method method = mClass.getDeclaredMethod("setDefaultCursorWindowSize",
                        new Class[]{});
                method.invoke(mFactory, new Object[]{});
            } catch (NoSuchMethodException e) {
                Log.w(TAG, e);
            } catch (InvocationTargetException e) {
                Log.w(TAG, e);
            } catch (IllegalAccessException e) {
                Log.w(TAG, e);
            }
        } else {
            Log.w(TAG, "setDefaultCursorWindowSize failed! HtcAdjustableCursorFactory is not initialized.");
        }
    }

    /**
     * @return (bytes) the maximum size of the cursor.
     */
    public int getCursorWindowSize() {
        // 0 is returned when the factory is unavailable or the reflective call fails.
        int windowSize = 0;
        if (mFactory != null && mClass != null) {
            try {
                Method method = mClass.getDeclaredMethod("getCursorWindowSize",
                        new Class[]{});
                // The cast unboxes the Integer returned by invoke into the int result.
                windowSize = (Integer) method.invoke(mFactory, new Object[]{});
            } catch (NoSuchMethodException e) {
                Log.w(TAG, e);
            } catch (InvocationTargetException e) {
                Log.w(TAG, e);
            } catch (IllegalAccessException e) {
                Log.w(TAG, e);
            }
        } else {
            Log.w(TAG, "getCursorWindowSize failed! HtcAdjustableCursorFactory is not initialized.");
        }
        return windowSize;
    }

    /**
     * @return (bytes)  the default cursor size.
     */
    public int getDefaultCursorWindowSize() {
        // Fallback used when reflection fails: 2048 * 1024 = 2,097,152 bytes (2 MiB).
        int windowSize = 2048 * 1024;
        if (mFactory != null && mClass != null) {
            try {
                Method method = mClass.getDeclaredMethod("getDefaultCursorWindowSize",
                        new Class[]{});
                windowSize = (Integer) method.invoke(mFactory, new Object[]{});
            } catch (NoSuchMethodException e) {
                Log.w(TAG, e);
            } catch (InvocationTargetException e) {
                Log.w(TAG, e);
            } catch (IllegalAccessException e) {
                Log.w(TAG, e);
            }
        } else {
            Log.w(TAG, "getDefaultCursorWindowSize failed! HtcAdjustableCursorFactory is not initialized.");
        }
        return windowSize;
    }

    /**
     * @return (bytes) the minimum cursor size.
     */
    public int getMinimumCursorWindowSize() {
        // Fallback used when reflection fails: 1024 * 1024 = 1,048,576 bytes (1 MiB), half the
        // default fallback above.
        int windowSize = 1024 * 1024;
        if (mFactory != null && mClass != null) {
            try {
                Method method = mClass.getDeclaredMethod("getMinimumCursorWindowSize",
                        new Class[]{});
                windowSize = (Integer) method.invoke(mFactory, new Object[]{});
            } catch (NoSuchMethodException e) {
                Log.w(TAG, e);
            } catch (InvocationTargetException e) {
                Log.w(TAG, e);
            } catch (IllegalAccessException e) {
                Log.w(TAG, e);
            }
        } else {
            Log.w(TAG, "getMinimumCursorWindowSize failed! HtcAdjustableCursorFactory is not initialized.");
        }
        return windowSize;
    }

    /**
     * See {@link android.database.sqlite.SQLiteDatabase.CursorFactory#newCursor}.
     */
    @Override
    public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery,
                              String editTable, SQLiteQuery query) {
        Cursor cursor = null;
        if (mFactory != null && mClass != null) {
            try {
                // These parameter types must match the delegate's newCursor signature exactly for
                // getDeclaredMethod to find it.
                Class[] args = new Class[]{SQLiteDatabase.class, SQLiteCursorDriver.class, String.class,
                                                     SQLiteQuery.class};
                Method method = mClass.getDeclaredMethod("newCursor",
                        args);
                // IllegalArgumentException is also caught here, which Method.invoke throws when
                // the arguments do not fit the parameter types. On any failure null is returned as
                // the cursor.
                cursor = (Cursor) method.invoke(mFactory, new Object[]{db, masterQuery, editTable, query});
            } catch (NoSuchMethodException e) {
                Log.w(TAG, e);
            } catch (InvocationTargetException e) {
                Log.w(TAG, e);
            } catch (IllegalAccessException e) {
                Log.w(TAG, e);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, e);
            }
        } else {
            Log.w(TAG, "newCursor failed! HtcAdjustableCursorFactory is not initialized.");
        }
        return cursor;
    }

    /**
     * Check class exist or not.
     *
     * @param className The fully qualified class name
     *
     * @return the class, or null if it cannot be loaded
     */
    private Class<?> classExists(String className) {
        // Returns null rather than throwing, so the constructor decides how absence is reported.
        Class<?> clz = null;

        try {
            // Class.forName also initializes the class. LinkageError is caught as well, because
            // failures such as NoClassDefFoundError or ExceptionInInitializerError are not
            // ClassNotFoundException.
            clz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            Log.w(TAG, e);
        } catch (LinkageError e) {
            Log.w(TAG, e);
        }
        return clz;
    }
}
