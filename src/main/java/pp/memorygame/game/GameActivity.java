/*
 * Runs the main menu after sign-in. It shows a live top-three leaderboard, the signed-in user's
 * rank and time, and controls that open the challenge game, the custom levels, the player list,
 * the rules, logout and the store page. onCreate wires the views, attaches a Firebase child
 * listener to users ordered by score, and shows a rules dialog on first launch. onResume fills the
 * photo and score from the local UserStore, and onStart loads an interstitial that shows itself
 * once loaded. Starting a game puts a fragment over the menu and removes the menu's click
 * listeners; that fragment's destroy callback restores them. onDestroy detaches the scores
 * listener and releases the click player.
 */
package pp.memorygame.game;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.squareup.picasso.Picasso;

import pp.memorygame.GameConstants;
import pp.memorygame.MainActivity;
import pp.memorygame.R;
import pp.memorygame.RulesFragment;
import pp.memorygame.User;
import pp.memorygame.players.PlayerListFragment;
import pp.memorygame.storage.CustomGameFragment;
import pp.memorygame.storage.LevelScoreStore;

/**
 * Acts as click handler for its own menu views and as the destroy listener for both game
 * fragments, which is how the menu gets its listeners back after a game ends.
 */
public class GameActivity extends AppCompatActivity
        implements View.OnClickListener, CustomGameFragment.CustomGameListener, GameFragment.GameFragmentListener {
    private TextView tvFeedback, tvScore, tvCurrentPosition, tvTotalUsers;
    private Button btPlay, btPlayerList, btLogout, btRules;
    private MediaPlayer player;
    private ImageView profilePhoto;
    private UserProfileFragment firstPlace, seconfPlace, thirdPlace;
    /**
     * Both counters rise together for each child added; userCount picks the leaderboard slot and
     * the user's rank, while totalUsers feeds the "of N" label.
     */
    private int userCount, totalUsers;
    private InterstitialAd mInterstitialAd;
    private FirebaseUser user;
    /**
     * Stays false until the signed-in user's own entry arrives, so the "of N" total is shown only
     * once that user has a rank.
     */
    private boolean isUserHaveScore = false;
    /**
     * Created on the first getLevelScore call and then reused for every level button.
     */
    private LevelScoreStore localStore =null;
    /**
     * Kept as fields so onDestroy can detach exactly the listener that getUsersScores attached.
     */
    private Query myRef;
    private ChildEventListener scoresListener;
    NativeExpressAdView adView;
    
    

    /**
     * Releases any previous player before creating a new one, so only one click player exists at a
     * time, even when taps come fast.
     */
    public void makeSound()
    {
        if(player != null) {
            player.reset();
            player.release();
        }
        player = MediaPlayer.create(this, R.raw.click);
        player.start();
    }

    /**
     * Turns off the system click sound on the four buttons, because onClick already plays its own
     * sound through makeSound.
     */
    private void setSoundOff()
    {
        btLogout.setSoundEffectsEnabled(false);
        btPlayerList.setSoundEffectsEnabled(false);
        btPlay.setSoundEffectsEnabled(false);
        btRules.setSoundEffectsEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        tvFeedback = (TextView) findViewById(R.id.tv_feedback);
        tvFeedback.setOnClickListener(this);
        tvScore = (TextView) findViewById(R.id.tv_scrore);
        tvCurrentPosition = (TextView) findViewById(R.id.tv_current_pos);
        tvTotalUsers = (TextView) findViewById(R.id.tv_totalUsers);
        btPlay = (Button) findViewById(R.id.bt_play);
        btLogout = (Button) findViewById(R.id.bt_logout);
        btPlayerList = (Button) findViewById(R.id.bt_player_list);
        btPlayerList.setOnClickListener(this);
        btPlay.setOnClickListener(this);
        btLogout.setOnClickListener(this);
        btRules = (Button) findViewById(R.id.bt_rules);
        btRules.setOnClickListener(this);
        setSoundOff();
        profilePhoto = (ImageView) findViewById(R.id.im_profile_photo);
        // The three place fragments come from the activity layout and must be looked up before
        // getUsersScores runs, because its callback writes straight into them.
        firstPlace = (UserProfileFragment) getFragmentManager().findFragmentById(R.id.user_first_place);
        seconfPlace = (UserProfileFragment) getFragmentManager().findFragmentById(R.id.user_second_place);
        thirdPlace = (UserProfileFragment) getFragmentManager().findFragmentById(R.id.user_third_place);
        getUsersScores();
        // Shows a dialog only on the first launch; see showRules.
        showRules();

        System.gc();
    }

    /**
     * LevelScoreStore returns 0 for a level that was never saved, so in that case the button keeps
     * its layout label. For example, level 7 with a stored 1830 becomes "Level 7\n1830". The null
     * check covers the store returning null when it has no preferences.
     */
    private void getLevelScore(int level, Button button)
    {
        if (localStore == null) localStore = new LevelScoreStore(this);
        Long levelScore = localStore.getLevelScore(level);
        if (levelScore!=null && levelScore != 0)
        {
            button.setText("Level "+level+"\n"+levelScore);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The current user is read again on every resume, so the value used by the scores callback
        // follows sign-in changes.
        user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            UserStore userStore = UserStore.getInstance(this);
            User currentUser = userStore.loadUser(user.getUid());
            // Shows the locally cached picture and score right away, before the database listener
            // reports the user's live entry.
            if (currentUser!=null)
            {
                if (currentUser.getPictureUrl()!=null && !currentUser.getPictureUrl().isEmpty()) {
                    Picasso.with(this.getApplicationContext())
                            .load(currentUser.getPictureUrl())
                            .into(profilePhoto);
                }
                if (currentUser.getScore()!=null) {
                    // Scores are shown with an " ms" suffix here and in the scores callback.
                    tvScore.setText(currentUser.getScore() + " ms");
                }
            }
        }
    }

    /**
     * The query sorts by score ascending and each new child increments the counter, so the counter
     * is that child's rank. The first three children fill places 1 to 3. The listener stays
     * attached until onDestroy, so later additions keep counting.
     */
    private void getUsersScores()
    {
        myRef = FirebaseDatabase.getInstance().getReference().child("users").orderByChild("score");
        // Both counters are reset before attaching, so the first child to arrive gets rank 1.
        userCount = 0;
        totalUsers = 0;
        scoresListener = myRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Example: the third child to arrive sets userCount to 3. That fills thirdPlace
                // and, if the child is the signed-in user, shows "3 place".
                userCount++;
                totalUsers++;
                // Once the user's rank is known, each later arrival raises the displayed total.
                if (isUserHaveScore) tvTotalUsers.setText(" of "+totalUsers);
                if (userCount == 1) {
                    initFrag(firstPlace,
                            dataSnapshot.getValue(User.class).getName(),
                            dataSnapshot.getValue(User.class).getScore(),
                            dataSnapshot.getValue(User.class).getPictureUrl(),
                            1);
                }

                if (userCount == 2) {
                    initFrag(seconfPlace,
                            dataSnapshot.getValue(User.class).getName(),
                            dataSnapshot.getValue(User.class).getScore(),
                            dataSnapshot.getValue(User.class).getPictureUrl(),
                            2);
                }

                if (userCount == 3) {
                    initFrag(thirdPlace,
                            dataSnapshot.getValue(User.class).getName(),
                            dataSnapshot.getValue(User.class).getScore(),
                            dataSnapshot.getValue(User.class).getPictureUrl(),
                            3);
                }

                // user is null when nobody is signed in. Otherwise the auth uid is compared with
                // the id field stored in the database entry.
                if (user != null && user.getUid().equals(dataSnapshot.getValue(User.class).getId()))
                {
                    tvCurrentPosition.setText(userCount+" place");
                    isUserHaveScore = true;
                    tvTotalUsers.setText(" of "+totalUsers);

                    if (dataSnapshot.getValue(User.class).getScore()!=null) {
                        tvScore.setText(dataSnapshot.getValue(User.class).getScore() + " ms");

                        // The local copy is only updated when UserStore already holds this user;
                        // no new local record is created here. The next onResume then shows the
                        // database score.
                        UserStore userStore = UserStore.getInstance(getBaseContext());
                        if (userStore.isExist(dataSnapshot.getValue(User.class).getId())){
                            User localUser = userStore.loadUser(dataSnapshot.getValue(User.class).getId());
                            localUser.setScore(dataSnapshot.getValue(User.class).getScore());
                            userStore.saveUser(localUser);
                            Log.i("info", "onChildAdded: save user");
                        }
                    }
                }

            }

            // Changes, moves and removals are ignored. The ranks and slots reflect only the order
            // in which children were added.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {}

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {}

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {}

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(GameActivity.this, "Connection failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Logs and forwards the values. initFragment writes directly into the fragment's views, so
     * those views must already exist.
     */
    private void initFrag(UserProfileFragment userProfileFragment,
                          String name,
                          Long score,
                          String pictureUrl,
                          int place)
    {
        Log.i("info", "initFrag: "+name+ " "+score+" "+pictureUrl+" "+place);
        userProfileFragment.initFragment(name,score,pictureUrl,place);
    }

    /**
     * Runs on every onStart, so each return to this screen builds a new interstitial and requests
     * an ad. The listener left in place shows the ad as soon as loading finishes.
     */
    private void initAd()
    {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }
        });

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        });
        requestNewInterstitial();
    }

    /**
     * The default back handling runs first and pops any fragment. Both game timers, which are
     * static, are then stopped. backCount lives in the shared GameConstants and is reset to 0 when
     * play, the player list or the rules are opened.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        GameFragment.stopTimer();
        CustomGameFragment.stopTimer();
        GameConstants.backCount++;
    }

    /**
     * Every tap first plays the click. Each branch then compares the tapped view's id with one
     * control.
     */
    @Override
    public void onClick(View view) {
        makeSound();
        if (view.getId() == btPlay.getId())
        {

            // Play opens a chooser dialog with two options: the challenge game or a custom level.
            AlertDialog.Builder choosGameDialog = new AlertDialog.Builder(this);
            View choosGameView = getLayoutInflater().inflate(R.layout.choose_game, null, false);
            Button btChallenge = (Button) choosGameView.findViewById(R.id.bt_play_challenge);
            Button btCustom = (Button) choosGameView.findViewById(R.id.bt_play_custom);
            final AlertDialog dialog = choosGameDialog.setView(choosGameView).show();
            btChallenge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    makeSound();
                    dialog.cancel();

                    // replace in android.R.id.content swaps fragments only, so the menu layout
                    // stays in place under the game. Its listeners are removed until
                    // onGameFragmentDestroy restores them.
                    disableButtons();

                    GameFragment gameFragment = new GameFragment();
                    // Registers this activity so the fragment can call onGameFragmentDestroy when
                    // it goes away.
                    gameFragment.subscribe(GameActivity.this);
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(android.R.id.content,gameFragment,"game");
                    // Adding the transaction to the back stack lets Back pop the game and return
                    // to the menu.
                    fragmentTransaction.addToBackStack("game");
                    fragmentTransaction.commit();

                }
            });

            btCustom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    makeSound();
                    // Opens a second dialog with level buttons 5 to 12. Each button is labelled
                    // with its stored score, if one exists.
                    AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.this);
                    View layoutView = getLayoutInflater().inflate(R.layout.choose_number_layout, null, false);
                    Button btNum5 = (Button) layoutView.findViewById(R.id.bt_play_num_5);
                    Button btNum6 = (Button) layoutView.findViewById(R.id.bt_play_num_6);
                    Button btNum7 = (Button) layoutView.findViewById(R.id.bt_play_num_7);
                    Button btNum8 = (Button) layoutView.findViewById(R.id.bt_play_num_8);
                    Button btNum9 = (Button) layoutView.findViewById(R.id.bt_play_num_9);
                    Button btNum10 = (Button) layoutView.findViewById(R.id.bt_play_num_10);
                    Button btNum11 = (Button) layoutView.findViewById(R.id.bt_play_num_11);
                    Button btNum12 = (Button) layoutView.findViewById(R.id.bt_play_num_12);

                    getLevelScore(5,btNum5);
                    getLevelScore(6,btNum6);
                    getLevelScore(7,btNum7);
                    getLevelScore(8,btNum8);
                    getLevelScore(9,btNum9);
                    getLevelScore(10,btNum10);
                    getLevelScore(11,btNum11);
                    getLevelScore(12,btNum12);

                    final AlertDialog dialog1 = builder.setView(layoutView).show();

                    // Each level button follows the same order: start the custom game with that
                    // many numbers, close both dialogs, play the click, and remove the menu
                    // listeners until onCustomGameFragmentDestroy runs.
                    btNum5.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            startCustomGame(5);

                            dialog1.cancel();
                            dialog.cancel();

                            makeSound();
                            disableButtons();
                        }
                    });

                    btNum6.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            startCustomGame(6);

                            dialog1.cancel();
                            dialog.cancel();

                            makeSound();
                            disableButtons();
                        }
                    });

                    btNum7.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            startCustomGame(7);

                            dialog1.cancel();
                            dialog.cancel();

                            makeSound();
                            disableButtons();


                        }
                    });

                    btNum8.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            startCustomGame(8);

                            dialog1.cancel();
                            dialog.cancel();

                            makeSound();
                            disableButtons();
                        }
                    });

                    btNum9.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            startCustomGame(9);

                            dialog1.cancel();
                            dialog.cancel();

                            makeSound();
                            disableButtons();


                        }
                    });

                    btNum10.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            startCustomGame(10);

                            dialog1.cancel();
                            dialog.cancel();

                            makeSound();
                            disableButtons();


                        }
                    });

                    btNum11.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            startCustomGame(11);

                            dialog1.cancel();
                            dialog.cancel();

                            makeSound();
                            disableButtons();


                        }
                    });

                    btNum12.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            startCustomGame(12);

                            dialog1.cancel();
                            dialog.cancel();

                            makeSound();
                            disableButtons();


                        }
                    });
                }
            });
            // Reset when the chooser opens. This happens before any game is picked.
            GameConstants.backCount=0;
        }

        if (view.getId() == btLogout.getId())
        {
            // Signs out of Firebase and of the Facebook login, then opens MainActivity. finish
            // removes this screen, so Back does not return to the signed-out menu.
            FirebaseAuth.getInstance().signOut();
            if (com.facebook.login.LoginManager.getInstance()!=null) com.facebook.login.LoginManager.getInstance().logOut();
            startActivity(new Intent(GameActivity.this, MainActivity.class));
            finish();
        }

        if (view.getId() == btPlayerList.getId())
        {
            // Opens over the menu like a game, but the menu listeners stay set here.
            PlayerListFragment playerListFragment = new PlayerListFragment();
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(android.R.id.content,playerListFragment,"players");
            fragmentTransaction.addToBackStack("players");
            fragmentTransaction.commit();

            GameConstants.backCount=0;

        }
        if (view.getId() == btRules.getId())
        {

            RulesFragment rulesFragment = new RulesFragment();
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(android.R.id.content,rulesFragment,"rules");
            fragmentTransaction.addToBackStack("rules");
            fragmentTransaction.commit();

            GameConstants.backCount=0;
        }
        if (view.getId()== tvFeedback.getId())
        {
            // Tapping the feedback text opens this app's store page.
            lunchMarket();
        }
    }


    /**
     * Tries the market: scheme first and falls back to the web store URL when no app handles it.
     * NO_HISTORY keeps the store out of history once the user leaves it. NEW_DOCUMENT with
     * MULTIPLE_TASK opens it in a separate task.
     */
    private void lunchMarket() {
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
        }
    }


    /**
     * Called by CustomGameFragment when it is destroyed; gives the menu its listeners back.
     */
    @Override
    public void onCustomGameFragmentDestroy() {
        enableButtons();
    }

    /**
     * Called by GameFragment when it is destroyed; gives the menu its listeners back.
     */
    @Override
    public void onGameFragmentDestroy() {
        enableButtons();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("info", "game activity onDestroy: ");

        // An interstitial still loading must not show after this screen is gone.
        mInterstitialAd.setAdListener(null);
        // Detaching stops database callbacks from writing into the views of a destroyed activity.
        myRef.removeEventListener(scoresListener);
        if (player != null) player.release();
    }


    @Override
    protected void onStart() {
        super.onStart();
        Log.i("info", "game activity onStart: ");
        // Loading happens in onStart, so an ad is requested every time the screen becomes visible.
        initAd();
    }

    /**
     * Passes the count under NUMBER_OF_NUMBERS. It also uses the count as text for the fragment
     * tag and the back stack name; for example, 8 gives "8".
     */
    private void startCustomGame(int number)
    {
        Bundle bundle = new Bundle();
        bundle.putInt(GameConstants.NUMBER_OF_NUMBERS, number);
        CustomGameFragment customGameFragment = new CustomGameFragment();
        customGameFragment.subscribe(GameActivity.this);
        customGameFragment.setArguments(bundle);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(android.R.id.content,customGameFragment,""+number);
        fragmentTransaction.addToBackStack(""+number);
        fragmentTransaction.commit();
    }

    /**
     * Removes the listeners from the same five views that onCreate and enableButtons wire, so no
     * menu action can start while a game is open.
     */
    private void disableButtons()
    {
        btLogout.setOnClickListener(null);
        btPlayerList.setOnClickListener(null);
        btRules.setOnClickListener(null);
        btPlay.setOnClickListener(null);
        tvFeedback.setOnClickListener(null);
    }

    /**
     * Reverses disableButtons for the same five views.
     */
    private void enableButtons()
    {
        btLogout.setOnClickListener(this);
        btPlayerList.setOnClickListener(this);
        btRules.setOnClickListener(this);
        btPlay.setOnClickListener(this);
        tvFeedback.setOnClickListener(this);
    }

    /**
     * Builds a default request with no extra options. Whether it loads is reported through the ad
     * listener set in initAd.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The flag lives in the private "firstTime" preferences and defaults to true. It is cleared
     * right after the dialog is shown, so the dialog appears only once, even if it is closed
     * without an answer.
     */
    private void showRules()
    {
        SharedPreferences sharedPreferences = getSharedPreferences("firstTime",MODE_PRIVATE);
        boolean isFirst = sharedPreferences.getBoolean("isFirstTime",true);
        if (isFirst)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View layout = getLayoutInflater().inflate(R.layout.how_to_play_layout,null,false);
            Button btYes = (Button) layout.findViewById(R.id.bt_helpful_yes);
            Button btNo = (Button) layout.findViewById(R.id.bt_helpful_no);
            final AlertDialog dialog = builder.setView(layout).show();

            btYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Either answer is uploaded and then closes the dialog.
                    uploadFeedback("yes");
                    dialog.dismiss();
                }
            });
            btNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uploadFeedback("no");
                    dialog.dismiss();
                }
            });

            sharedPreferences.edit().putBoolean("isFirstTime",false).apply();
        }

    }

    /**
     * push creates a unique child key under "was helpful", so each answer is stored as a separate
     * entry.
     */
    private void uploadFeedback(String isHelpful)
    {
        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("was helpful");
        myRef.push().setValue(isHelpful);
    }
}
