/*
 * Holds one song's details copied field by field from a JSON object through JSONUtilities.
 * Identity is the id alone, which Current.equals relies on to tell a new song from the same one.
 * Conductor and Current catch the JSONException this parse can throw and give null for their whole
 * answer.
 */
package com.talviren.radio.android.backoffice.entities;

import com.talviren.radio.lemouv.android.utilities.JSONUtilities;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * One song of the conductor; two songs are the same when their ids are.
 */
public class Song {
    public String id = null;
    public String titre = null;
    public String interpreteMorceau = null;
    public String visuelSmall = null;
    public String visuelMedium = null;
    public Date startTime = null;
    public Date endTime = null;
    public String titreAlbum = null;
    public String label = null;
    public String anneeEditionMusique = null;
    public String lienYoutube = null;
    public String visuelYoutube = null;

    /**
     * Each field is read by its JSON key name, so a renamed key in the answer is picked up only by
     * changing the matching string here.
     */
    public static Song createFromJson(JSONObject json) throws JSONException {
        Song item = new Song();
        item.id = JSONUtilities.extractStringValue(json, "id");
        item.titre = JSONUtilities.extractStringValue(json, "titre");
        item.interpreteMorceau = JSONUtilities.extractStringValue(json, "interpreteMorceau");
        item.visuelSmall = JSONUtilities.extractStringValue(json, "visuelSmall");
        item.visuelMedium = JSONUtilities.extractStringValue(json, "visuelMedium");
        // The times are the only fields read as dates. Conductor.createFromJson filters on
        // startTime.
        item.startTime = JSONUtilities.extractDateValue(json, "startTime");
        item.endTime = JSONUtilities.extractDateValue(json, "endTime");
        item.titreAlbum = JSONUtilities.extractStringValue(json, "titreAlbum");
        item.label = JSONUtilities.extractStringValue(json, "label");
        item.anneeEditionMusique = JSONUtilities.extractStringValue(json, "anneeEditionMusique");
        item.lienYoutube = JSONUtilities.extractStringValue(json, "lienYoutube");
        item.visuelYoutube = JSONUtilities.extractStringValue(json, "visuelYoutube");
        return item;
    }

    public boolean equals(Object comparator) {
        // Only ids are compared: two songs with the same id but different times or titles are
        // equal. A song whose id is null is equal to no song, not even itself.
        return comparator instanceof Song && id != null && id.equals(((Song) comparator).id);
    }
}
