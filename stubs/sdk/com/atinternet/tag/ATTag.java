/* Stand-in for AT Internet's tagger (an audience service, not rebuilt): holds the site set by init. */
package com.atinternet.tag;

import android.content.Context;

public class ATTag {
    static ATTag current;
    final String subdomain;
    final String siteId;
    final String subSite;

    private ATTag(String subdomain, String siteId, String subSite) {
        this.subdomain = subdomain;
        this.siteId = siteId;
        this.subSite = subSite;
    }

    public static ATTag init(Context context, String subdomain, String siteId, String subSite) {
        current = new ATTag(subdomain, siteId, subSite);
        return current;
    }
}
