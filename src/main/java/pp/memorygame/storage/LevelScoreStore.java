/*
 * Stores one score per level in the private "levels" preferences, keyed by the level number as
 * text; for example, level 9 is stored under "9".
 */
package pp.memorygame.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class LevelScoreStore {

    private SharedPreferences sharedPreferences;

    public LevelScoreStore(Context context)
    {
        if (sharedPreferences == null)
        {
            sharedPreferences = context.getSharedPreferences("levels",Context.MODE_PRIVATE);
        }
    }

    /**
     * Returns 0 for a level never saved. It returns null only when no preferences are held.
     */
    public Long getLevelScore(int level)
    {
        if (sharedPreferences != null)
        {
            return sharedPreferences.getLong(""+level,0);
        }
        else return null;
    }

    /**
     * Overwrites any earlier value for the level without comparing; apply writes in the
     * background.
     */
    public void saveLevelScore(int level, Long score)
    {
        if (sharedPreferences != null)
        {
            sharedPreferences.edit().putLong(""+level,score).apply();
            Log.i("info", "saveLevelScore: saved  score: "+score+ "level " +" " +
                    ""+level);
        }
        else Log.e("info", "saveLevelScore: error while saving");
    }
}
