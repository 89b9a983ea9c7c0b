package com.talviren.radio.android.backoffice.entities;

import com.talviren.radio.lemouv.android.utilities.JSONUtilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A speaker of the show on air, read from the speakers' service answer {"people": [...]}.
 */
public class People {
    public String title = null;
    public String image = null;

    /**
     * The first speaker of an answer, null when it has none or can't be read.
     */
    public static People createFromJson(String jsonData) {
        ArrayList<People> items = getFromJson(jsonData);
        return items == null || items.isEmpty() ? null : items.get(0);
    }

    /**
     * Every speaker of an answer, null when it can't be read.
     */
    public static ArrayList<People> getFromJson(String jsonData) {
        if (jsonData == null) {
            return null;
        }
        try {
            JSONArray jsonItems = new JSONObject(jsonData).getJSONArray("people");
            ArrayList<People> items = new ArrayList<People>();
            for (int i = 0; i < jsonItems.length(); i++) {
                JSONObject jsonItem = jsonItems.getJSONObject(i);
                People item = new People();
                item.title = JSONUtilities.extractStringValue(jsonItem, "title");
                item.image = JSONUtilities.extractStringValue(jsonItem, "image");
                items.add(item);
            }
            return items;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
