/*
 * Builds an application-only Twitter client from fixed consumer credentials and reads a user
 * timeline in the background, passing the outcome back through listener callbacks. connect must
 * run before getStatusList, because it sets the static client that getStatusList uses. Each fetch
 * gets the OAuth2 token once per helper, then asks only for tweets newer than the last stored
 * Tweet, or for the first FIRSTLOADSIZE tweets when none is stored.
 */
package com.talviren.radio.lemouv.android.utilities.twitter;

import android.content.Context;
import android.os.AsyncTask;

import com.talviren.radio.android.backoffice.entities.Tweet;
import com.talviren.radio.lemouv.android.utilities.DebugUtilities;

import twitter4j.Paging;
import twitter4j.ResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.OAuth2Token;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterHelper
{

	protected static final String TAG = "TwitterHelper";
	private static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	private static int FIRSTLOADSIZE = 30;
	private Context context;
	private boolean isConnected = false;
	/**
	 * Static, so every helper shares one client and each connect call replaces it for all of them.
	 */
	private static Twitter twitterClient;
	private OAuth2Token token = null;
	public TwitterHelper(Context context)
	{
		this.context = context;
	}
	public interface TwitterConnectionCompleteListener
	{
		public void onConnectionComplete();

		public void onError(TwitterException exception);
	}
	private String getConsumerKey()
	{
		return TWITTER_CONSUMER_KEY;
	}
	private String getConsumerSecret()
	{
		return TWITTER_CONSUMER_SECRET;
	}
	public void connect(final TwitterConnectionCompleteListener listener)
	{

		ConfigurationBuilder cb = new ConfigurationBuilder();
		cb.setOAuthConsumerKey(getConsumerKey()).setOAuthConsumerSecret(getConsumerSecret()).setApplicationOnlyAuthEnabled(true);
		TwitterFactory tf = new TwitterFactory(cb.build());
		twitterClient = tf.getInstance();
		if (twitterClient != null)
		{
			// This flag is per instance, so another helper can still report false while using the
			// shared client.
			isConnected = true;
			if (listener != null)
			{
				listener.onConnectionComplete();
			}
		} else
		{
			if (listener != null)
			{
				listener.onError(new TwitterException("Unabled to connect to twitter"));
			}
		}
	}
	public boolean isConnected()
	{
		return isConnected;
	}
	public interface GetStatusListener
	{
		public void getStatus(ResponseList<twitter4j.Status> result);

		public void onError(TwitterException exception);
	}
	public void getStatusList(final GetStatusListener getStatusListener)
	{
		new AsyncTask<Void, Void, ResponseList<twitter4j.Status>>()
		{
			TwitterException error;
			@Override
			protected ResponseList<twitter4j.Status> doInBackground(Void... params)
			{
				try
				{
					ResponseList<twitter4j.Status> statusList = null;
					// The token is cached on this helper, so only its first fetch makes the extra
					// token request.
					if(token==null) {
						token = twitterClient.getOAuth2Token();
					}
					Paging paging = new Paging();
					Tweet lastReadTweet = Tweet.getLast(context);
					if (lastReadTweet != null)
					{
						// The stored id limits the result to tweets posted after it, and no count
						// is set on this path.
						paging.sinceId(lastReadTweet.tweetId);
					} else
					{
						// With an empty store, as on a first launch, the request asks for 30
						// tweets.
						paging.setCount(FIRSTLOADSIZE);
					}
					statusList = twitterClient.getUserTimeline("mouv",paging);
					return statusList;
				} catch (TwitterException e)
				{
					error = e;
					if (e != null && e.getMessage() != null)
					{
						DebugUtilities.error(TAG, e.getMessage());
					} else
					{
						DebugUtilities.error(TAG, "An unknown error occurred while retrieving twitter statusLine");
					}
				} catch (Exception e)
				{
					// Here error stays null, so onPostExecute calls getStatus with a null result
					// rather than onError.
					DebugUtilities.error(TAG, "An unknown error occurred while retrieving twitter statusLine");
				}
				return null;
			}

			@Override
			protected void onPostExecute(ResponseList<twitter4j.Status> result)
			{
				if(getStatusListener!=null)
				{
					// onPostExecute runs on the UI thread, so both callbacks can touch views
					// directly.
					if(error!=null)
					{
						getStatusListener.onError(error);
					}else
					{
						getStatusListener.getStatus(result);
					}
				}
			}
		}.execute();

	}


}
