package com.talviren.radio.lemouv.android.utilities;

import android.util.Log;

/**
 * Utilities methods for debugging.
 */
public class DebugUtilities
{
	/** Whether debug logging is enabled. */
	static boolean logEnabled = false;

	/**
	 * Logs a debug message if logging is enabled.
	 * 
	 * @param tag 
	 *            the tag
	 * @param msg
	 *            the msg to display
	 */
	public static void debug(String tag, String msg) {
		// Debug output is switched off by default. Error logging below ignores this flag.
		if(logEnabled) {
			Log.d(tag, msg);
		}
	}

	/**
	 * Instead of debug(null, ... ) 
	 * 
	 * @param msg
	 *            the msg
	 */
	public static void debug(String msg) {
		debug(null, msg);
	}

	public static void error(String tag, String msg) {
			Log.e(tag, msg);
	}
	
	/**
	 * Allows to display long messages in several parts (Android limit is 4000 chars)
	 * 
	 * @param tag 
	 *            the tag
	 * @param msg
	 *            the msg to display
	 * @param maxLength 
	 * 			the maximum number of characters to print at a single time 
	 */
	public static void debug(String tag, String msg, int maxLength) {
		// A length of zero or less would never advance through the chunks, so the message is
		// logged whole instead.
		if (maxLength <= 0) {
			//Prevent from infinite loop
			debug(tag, msg);
			return;
		}
		if(msg == null || msg.length() == 0) {
			return;
		}
		if(msg == null) {
			return;
		}

		// The message is split into consecutive slices of maxLength characters. For example, 9000
		// characters with maxLength 4000 gives three lines: 0-3999, 4000-7999 and 8000-8999.
		if(msg.length()>maxLength) {
			boolean endOfResponse = false;
			int i = 0;
			while(! endOfResponse) {
				// When the length is an exact multiple, for example 8000 with 4000, the else
				// branch runs once per full slice. The final pass then logs an empty substring and
				// stops the loop.
				if((i+1) * maxLength > msg.length()) {
					debug(tag, msg.substring(i*maxLength));
					endOfResponse = true;
				} else {
					String aPartOfResponse = msg.substring(i*maxLength, (i+1)*maxLength);
					debug(tag, aPartOfResponse);
				}
				i++;
			}
		} else {
			debug(tag, msg);
		}
	}
}
