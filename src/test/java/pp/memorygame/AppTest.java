/*
 * Base for the app's Robolectric tests. Before each test it resets the singletons and registers
 * the click sound with the media shadow. Its helpers drive the UI and then drain the main looper,
 * so posted work has run before any assertion. start, click and menu chain into anonymousMenu,
 * which takes a fresh launch through anonymous sign-in to an open GameActivity.
 */
package pp.memorygame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

import pp.memorygame.game.GameActivity;
import pp.memorygame.game.UserStore;

/**
 * Runs the app from MainActivity as a new process would: the sign-in service, the leaderboard and
 * the local store start empty.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void newProcess() throws Exception {
        // Clearing each class's static instance field drops the object an earlier test left
        // behind.
        for (Class<?> single : new Class<?>[] {FirebaseAuth.class, FirebaseDatabase.class, UserStore.class}) {
            Field instance = single.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // ShadowMediaPlayer can only prepare the click resource if it has media info for it. A 100
        // ms duration with no preparation delay lets playback start at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://pp.memorygame/" + R.raw.click),
                new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    protected static void idle() {
        // Runs every task due now on the paused main looper without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Opens the GameActivity that the activity started.
     */
    protected static GameActivity menu(Activity from) {
        // getNextStartedActivity consumes the intent it returns, so each started activity can be
        // opened here only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        // Building from the very intent passes its extras on to the activity.
        GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        idle();
        return game;
    }

    protected static GameActivity anonymousMenu() {
        MainActivity main = start();
        click(main, R.id.bt_anonym);
        return menu(main);
    }
}
