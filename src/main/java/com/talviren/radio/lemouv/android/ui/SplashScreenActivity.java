/*
 * Decides how the app starts: it shows a full-screen Widespace interstitial ad before
 * MainActivity, or just waits briefly and moves on. onCreate picks the ad path only when
 * forceShowAdOnLollipop is set, or the device runs below Lollipop and is connected. On that path,
 * adSpace is non-null and the ad listeners plus a 10 s fallback timer trigger the jump. Otherwise
 * onResume starts a short AsyncTask timer that onPause can cancel. Every route ends in
 * jumpToMainActivity, and the jumpIsAsked flag limits it to a single MainActivity launch per
 * start.
 */
package com.talviren.radio.lemouv.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.ad4screen.sdk.A4S;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.talviren.radio.android.backoffice.database.DbQuery;
import com.talviren.radio.lemouv.android.R;
import com.talviren.radio.lemouv.android.utilities.CommonUtilities;
import com.talviren.radio.lemouv.android.utilities.XitiUtilities;
import com.widespace.AdInfo;
import com.widespace.AdSpace;
import com.widespace.adspace.AnimationDirection;
import com.widespace.adspace.MediaType;
import com.widespace.adspace.PrefetchStatus;
import com.widespace.exception.ExceptionTypes;
import com.widespace.interfaces.AdAnimationEventListener;
import com.widespace.interfaces.AdErrorEventListener;
import com.widespace.interfaces.AdEventListener;
import com.widespace.interfaces.AdMediaEventListener;

import io.fabric.sdk.android.Fabric;

/**
 * Splash screen activity.
 * Show a splash ad if available.
 * Otherwise jump to main activity after a short delay.
 */
public class SplashScreenActivity extends Activity {
    // Tag for debug
    private static final String TAG = "SplashScreenActivity";
    /**
     * Page name sent to Xiti once in each onCreate.
     */
    private static final String XitiHitPageTag = "Splashscreen::Splashscreen::Splashscreen::Splashscreen";

    // Wait time to show splash
    static final int waitDuration = 2000;

    boolean needToJump = false;
    /**
     * When true, the ad path is taken whatever the Android version or connectivity.
     */
    boolean forceShowAdOnLollipop = false;

    ImageView splashView;
    /**
     * The pending delayed-jump task. It is set by jumpToMainActivityDelayed and cleared by onPause
     * or by the task itself once its sleep ends.
     */
    AsyncTask<Void, Void, Void> timerTask;

    /**
     * Non-null only when onCreate chose the ad path; showAds() tests exactly this.
     */
    AdSpace adSpace;
    /**
     * Set once a jump has started MainActivity, so later callers such as the 10 s timeout,
     * onAdClosed or onFailedWithError only finish the activity.
     */
    boolean jumpIsAsked;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes the new intent on to the A4S SDK so it sees the latest launch intent.
        A4S.get(this).setIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // Remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Install Crashlytics kit
        Fabric.with(this, new Crashlytics());

        // Init ad splash screen
        setContentView(R.layout.activity_splashscreen);
        splashView = (ImageView) findViewById(R.id.splashView);

        // Ouvrir la base de données

        //Open database in a task in order to be sure that db is correctly opened
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // The writable handle is closed straight away and nothing waits for this task, so
                // the splash flow never blocks on it.
                DbQuery.GetDbW(getApplicationContext()).close();
                return null;
            }
        }.execute((Void)null);

        // Tagging failures are only logged, so analytics errors cannot stop startup.
        try {
            XitiUtilities.getInstance(this).doTag(XitiHitPageTag);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        // For example, a connected API 19 device gets the ad, while an API 21 device, or an
        // offline API 19 device, skips it and relies on onResume's delayed jump.
        if (forceShowAdOnLollipop
                || ( android.os.Build.VERSION.SDK_INT <  android.os.Build.VERSION_CODES.LOLLIPOP
                    && CommonUtilities.isDeviceConnected(getApplicationContext()))) {
            // Setup WideSpace intersticiel ads
            adSpace = new AdSpace(this, getString(R.string.widespace_intersticiel), false, false);
            initSplashAd();
        }
    }

    /**
     * Indique si splash ads est en train de jouer
     *
     * @return bool
     */
    private boolean showAds() {
        // Indique si splash ads est en train de jouer
        return (adSpace != null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resets the one-shot guard on every start, so a restarted splash can launch MainActivity
        // again.
        jumpIsAsked = false;

        // Flurry
        FlurryAgent.setLogEnabled(false);
        // Opens a Flurry session that onStop closes with onEndSession.
        FlurryAgent.onStartSession(this, getString(R.string.flurryKey));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Flurry
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // cancel(true) interrupts the task's 1.5 s sleep, and a cancelled AsyncTask skips
        // onPostExecute, so leaving the screen early prevents the jump. onResume then schedules a
        // new one.
        if (timerTask != null && !timerTask.isCancelled()) {
            timerTask.cancel(true);
            timerTask = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On the ad path no timer is started here; the ad callbacks and the 10 s handler drive the
        // jump instead.
        if (!showAds()) {
            // Il n'y aucune ad a jouer jumpToMainActivity
            jumpToMainActivityDelayed(15000);
        }
    }

    /**
     * Init Widespace splash ad
     */
    private void initSplashAd() {
        Log.d("LeMouvApplication", "Init splash ads");

        // Match-parent in both directions makes the interstitial fill the screen.
        adSpace.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adSpace.setAdEventListener(adEventListener);
        adSpace.setAdErrorEventListener(adErrorListener);
        adSpace.setAdAnimationEventListener(adAnimationListener);
        adSpace.setAdMediaEventListener(adMediaEventListener);

        // The ad is only fetched here; onPrefetchAd calls runAd once the fetch reports back.
        adSpace.prefetchAd();

        // Max time is 10s to wait the ad.
        new Handler().postDelayed(new Runnable() {

            // This handler is posted from onCreate on the UI thread and is never removed, so it
            // fires 10 s later whatever the ad state. jumpIsAsked keeps it from starting a second
            // MainActivity.
            @Override
            public void run() {
                jumpToMainActivity();
            }
        }, 10000);
    }

    /**
     * Jump to the main activity
     */
    protected void jumpToMainActivity() {
        // finish() runs on every call, even when the jump was already made, so repeated callers
        // just close the splash.
        finish();
        if (!jumpIsAsked) {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
        }
        jumpIsAsked = true;
    }

    /**
     * Call jumpToMainActivity after a fixed 1500 ms wait
     *
     * @param timerDelay not used, the wait is always 1500 ms
     */
    protected void jumpToMainActivityDelayed(long timerDelay) {
        // Cancelling the older task stops its onPostExecute, so only the newest timer can trigger
        // the jump.
        if (timerTask != null && !timerTask.isCancelled()) {
            timerTask.cancel(true);
        }

        timerTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The wait is fixed here. For example, resuming at t = 0 jumps at about t =
                    // 1.5 s, unless onPause cancels first.
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    // An interrupt from onPause's cancel(true) lands here; the task is already
                    // cancelled, so onPostExecute will not run.
                    e.printStackTrace();
                }
                // Clearing the field here means onPause finds no task to cancel once the sleep is
                // over; a task cancelled by onPause leaves the newer one in place.
                if (timerTask == this) {
                    timerTask = null;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs on the UI thread after the sleep, and only if the task was not cancelled.
                jumpToMainActivity();
            }
        };
        // On API 11 and later, execute() runs tasks one at a time on a shared serial executor, so
        // this wait begins only after earlier tasks, such as the database open in onCreate, have
        // finished.
        timerTask.execute((Void) null);
    }

    /**************************************************************************/
    /*
     * ***  WISEPACE : LISTENER FOR INTERSTICIEL ADS
     */
    /**************************************************************************/
    private AdEventListener adEventListener = new AdEventListener() {

        // Runs the ad for any prefetchStatus; a failed fetch is expected to arrive through
        // onNoAdRecieved or the error listener.
        @Override
        public void onPrefetchAd(AdSpace sender, PrefetchStatus prefetchStatus) {
            Log.d(TAG, "********onPrefetchAd");
            adSpace.runAd();
        }

        @Override
        public void onNoAdRecieved(AdSpace sender) {
            // With no ad to show, the jump happens at once rather than waiting for the 10 s
            // fallback.
            jumpToMainActivity();
            Log.d(TAG, "********onNoAdRecieved");
        }

        @Override
        public void onAdLoading(AdSpace sender) {
            Log.d(TAG, "********onAdLoading");
        }

        @Override
        public void onAdLoaded(AdSpace sender, AdInfo.AdType adType) {
            // Hide logo
            splashView.setVisibility(View.INVISIBLE);
            Log.d(TAG, "********onAdLoaded");
        }

        @Override
        public void onAdClosing(AdSpace sender, AdInfo.AdType adType) {
            Log.d(TAG, "********onAdClosing");
        }

        @Override
        public void onAdClosed(AdSpace sender, AdInfo.AdType adType) {
            // Both onAdClosed and onAdDismissed may fire for one ad; jumpIsAsked makes the second
            // call only finish the activity.
            jumpToMainActivity();
            Log.d(TAG, "********onAdClosed");
        }

        @Override
        public void onAdDismissed(AdSpace sender, boolean isCollapsedState, AdInfo.AdType adType) {
            jumpToMainActivity();
            Log.d(TAG, "********onAdDismissed");
        }

        @Override
        public void onAdDismissing(AdSpace sender, boolean isCollapsedState, AdInfo.AdType adType) {
            Log.d(TAG, "********onAdDismissing");
        }

        @Override
        public void onAdPresented(AdSpace sender, boolean isCollapsedState, AdInfo.AdType adType) {
            Log.d(TAG, "********onAdPresented");
        }

        @Override
        public void onAdPresenting(AdSpace sender, boolean isCollapsedState, AdInfo.AdType adType) {
            Log.d(TAG, "********onAdPresenting");
        }

    };

    /**
     * Listener of WideSpace Errors Events
     */
    private AdErrorEventListener adErrorListener = new AdErrorEventListener() {

        @Override
        public void onFailedWithError(Object sender, ExceptionTypes errorType, String message, Exception e) {
            Log.d(TAG, "********onFailedWithError : error message # " + message);
            // Any ad error ends the splash at once instead of waiting for the timeout.
            jumpToMainActivity();
        }

    };

    /**
     * Listener of WideSpace Animation Events
     */
    private AdAnimationEventListener adAnimationListener = new AdAnimationEventListener() {

        // Animation callbacks only log; they play no part in the jump flow.
        @Override
        public void onAnimatingIn(AdSpace sender, int adsWidth, int adsHeight, int xcord, int ycord) {
            Log.d(TAG, "********onAnimatingIn");
        }

        @Override
        public void onAnimatedIn(AdSpace sender, int adsWidth, int adsHeight, int xcord, int ycord) {
            Log.d(TAG, "********onAnimatedIn");
        }

        @Override
        public void onAnimatingOut(AdSpace sender, int adsWidth, int adsHeight, int xcord, int ycord) {
            Log.d(TAG, "********onAnimatingOut");
        }

        @Override
        public void onAnimatedOut(AdSpace sender, int adsWidth, int adsHeight, int xcord, int ycord) {
            Log.d(TAG, "********onAnimatedOut");
        }

        @Override
        public void onAdCollapsed(AdSpace sender, AnimationDirection expandDirection, int adsWidth, int adsHeight) {
            Log.d(TAG, "********onAdCollapsed");
        }

        @Override
        public void onAdExpanded(AdSpace sender, AnimationDirection expandDirection, int adsWidth, int adsHeight) {
            Log.d(TAG, "********onAdExpanded");
        }

        @Override
        public void onAdResized(AdSpace sender, int adsWidth, int adsHeight) {
            Log.d(TAG, "********onAdResized");
        }

    };

    /**
     * Listener of WideSpace media Events
     */
    private AdMediaEventListener adMediaEventListener = new AdMediaEventListener() {

        // Media callbacks only log; they play no part in the jump flow.
        @Override
        public void onMediaStarting(AdSpace sender, MediaType mediaType) {
            Log.d(TAG, "********onMediaStarting");
        }

        @Override
        public void onMediaCompleted(AdSpace sender, MediaType mediaType) {
            Log.d(TAG, "********onMediaCompleted");
        }

        @Override
        public void onMediaStopped(AdSpace sender, MediaType mediaType) {
            Log.d(TAG, "********onMediaStopped");
        }
    };


}
