/* Stand-in for the Ad4Screen push SDK: a rich push is shown by viewing its address. */
package com.ad4screen.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ad4screen.sdk.content.model.RichPush;

public final class A4SInterstitial {
    private A4SInterstitial() {
    }

    public static Intent build(Context context, int type, RichPush richPush, Bundle payload) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(richPush.getUrl()));
        intent.putExtra("com.ad4screen.sdk.extra.GCM_PAYLOAD", payload);
        return intent;
    }
}
