package com.talviren.radio.lemouv.android;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.parse.ParseReset;
import com.talviren.radio.android.application.AudioStateObserver;
import com.talviren.radio.android.backoffice.webservices.RequestControler;
import com.talviren.radio.lemouv.android.backoffice.services.AudioControler;
import com.talviren.radio.lemouv.android.backoffice.services.AudioService;
import com.talviren.radio.lemouv.android.ui.MainActivity;
import com.talviren.radio.lemouv.android.ui.videos.VideoList;
import com.talviren.radio.lemouv.android.utilities.XitiUtilities;
import com.talviren.radio.lemouv.android.utilities.image.ImageCacheManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import stubs.Host;
import stubs.StubNetwork;

/**
 * Runs the app under Robolectric against the stand-in server, with the singletons that keep a
 * context or a request queue made anew for each test, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Application app;
    protected AudioService audioService;

    private TimeZone zone;

    @Before
    public void startHost() throws Exception {
        // The local clock reads about 11:00 whatever the hour, for the app and the stand-in server
        // alike: the day has songs on air and no show starts or ends during a test.
        zone = TimeZone.getDefault();
        int minuteOfDay = LocalTime.now(ZoneOffset.UTC).toSecondOfDay() / 60;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((11 * 60 - minuteOfDay) * 60)));
        StubNetwork.install();
        app = RuntimeEnvironment.getApplication();
        AudioControler.release();
        // Volley's queues outlive a test, and an answer still on its way when the main looper is
        // reset would hold its address for good: the last test's queues are dropped.
        for (RequestQueue queue : new RequestQueue[]{(RequestQueue) videoQueue().get(null), RequestControler.getInstance(app).getRequestQueue()}) {
            queue.cancelAll(request -> true);
            queue.stop();
        }
        videoQueue().set(null, Volley.newRequestQueue(app));
        for (Class<?> singleton : new Class<?>[]{AudioStateObserver.class, XitiUtilities.class, RequestControler.class, ImageCacheManager.class}) {
            java.lang.reflect.Field instance = singleton.getDeclaredField("_instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        audioService = Host.bindAudioService(app);
    }

    @After
    public void stopHost() {
        audioService.stopMediaPlayer(false);
        ParseReset.reset();
        TimeZone.setDefault(zone);
    }

    /** VideoList's own Volley queue, which it keeps in a static field. */
    protected static java.lang.reflect.Field videoQueue() throws NoSuchFieldException {
        java.lang.reflect.Field queue = VideoList.class.getDeclaredField("sRequestQueue");
        queue.setAccessible(true);
        return queue;
    }

    protected static void waitFor(BooleanSupplier condition) {
        if (!Host.waitFor(condition, 10000)) {
            throw new AssertionError("timed out");
        }
    }

    protected MainActivity startMain(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    protected static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    /** The list shown by an adapter of that class under the root, or null. */
    protected static android.widget.ListView listOf(View root, Class<?> adapterClass) {
        if (root instanceof android.widget.ListView && adapterClass.isInstance(((android.widget.ListView) root).getAdapter())) {
            return (android.widget.ListView) root;
        }
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            android.widget.ListView found = listOf(((android.view.ViewGroup) root).getChildAt(i), adapterClass);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether a log line of that tag contains the text. */
    protected static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
