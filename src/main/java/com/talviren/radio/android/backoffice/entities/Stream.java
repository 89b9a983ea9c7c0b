/*
 * Turns JSON describing audio streams into Stream objects and picks a stream URL out of a parsed
 * list by type prefix. createAllFromJson reads the "streams" array and hands each element's text
 * to createFromJson, which fills the six public string fields. The four getters pass a fixed
 * prefix to getStreamFromType, which returns the URL of the first matching entry. Parse failures
 * are printed rather than thrown, so callers must handle null lists and null fields.
 */
package com.talviren.radio.android.backoffice.entities;

import com.talviren.radio.lemouv.android.utilities.JSONUtilities;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Stream {
    public String type = null;
    public String quality = null;
    public String codec = null;
    public String container = null;
    public String protocol = null;
    public String url = null;

    public Stream() {
    }

    /**
     * Any field not filled before a JSONException stays null, and that includes every field when
     * the text is not a JSON object; the object is returned either way.
     */
    public static Stream createFromJson(String jsonData) {
        Stream item = new Stream();
        try {
            JSONObject JsonRoot = new JSONObject(jsonData);
            item.type = JSONUtilities.extractStringValue(JsonRoot, "type");
            item.quality = JSONUtilities.extractStringValue(JsonRoot, "quality");
            item.codec = JSONUtilities.extractStringValue(JsonRoot, "codec");
            item.container = JSONUtilities.extractStringValue(JsonRoot, "container");
            item.protocol = JSONUtilities.extractStringValue(JsonRoot, "protocol");
            item.url = JSONUtilities.extractStringValue(JsonRoot, "url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }


    /**
     * Returns null for null or empty input, for an object without "streams", or when the root
     * fails to parse. If an element fails after the list exists, the list holds the entries read
     * so far.
     */
    public static ArrayList<Stream> createAllFromJson(String JSONData) {

        ArrayList<Stream> items = null;
        if (JSONData != null && JSONData.length() != 0) {
            try {
                JSONObject JsonRoot = new JSONObject(JSONData);
                if (!JsonRoot.has("streams")) {
                    return items;
                }
                JSONArray JsonItems = JsonRoot.getJSONArray("streams");
                items = new ArrayList<Stream>();
                for (int i = 0; i < JsonItems.length(); i++) {
                    Stream item = null;
                    // Each element is turned back into text because createFromJson only accepts a
                    // string.
                    String JSONItem = JsonItems.get(i).toString();
                    item = createFromJson(JSONItem);
                    items.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
        return items;
    }

    public static String getMainStreamHD(ArrayList<Stream> StreamList) {
        return getStreamFromType("hautdebit", StreamList);
    }

    public static String getMainStream(ArrayList<Stream> StreamList) {
        return getStreamFromType("basdebit", StreamList);
    }

    public static String getAlternativeStreamHD(ArrayList<Stream> StreamList) {
        return getStreamFromType("xtra-hautdebit", StreamList);
    }

    public static String getAlternativeStream(ArrayList<Stream> StreamList) {
        return getStreamFromType("xtra-basdebit", StreamList);
    }

    /**
     * Matching is by prefix, so any type that begins with the given text qualifies. Null entries,
     * entries with no type, and entries with a null or empty URL are skipped, and the first
     * qualifying one in list order wins. A null list or no match gives null.
     */
    private static String getStreamFromType(String type, ArrayList<Stream> StreamList) {
        if (StreamList != null) {

            String url = null;
            int item = -1;
            for (int i = 0; i < StreamList.size(); i++) {
                if (StreamList.get(i) != null && StreamList.get(i).type != null && StreamList.get(i).type.startsWith(type) && StreamList.get(i).url != null) {
                    if (StreamList.get(i).type.startsWith(type) && StreamList.get(i).url.length() > 0) {
                        item = i;
                        break;
                    }
                }
            }
            if (item != -1) {
                url = StreamList.get(item).url;
            }
            return url;
        } else {
            return null;
        }
    }


}
