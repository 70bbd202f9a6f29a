/*
 * Reads non-standard facts about an Android ApplicationInfo through reflection, so this code loads
 * even where the platform lacks those members. The three boolean predicates each look up a static
 * method on the class named by CLASS_NAME_HTCWRAPAPPLICATIONINFO and invoke it with the given
 * ApplicationInfo. The three getters read public fields directly off ApplicationInfo by name.
 * Every lookup is repeated on each call and nothing is cached or shared, so the methods can be
 * called in any order. Failures to find or call a member surface as HDKException, except a
 * RuntimeException thrown by an invoked method, which passes through unchanged.
 */
package com.htc.lib3.android.content.pm;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.htc.lib0.HDKLib0Util.HDKException;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
* Reflection-based access to the platform's HtcWrapApplicationInfo and HTC-specific ApplicationInfo fields.
   */
   public class HtcWrapApplicationInfo {

    private static final String TAG = "HtcWrapPackageManager";
    private static final String CLASS_NAME_HTCWRAPAPPLICATIONINFO = "com.htc.wrap.android.content.pm.HtcWrapApplicationInfo";
    private static final String METHOD_NAME_HASHTCSIGNATURES         = "hasHTCSignatures";
    private static final String METHOD_NAME_ISDATAPRELOADAPP = "isDataPreloadApp";
    private static final String METHOD_NAME_ISUPDATEDDATAPRELOADAPP = "isUpdatedDataPreloadApp";
   
    private static final String FIELD_NAME_DISPLAYED = "displayed";
    private static final String FIELD_NAME_CONFIGUREDEXTFLAG = "configuredExtFlag";
    private static final String FIELD_NAME_CONFIGUREDBUTTON = "configuredButton";
   
      /**
       * Returns the result of the wrapped static hasHTCSignatures(ApplicationInfo). The method is
       * resolved fresh on every call, so a missing class or method shows up here as HDKException
       * rather than when this class loads.
       */
      public static boolean hasHTCSignatures(final ApplicationInfo ai) throws HDKException {
      try {
      Method m = getMethod_HASHTCSIGNATURES();
      // The null receiver means the target must be static, or invoke throws NullPointerException.
      // The boxed Boolean is unboxed on return, so a null result from the target would throw
      // NullPointerException here.
      Boolean result = (Boolean) m.invoke(null, ai);
      return result;
      } catch (IllegalAccessException e) {
      throw new HDKException("Method invoke failed with IllegalAccessException");
      } catch (IllegalArgumentException e) {
      throw new HDKException("Method Invoke failed with IllegalArgumentException");
      } catch (InvocationTargetException e) {
         // A RuntimeException thrown inside the target is rethrown unwrapped, so callers see its
         // original type. Anything else, such as a checked exception or an Error, is only logged
         // at debug level and then replaced by the generic HDKException below, which carries no
         // cause.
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
       * Uses the same lookup, null-receiver invoke and exception mapping as hasHTCSignatures, but
       * delegates to isDataPreloadApp.
       */
      public static boolean isDataPreloadApp(final ApplicationInfo ai) throws HDKException {
      try {
      Method m = getMethod_ISDATAPRELOADAPP();
      Boolean result = (Boolean) m.invoke(null, ai);
      return result;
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
       * Uses the same pattern as isDataPreloadApp, delegating to isUpdatedDataPreloadApp with the
       * same single ApplicationInfo argument.
       */
      public static boolean isUpdatedDataPreloadApp(final ApplicationInfo ai) throws HDKException {
      try {
      Method m = getMethod_ISUPDATEDDATAPRELOADAPP();
      Boolean result = (Boolean) m.invoke(null, ai);
      return result;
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
          * whether this app has been "displayed"
          */
         public static boolean getDisplayed(final ApplicationInfo ai) throws HDKException {
            try {
               // Field.get boxes a primitive boolean field into a Boolean. If the field has
               // another type, the cast throws ClassCastException, which is not caught here. If
               // the field is an instance field, a null ai makes Field.get throw
               // NullPointerException.
               Field f = getField(FIELD_NAME_DISPLAYED);
               Boolean value = (Boolean)f.get(ai);
               return value;
            } catch (IllegalAccessException e) {
                     throw new HDKException("Method invoke failed with IllegalAccessException");
            } catch (IllegalArgumentException e) {
                     throw new HDKException("Method Invoke failed with IllegalArgumentException");
            }
            }
   
                  /**
                   * Reads the int field configuredExtFlag from ai. Unlike the predicates, this
                   * loads no wrap class, so it only needs that field to exist on ApplicationInfo
                   * itself.
                   */
                  public static int getConfiguredExtFlag(final ApplicationInfo ai) throws HDKException {
                  try {
                  Field f = getField(FIELD_NAME_CONFIGUREDEXTFLAG);
                  Integer value = (Integer)f.get(ai);
                  return value;
                  } catch (IllegalAccessException e) {
                  throw new HDKException("Method invoke failed with IllegalAccessException");
                  } catch (IllegalArgumentException e) {
                  throw new HDKException("Method Invoke failed with IllegalArgumentException");
                  }
                  }
   
                  /**
                   * Performs the same field read as getConfiguredExtFlag, for configuredButton. A
                   * missing field becomes an HDKException that names it.
                   */
                  public static int getConfiguredButton(final ApplicationInfo ai) throws HDKException {
                  try {
                  Field f = getField(FIELD_NAME_CONFIGUREDBUTTON);
                  Integer value = (Integer)f.get(ai);
                  return value;
                  } catch (IllegalAccessException e) {
                  throw new HDKException("Method invoke failed with IllegalAccessException");
                  } catch (IllegalArgumentException e) {
                  throw new HDKException("Method Invoke failed with IllegalArgumentException");
                  }
                  }
   
   /**
    * Loads the wrap class by name and finds its public hasHTCSignatures taking exactly one
    * ApplicationInfo. getMethod matches parameter types exactly, so a variant declared with a
    * different parameter list is not found and raises HDKException.
    */
   private static Method getMethod_HASHTCSIGNATURES() throws HDKException {
      Method m = null;
      try {
      Class c = Class.forName(CLASS_NAME_HTCWRAPAPPLICATIONINFO);
      m = c.getMethod("hasHTCSignatures", ApplicationInfo.class);
      } catch (ClassNotFoundException e) {
      throw new HDKException("com.htc.wrap.android.content.pm.HtcWrapApplicationInfo ClassNotFound");
      } catch (NoSuchMethodException e) {
      throw new HDKException("hasHTCSignatures MethodNotFound");
      }
      return m;
      }
   
   /**
    * Performs the same lookup as getMethod_HASHTCSIGNATURES for isDataPreloadApp(ApplicationInfo).
    * A missing method is reported under its own name in the HDKException.
    */
   private static Method getMethod_ISDATAPRELOADAPP() throws HDKException {
      Method m = null;
      try {
      Class c = Class.forName(CLASS_NAME_HTCWRAPAPPLICATIONINFO);
      m = c.getMethod("isDataPreloadApp", ApplicationInfo.class);
      } catch (ClassNotFoundException e) {
      throw new HDKException("com.htc.wrap.android.content.pm.HtcWrapApplicationInfo ClassNotFound");
      } catch (NoSuchMethodException e) {
      throw new HDKException("isDataPreloadApp MethodNotFound");
      }
      return m;
      }
   
   /**
    * Performs the same lookup for isUpdatedDataPreloadApp(ApplicationInfo). The class is loaded by
    * name again on each call rather than kept in a field.
    */
   private static Method getMethod_ISUPDATEDDATAPRELOADAPP() throws HDKException {
      Method m = null;
      try {
      Class c = Class.forName(CLASS_NAME_HTCWRAPAPPLICATIONINFO);
      m = c.getMethod("isUpdatedDataPreloadApp", ApplicationInfo.class);
      } catch (ClassNotFoundException e) {
      throw new HDKException("com.htc.wrap.android.content.pm.HtcWrapApplicationInfo ClassNotFound");
      } catch (NoSuchMethodException e) {
      throw new HDKException("isUpdatedDataPreloadApp MethodNotFound");
      }
      return m;
      }
   
                     /**
                      * Looks up a public field on ApplicationInfo by exact name, including
                      * inherited public fields. getField does not see non-public fields, so a
                      * private or package-private field raises NoSuchFieldException and therefore
                      * HDKException.
                      */
                     private static Field getField(String fieldName) throws HDKException{
                     Field f = null;
                        try {
                     f = ApplicationInfo.class.getField(fieldName);
                     } catch(NoSuchFieldException e) {
                     throw new HDKException("" + fieldName + " FieldNotFound");
                     }
                     return f;
                     }  
}
