/*
 * Persists User objects as JSON strings in a private SharedPreferences file named "users", keyed
 * by user id, through one lazily created shared instance. Callers check isExist before loadUser.
 */
package pp.memorygame.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import pp.memorygame.User;

public class UserStore {
    private static UserStore instance;

    SharedPreferences userDataBase;

    private UserStore(Context context) {
        userDataBase = context.getSharedPreferences("users", Context.MODE_PRIVATE);
    }

    public static UserStore getInstance(Context context) {
        if (instance == null) {
            // Only the first call's context opens the preferences; contexts passed on later calls
            // are ignored.
            instance = new UserStore(context);
        }

        return instance;
    }

    public boolean isExist(String id) {
        // Missing ids default to an empty string, so they report false.
        return !userDataBase.getString(id, "").isEmpty();
    }

    public User loadUser(String id) {
        return new Gson().fromJson(userDataBase.getString(id, ""), User.class);
    }

    public void saveUser(User user) {
        SharedPreferences.Editor editor = userDataBase.edit();

        String json = new Gson().toJson(user);
        // Saving an existing id overwrites its earlier JSON.
        editor.putString(user.getId(), json);
        // apply commits in memory at once and writes to disk in the background.
        editor.apply();

        Log.i("info", "saveUser: " + json);
    }
}
