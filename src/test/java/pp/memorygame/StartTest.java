/*
 * Checks what a launch shows. With no one signed in, the login form appears and a screenshot of it
 * goes to target/start.png. With a user already signed in, the launch goes straight to
 * GameActivity. The last test checks that a_2's constructor rejects a null argument.
 */
package pp.memorygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.gms.b.dn;
import com.google.firebase.a.a_2;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import pp.memorygame.game.GameActivity;

public class StartTest extends AppTest {

    /**
     * The README's start command: launches the app and saves what it shows to target/start.png.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startShowsLoginForm() throws Exception {
        MainActivity main = start();

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.ll_main) instanceof LoginFragment);
        for (int id : new int[] {R.id.et_email_sign, R.id.et_password_sign, R.id.bt_sign, R.id.bt_google_sign,
                R.id.bt_facebook_sign, R.id.bt_anonym, R.id.tv_register}) {
            // isShown also needs every ancestor to be visible, so a hidden container fails the
            // check.
            assertTrue(main.findViewById(id).isShown());
        }

        View screen = main.getWindow().getDecorView();
        // NATIVE graphics mode is what makes draw paint real pixels into this bitmap.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The target directory must exist under the working directory, or the FileOutputStream
        // throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void signedInUserGoesStraightToMenu() {
        // Idling lets the anonymous sign-in complete before launch, so start finds a current user.
        FirebaseAuth.getInstance().signInAnonymously();
        idle();

        MainActivity main = start();

        assertEquals(GameActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The launcher finishes itself once it has started the menu.
        assertTrue(main.isFinishing());
    }

    @Test(expected = NullPointerException.class)
    public void a2RejectsNullDelegate() {
        new a_2(new dn() {
        });
        new a_2(null);
    }
}
