// Stand-in for the Firebase Realtime Database (the game's server, not served here): one in-memory
// tree of JSON values (Gson) for the whole process. Events reach the listeners on the main looper,
// never inside the call that registers them or writes the value.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final JsonObject root = new JsonObject();
    /**
     * Queries with listeners.
     */
    final List<Query> queries = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /**
     * The object at the path, or null when there is none.
     */
    JsonObject node(List<String> path) {
        JsonObject node = root;
        for (String key : path) {
            if (!node.has(key) || !node.get(key).isJsonObject()) return null;
            node = node.getAsJsonObject(key);
        }
        return node;
    }

    /**
     * Replaces the value at the path and tells the queries on its parent.
     */
    void set(List<String> path, Object value) {
        List<String> parentPath = path.subList(0, path.size() - 1);
        JsonObject parent = root;
        for (String key : parentPath) {
            if (!parent.has(key) || !parent.get(key).isJsonObject()) parent.add(key, new JsonObject());
            parent = parent.getAsJsonObject(key);
        }
        String key = path.get(path.size() - 1);
        final boolean added = !parent.has(key);
        final DataSnapshot snapshot = new DataSnapshot(new Gson().toJsonTree(value));
        parent.add(key, snapshot.value);
        for (final Query query : queries) {
            if (!query.path.equals(parentPath)) continue;
            for (final ChildEventListener listener : query.listeners) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (!query.listeners.contains(listener)) return;
                        if (added) listener.onChildAdded(snapshot, null);
                        else listener.onChildChanged(snapshot, null);
                    }
                });
            }
        }
    }

    void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }
}
