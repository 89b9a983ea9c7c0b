/*
 * Saves tweets into the Robolectric app's database through the Tweet entity, then reads them back.
 * It checks the newest-first order, the limit kept by saveLastTweetsAndFlush and that a second
 * save updates instead of inserting.
 */
package com.talviren.radio.android.backoffice.database;

import com.talviren.radio.android.backoffice.entities.Tweet;
import com.talviren.radio.lemouv.android.AppTestCase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The tweets' storage: tweets saved, read back newest first, flushed to the newest N. */
public class TweetDbTest extends AppTestCase {

    private Tweet tweet(long id) {
        Tweet tweet = new Tweet(app);
        tweet.tweetId = id;
        tweet.message = "tweet " + id;
        // createAt is id seconds, so ordering by date and ordering by tweet id agree.
        tweet.createAt = new Date(id * 1000);
        return tweet;
    }

    @Test
    public void savedNewestFirstAndFlushedToTheNewest() {
        // An empty table gives null for the last tweet.
        assertNull(Tweet.getLast(app));
        ArrayList<Tweet> tweets = new ArrayList<>();
        // The ids are out of order so that a correct result can't just come from insertion order.
        for (long id : new long[]{3, 1, 5, 2, 4}) {
            tweets.add(tweet(id));
        }
        // Keeping 3 of ids 3, 1, 5, 2, 4 leaves 5, 4 and 3, newest first.
        Tweet.saveLastTweetsAndFlush(app, tweets, 3);
        ArrayList<Tweet> stored = Tweet.getAll(app);
        assertEquals(3, stored.size());
        assertEquals(5, stored.get(0).tweetId);
        assertEquals(3, stored.get(2).tweetId);
        assertEquals(5, Tweet.getLast(app).tweetId);
    }

    @Test
    public void savingAgainUpdatesTheSameRow() {
        Tweet tweet = tweet(7);
        // The first save inserts and sets appID. The second one then updates that row, so one row
        // remains, holding "edited".
        tweet.save();
        tweet.message = "edited";
        tweet.save();
        assertEquals(1, Tweet.getAll(app).size());
        assertEquals("edited", Tweet.getAll(app).get(0).message);
    }
}
