package pp.memorygame.game;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import pp.memorygame.User;

/**
 * The challenge: one round of NUMBERS numbers. A time better than the user's score, or the first,
 * becomes the score in UserStore and on the leaderboard under users/<uid>.
 */
public class GameFragment extends RoundFragment {

    public interface GameFragmentListener {
        void onGameFragmentDestroy();
    }

    static final int NUMBERS = 9;

    private GameFragmentListener listener;

    public void subscribe(GameFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    protected int numbers() {
        return NUMBERS;
    }

    @Override
    protected void onWin(long time) {
        UserStore userStore = UserStore.getInstance(getActivity());
        User user = userStore.loadUser(FirebaseAuth.getInstance().getCurrentUser().getUid());
        if (user.getScore() == null || time < user.getScore()) {
            user.setScore(time);
            userStore.saveUser(user);
            FirebaseDatabase.getInstance().getReference().child("users").child(user.getId()).setValue(user);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listener != null) listener.onGameFragmentDestroy();
    }
}
