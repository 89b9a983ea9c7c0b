/*
 * Starts the app under Robolectric against the stand-ins, as a launcher would, and prints what a
 * user sees: the drawer, the home list, then the player after Direct is chosen.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package stubs;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talviren.radio.lemouv.android.R;
import com.talviren.radio.lemouv.android.backoffice.services.AudioService;
import com.talviren.radio.lemouv.android.ui.MainActivity;
import com.talviren.radio.lemouv.android.ui.SplashScreenActivity;
import com.talviren.radio.lemouv.android.ui.home.SongAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubNetwork.install();
        Application app = RuntimeEnvironment.getApplication();
        AudioService service = Host.bindAudioService(app);

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        System.out.println("== Splash screen shown");
        Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 5000);
        Intent next = shadowOf(app).getNextStartedActivity();
        System.out.println("== The splash hands over to " + next.getComponent().getShortClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("== Drawer");
        ViewGroup drawer = (ViewGroup) main.findViewById(R.id.navigationDirect).getParent();
        for (int i = 0; i < drawer.getChildCount(); i++) {
            System.out.println("   " + ((TextView) drawer.getChildAt(i)).getText());
        }

        ListView songs = songList(main.getWindow().getDecorView());
        Host.waitFor(() -> songs.getAdapter().getCount() > 1, 10000);
        System.out.println("== Home: songs on air");
        View header = songs.getAdapter().getView(0, null, songs);
        System.out.println("   " + text(header, R.id.listitemSong_Header_emissionTitle) + " "
                + text(header, R.id.listitemSong_Header_emissionSpeakerName) + " | now: "
                + text(header, R.id.listitemSong_Header_songTitle) + " - " + text(header, R.id.listitemSong_Header_songArtist));
        for (int i = 1; i < Math.min(8, songs.getAdapter().getCount()); i++) {
            View row = songs.getAdapter().getView(i, null, songs);
            System.out.println(row.findViewById(R.id.listemSong_title) == null ? "   [ad]"
                    : "   " + text(row, R.id.listemSong_hour) + " " + text(row, R.id.listemSong_title) + " - " + text(row, R.id.listemSong_artist));
        }

        main.onDrawerMenuItemClick(main.findViewById(R.id.navigationDirect));
        Host.waitFor(() -> main.findViewById(R.id.player_emissionStartHour) != null
                && text(main.getWindow().getDecorView(), R.id.player_emissionStartHour).length() > 0
                && main.findViewById(R.id.player_controlerStopButton).getVisibility() == View.VISIBLE, 10000);
        View player = main.getWindow().getDecorView();
        System.out.println("== Player (Direct)");
        System.out.println("   " + text(player, R.id.player_emissionTitle) + ", " + text(player, R.id.player_emissionSpeakerName)
                + ", " + text(player, R.id.player_emissionStartHour) + " - " + text(player, R.id.player_emissionEndHour));
        System.out.println("   now: " + text(player, R.id.player_songTitle) + " - " + text(player, R.id.player_songArtist));
        System.out.println("   state: " + (player.findViewById(R.id.player_controlerStopButton).getVisibility() == View.VISIBLE ? "playing (stop shown)"
                : player.findViewById(R.id.player_controlerWaitButton).getVisibility() == View.VISIBLE ? "buffering (wait shown)" : "stopped (play shown)"));
        android.app.Notification notification = shadowOf(service).getLastForegroundNotification();
        System.out.println("   notification: " + (notification == null ? "none"
                : notification.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)));
    }

    /** The home page's song list (the pager keeps the videos' list beside it). */
    private static ListView songList(View view) {
        if (view instanceof ListView && ((ListView) view).getAdapter() instanceof SongAdapter) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = songList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }
}
