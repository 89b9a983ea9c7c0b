package com.talviren.radio.lemouv.android.utilities;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class JSONUtilities.
 */
public class JSONUtilities
{

	/** The Constant TAG. */
	final static String TAG = "JSONUtilities";

	/**
	 * Extract string value.
	 * 
	 * @param jsonObject
	 *            the json object
	 * @param propertyName
	 *            the property name
	 * @return the string
	 * @throws JSONException
	 *             the jSON exception
	 */
	public static String extractStringValue(JSONObject jsonObject, String propertyName) throws JSONException
	{
		// Returns null when the property is absent. Other JSON errors, such as a null value,
		// propagate as JSONException.
		String propertyValue = null;
		if (jsonObject.has(propertyName))
		{
			try
			{
				// This re-decodes the UTF-8 bytes with the platform default charset. The result
				// matches the input only where that default is UTF-8.
				propertyValue = new String(jsonObject.getString(propertyName).getBytes("UTF-8"));
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		return propertyValue;
	}

	/**
	 * Extract integer value.
	 * 
	 * @param jsonObject
	 *            the json object
	 * @param propertyName
	 *            the property name
	 * @return the int
	 * @throws JSONException
	 *             the jSON exception
	 */
	public static int extractIntValue(JSONObject jsonObject, String propertyName) throws JSONException
	{
		// Unlike the other extractors, this one has no fallback. A missing or non-numeric property
		// throws JSONException.
		int propertyValue = jsonObject.getInt(propertyName);
		return propertyValue;
	}

	/**
	 * Extract boolean value.
	 * 
	 * @param jsonObject
	 *            the json object
	 * @param propertyName
	 *            the property name
	 * @return true, if successful
	 * @throws JSONException
	 *             the jSON exception
	 */
	public static boolean extractBooleanValue(JSONObject jsonObject, String propertyName) throws JSONException
	{
		// A missing property gives false and logs an error. A present but non-boolean value still
		// throws.
		boolean propertyValue = false;
		if (jsonObject.has(propertyName))
		{
			propertyValue = jsonObject.getBoolean(propertyName);
		}
		else
		{
			Log.e(TAG, "Error : jsonObject doesn't contains property " + propertyName);
		}
		return propertyValue;
	}

	/**
	 * Extract double value.
	 * 
	 * @param jsonObject
	 *            the json object
	 * @param propertyName
	 *            the property name
	 * @return the double, or null if it cannot be read
	 */
	public static Double extractDoubleValue(JSONObject jsonObject, String propertyName)
	{
		// Returns null for a missing or non-numeric property, so callers must check for null
		// before unboxing.
		Double propertyValue = null;
		try
		{
			propertyValue = jsonObject.getDouble(propertyName);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return propertyValue;
	}

	/**
	 * Extract long value.
	 * 
	 * @param jsonObject
	 *            the json object
	 * @param propertyName
	 *            the property name
	 * @return the long, or null if it cannot be read
	 */
	public static Long extractLongtValue(JSONObject jsonObject, String propertyName)
	{
		// Same contract as extractDoubleValue: null means the value could not be read.
		Long propertyValue = null;
		try
		{
			propertyValue = jsonObject.getLong(propertyName);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return propertyValue;
	}

	/**
	 * Extract date value.
	 * 
	 * @param jsonObject
	 *            the json object
	 * @param propertyName
	 *            the property name
	 * @return the date
	 */
	public static Date extractDateValue(JSONObject jsonObject, String propertyName)
	{

		// Returns null when the property is missing or matches neither format. Parse errors are
		// logged, not thrown.
		Date propertyValue = null;
		try
		{
			String tmpDate = extractStringValue(jsonObject, propertyName);
			if (tmpDate != null)
			{
				SimpleDateFormat df = null;
				// Values containing a slash are read as, for example, "2014/03/05 18:30". All
				// others must look like "2014-03-05 18:30:00". Both formats are parsed in the
				// device's default time zone.
				if (tmpDate.contains("/"))
					df = new SimpleDateFormat("yyyy/MM/dd HH:mm");
				else
					df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				propertyValue = df.parse(tmpDate);
			}
		}
		catch (ParseException e)
		{
			Log.e(TAG, "Error while parsing date : ");
			if (e != null)
				Log.e(TAG, e.getMessage());
			else
				Log.e(TAG, "No message for error");
		}
		catch (JSONException e)
		{
			Log.e(TAG, "Error while parsing date : ");
			if (e != null)
				Log.e(TAG, e.getMessage());
			else
				Log.e(TAG, "No message for error");
		}
		return propertyValue;
	}

}
