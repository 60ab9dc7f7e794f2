/*
 * Signs a player in through Firebase by email and password, Google, Facebook or anonymously, then
 * opens GameActivity. On success, each credential callback reads the current Firebase user, looks
 * its uid up in UserStore, and saves a new User when there is none. The anonymous path saves
 * without looking first. An AuthStateListener is added in onStart and removed in onStop, so it
 * runs alongside these callbacks. onCreateView must run before any click or result arrives,
 * because it binds the views and creates mAuth, the listener and the Facebook callback manager.
 */
package pp.memorygame;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.s;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import pp.memorygame.game.GameActivity;
import pp.memorygame.game.UserStore;

public class LoginFragment extends Fragment implements View.OnClickListener {

    /**
     * Request code passed with the Google sign-in intent; onActivityResult compares against it to
     * pick out the Google result from the others it receives.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Root of the inflated layout, kept so the views can be looked up from it in onCreateView.
     */
    View view;

    private EditText etEmail, etPassword;
    private Button btLogin;
    private SignInButton btGoogle;
    private Button btAnonym;
    private TextView tvRegister;
    /**
     * Set in onCreateView from FirebaseAuth.getInstance(); every sign-in method and both lifecycle
     * callbacks use this one instance.
     */
    private FirebaseAuth mAuth;
    /**
     * Created in onCreateView and attached only between onStart and onStop, so it cannot fire
     * while the fragment is stopped.
     */
    private FirebaseAuth.AuthStateListener mAuthListener;
    /**
     * The same instance is registered with the Facebook LoginButton and fed every activity result,
     * which is how the button's login outcome reaches its callback.
     */
    CallbackManager mCallbackManager;
    /**
     * Stays null until the first Google button click, then is reused for later clicks.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Trades a Google account for a Firebase session. A progress dialog covers the wait and is
     * dismissed first in the callback, whichever way the task ends.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        final ProgressDialog progress = new ProgressDialog(getActivity());
        progress.show();
        // The ID token is there because signInWithGoogle asks for one with the web client id; the
        // access-token argument is not needed and is passed as null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<Object>() {
                    @Override
                    public void onComplete(Task<Object> task) {
                        progress.dismiss();
                        Log.d("info", "signInWithCredential:onComplete:" + task.isSuccessful());
                        if (!task.isSuccessful()) {
                            Log.w("info", "signInWithCredential", task.getException());
                            Toast.makeText(getActivity(), "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();
                        }else {
                            UserStore userLocalStore=UserStore.getInstance(getActivity());
                            // After a successful credential sign-in, this is the account just
                            // signed in, so its uid keys the local store.
                            FirebaseUser userAut=FirebaseAuth.getInstance().getCurrentUser();
                            // The local store is keyed by the uid. An existing entry is kept as is;
                            // a new one is saved before GameActivity starts.
                            if(userLocalStore.isExist(userAut.getUid())){
                                if (!getActivity().isFinishing()) startActivity(new Intent(getContext(), GameActivity.class));
                            }else {
                                // Social sign-in stores the photo URL as text in the third User field.
                                // Email sign-in stores "" and registration stores null there.
                                User userSign = new User(userAut.getUid(), userAut.getDisplayName(), userAut.getPhotoUrl().toString());
                                userLocalStore.saveUser(userSign);
                                if (!getActivity().isFinishing()) startActivity(new Intent(getContext(), GameActivity.class));
                            }
                        }
                    }
                });
    }

    /**
     * Same flow as the Google path, but the Firebase credential is built from the Facebook access
     * token string.
     */
    private void handleFacebookAccessToken(AccessToken token) {
        Log.d("info", "handleFacebookAccessToken:" + token);

        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());

        final ProgressDialog progress = new ProgressDialog(getActivity());
        progress.show();
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<Object>() {
                    @Override
                    public void onComplete(Task<Object> task) {
                        progress.dismiss();
                        Log.d("info", "facebook signInWithCredential:onComplete:" + task.isSuccessful());
                        if (!task.isSuccessful()) {
                            Log.w("info", "signInWithCredential", task.getException());
                            Toast.makeText(getActivity(), "facebook Authentication failed.",
                                    Toast.LENGTH_SHORT).show();
                            // Only the Facebook path logs out of Facebook on failure.
                            LoginManager.getInstance().logOut();
                        }else {
                            UserStore userLocalStore=UserStore.getInstance(getActivity());
                            FirebaseUser userAut=FirebaseAuth.getInstance().getCurrentUser();
                            if(userLocalStore.isExist(userAut.getUid())){
                                if (!getActivity().isFinishing()) startActivity(new Intent(getContext(), GameActivity.class));
                            }else {
                                User userSign = new User(userAut.getUid(), userAut.getDisplayName(), userAut.getPhotoUrl().toString());
                                userLocalStore.saveUser(userSign);
                                if (!getActivity().isFinishing()) startActivity(new Intent(getContext(), GameActivity.class));
                            }
                        }
                    }
                });
    }

    /**
     * Returns the Base64 of the SHA-1 digest of the app's signing certificate, logging each one.
     * With several signatures, the loop overwrites key each time, so the last one wins. If the
     * package lookup fails, the result is null.
     */
    public static String printKeyHash(Activity context) {
        PackageInfo packageInfo;
        String key = null;
        try {
            //getting application package name, as defined in manifest
            String packageName = context.getApplicationContext().getPackageName();

            //Retriving package info
            packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);

            Log.e("Package Name=", context.getApplicationContext().getPackageName());

            for (Signature signature : packageInfo.signatures) {
                // In standard Java providers, "SHA" names SHA-1. A fresh digest per signature
                // keeps one certificate's bytes from mixing into the next.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT adds a trailing newline. Strip it before
                // comparing against a key typed elsewhere.
                key = new String(Base64.encode(md.digest(), Base64.DEFAULT));

                Log.e("Key Hash=", key);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("Name not found", e1.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("No such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }

        return key;
    }

    /**
     * Reads both fields at the moment of the call, so onClick runs validateForm first. Unlike the
     * Google and Facebook paths, no progress dialog is shown while it waits.
     */
    private void signIn() {

        mAuth.signInWithEmailAndPassword(etEmail.getText().toString(), etPassword.getText().toString())
                .addOnCompleteListener(getActivity(), new OnCompleteListener<Object>() {
                    @Override
                    public void onComplete(Task<Object> task) {
                        Log.d("info", "signInWithEmail:onComplete:" + task.isSuccessful());


                        if (!task.isSuccessful()) {
                            Log.w("info", "signInWithEmail:failed", task.getException());
                            // Shows the failure message directly to the user.
                            Toast.makeText(getContext(), "" + task.getException().getMessage().toString(), Toast.LENGTH_SHORT).show();
                        } else {
                            UserStore userLocalStore=UserStore.getInstance(getActivity());
                            FirebaseUser userAut=FirebaseAuth.getInstance().getCurrentUser();
                            if(userLocalStore.isExist(userAut.getUid())){
                                if (!getActivity().isFinishing()) startActivity(new Intent(getContext(), GameActivity.class));
                            }else {
                                User userSign = new User(userAut.getUid(), userAut.getDisplayName(), "");
                                userLocalStore.saveUser(userSign);
                                if (!getActivity().isFinishing()) startActivity(new Intent(getContext(), GameActivity.class));
                            }
                        }
                    }
                });
    }

    /**
     * Unlike the other paths, this one never calls isExist. Each successful anonymous sign-in
     * hands saveUser a User named "Anonymous" with an empty third field.
     */
    private void signInAnonymously() {
        mAuth.signInAnonymously()
                .addOnCompleteListener(getActivity(), new OnCompleteListener<Object>() {
                    @Override
                    public void onComplete(Task<Object> task) {
                        Log.d("info", "signInAnonymously:onComplete:" + task.isSuccessful());
                        if (!task.isSuccessful()) {
                            Log.w("info", "signInAnonymously", task.getException());
                            Toast.makeText(getActivity(), "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();
                        }else{
                            FirebaseUser userAut=FirebaseAuth.getInstance().getCurrentUser();
                            UserStore userStore=UserStore.getInstance(getActivity());
                            Log.i(s.a, "onCompleteeeeeeeeee: "+userAut.getUid());
                            userStore.saveUser(new User(userAut.getUid(),"Anonymous",""));
                            if (!getActivity().isFinishing()) startActivity(new Intent(getContext(), GameActivity.class));
                        }
                    }
                });
    }

    /**
     * Builds the GoogleApiClient on the first call and reuses it after, because enableAutoManage
     * throws IllegalStateException if this activity already has an auto-managed client. Should it
     * throw, the exception is caught below and the user is sent to MainActivity instead.
     */
    private void signInWithGoogle() {

        try {
            // requestIdToken with the web client id makes the returned account carry the ID token
            // that firebaseAuthWithGoogle exchanges. requestEmail adds the email to the requested
            // profile.
            GoogleSignInOptions gso = new GoogleSignInOptions
                    .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.default_web_client_id))
                    .requestEmail()
                    .build();

            if (mGoogleApiClient == null) mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .enableAutoManage(getActivity(), new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            Log.i("info", "onConnectionFailed: ");
                        }
                    })
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();

            // The intent is started from the fragment, so its result comes back to this fragment's
            // onActivityResult under RC_SIGN_IN.
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            startActivityForResult(signInIntent, RC_SIGN_IN);
        } catch (IllegalStateException ise) {
            startActivity(new Intent(getContext(), MainActivity.class));
        }
    }

    /**
     * Checks email, then password, and toasts only the first problem found; whitespace-only counts
     * as empty. For example, email "  " with password "" shows just "Email is empty". The text
     * sent to Firebase is not trimmed.
     */
    private boolean validateForm() {
        boolean valid = false;

        if (etEmail.getText().toString().isEmpty() || etEmail.getText().toString().trim().isEmpty()) {
            Toast.makeText(getContext(), "Email is empty", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(etPassword.getText().toString()) || etPassword.getText().toString().trim().isEmpty()) {
            Toast.makeText(getContext(), "Password is empty", Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }
        return valid;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A Google result without an account is dropped without a message.
        if (requestCode == RC_SIGN_IN) {
            // Only results tagged RC_SIGN_IN are parsed as Google results; other codes skip
            // straight to the Facebook forwarding below.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                firebaseAuthWithGoogle(account);
            }
        }
        // Runs for every request code, the Google one included. This is how the Facebook
        // LoginButton's result reaches the onSuccess callback registered in onCreateView.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The checks are separate ifs, not else-ifs, but each compares a different view id, so one
     * click starts at most one action.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == btLogin.getId()) {
            if (validateForm()) {
                signIn();
            }
        }
        if (view.getId() == btGoogle.getId()) {
            signInWithGoogle();
        }
        if (view.getId() == btAnonym.getId()) {
            signInAnonymously();
        }

        if (view.getId() == tvRegister.getId()) {
            // replace without addToBackStack, so pressing back does not bring the login screen
            // back.
            getFragmentManager().beginTransaction().replace(R.id.ll_main, new RegisterFragment()).commit();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Runs before inflation because the layout holds a Facebook LoginButton, which needs the
        // SDK set up before it is created.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_login, container, false);

        btGoogle = (SignInButton) view.findViewById(R.id.bt_google_sign);
        btGoogle.setOnClickListener(this);

        etEmail = (EditText) view.findViewById(R.id.et_email_sign);
        etPassword = (EditText) view.findViewById(R.id.et_password_sign);

        btLogin = (Button) view.findViewById(R.id.bt_sign);
        btLogin.setOnClickListener(this);

        btAnonym = (Button) view.findViewById(R.id.bt_anonym);
        btAnonym.setOnClickListener(this);

        // Must exist before registerCallback below and before any activity result arrives, since
        // onActivityResult calls it without a null check.
        mCallbackManager = CallbackManager.Factory.create();
        LoginButton btFacebook = (LoginButton) view.findViewById(R.id.bt_facebook_sign);
        // Makes the Facebook login start from this fragment, so its result returns to this
        // fragment's onActivityResult rather than only the activity's.
        btFacebook.setFragment(this);
        btFacebook.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                handleFacebookAccessToken(loginResult.getAccessToken());
            }
        });


        tvRegister = (TextView) view.findViewById(R.id.tv_register);
        tvRegister.setOnClickListener(this);

        mAuth = FirebaseAuth.getInstance();
        // Whenever a user is signed in, this opens GameActivity and finishes the host activity. A
        // sign-in callback that comes after it sees the activity finishing and opens no second
        // GameActivity.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {

                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    Log.d("info", "login fragment onAuthStateChanged:signed_in:" + user.toString());
                    startActivity(new Intent(getActivity(), GameActivity.class));
                    getActivity().finish();
                } else {
                    Log.d("info", "login fragment onAuthStateChanged:signed_out");
                }

            }
        };


        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        mAuth.addAuthStateListener(mAuthListener);
        Log.i(s.a, "onStart: login onStart");
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

}
