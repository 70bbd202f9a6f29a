/*
 * Holds constants shared across the library: the log tag, an intent action name, the server base
 * address, version labels, an app type key and a debug switch.
 */
package com.htc.cslib.util;

public class Common{
	public static final String CSTAG="cslib";
	public static final String ACT_START_CSENGINE_SERVICE= "com.htc.csengine.startservice";
	
	public static final String baseURL = "http://10.9.9.35:8080/";
	
	public static final String cslibVersion = "Sense35_CSLib_02";
	public static final String major = "224061";
	public static final String minor = "09DEC2011";
	public static final String csAppType = "AppType";
	
	public static final boolean DEBUG = false;
}
