/*
 * Shows a list of tweets that merges stored tweets with the latest timeline fetched through
 * TwitterHelper, and refreshes it while the fragment is resumed. onResume starts the uiLooper
 * runnable and fetches at once; onPause stops the loop. Each fetch connects first if needed, then
 * asks for the status list. The callback fills the shared tweets list, which the TweetAdapter
 * displays, and ends the refresh indicator. Tapping a row opens the tweet's web page in
 * MainActivity.
 */
package com.talviren.radio.lemouv.android.ui.home;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.talviren.radio.android.application.AudioStateObserver;
import com.talviren.radio.android.backoffice.entities.Tweet;
import com.talviren.radio.lemouv.android.R;
import com.talviren.radio.lemouv.android.ui.MainActivity;
import com.talviren.radio.lemouv.android.utilities.twitter.TwitterHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import twitter4j.ResponseList;
import twitter4j.TwitterException;

public class TwitterFragment extends PullToRefreshFragment {

	private static final String TAG = "TwitterFragment";
	
	private ListView twitterListView;
	private ArrayList<Tweet> tweets = new ArrayList<Tweet>();
	private TweetAdapter tweetAdapter = null;
	private Handler uiHandler = new Handler();
	boolean doRefresh = false;
	/**
	 * Delay between automatic refreshes, in milliseconds: 1000000000 ms is about 11.6 days, so
	 * after the first run the loop rarely fires again while the fragment stays resumed.
	 */
	long delayRefresh = 1000000000;
	private TwitterHelper twitterHelper;
	private ImageView refreshAnimation;

	private Runnable uiLooper = new Runnable() {
		@Override
		public void run() {
			// Drops any copy still queued, so at most one run of the loop is pending.
			uiHandler.removeCallbacks(uiLooper);
			// onPause clears doRefresh and drops the queued run, so the loop stops until onResume
			// posts it again.
			if (doRefresh) {
				refreshView();
				uiHandler.postDelayed(uiLooper, delayRefresh);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_listview, container, false);
		twitterHelper = new TwitterHelper(getActivity());
		twitterListView = (ListView) view.findViewById(R.id.fragment_genericListView);
		refreshAnimation = (ImageView) view.findViewById(R.id.home_refreshAnimation);
		tweetAdapter = new TweetAdapter(getActivity(), -1, tweets);
		twitterListView.setAdapter(tweetAdapter);
		twitterListView.setOnItemClickListener(twitterListOnItemClickListener);
		twitterListView.setOnTouchListener(listViewOnTouchListener);
		configureView();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		doRefresh = true;
		// The first loop run, 60 ms later, calls refreshView and so fetches a second time after
		// the direct fetch below.
		uiHandler.postDelayed(uiLooper, 60);
		getTwitterTimeLine();
	}

	@Override
	public void onPause() {
		super.onPause();
		AudioStateObserver.getInstance().removeFromObserver(TAG);
		doRefresh = false;
		uiHandler.removeCallbacks(uiLooper);
	}

	@Override
	public String getTAG() {
		return TAG;
	}

	/**
	 * Process the twitter feed
	 */
	private void getTwitterTimeLine() {
		// Connects only when needed; getStatusList runs after a successful connection, and a
		// connection error just ends the refresh.
		if (!twitterHelper.isConnected()) {
			twitterHelper.connect(new TwitterHelper.TwitterConnectionCompleteListener() {

				@Override
				public void onError(TwitterException error) {
					setRefreshCompleted();
				}

				@Override
				public void onConnectionComplete() {
					getStatusList();
				}
			});
		} else {
			getStatusList();
		}

	}

	private void getStatusList() {
		twitterHelper.getStatusList(new TwitterHelper.GetStatusListener() {

			@Override
			public void onError(TwitterException error) {
				if (error != null && error.getMessage() != null) {
					Log.e(TAG, "Erreur :" + error.getMessage());
				} else {
					Log.e(TAG, "Erreur - une erreur est survenue. Veuillez r\ufffdessayer ult\ufffdrieurement.");
				}
				setRefreshCompleted();
			}

			@Override
			public void getStatus(ResponseList<twitter4j.Status> tweetsResponse) {
				try {
					// Stored tweets are loaded only while the list is empty, so they are read once
					// per fragment instance.
					if (tweets.size() == 0) {
						ArrayList<Tweet> tweetsArray = Tweet.getAll(getActivity());
						for (Tweet tweet : tweetsArray) {
							tweets.add(tweet);
						}
					}

					if (tweetsResponse != null) {
						for (twitter4j.Status status : tweetsResponse) {
							Tweet newTweet = Tweet.createFromStatus(getActivity(), status);
							// Duplicates are detected with Tweet's equality; only new tweets are
							// saved and added.
							if (!tweets.contains(newTweet)) {
								newTweet.save();
								tweets.add(newTweet);
							}
						}
					}
					Collections.sort(tweets, new Comparator<Tweet>() {
						@Override
						public int compare(Tweet object1, Tweet object2) {
							// Descending by createAt, so the newest tweet comes first: a tweet
							// from 11:00 sorts before one from 10:00.
							return object2.createAt.compareTo(object1.createAt);
						}
					});
				} catch (Exception e) {
					if (e != null && e.getMessage() != null) {
						Log.e(TAG, e.getMessage());
					} else {
						Log.e(TAG, "Unknown error occurred");
					}
				} finally {
					// Runs even after a failure, so the list and the refresh indicator are always
					// updated once a response arrives. The error callbacks end the refresh too.
					tweetAdapter.notifyDataSetChanged();
		            setRefreshCompleted();
				}
			}
		});
	}

	void showProgressDialog() {
		// Only rebuilds the options menu, and skips it when the fragment has no activity.
		if (getActivity() != null)
			getActivity().invalidateOptionsMenu();
	}

	void dismissProgressDialog() {
		getActivity().invalidateOptionsMenu();
	}

	private void configureView() {
		refreshView();
	}

	@Override
	public ListView getCurrentListView() {
		return twitterListView;
	}
	
    AdapterView.OnItemClickListener twitterListOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Object tag = view.getTag();
	        if (tag != null) {
	            // Each row view carries its Tweet as the tag; rows without a tag are ignored.
	            Tweet tweet = (Tweet) tag;
	            if (tweet != null) {
	            	// The tweet page address is the string resource followed by the tweet id.
	            	String url = getString(R.string.twitterPostAdress) + tweet.tweetId;
	            	((MainActivity)getActivity()).showWebViewForUrl(url);
	            }
	        }
		}
    	
    };

	@Override
	public void refreshView() {
		// The inherited refresh counter is reset before each fetch so this fetch is counted from
		// zero.
		refreshCount = 0 ;
		getTwitterTimeLine();
	}

	@Override
	public int getRefreshToCount() {
		return 1;
	}

	@Override
	public ImageView getRefreshView() {
		return refreshAnimation;
	}

}
