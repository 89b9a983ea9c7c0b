/*
 * Sends AT Internet analytics hits from one lazily created shared instance: page views, action
 * clicks, exit clicks and rich-media audio play or stop events. Each sending method first builds
 * the shared ATTag from the fixed subdomain, site and sub-site ids if it is still null, then fills
 * an ATParams and calls xt_sendTag. The askDo variants first ask CurrentWS for the programme on
 * air and send the audio hit only from the success callback. Audio quality and stream rate both
 * come from the "quality" preference.
 */
package com.talviren.radio.lemouv.android.utilities;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.atinternet.tag.ATParams;
import com.atinternet.tag.ATParams.mediaAction;
import com.atinternet.tag.ATParams.mediaExtension;
import com.atinternet.tag.ATParams.mediaQuality;
import com.atinternet.tag.ATParams.mediaSource;
import com.atinternet.tag.ATParams.mediaStream;
import com.atinternet.tag.ATParams.mediaType;
import com.atinternet.tag.ATTag;
import com.talviren.radio.android.backoffice.entities.Current;
import com.talviren.radio.android.backoffice.entities.Preferences;
import com.talviren.radio.android.backoffice.webservices.CurrentWS;

import java.text.Normalizer;

/**
 * Xiti utilities class.
 */
public class XitiUtilities {

	/** The Constant SITE_ID. */
	public static final String SITE_ID = "485611";

	/** The Constant SUBDOMAIN. */
	public static final String SUBDOMAIN = "logi241";

	/** The Constant SUB_SITE. */
	public static final String SUB_SITE = "2";

	/** The HelperTag. */
	private ATTag atTag = null;

	/** The context. */
	private Context context;

	/** The _instance. */
	private static XitiUtilities _instance = null;

	/**
	 * Created on the first audio hit and then reused, refilled by xt_rm, for every later play or
	 * stop hit.
	 */
	ATParams audioHitAtParams;

	/**
	 * While true, askDoAudioHit returns at once, so no request is made and no hit is sent.
	 */
	private boolean cancelRichMediaMonitoring = false;

	/**
	 * Instantiates a new xiti utilities.
	 * 
	 * @param aContext
	 *            the context
	 */
	private XitiUtilities(Context aContext)
	{
		// Kept for the instance's whole life and used for preferences, the web service and
		// ATTag.init.
		this.context = aContext;
	}

	/**
	 * Gets the single instance of XitiUtilities.
	 * 
	 * @param aContext
	 *            the context
	 * @return single instance of XitiUtilities
	 */
	public static XitiUtilities getInstance(Context aContext)
	{
		// Only the first caller's context is stored; later calls return the same instance and
		// ignore their argument.
		if (_instance == null)
		{
			_instance = new XitiUtilities(aContext);
		}
		return _instance;
	}

	/**
	 * Does nothing; the tag is initialised lazily on first use.
	 */
	public void init()
	{
	}

	/**
	 * Do tag.
	 * 
	 * @param tag
	 *            the tag
	 */
	public void doTag(String tag)
	{
		if (atTag == null)
		{
			initTag();
		}
		// Tag page
		ATParams pageParam = new ATParams();
		// Accents are stripped first, so a page named "Émission" is sent as "Emission".
		pageParam.setPage(cleanTag(tag));

		// Send the tag
		pageParam.xt_sendTag();
	}

	/**
	 * Do action tag.
	 * 
	 * @param tag
	 *            the tag
	 */
	public void doActionTag(String tag)
	{
		if (atTag == null)
		{
			initTag();
		}
		ATParams action = new ATParams();
		// The action click type marks this hit as a user action on the page rather than a page
		// view.
		action.setClic(ATParams.clicType.action);
		action.setPage(cleanTag(tag));
		action.xt_sendTag();
	}

	/**
	 * Do exit tag.
	 * 
	 * @param tag
	 *            the tag
	 */
	public void doExitTag(String tag)
	{
		if (atTag == null)
		{
			initTag();
		}
		ATParams exit = new ATParams();
		// The exitPage click type marks a click that leaves the app.
		exit.setClic(ATParams.clicType.exitPage);
		exit.setPage(cleanTag(tag));
		exit.xt_sendTag();
	}

	public void askDoAudioPlay()
	{
		askDoAudioHit(ATParams.mediaAction.Play);
	}
	
	public void askDoAudioStop()
	{
		askDoAudioHit(ATParams.mediaAction.Stop);
	}
	
	/**
	 * Asynchronous: the hit goes out only when the web service answers, and a failed request is
	 * logged with no hit sent.
	 */
	private void askDoAudioHit(final ATParams.mediaAction aAction){
		
		if ( !cancelRichMediaMonitoring )
		{	
			try
			{
				final CurrentWS ws = new CurrentWS(context);
				final Listener<String> successListener = new Listener<String>()
				{

					@Override
					public void onResponse(String response)
					{
						final Current item = Current.createFromJson(response);
						// If the response yields no programme, the hit is still sent, with an
						// empty media name.
						String mediaName = "";
						if(item!=null && item.emission!=null){
							String stream = Preferences.getStringPreference(context, "selectedstream",
									"mouv");
							
							// With stream "mouv" and title "Matin" this gives
							// "mouv::Matin::Matin".
							mediaName = stream+"::"+item.emission.titre+"::"+item.emission.titre;
						}							

						doAudioHit(mediaName, "", aAction);
					}
				};

				final ErrorListener errorListener = new ErrorListener()
				{

					@Override
					public void onErrorResponse(VolleyError error)
					{
						Log.e("Xiti", "Error:" + error.getMessage());
					}
				};
						
				// The selected stream decides which endpoint is asked for the programme on air.
				if (Preferences.selectedStreamIsMoov())
				{	
					ws.getCurrentEmission(successListener, errorListener);
				}
				else
				{
					ws.getCurrentXtraEmission(successListener, errorListener);
				}
			}
			catch (Exception e)
			{
				// An exception while building or starting the request is logged and no hit is
				// sent.
				Log.e("Xiti", e.toString());
			}
		}
	}

	/**
	 * Do audio play.
	 * 
	 * @param mediaName
	 *            the media name
	 * @param mediaDuration
	 *            the media duration
	 */
	public void doAudioPlay(String mediaName, String mediaDuration)
	{
		doAudioHit(mediaName, mediaDuration, ATParams.mediaAction.Play);
	}

	/**
	 * Do audio stop.
	 * 
	 * @param mediaName
	 *            the media name
	 * @param mediaDuration
	 *            the media duration
	 */
	public void doAudioStop(String mediaName, String mediaDuration)
	{
		doAudioHit(mediaName, mediaDuration, ATParams.mediaAction.Stop);
	}

	private void doAudioHit(String mediaName, String mediaDuration,
			mediaAction aAction)
	{
		String level2 = "";
		String playerId = "2";
		// Passed as the refresh time, as the debug message labels it.
		String secondsOfAudio = "60";

		ATParams.mediaType currentMediaType = mediaType.mediaTypeAudio;
		mediaQuality currentMediaQuality = getMediaQuality();
		mediaStream currentMediaStream = getMediaStream();
		mediaSource currentMediaSource = mediaSource.sourceInt;
		boolean liveOrClip = true;
		String mediaSize = "";
		mediaExtension currentMediaExtension = mediaExtension.mp3;

		if (atTag == null)
		{
			initTag();
		}
		if (audioHitAtParams == null)
		{
			audioHitAtParams = new ATParams();
		}
		audioHitAtParams.xt_rm(currentMediaType, level2, playerId, mediaName,
				aAction, secondsOfAudio, mediaDuration, currentMediaQuality,
				currentMediaStream, currentMediaSource, liveOrClip,
				mediaSize, currentMediaExtension);

		audioHitAtParams.xt_sendTag();

		// The formatted summary reaches the log only when DebugUtilities has logging enabled.
		String message = String
				.format("currentMediaType:%s, level2:%s, playerId:%s, mediaName:%s, action:%s, refreshTime:%s, mediaDuration:%s, currentMediaQuality:%s, currentMediaStream:%s, currentMediaSource:%s, liveOrClip:%s, mediaSize:%s, currentMediaExtension:%s",
						currentMediaType.toString(), level2, playerId,
						mediaName, aAction.toString(), secondsOfAudio, mediaDuration,
						currentMediaQuality.toString(),
						currentMediaStream.toString(),
						currentMediaSource.toString(),
						String.valueOf(liveOrClip), mediaSize.toString(),
						currentMediaExtension.toString());

		DebugUtilities.debug("AudioHit", message);
	}

	private mediaQuality getMediaQuality()
	{
		mediaQuality quality = null;
		
		final String qualityLevel = Preferences.getStringPreference(context,
				"quality",
				"standard");

		// Any value other than "high", including the default "standard", maps to 32 kHz.
		if (qualityLevel.equals("high"))
		{
			quality = ATParams.mediaQuality.quality44khz;
		}
		else
		{
			quality = ATParams.mediaQuality.quality32khz;
		}

		return quality;
	}

	private mediaStream getMediaStream()
	{
		mediaStream stream = null;

		final String qualityLevel = Preferences.getStringPreference(context,
				"quality",
				"standard");

		// Same rule as getMediaQuality: "high" gives 128 kbps, anything else 64 kbps.
		if (qualityLevel.equals("high"))
		{
			stream = ATParams.mediaStream.mediaStream128kpbs;
		}
		else
		{
			stream = ATParams.mediaStream.mediaStream64kpbs;
		}

		return stream;
	}

	private String cleanTag(String aTag)
	{
		// NFD splits each accented letter into its base letter plus combining marks, and the regex
		// then removes those marks.
		return Normalizer.normalize(aTag, Normalizer.Form.NFD).replaceAll(
				"\\p{InCombiningDiacriticalMarks}+", "");
	}

	private void initTag()
	{
		atTag = ATTag.init(context, SUBDOMAIN, SITE_ID, SUB_SITE);
	}
}
