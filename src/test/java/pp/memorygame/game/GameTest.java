/*
 * Plays rounds through the real menu, opening custom levels or the challenge from the play
 * dialogs. Cells are tapped on a paused main looper whose clock the test advances. The tests then
 * check the time text, the per-level best in LevelScoreStore, the leaderboard rank, and that Back
 * stops the timer.
 */
package pp.memorygame.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import pp.memorygame.AppTest;
import pp.memorygame.GameConstants;
import pp.memorygame.R;
import pp.memorygame.storage.LevelScoreStore;

public class GameTest extends AppTest {

    private static AlertDialog dialog() {
        // Each step opens a new dialog, so the latest one is the one on screen.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void tap(AlertDialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /**
     * Play opens a dialog for the kind of game, and custom opens a second dialog for the level,
     * whose button id is passed in.
     */
    private static void openCustom(GameActivity game, int level) {
        click(game, R.id.bt_play);
        tap(dialog(), R.id.bt_play_custom);
        tap(dialog(), level);
    }

    private static void wait(int ms) {
        // idleFor moves the clock by exactly ms and runs every task due in that time, including
        // the round's 100 ms timer ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Taps the numbers in the given order, 250 ms apart, and returns the round's text.
     */
    private static String play(GameActivity game, int... numbers) {
        ViewGroup grid = (ViewGroup) game.findViewById(R.id.gl_game_cells);
        // Slots are indexed by each cell's tag. With 15 cells the array has 16 slots, above the
        // highest number 9. Empty cells, tagged 0, all land in slot 0, which is never tapped.
        View[] cells = new View[grid.getChildCount() + 1];
        for (int i = 0; i < grid.getChildCount(); i++) {
            cells[(Integer) grid.getChildAt(i).getTag()] = grid.getChildAt(i);
        }
        for (int number : numbers) {
            // Each wait adds 250 ms before a tap, so five taps make a round of at least 5 × 250 =
            // 1250 ms.
            wait(250);
            cells[number].performClick();
        }
        return MenuTest.text(game, R.id.tv_game_time);
    }

    /**
     * Back as the platform does it: Robolectric's Activity.onBackPressed only finishes the activity,
     * where the platform's first pops the fragment back stack.
     */
    private static void back(GameActivity game) {
        game.getFragmentManager().popBackStackImmediate();
        game.onBackPressed();
        idle();
    }

    @Test
    public void customRoundKeepsBestTimeOfLevel() {
        GameActivity game = anonymousMenu();
        LevelScoreStore levels = new LevelScoreStore(game);

        openCustom(game, R.id.bt_play_num_5);
        String best = play(game, 1, 2, 3, 4, 5);
        // The displayed time and the stored best match, because onWin stores the same time the
        // round shows.
        assertEquals(best, levels.getLevelScore(5) + " ms");
        assertTrue(levels.getLevelScore(5) >= 1250);
        back(game);

        openCustom(game, R.id.bt_play_num_5);
        // The extra 500 ms makes the second round slower, so it must not replace the best.
        wait(500);
        play(game, 1, 2, 3, 4, 5);
        assertEquals(best, levels.getLevelScore(5) + " ms");
        back(game);

        click(game, R.id.bt_play);
        tap(dialog(), R.id.bt_play_custom);
        // The level button shows its best time on a line under its name.
        assertEquals("Level 5\n" + levels.getLevelScore(5), ((TextView) dialog().findViewById(R.id.bt_play_num_5)).getText().toString());
    }

    @Test
    public void wrongTapLosesRound() {
        GameActivity game = anonymousMenu();
        openCustom(game, R.id.bt_play_num_6);

        assertEquals("Wrong number: round lost", play(game, 1, 3, 2, 4, 5, 6));
        // A lost round saves no time; an unplayed level reads back as 0, which CustomGameFragment
        // treats as having no best.
        assertEquals(Long.valueOf(0), new LevelScoreStore(game).getLevelScore(6));
    }

    @Test
    public void challengeScoreReachesLeaderboard() {
        GameActivity game = anonymousMenu();
        click(game, R.id.bt_play);
        tap(dialog(), R.id.bt_play_challenge);
        // The challenge fragment is added under the tag game.
        assertNotNull(game.getFragmentManager().findFragmentByTag("game"));

        String score = play(game, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        // Back closes the round so the menu can show the new score.
        back(game);

        assertEquals(score, MenuTest.text(game, R.id.tv_scrore));
        // As the only player with a score, the user ranks first.
        assertEquals("1 place", MenuTest.text(game, R.id.tv_current_pos));
        assertEquals(score,
                UserStore.getInstance(game).loadUser(FirebaseAuth.getInstance().getCurrentUser().getUid()).getScore() + " ms");
    }

    @Test
    public void backLeavesGameAndStopsTimer() {
        GameActivity game = anonymousMenu();
        openCustom(game, R.id.bt_play_num_7);
        TextView time = (TextView) game.findViewById(R.id.tv_game_time);
        wait(300);
        // Read before Back, so the check below shows exactly one back press was counted.
        int backCount = GameConstants.backCount;

        back(game);
        // Captured right after Back; a second later it must be unchanged, which shows the tick was
        // removed.
        String shown = time.getText().toString();
        wait(1000);

        assertEquals(shown, time.getText().toString());
        assertEquals(backCount + 1, GameConstants.backCount);
        // Opening the rules afterwards checks that the menu responds again.
        click(game, R.id.bt_rules);
        assertNotNull(game.getFragmentManager().findFragmentByTag("rules"));
    }
}
