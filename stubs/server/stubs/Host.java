/*
 * Stand-in for the parts of Android's host that Robolectric leaves to its caller: binding
 * AudioService when AudioControler asks for it, and running the main looper while answers come
 * from the network.
 */
package stubs;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.talviren.radio.lemouv.android.backoffice.services.AudioService;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public final class Host {
    private Host() {
    }

    /** Makes AudioService the answer to a bindService for it, as Android would. */
    public static AudioService bindAudioService(Application app) {
        AudioService service = Robolectric.setupService(AudioService.class);
        Intent intent = new Intent(app, AudioService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, AudioService.class), service.onBind(intent));
        return service;
    }

    /** Runs the main looper, its clock following the real one, until the condition holds, at most the given time; says whether it held. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }
}
