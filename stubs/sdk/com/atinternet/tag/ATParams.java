/*
 * Stand-in for AT Internet's hit parameters: xt_sendTag builds the hit from the parameters and the
 * site of ATTag.init, and logs it (tag "ATTag") where the real one would send it.
 */
package com.atinternet.tag;

import android.net.Uri;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects hit parameters in insertion order, and xt_rm clears any earlier page or clic before it
 * sets the media fields. xt_sendTag reads ATTag.current, so ATTag.init must run first, and it adds
 * the init sub-site only when s2 is unset.
 */
public class ATParams {
    public enum clicType { action, exitPage, navigation, download }

    public enum mediaAction { Play, Pause, Stop, Refresh }

    public enum mediaExtension { mp3 }

    public enum mediaQuality { quality32khz, quality44khz }

    public enum mediaSource { sourceInt, sourceExt }

    public enum mediaStream { mediaStream64kpbs, mediaStream128kpbs }

    public enum mediaType { mediaTypeAudio, mediaTypeVideo }

    private final Map<String, String> params = new LinkedHashMap<>();

    public void setPage(String page) {
        params.put("p", page);
    }

    public void setClic(clicType type) {
        params.put("clic", type.name());
    }

    public void xt_rm(mediaType type, String level2, String playerId, String mediaName, mediaAction action,
                      String refresh, String duration, mediaQuality quality, mediaStream stream, mediaSource source,
                      boolean live, String size, mediaExtension extension) {
        params.clear();
        params.put("type", type.name());
        params.put("s2", level2);
        params.put("plyr", playerId);
        params.put("p", mediaName);
        params.put("a", action.name());
        params.put("m6", live ? "live" : "clip");
        params.put("rfsh", refresh);
        params.put("m1", duration);
        params.put("m2", quality.name());
        params.put("m3", stream.name());
        params.put("m4", source.name());
        params.put("m5", size);
        params.put("m7", extension.name());
    }

    public void xt_sendTag() {
        ATTag tag = ATTag.current;
        Uri.Builder hit = new Uri.Builder().appendQueryParameter("s", tag.siteId);
        if (!params.containsKey("s2")) {
            hit.appendQueryParameter("s2", tag.subSite);
        }
        for (Map.Entry<String, String> param : params.entrySet()) {
            hit.appendQueryParameter(param.getKey(), param.getValue());
        }
        Log.i("ATTag", "hit " + tag.subdomain + " " + hit.build().getEncodedQuery());
    }
}
