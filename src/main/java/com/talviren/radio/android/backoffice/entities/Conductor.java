package com.talviren.radio.android.backoffice.entities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;

/**
 * The songs of a day, read from the conductor's answer {"songs": [...]}.
 */
public class Conductor {
    public ArrayList<Song> songs = new ArrayList<Song>();

    /**
     * Keeps the songs that start after {@code after}, all of them when it is null; null for null
     * or unparsable text.
     */
    public static Conductor createFromJson(String jsonData, Date after) {
        if (jsonData == null) {
            return null;
        }
        try {
            JSONArray jsonSongs = new JSONObject(jsonData).getJSONArray("songs");
            Conductor conductor = new Conductor();
            for (int i = 0; i < jsonSongs.length(); i++) {
                Song song = Song.createFromJson(jsonSongs.getJSONObject(i));
                if (after == null || (song.startTime != null && song.startTime.after(after))) {
                    conductor.songs.add(song);
                }
            }
            return conductor;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
