/* Stand-in for the Ad4Screen push SDK: a rich push is an address to show. */
package com.ad4screen.sdk.content.model;

public class RichPush {
    public enum DisplayTarget { App, System }

    private final String url;

    public RichPush(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
