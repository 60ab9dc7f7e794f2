package pp.memorygame.storage;

import pp.memorygame.GameConstants;
import pp.memorygame.game.RoundFragment;

/**
 * A round of as many numbers as its arguments give under GameConstants.NUMBER_OF_NUMBERS. The best
 * (lowest) time of each level is kept in LevelScoreStore.
 */
public class CustomGameFragment extends RoundFragment {

    public interface CustomGameListener {
        void onCustomGameFragmentDestroy();
    }

    private CustomGameListener listener;

    public void subscribe(CustomGameListener listener) {
        this.listener = listener;
    }

    @Override
    protected int numbers() {
        return getArguments().getInt(GameConstants.NUMBER_OF_NUMBERS);
    }

    @Override
    protected void onWin(long time) {
        LevelScoreStore levelScoreStore = new LevelScoreStore(getActivity());
        Long best = levelScoreStore.getLevelScore(numbers());
        if (best == null || best == 0 || time < best) {
            levelScoreStore.saveLevelScore(numbers(), time);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listener != null) listener.onCustomGameFragmentDestroy();
    }
}
