/* Stand-in for the Ad4Screen push SDK's message store: remembers which messages were read. */
package com.ad4screen.sdk.db;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class MessageDatabase {
    private static MessageDatabase instance;
    private final Set<String> read = new HashSet<>();

    public static MessageDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new MessageDatabase();
        }
        return instance;
    }

    public void markAsRead(String messageId) {
        read.add(messageId);
    }
}
