/*
 * Checks entity rules with plain asserts: how the stream and quality preferences pick a stream,
 * how Conductor keeps only songs starting after a cut-off, that broken or empty JSON yields null,
 * and that Current equality ignores the speaker. The first test relies on the preferences being
 * empty when it starts, as its opening assert checks.
 */
package com.talviren.radio.android.backoffice.entities;

import com.talviren.radio.lemouv.android.AppTestCase;

import org.junit.Test;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the players and the song list rest on. */
public class EntitiesTest extends AppTestCase {

    /**
     * The two songs use different date layouts, with and without seconds. The cut-off test keeps
     * "b" only if the slash layout parses too.
     */
    private static final String SONGS = "{\"songs\":["
            + "{\"id\":\"a\",\"titre\":\"A\",\"startTime\":\"2026-12-18 09:00:00\"},"
            + "{\"id\":\"b\",\"titre\":\"B\",\"startTime\":\"2026/12/18 11:30\"}]}";

    @Test
    public void selectedStreamFollowsStreamAndQuality() {
        // No stream addresses are stored yet, so no stream can be selected.
        assertNull(Preferences.getSelectedStream(app));
        Preferences.setPrefValue(app, "mouvhd", "mouv-hd");
        Preferences.setPrefValue(app, "mouvstd", "mouv-std");
        Preferences.setPrefValue(app, "xtrahd", "xtra-hd");
        Preferences.setPrefValue(app, "wtrastd", "xtra-std");
        // With no quality or stream preference set, the choice falls to the mouv standard address.
        assertEquals("mouv-std", Preferences.getSelectedStream(app));
        assertTrue(Preferences.selectedStreamIsMoov());
        // Only the quality changes, and mouv is still the stream, so the high-definition mouv
        // address wins.
        Preferences.setPrefValue(app, "quality", "high");
        assertEquals("mouv-hd", Preferences.getSelectedStream(app));
        // Switching the stream to xtra keeps the high quality that is already set, so the xtra
        // high-definition address is picked.
        Preferences.setPrefValue(app, "selectedstream", "xtra");
        assertEquals("xtra-hd", Preferences.getSelectedStream(app));
        assertFalse(Preferences.selectedStreamIsMoov());
        Preferences.setPrefValue(app, "quality", "standard");
        assertEquals("xtra-std", Preferences.getSelectedStream(app));
    }

    @Test
    public void conductorKeepsTheSongsAfterTheCutOff() {
        assertEquals(2, Conductor.createFromJson(SONGS, null).songs.size());
        // Uses the deprecated Date constructor, so the year is offset by 1900 and the month counts
        // from zero (11 is December). The time is 10:00 local on the songs' day.
        Date ten = new Date(2026 - 1900, 11, 18, 10, 0);
        // The 09:00 song "a" falls before the 10:00 cut-off and is dropped. "b" at 11:30 is kept,
        // so it comes first and is the only song.
        assertEquals("b", Conductor.createFromJson(SONGS, ten).songs.get(0).id);
        assertEquals(1, Conductor.createFromJson(SONGS, ten).songs.size());
        // Null and non-JSON answers both give null rather than an exception.
        assertNull(Conductor.createFromJson(null, null));
        assertNull(Conductor.createFromJson("<html>busy</html>", null));
    }

    @Test
    public void brokenOrEmptyAnswersGiveNothing() {
        assertNull(Current.createFromJson(null));
        assertNull(Current.createFromJson("{\"emission\":"));
        // An empty people array gives null, not an entity with no people. The bare empty array
        // passed to getFromJson does the same.
        assertNull(People.createFromJson("{\"people\":[]}"));
        assertNull(People.getFromJson("[]"));
        assertEquals("Nina", People.createFromJson("{\"people\":[{\"title\":\"Nina\",\"image\":\"n.png\"}]}").title);
    }

    @Test
    public void theSameShowIsEqualWhateverItsSpeaker() {
        // The two %s slots are the speaker and the song id. The tests below vary one part at a
        // time against the first Current.
        String show = "{\"emission\":{\"titre\":\"Club\",\"speaker\":\"%s\",\"startTime\":\"2026-12-18 18:00:00\"},"
                + "\"song\":{\"id\":\"%s\"}}";
        Current current = Current.createFromJson(String.format(show, "Lou", "s1"));
        // A different speaker alone still compares equal.
        assertEquals(current, Current.createFromJson(String.format(show, "Max", "s1")));
        // A different song id makes the two shows unequal, and so does a different title on the
        // next line.
        assertFalse(current.equals(Current.createFromJson(String.format(show, "Lou", "s2"))));
        assertFalse(current.equals(Current.createFromJson(String.format(show.replace("Club", "Nuit"), "Lou", "s1"))));
    }
}
