/*
 * Exposes five package-manager operations by calling static methods of the class named by
 * CLASS_NAME_HTCWRAPPACKAGEMANAGER through reflection. Each public method first resolves its
 * target with the matching private getMethod_ helper. It then invokes the target with a null
 * receiver, passing the caller's PackageManager and the remaining arguments in order. Lookup
 * happens on every call and no state is shared, so calls are independent. Lookup failures and
 * reflective access or argument errors become HDKException; a RuntimeException from the target
 * propagates as is, while any other target failure is logged at debug level and replaced by
 * HDKException.
 */
package com.htc.lib3.android.content.pm;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.htc.lib0.HDKLib0Util.HDKException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Observer;

/**
* Reflection-based access to the platform's HtcWrapPackageManager.
   */
   public class HtcWrapPackageManager {

    private static final String TAG = "HtcWrapPackageManager";
    private static final String CLASS_NAME_HTCWRAPPACKAGEMANAGER = "com.htc.wrap.android.content.pm.HtcWrapPackageManager";
   
    private static final String METHOD_NAME_GETHOMEACTIVITIES         = "getHomeActivities";
    private static final String METHOD_NAME_REPLACEPREFERREDACTIVITY = "replacePreferredActivity";
    private static final String METHOD_NAME_SETAPPNAME                                                              = "setAppName";
    private static final String METHOD_NAME_GETINSTALLEDHTCPACKAGES = "getInstalledHTCPackages";
    private static final String METHOD_NAME_INSTALLPRELOADPACKAGES = "installPreloadPackages";
       
    public static final String HTC_FOTA_APP_INSTALLER = "HTCFotaAppInstaller";
    public static final String HTC_INSTALLER = "HTCInstaller";
      
      /**
       * Returns whatever ComponentName the target yields, including null. outActivities is passed
       * by reference, so any changes the target makes to that list are visible to the caller after
       * return.
       */
      public static ComponentName getHomeActivities(final PackageManager pm, final  List<ResolveInfo> outActivities) throws HDKException {
      try {
      Method m = getMethod_GETHOMEACTIVITIES();
      // The cast lets null through. A result of another type throws ClassCastException, which none
      // of the catch blocks below handles.
      return (ComponentName) m.invoke(null, pm, outActivities);
      } catch (IllegalAccessException e) {
      throw new HDKException("Method invoke failed with IllegalAccessException");
      } catch (IllegalArgumentException e) {
      throw new HDKException("Method Invoke failed with IllegalArgumentException");
      } catch (InvocationTargetException e) {
         // Unwraps the target's own exception. Unchecked exceptions are rethrown with their
         // original type and stack, while checked exceptions and Errors are logged and collapsed
         // into an HDKException that keeps no cause.
         Throwable t = e.getTargetException();
         if(t != null) {
         if(t instanceof RuntimeException) {
            throw (RuntimeException)t;
         }
         else {
            Log.d(TAG, "InvocationTargetException caused by:", t);
         }
      }
          throw new HDKException("Method Invoke failed with InvocationTargetException");
          }
    }
    
      /**
       * Returns nothing, so success only means the target returned without throwing. The same
       * exception mapping as getHomeActivities applies.
       */
      public static void replacePreferredActivity(final PackageManager pm, final IntentFilter filter, final int match, final ComponentName[] set, final ComponentName activity) throws HDKException {
      try {
      Method m = getMethod_REPLACEPREFERREDACTIVITY();
      // invoke autoboxes match to an Integer and unboxes it back into the primitive int parameter,
      // which getMethod_REPLACEPREFERREDACTIVITY matched with int.class.
      m.invoke(null, pm, filter, match, set, activity);
      } catch (IllegalAccessException e) {
      throw new HDKException("Method invoke failed with IllegalAccessException");
      } catch (IllegalArgumentException e) {
      throw new HDKException("Method Invoke failed with IllegalArgumentException");
      } catch (InvocationTargetException e) {
         Throwable t = e.getTargetException();
         if(t != null) {
         if(t instanceof RuntimeException) {
            throw (RuntimeException)t;
         }
         else {
            Log.d(TAG, "InvocationTargetException caused by:", t);
         }
         }
         throw new HDKException("Method Invoke failed with InvocationTargetException");
         }
    }
   
  
         /**
          * Sets the display name of the given package.
      */
      public static void setAppName(final PackageManager pm, final String appPkgName, final String newAppName ) throws HDKException {
      try {
      // Both names are forwarded exactly as given. Null values are not checked here and reach the
      // target unchanged.
      Method m = getMethod_SETAPPNAME();
      m.invoke(null, pm, appPkgName, newAppName );
      } catch (IllegalAccessException e) {
      throw new HDKException("Method invoke failed with IllegalAccessException");
      } catch (IllegalArgumentException e) {
      throw new HDKException("Method Invoke failed with IllegalArgumentException");
      } catch (InvocationTargetException e) {
         Throwable t = e.getTargetException();
         if(t != null) {
         if(t instanceof RuntimeException) {
            throw (RuntimeException)t;
         }
         else {
            Log.d(TAG, "InvocationTargetException caused by:", t);
         }
       }
       throw new HDKException("Method Invoke failed with InvocationTargetException");
       }
    }
   
    /**
          * retrieve all the installed packages which mapping to Htc relation resource 
          * @return  List<String>
      */
      public static List<String> getInstalledHTCPackages(final PackageManager pm )  throws HDKException {
      try {
      Method m = getMethod_GETINSTALLEDHTCPACKAGES();
      // This cast is unchecked: at run time only the List type is verified, not the element type.
      // A non-String element would fail later, where the caller reads it as a String. A null
      // result is returned as is.
      List<String> list = (List<String>) m.invoke(null, pm );
      return list;
      } catch (IllegalAccessException e) {
      throw new HDKException("Method invoke failed with IllegalAccessException");
      } catch (IllegalArgumentException e) {
      throw new HDKException("Method Invoke failed with IllegalArgumentException");
      } catch (InvocationTargetException e) {
         Throwable t = e.getTargetException();
         if(t != null) {
         if(t instanceof RuntimeException) {
         throw (RuntimeException)t;
         }
         else {
            Log.d(TAG, "InvocationTargetException caused by:", t);
         }
       }
       throw new HDKException("Method Invoke failed with InvocationTargetException");
       }
    }
   
          /**
          * install preload APKs.
      */
      public static void installPreloadPackages(final PackageManager pm, final String[] packageList, final Observer observer) throws HDKException {
      try {
      Method m = getMethod_INSTALLPRELOADPACKAGES();
      // packageList and observer are passed through unchanged, including null. The observer is a
      // java.util.Observer handed straight to the target, so whether and when it is notified is
      // decided there.
      m.invoke(null, pm, packageList, observer);
      } catch (IllegalAccessException e) {
      throw new HDKException("Method invoke failed with IllegalAccessException");
      } catch (IllegalArgumentException e) {
      throw new HDKException("Method Invoke failed with IllegalArgumentException");
      } catch (InvocationTargetException e) {
         Throwable t = e.getTargetException();
         if(t != null) {
         if(t instanceof RuntimeException) {
         throw (RuntimeException)t;
         }
         else {
            Log.d(TAG, "InvocationTargetException caused by:", t);
         }
       }
       throw new HDKException("Method Invoke failed with InvocationTargetException");
       }
    }
   
   /**
    * getMethod finds only public methods and needs the declared parameter types to match exactly.
    * The target must therefore declare getHomeActivities with a PackageManager and a raw List;
    * generic type arguments are erased and play no part in the match.
    */
   private static Method getMethod_GETHOMEACTIVITIES()  throws HDKException {
      Method m = null;
      try {
      Class c = Class.forName(CLASS_NAME_HTCWRAPPACKAGEMANAGER);
      m = c.getMethod(
       METHOD_NAME_GETHOMEACTIVITIES,
       PackageManager.class, List.class);
       } catch (ClassNotFoundException e) {
       throw new HDKException("com.htc.wrap.android.content.pm.HtcWrapPackageManager ClassNotFound");
       } catch (NoSuchMethodException e) {
       throw new HDKException("getHomeActivities MethodNotFound");
       }
       return m;
       }
   
   /**
    * int.class matches only a primitive int parameter. A target declared with Integer would not be
    * found, and the resulting NoSuchMethodException becomes HDKException.
    */
   private static Method getMethod_REPLACEPREFERREDACTIVITY() throws HDKException {
       Method m = null;
       try {
       Class c = Class.forName(CLASS_NAME_HTCWRAPPACKAGEMANAGER);
       m = c.getMethod(
       METHOD_NAME_REPLACEPREFERREDACTIVITY,
       PackageManager.class, IntentFilter.class, int.class, ComponentName[].class, ComponentName.class);
       } catch (ClassNotFoundException e) {
       throw new HDKException("com.htc.wrap.android.content.pm.HtcWrapPackageManager ClassNotFound");
       } catch (NoSuchMethodException e) {
       throw new HDKException("replacePreferredActivity MethodNotFound");
       }
       return m;
       }
   
   
   /**
    * Resolves setAppName taking a PackageManager and two Strings. The class is looked up by name
    * again on every call because no reference to it is kept.
    */
   private static Method getMethod_SETAPPNAME() throws HDKException {
       Method m = null;
       try {
       Class c = Class.forName(CLASS_NAME_HTCWRAPPACKAGEMANAGER);
       m = c.getMethod(
       METHOD_NAME_SETAPPNAME,
       PackageManager.class, String.class, String.class );
      } catch (ClassNotFoundException e) {
         throw new HDKException("com.htc.wrap.android.content.pm.HtcWrapPackageManager ClassNotFound");
         } catch (NoSuchMethodException e) {
          throw new HDKException("setAppName MethodNotFound");
          }
          return m;
          }
         
         /**
          * Resolves getInstalledHTCPackages taking only a PackageManager. Its return type is not
          * checked here, only by the cast in getInstalledHTCPackages.
          */
         private static Method getMethod_GETINSTALLEDHTCPACKAGES() throws HDKException {

          Method m = null;
          try {
          Class c = Class.forName(CLASS_NAME_HTCWRAPPACKAGEMANAGER);
      m = c.getMethod( METHOD_NAME_GETINSTALLEDHTCPACKAGES, PackageManager.class   );
      } catch (ClassNotFoundException e) {
         throw new HDKException("com.htc.wrap.android.content.pm.HtcWrapPackageManager ClassNotFound");
         } catch (NoSuchMethodException e) {
          throw new HDKException("getInstalledHTCPackages MethodNotFound");
      }
      return m;
      }
   
   /**
    * Resolves installPreloadPackages with a PackageManager, a String[] and an Observer. The array
    * parameter must be declared exactly as String[]; a target taking Object[] would not match.
    */
   private static Method getMethod_INSTALLPRELOADPACKAGES() throws HDKException {

      Method m = null;
      try {
      Class c = Class.forName(CLASS_NAME_HTCWRAPPACKAGEMANAGER);
      m = c.getMethod( METHOD_NAME_INSTALLPRELOADPACKAGES, PackageManager.class, String[].class, Observer.class  );
      } catch (ClassNotFoundException e) {
         throw new HDKException("com.htc.wrap.android.content.pm.HtcWrapPackageManager ClassNotFound");
         } catch (NoSuchMethodException e) {
          throw new HDKException("installPreloadPackages MethodNotFound");
      }
      return m;
      }
  }
