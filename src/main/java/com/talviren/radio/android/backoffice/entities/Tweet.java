/*
 * Stores tweets fetched through twitter4j as rows of the "tweets" table, built on the DbItem
 * persistence base. createFromStatus converts a Status into a Tweet, and getContentValues and
 * fillFromCursor map the fields to and from columns for DbItem's save and load. The static queries
 * read rows back newest first by creation date. saveLastTweetsAndFlush saves a batch and then
 * trims the table so only the newest rows remain.
 */
package com.talviren.radio.android.backoffice.entities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talviren.radio.android.backoffice.database.DbItem;
import com.talviren.radio.android.backoffice.database.DbItemHelper;
import com.talviren.radio.android.backoffice.database.DbQuery;

import java.util.ArrayList;
import java.util.Date;

import twitter4j.MediaEntity;
import twitter4j.Status;

public class Tweet extends DbItem{
    public String name = null;
    public String displayName = null;
    public String message = null;
    public String imageUrl = null;
    public Date createAt= null;
    public long tweetId = 0;

    public static String DATATABLE_NAME = "tweets";

    /**
     * These column names are shared by the mapping methods and the hand-written SQL below, so a
     * rename must be made consistently in both.
     */
    public static class DataTable {
        public static String APP_ID = "appid";
        public static String NAME = "name";
        public static String DISPLAY_NAME = "displayname";
        public static String MESSAGE = "message";
        public static String IMAGE_URL = "imageurl";
        public static String TWEET_ID = "tweetid";
        public static String CREATE_AT = "creationdate";
    }

    public Tweet() { }
    public Tweet(Context context){ this.context = context; }

    public String getDataTableName() {
        return DATATABLE_NAME;
    }

    @Override
    protected ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(DataTable.NAME,name);
        cv.put(DataTable.DISPLAY_NAME,displayName);
        cv.put(DataTable.MESSAGE,message);
        cv.put(DataTable.IMAGE_URL,imageUrl);
        cv.put(DataTable.TWEET_ID,tweetId);
        cv.put(DataTable.CREATE_AT,createAt.getTime());
        return  cv;
    }

    @Override
    protected void fillFromCursor(Cursor cursor) {
        //Filling object from cursor.
        appID = cursor.getInt(cursor.getColumnIndex(DataTable.APP_ID));
        name = cursor.getString(cursor.getColumnIndex(DataTable.NAME));
        displayName = cursor.getString(cursor.getColumnIndex(DataTable.DISPLAY_NAME));
        message = cursor.getString(cursor.getColumnIndex(DataTable.MESSAGE));
        imageUrl = cursor.getString(cursor.getColumnIndex(DataTable.IMAGE_URL));
        tweetId = cursor.getLong(cursor.getColumnIndex(DataTable.TWEET_ID));
        createAt = new Date(cursor.getLong(cursor.getColumnIndex(DataTable.CREATE_AT)));
    }


    /**
     * imageUrl ends up as the URL of the first photo, or null when the tweet has none. name takes
     * the user's name and displayName the screen name.
     */
    public static Tweet createFromStatus(Context context, Status status){
       Tweet tweetItem = new Tweet(context);
       tweetItem.name = status.getUser().getName();
       tweetItem.displayName = status.getUser().getScreenName();
       tweetItem.message = status.getText();
       tweetItem.imageUrl = status.getUser().getName();
       tweetItem.createAt = status.getCreatedAt();
       tweetItem.imageUrl = extractImageUrl(status);
       tweetItem.tweetId = status.getId();
       return tweetItem;
    }

    /**
     * Only the first entity of type "photo" is used; other media types are passed over.
     */
    private static String extractImageUrl(Status status) {
        if (status == null) return null;
        if (status.getMediaEntities() == null) return null;
        if (status.getMediaEntities().length == 0) return null;

        MediaEntity media[] = status.getMediaEntities();
        String imageUrl = null;
        for (int i = 0; i < media.length; i++) {
            if (media[i].getType().equals("photo")) {
                imageUrl = media[i].getMediaURL();
                break;
            }
        }
        return imageUrl;
    }

    /**
     * Returns the row with the latest creationdate, or null when the table is empty or the helper
     * returns null.
     */
    public static Tweet getLast(Context context){
        DbItemHelper<Tweet> tweetHelper = new DbItemHelper<Tweet>();
        String requete = "Select * from "+DATATABLE_NAME+" order by "+DataTable.CREATE_AT+" desc limit 1";
        ArrayList<Tweet> tweets = tweetHelper.getFromSqlQuery(context, Tweet.class, requete, null);
        if ((tweets!=null) && (tweets.size()!= 0)){
            return tweets.get(0);
        }
        else{
            return null;
        }
    }
    public static ArrayList<Tweet> getAll(Context context){
        DbItemHelper<Tweet> tweetHelper = new DbItemHelper<Tweet>();
        return tweetHelper.getAll(context, Tweet.class, DATATABLE_NAME, null,  DataTable.CREATE_AT + " desc");
    }

    /**
     * Each tweet is saved before the trim, so new tweets count toward the rows kept. The delete
     * keeps the newest number rows by creation date: with 25 rows and number 20, the 5 oldest go.
     * A number of 0 removes every row, since the subquery then selects nothing.
     */
    public static void saveLastTweetsAndFlush(Context context, ArrayList<Tweet> tweetsList, int number ){
        for (Tweet item: tweetsList){
            item.save();
        }
        DbQuery dbQuery = new DbQuery(context);
        String requete = "Delete from "+DATATABLE_NAME+" where " + DataTable.APP_ID + " not in (Select "+ DataTable.APP_ID+" from "+DATATABLE_NAME+" order by "+DataTable.CREATE_AT+" desc limit "+number+")";
        dbQuery.GetDbW().execSQL(requete);
    }

    /**
     * Equality rests on tweetId alone. The argument must be null or a Tweet, because it is cast
     * without a type check.
     */
    public boolean equals(Object comparator){
            if ((comparator != null) && (((Tweet) comparator).tweetId == this.tweetId)) return true;
            return false;
    }

}
