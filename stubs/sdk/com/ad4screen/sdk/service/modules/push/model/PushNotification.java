/* Stand-in for the Ad4Screen push SDK: a notification read from its payload ("a4sid" required). */
package com.ad4screen.sdk.service.modules.push.model;

import android.content.Context;
import android.os.Bundle;

import com.ad4screen.sdk.content.model.RichPush;

/**
 * Getters read the payload on demand; a payload lacking "a4sid" is rejected, and the system id
 * hashes the id up to its first "#".
 */
public class PushNotification {
    public static class ParseException extends Exception {
        ParseException(String message) {
            super(message);
        }
    }

    private final Bundle payload;
    private final String id;

    public PushNotification(Context context, Bundle payload) throws ParseException {
        if (payload == null || payload.getString("a4sid") == null) {
            throw new ParseException("No a4sid in the payload");
        }
        this.payload = payload;
        this.id = payload.getString("a4sid");
    }

    public String getId() {
        return id;
    }

    public Bundle getPayload() {
        return payload;
    }

    public int getSystemId() {
        return id.split("#")[0].hashCode();
    }

    public String getMessageId() {
        return payload.getString("a4smid", id);
    }

    public Boolean getOpenApp() {
        String openApp = payload.getString("a4sopenapp");
        return openApp == null ? null : Boolean.valueOf(openApp);
    }

    public RichPush.DisplayTarget getDisplayTarget() {
        return RichPush.DisplayTarget.valueOf(payload.getString("a4starget", "App"));
    }

    public boolean isTrackingEnabled() {
        return !"false".equals(payload.getString("a4stracking"));
    }

    public boolean isEventTracked() {
        return "true".equals(payload.getString("a4seventtracked"));
    }
}
