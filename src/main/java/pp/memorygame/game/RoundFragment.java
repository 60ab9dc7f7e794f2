package pp.memorygame.game;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pp.memorygame.R;

/**
 * One round of the game, for the challenge and the custom game: the numbers 1..N stand in random
 * cells of the grid and the timer starts. Tapping 1 hides the others, which are then tapped in
 * ascending order from memory. A wrong tap loses the round; tapping N wins, and the time from the
 * start in ms is the score.
 */
public abstract class RoundFragment extends Fragment implements View.OnClickListener {

    private static final int CELLS = 15;
    private static final Handler timer = new Handler(Looper.getMainLooper());
    private static Runnable tick;

    private final List<Button> cells = new ArrayList<>();
    private TextView tvTime;
    private long startTime;
    private int next = 1;
    private boolean over;

    /**
     * How many numbers the round shows.
     */
    protected abstract int numbers();

    /**
     * Called with the round's time in ms when the last number is tapped.
     */
    protected abstract void onWin(long time);

    public static void stopTimer() {
        timer.removeCallbacks(tick);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_game, container, false);
        tvTime = (TextView) rootView.findViewById(R.id.tv_game_time);
        GridLayout grid = (GridLayout) rootView.findViewById(R.id.gl_game_cells);

        List<Integer> places = new ArrayList<>();
        for (int i = 1; i <= CELLS; i++) places.add(i <= numbers() ? i : 0);
        Collections.shuffle(places);
        for (int number : places) {
            Button cell = new Button(getActivity());
            cell.setTag(number);
            cell.setText(number == 0 ? "" : "" + number);
            // Empty cells keep their place in the grid but take no taps.
            cell.setVisibility(number == 0 ? View.INVISIBLE : View.VISIBLE);
            cell.setOnClickListener(this);
            grid.addView(cell);
            cells.add(cell);
        }

        stopTimer();
        startTime = SystemClock.elapsedRealtime();
        tick = new Runnable() {
            @Override
            public void run() {
                tvTime.setText(SystemClock.elapsedRealtime() - startTime + " ms");
                timer.postDelayed(this, 100);
            }
        };
        tick.run();
        return rootView;
    }

    @Override
    public void onClick(View view) {
        int number = (Integer) view.getTag();
        if (over) return;
        if (number != next) {
            over = true;
            stopTimer();
            tvTime.setText(R.string.round_lost);
            return;
        }
        if (next == 1) {
            for (Button cell : cells) cell.setText("");
        }
        ((Button) view).setText("" + number);
        view.setEnabled(false);
        if (next++ == numbers()) {
            over = true;
            stopTimer();
            long time = SystemClock.elapsedRealtime() - startTime;
            tvTime.setText(time + " ms");
            onWin(time);
        }
    }
}
