package com.talviren.radio.lemouv.android.utilities;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.talviren.radio.lemouv.android.utilities.image.ImageCacheManager;

/**
 * The Class UiUtilities.
 * 
 */
public class UiUtilities {

	/**
	 * Sets the typo din pro black.
	 * 
	 * @param aContext
	 *            the context
	 * @param aTextView
	 *            the a text view
	 */
	public static void setTypoDINProBlack(Context aContext, TextView... aTextView)
	{
		// A new Typeface is loaded from assets on every call. A font file missing from assets
		// makes this throw.
		Typeface typo = Typeface.createFromAsset(aContext.getAssets(), "DINProBlack.ttf");
		for (TextView v : aTextView)
		{
			v.setTypeface(typo);
		}
	}

	/**
	 * Sets the typo din pro reg.
	 * 
	 * @param aContext
	 *            the context
	 * @param aTextView
	 *            the a text view
	 */
	public static void setTypoDINProReg(Context aContext, TextView... aTextView)
	{
		Typeface typo = Typeface.createFromAsset(aContext.getAssets(), "DINProRegular.ttf");
		for (TextView v : aTextView)
		{
			v.setTypeface(typo);
		}
	}

	/**
	 * Sets the typo din pro bold.
	 * 
	 * @param aContext
	 *            the context
	 * @param aTextView
	 *            the a text view
	 */
	public static void setTypoDINProBold(Context aContext, TextView... aTextView)
	{
		Typeface typo = Typeface.createFromAsset(aContext.getAssets(), "DINProBold.ttf");
		for (TextView v : aTextView)
		{
			v.setTypeface(typo);
		}
	}

	/**
	 * Sets the typo din pro italic.
	 * 
	 * @param aContext
	 *            the context
	 * @param aTextView
	 *            the a text view
	 */
	public static void setTypoDINProItalic(Context aContext, TextView... aTextView)
	{
		Typeface typo = Typeface.createFromAsset(aContext.getAssets(), "DINRegularItalic.ttf");
		for (TextView v : aTextView)
		{
			v.setTypeface(typo);
		}
	}
	
	public static void setNetworkImageUrl(NetworkImageView view, String url)
	{
		try
		{
			if (url != null  && url.length()>0 && url.startsWith("www"))
			{
				url = "http://" + url;
			}
			view.setImageUrl(url , ImageCacheManager.getInstance().getImageLoader());
		}
		catch (Exception e)
		{			
			// Any failure while setting the image is logged and swallowed, so the view keeps its
			// previous image.
			Log.e("ERROR","" + e.getMessage() + "View :" +view +", url"+url);
		}
	}
}
