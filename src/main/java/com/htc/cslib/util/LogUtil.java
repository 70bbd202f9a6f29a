/*
 * Keeps an in-memory rolling log for code that has registered an Android Handler and signals each
 * handler when it grows. Console records only while at least one handler is registered. It appends
 * a timestamped line, trims the text to its last 10000 characters and sends every handler an empty
 * message with code 0. Handlers then read the text through getLog.
 */
package com.htc.cslib.util;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.TimeZone;

public class LogUtil
{
	private static ArrayList<Handler> _handlers = new ArrayList<Handler>();
	private static CharSequence _notificationLog = "";
	
	public static synchronized void Console(String message)
	{
		if (!_handlers.isEmpty()) {
			_appendToLog(message);
			Log.i("CSENGINE Log", message);
		}
	}
	
	private static void _appendToLog(String append)
	{
		// %tT prints hours:minutes:seconds, so a line looks like "14:05:09 message".
		String formatted = String.format("%tT %s\n", Calendar.getInstance(TimeZone.getTimeZone("")), append);
		String fulltext = _notificationLog.toString();
		fulltext += formatted;
		int len = fulltext.length();
		if (len > 10000)
		fulltext = fulltext.substring(len - 10000);		// keep only the last 10000 chars
		_notificationLog = fulltext;
		fireEvent();
	}
	
	private static synchronized void fireEvent()
	{
		Iterator<Handler> i = _handlers.iterator();
		while (i.hasNext())
		{
			i.next().sendEmptyMessage(0);
		}
	}
	
	public static synchronized void addHandler(Handler h) { _handlers.add(h); }
	public static synchronized void removeHandler(Handler h) { _handlers.remove(h); }

	public static CharSequence getLog() { return _notificationLog; }

	/**
	 * Once anything is logged this stays true, since the log is only appended to or trimmed to
	 * 10000 characters.
	 */
	public static boolean HasIntentEntries()
	{
		return (_notificationLog.length() > 0);
	}
	
}
