/*
 * Checks each way to sign in from the login screen (email, registration, Google, Facebook and
 * anonymous) and logging out. Each test types into the form, clicks buttons and answers the
 * pickers, then reads the local User that the opened menu holds for the current uid. printKeyHash
 * is checked against the SHA-1 of a signing certificate the test sets.
 */
package pp.memorygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.util.Base64;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.MessageDigest;

import pp.memorygame.game.GameActivity;
import pp.memorygame.game.UserStore;

public class SignInTest extends AppTest {

    /**
     * Picture URL the pickers report; it must come back unchanged in the stored User.
     */
    private static final String PICTURE = "android.resource://pp.memorygame/drawable/com_facebook_profile_picture_blank_portrait";

    /**
     * The local User of whoever is signed in, after the menu was opened.
     */
    private static User signedIn(Activity from) {
        GameActivity game = menu(from);
        // The lookup goes by the current uid, so it returns the record of whoever the last sign-in
        // left signed in.
        return UserStore.getInstance(game).loadUser(FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    private static void assertUser(User user, String name, String pictureUrl) {
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), user.getId());
        assertEquals(name, user.getName());
        assertEquals(pictureUrl, user.getPictureUrl());
    }

    private static void assertToast(MainActivity main, String email, String password, String toast) {
        type(main, R.id.et_email_sign, email);
        type(main, R.id.et_password_sign, password);
        click(main, R.id.bt_sign);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emailSignIn() {
        // Creating the account also signs it in. Signing out leaves the login form showing at
        // start instead of skipping to the menu.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann@example.com", "secret");
        FirebaseAuth.getInstance().signOut();
        MainActivity main = start();

        // A blank email of one space must be rejected as empty.
        assertToast(main, " ", "secret", "Email is empty");
        assertToast(main, "ann@example.com", "", "Password is empty");
        assertToast(main, "ann@example.com", "wrong", "Wrong password");
        assertToast(main, "bob@example.com", "secret", "No account for bob@example.com");
        // None of the four failed tries may open the menu.
        assertNull(shadowOf(main).getNextStartedActivity());

        type(main, R.id.et_password_sign, "secret");
        type(main, R.id.et_email_sign, "ann@example.com");
        click(main, R.id.bt_sign);
        // An email account has no display name and an empty picture URL in its User.
        assertUser(signedIn(main), null, "");
    }

    private static void register(MainActivity main, String nick, String email) {
        type(main, R.id.et_nickname_register, nick);
        type(main, R.id.et_email_register, email);
        type(main, R.id.et_password_register, "secret");
        click(main, R.id.bt_register);
    }

    @Test
    public void registration() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("taken@example.com", "secret");
        FirebaseAuth.getInstance().signOut();
        MainActivity main = start();
        click(main, R.id.tv_register);
        // The register link swaps the fragment in ll_main rather than opening an activity.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.ll_main) instanceof RegisterFragment);

        register(main, "", "ann@example.com");
        assertEquals("Nick name is empty", ShadowToast.getTextOfLatestToast());
        register(main, "Ann", "taken@example.com");
        // A taken email shows two toasts: the service's message first, then the generic failure.
        // So showedToast checks the earlier one and getTextOfLatestToast the last.
        assertTrue(ShadowToast.showedToast("taken@example.com is already registered"));
        assertEquals("registration faild", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        register(main, "Ann", "ann@example.com");
        // The nick becomes the account's display name and from there the User's name; the picture
        // URL stays null.
        assertEquals("Ann", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        assertUser(signedIn(main), "Ann", null);
        // signedIn already consumed the menu intent, so this shows that registering started only
        // one activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Clicks the sign-in button and answers the screen it opens with the picked account.
     */
    private static void pick(MainActivity main, int button, Intent account) {
        click(main, button);
        // The sign-in button starts an activity for result; answering its intent with RESULT_OK
        // and the given extras plays the picker's part.
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, account);
        idle();
    }

    @Test
    public void googleSignInAfterCancelledTry() {
        MainActivity main = start();
        // The account picker closes with no account, as when the user backs out of it.
        pick(main, R.id.bt_google_sign, new Intent());

        // Google's result names the account in the extras idToken, name and photoUrl.
        pick(main, R.id.bt_google_sign, new Intent()
                .putExtra("idToken", "google-token").putExtra("name", "Ann G").putExtra("photoUrl", PICTURE));
        // The last dialog the sign-in showed must be closed once it succeeds.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertUser(signedIn(main), "Ann G", PICTURE);
    }

    @Test
    public void facebookSignIn() {
        MainActivity main = start();
        pick(main, R.id.bt_facebook_sign, new Intent()
                .putExtra("token", "facebook-token").putExtra("name", "Ann F").putExtra("picture", PICTURE));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertUser(signedIn(main), "Ann F", PICTURE);
    }

    @Test
    public void anonymousSignIn() {
        MainActivity main = start();
        click(main, R.id.bt_anonym);
        // Anonymous sign-in stores the name Anonymous and an empty picture URL.
        assertUser(signedIn(main), "Anonymous", "");
    }

    @Test
    public void logOut() {
        GameActivity game = anonymousMenu();
        click(game, R.id.bt_logout);

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(MainActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void printKeyHash() throws Exception {
        MainActivity main = start();
        // Any bytes serve as the certificate. The expected value is built the same way: the SHA-1
        // digest, Base64 with DEFAULT flags, so with its trailing newline it must match exactly.
        byte[] certificate = {1, 2, 3, 4};
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo("pp.memorygame").signatures =
                new Signature[] {new Signature(certificate)};
        String expected = Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest(certificate), Base64.DEFAULT);
        assertEquals(expected, LoginFragment.printKeyHash(main));

        // With no signatures in the package info, printKeyHash returns null instead of throwing.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo("pp.memorygame").signatures = null;
        assertNull(LoginFragment.printKeyHash(main));
    }
}
