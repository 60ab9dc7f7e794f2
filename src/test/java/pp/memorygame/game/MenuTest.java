/*
 * Checks GameActivity's menu against a leaderboard the test fills under users. It covers the top
 * three places, the player's own rank, total and score, and the full player grid. It also checks
 * the stored how-to-play answers, the rules screen, the rate link with and without a market app,
 * and the click sound on a menu tap.
 */
package pp.memorygame.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.GridView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import pp.memorygame.AppTest;
import pp.memorygame.MainActivity;
import pp.memorygame.R;
import pp.memorygame.User;

public class MenuTest extends AppTest {

    /**
     * Writes a leaderboard entry, as the player's own device would.
     */
    static void putScore(String id, String name, long score) {
        // Uses an empty picture URL, as anonymous players have; the score is set afterwards
        // because the constructor takes none.
        User user = new User(id, name, "");
        user.setScore(score);
        // Written to users/<id>, the path GameFragment writes a won challenge to.
        FirebaseDatabase.getInstance().getReference().child("users").child(id).setValue(user);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String place(GameActivity game, int fragment, int view) {
        // Each of the top three places is its own fragment, so its views are found through that
        // fragment's view.
        return ((TextView) game.getFragmentManager().findFragmentById(fragment).getView().findViewById(view)).getText().toString();
    }

    @Test
    public void menuShowsTopThreeAndOwnRank() {
        MainActivity main = start();
        // Signing in first gives the current uid for the player's own entry; the menu opens only
        // after all the writes.
        click(main, R.id.bt_anonym);
        putScore("p1", "Cid", 900);
        putScore("p2", "Bea", 300);
        putScore("p3", "Dan", 1200);
        putScore("p4", "Abe", 100);
        // The player's leaderboard entry has 500 while the local store holds no score yet.
        putScore(FirebaseAuth.getInstance().getCurrentUser().getUid(), "Anonymous", 500);
        // An entry with no id field, stored under p5; it still counts in the total.
        User withoutId = new User(null, "Eve", "");
        withoutId.setScore(2000L);
        FirebaseDatabase.getInstance().getReference().child("users").child("p5").setValue(withoutId);
        GameActivity game = menu(main);

        // Ascending by score the order is Abe 100, Bea 300, Anonymous 500, Cid 900, Dan 1200, Eve
        // 2000, so the player is third.
        assertEquals("Abe", place(game, R.id.user_first_place, R.id.profile_user_name));
        // Places show the bare score, without the ms suffix.
        assertEquals("100", place(game, R.id.user_first_place, R.id.profile_score));
        assertEquals("Bea", place(game, R.id.user_second_place, R.id.profile_user_name));
        assertEquals("Anonymous", place(game, R.id.user_third_place, R.id.profile_user_name));
        assertEquals("3", place(game, R.id.user_third_place, R.id.profile_num));
        assertEquals("3 place", text(game, R.id.tv_current_pos));
        // Six entries, counting the one without an id.
        assertEquals(" of 6", text(game, R.id.tv_totalUsers));
        assertEquals("500 ms", text(game, R.id.tv_scrore));
        // Opening the menu copied the leaderboard score into the local User.
        assertEquals(Long.valueOf(500), UserStore.getInstance(game).loadUser(FirebaseAuth.getInstance().getCurrentUser().getUid()).getScore());
    }

    @Test
    public void playerListRanksEveryone() {
        // Scores are written before sign-in here, so the anonymous player gets none.
        putScore("p1", "Cid", 900);
        putScore("p2", "Bea", 300);
        putScore("p3", "Abe", 100);
        GameActivity game = anonymousMenu();
        click(game, R.id.bt_player_list);

        GridView grid = (GridView) game.findViewById(R.id.playerGridView);
        // Three rows, so the anonymous player, who has no score, is not listed.
        assertEquals(3, grid.getAdapter().getCount());
        String[] names = {"Abe", "Bea", "Cid"};
        for (int i = 0; i < 3; i++) {
            android.view.View row = grid.getAdapter().getView(i, null, grid);
            // Ranks start at 1 and follow ascending score.
            assertEquals("" + (i + 1), ((TextView) row.findViewById(R.id.profile_num)).getText().toString());
            assertEquals(names[i], ((TextView) row.findViewById(R.id.profile_user_name)).getText().toString());
        }

        // After the list fragment is popped, a new entry must not reach its adapter.
        game.getFragmentManager().popBackStackImmediate();
        putScore("p4", "Dan", 1200);
        idle();
        assertEquals(3, grid.getAdapter().getCount());
    }

    private static void answerHowToPlay(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(button).performClick();
        idle();
    }

    @Test
    public void howToPlayAnswersAreStored() {
        anonymousMenu();
        answerHowToPlay(R.id.bt_helpful_yes);
        // Clearing the firstTime preferences makes the next menu open show the how-to-play dialog
        // again.
        RuntimeEnvironment.getApplication().getSharedPreferences("firstTime", 0).edit().clear().commit();
        anonymousMenu();
        answerHowToPlay(R.id.bt_helpful_no);

        final List<String> answers = new ArrayList<>();
        // Each answer is a child of was helpful; the listener receives the existing children in
        // order once the looper runs.
        FirebaseDatabase.getInstance().getReference("was helpful").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                answers.add(dataSnapshot.getValue(String.class));
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {}

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {}

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {}

            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });
        idle();
        // Both answers, in the order they were given.
        assertEquals("[yes, no]", answers.toString());
    }

    @Test
    public void rulesScreen() {
        GameActivity game = anonymousMenu();
        click(game, R.id.bt_rules);
        assertTrue(game.getFragmentManager().findFragmentByTag("rules").getView().isShown());
    }

    @Test
    public void rateOpensMarketOrWebStore() {
        GameActivity game = anonymousMenu();
        click(game, R.id.tv_feedback);
        // By default Robolectric starts any intent, so the market link is used.
        assertEquals("market://details?id=pp.memorygame", shadowOf(game).getNextStartedActivity().getDataString());

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=pp.memorygame"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With activity checks on, nothing resolves the market intent, so the app falls back to
        // the web store URL, which the browser entry resolves.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(game, R.id.tv_feedback);
        assertEquals(web.getData(), shadowOf(game).getNextStartedActivity().getData());
    }

    @Test
    public void menuTapPlaysClick() {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer created, to count how many the taps make.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        GameActivity game = anonymousMenu();
        click(game, R.id.bt_rules);

        // Exactly one player over the whole run: the login click and the menu opening make none,
        // only the rules tap does, and it has started.
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }
}
