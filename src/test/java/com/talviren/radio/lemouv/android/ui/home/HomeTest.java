/*
 * Covers the home pages: the song list under the current show, with saved songs kept at the end,
 * and pull-to-refresh on each page, including when its fetch fails. It also covers video paging
 * and the video screen, and tweets stored and opened on tap. Pages are found through the pager's
 * fragment tags. Refreshes are driven by feeding touch events to a page's list listener, then
 * waiting for the page to return to idle.
 */
package com.talviren.radio.lemouv.android.ui.home;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.talviren.radio.android.backoffice.entities.Preferences;
import com.talviren.radio.android.backoffice.entities.Song;
import com.talviren.radio.android.backoffice.entities.Tweet;
import com.talviren.radio.lemouv.android.AppTestCase;
import com.talviren.radio.lemouv.android.R;
import com.talviren.radio.lemouv.android.ui.MainActivity;
import com.talviren.radio.lemouv.android.ui.videos.VideoActivity;
import com.talviren.radio.lemouv.android.ui.videos.VideoListItemAdapter;
import com.talviren.radio.lemouv.android.ui.webview.WebViewFragment;
import com.widespace.AdSpace;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestCase {

    @Test
    public void songsOnAirUnderTheCurrentShowWithTheSavedOnesKept() {
        // A saved conductor holding one old song. After the fresh list loads, that song must still
        // show as the second-to-last row.
        Preferences.setPrefValue(app, "lastdailyconductor", "{\"songs\":[{\"id\":\"saved-1\",\"titre\":\"Vieux Titre\","
                + "\"interpreteMorceau\":\"Archive\",\"startTime\":\"2020-01-01 10:00:00\",\"endTime\":\"2020-01-01 10:03:00\"}]}");
        MainActivity main = startMain(null);
        ListView list = listOf(main.getWindow().getDecorView(), SongAdapter.class);
        SongAdapter adapter = (SongAdapter) list.getAdapter();
        // Waits until the list has more than five rows and a current show whose visual holds the
        // text checked for, so the header asserts run against the loaded show.
        waitFor(() -> adapter.getCount() > 5 && adapter.currentEmission != null && adapter.currentEmission.emission.visuel.contains("speakers"));

        // Row 0 is the show header, with the speaker's name prefixed by "avec ".
        View header = adapter.getView(0, null, list);
        assertEquals(adapter.currentEmission.emission.titre, text(header, R.id.listitemSong_Header_emissionTitle));
        assertEquals("avec " + adapter.currentEmission.emission.speaker, text(header, R.id.listitemSong_Header_emissionSpeakerName));
        // Row 3 holds an ad view.
        assertTrue(adapter.getView(3, null, list).findViewById(R.id.ad) instanceof AdSpace);

        Date threeHoursAgo = new Date(System.currentTimeMillis() - 3 * 3600 * 1000L);
        // Compares each row with the next, newest first, within the last three hours. The loop
        // stops before the last three rows, which include the saved old song. With 10 rows, i runs
        // to 6 and compares rows 6 and 7, so rows 8 and 9 go unchecked, and row 8 is the saved
        // one.
        for (int i = 1; i < adapter.getCount() - 3; i++) {
            Song song = adapter.getItem(i), older = adapter.getItem(i + 1);
            assertTrue(song.startTime.after(older.startTime));
            assertTrue(older.startTime.after(threeHoursAgo));
        }
        assertEquals("saved-1", adapter.getItem(adapter.getCount() - 2).id);
    }

    @Test
    public void pullingTheListDownRefreshesIt() {
        MainActivity main = startMain(null);
        PullToRefreshFragment fragment = page(main, 0);
        // Waits for the first load to finish so the pull starts from the idle state.
        waitFor(() -> fragment.getRefreshState() == PullToRefreshFragment.REFRESH_STATE_IDLE);
        pullDown(fragment);
    }

    /** Pulls the page's list down past the threshold, then waits for the refresh to end. */
    private static void pullDown(PullToRefreshFragment fragment) {
        ListView list = fragment.getCurrentListView();
        long now = SystemClock.uptimeMillis();
        // Two moves at the same instant, at y 0 and then y 80. The 80-pixel drag is enough to
        // start a refresh at once, which makes the refresh view visible.
        fragment.listViewOnTouchListener.onTouch(list, MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, 0, 0));
        fragment.listViewOnTouchListener.onTouch(list, MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, 80, 0));
        assertEquals(PullToRefreshFragment.REFRESH_STATE_REFRESHING, fragment.getRefreshState());
        assertEquals(View.VISIBLE, fragment.getRefreshView().getVisibility());
        waitFor(() -> fragment.getRefreshState() == PullToRefreshFragment.REFRESH_STATE_IDLE);
    }

    @Test
    public void aPullThatFailsStillEndsTheRefresh() throws Exception {
        // A queue with no cache whose network throws a no-connection error on every request. Put
        // in VideoList's static field before the activity starts, it makes every video fetch fail.
        com.android.volley.RequestQueue offline = new com.android.volley.RequestQueue(new com.android.volley.toolbox.NoCache(),
                request -> { throw new com.android.volley.NoConnectionError(); });
        offline.start();
        videoQueue().set(null, offline);
        MainActivity main = startMain(null);
        main.onDrawerMenuItemClick(main.findViewById(R.id.navigationVideos));
        // Page 2 is ready once its list shows 8 tweets.
        waitFor(() -> page(main, 2) != null && page(main, 2).getCurrentListView().getCount() == 8);
        // The tweets' own two fetches at resume end first.
        stubs.Host.waitFor(() -> false, 1000);

        // Swaps the page's helper for one that posts an error to the main looper, so the next
        // tweet refresh fails.
        java.lang.reflect.Field helper = TwitterFragment.class.getDeclaredField("twitterHelper");
        helper.setAccessible(true);
        helper.set(page(main, 2), new com.talviren.radio.lemouv.android.utilities.twitter.TwitterHelper(app) {
            @Override
            public void getStatusList(GetStatusListener listener) {
                new android.os.Handler().post(() -> listener.onError(new twitter4j.TwitterException("no network")));
            }
        });
        // Both pulls must still end in the idle state even though their fetches fail: the videos
        // page through the failing queue and the tweets page through the swapped helper.
        pullDown(page(main, 1));
        pullDown(page(main, 2));
    }

    private static PullToRefreshFragment page(MainActivity main, int index) {
        // Null until a fragment is in the content area. Pager pages are found by the tag made from
        // the pager id and the page index.
        android.support.v4.app.Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.content_layout);
        return home == null ? null : (PullToRefreshFragment) home.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.home_viewPager + ":" + index);
    }

    @Test
    public void videosPageByPageAndATapOpensTheVideo() {
        MainActivity main = startMain(null);
        main.onDrawerMenuItemClick(main.findViewById(R.id.navigationVideos));
        waitFor(() -> listOf(main.getWindow().getDecorView(), VideoListItemAdapter.class) != null);
        ListView list = listOf(main.getWindow().getDecorView(), VideoListItemAdapter.class);
        VideoListItemAdapter adapter = (VideoListItemAdapter) list.getAdapter();
        // The first page brings 50 videos. Asking for the view of the last row, 49, loads the next
        // page, for 55 in all.
        waitFor(() -> adapter.getCount() == 50);
        assertEquals("Session live n°55", adapter.getItem(0).getTitle());
        adapter.getView(49, null, list);
        waitFor(() -> adapter.getCount() == 55);

        // Tapping row 0 starts the video screen with that video's id. That screen is then built
        // from the same intent.
        list.performItemClick(adapter.getView(0, null, list), 0, 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("v001", intent.getStringExtra(VideoActivity.VIDEO_ID_ARG));
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        assertEquals("Session live n°55", text(video.getWindow().getDecorView(), R.id.video_title));
        // The player view loads the video's embed address with autoplay on.
        assertEquals("https://www.youtube.com/embed/v001?autoplay=1",
                shadowOf((android.webkit.WebView) video.findViewById(R.id.video_player)).getLastLoadedUrl());
        video.findViewById(R.id.video_share).performClick();
        // The share chooser wraps an intent whose text names the video's title.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Regarde Session live n°55 sur TalviRen Mouv", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tweetsNewestFirstSavedAndOpenedOnTap() {
        MainActivity main = startMain(null);
        main.onDrawerMenuItemClick(main.findViewById(R.id.navigationTwitter));
        waitFor(() -> listOf(main.getWindow().getDecorView(), TweetAdapter.class) != null);
        ListView list = listOf(main.getWindow().getDecorView(), TweetAdapter.class);
        waitFor(() -> list.getAdapter().getCount() == 8);
        Tweet newest = (Tweet) list.getAdapter().getItem(0);
        // The newest tweet, with the highest id, comes first. Its row shows the handle with an @
        // and a visible media view.
        assertEquals(1000000000000000008L, newest.tweetId);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("@mouv", text(row, R.id.twitterStatus_userLogin));
        assertEquals(View.VISIBLE, row.findViewById(R.id.twitterStatus_media).getVisibility());

        // All 8 tweets are stored, with the newest first, as in the list.
        ArrayList<Tweet> stored = Tweet.getAll(app);
        assertEquals(8, stored.size());
        assertEquals(newest.tweetId, stored.get(0).tweetId);

        // Tapping the row replaces the screen with a web view that loads that tweet's status page.
        list.performItemClick(row, 0, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof WebViewFragment);
        assertEquals("https://twitter.com/mouv/status/1000000000000000008",
                shadowOf((android.webkit.WebView) main.findViewById(R.id.webview_Webview)).getLastLoadedUrl());
    }
}
