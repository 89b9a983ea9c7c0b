/*
 * Reads the "now on air" answer into an optional show and an optional song, and compares two such
 * answers. A listener can then tell whether what is on air really changed. Any JSON error inside,
 * including one thrown while the song is read, turns the whole result into null.
 */
package com.talviren.radio.android.backoffice.entities;

import com.talviren.radio.lemouv.android.utilities.JSONUtilities;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * What is on air: the show ("emission") and the song playing ("song"), either may be missing.
 */
public class Current {

    public static class Emission {
        public String titre = null;
        public String speaker = null;
        public String visuel = null;
        public Date startTime = null;
        public Date endTime = null;
    }

    public Emission emission = null;
    public Song song = null;

    /**
     * Null for null or unparsable text.
     */
    public static Current createFromJson(String jsonData) {
        if (jsonData == null) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(jsonData);
            Current item = new Current();
            // optJSONObject gives null when the key is missing or isn't an object, so a missing
            // show just leaves emission null instead of failing.
            JSONObject emission = root.optJSONObject("emission");
            if (emission != null) {
                item.emission = new Emission();
                item.emission.titre = JSONUtilities.extractStringValue(emission, "titre");
                item.emission.speaker = JSONUtilities.extractStringValue(emission, "speaker");
                item.emission.visuel = JSONUtilities.extractStringValue(emission, "visuel");
                item.emission.startTime = JSONUtilities.extractDateValue(emission, "startTime");
                item.emission.endTime = JSONUtilities.extractDateValue(emission, "endTime");
            }
            JSONObject song = root.optJSONObject("song");
            if (song != null) {
                // A JSONException thrown here ends in the catch below, so a bad song makes the
                // whole answer null, not just the song.
                item.song = Song.createFromJson(song);
            }
            return item;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The same show (title and start) with the same song; the speaker is left out, since
     * MusicLineFragment writes it from the speakers' service.
     */
    public boolean equals(Object comparator) {
        if (!(comparator instanceof Current)) {
            return false;
        }
        Current other = (Current) comparator;
        // Both sides must have, or both lack, a show and a song. This check also ensures that the
        // dereferences of other.emission and other.song below never meet null. Example: one answer
        // with a song and one without gives false here.
        if ((emission == null) != (other.emission == null) || (song == null) != (other.song == null)) {
            return false;
        }
        boolean sameEmission = emission == null || (equal(emission.titre, other.emission.titre)
                && equal(emission.startTime, other.emission.startTime));
        // Song equality goes by id only. A song whose id is null equals nothing, itself included,
        // so two answers carrying the same id-less song count as different.
        return sameEmission && (song == null || song.equals(other.song));
    }

    /**
     * A null-safe comparison: two nulls are equal, and a single null equals nothing.
     */
    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
