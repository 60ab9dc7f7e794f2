// Stand-in for the Firebase Realtime Database's reference (the game's server, not served here).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    private static long pushed;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null);
    }

    public DatabaseReference child(String name) {
        List<String> childPath = new ArrayList<>(path);
        childPath.add(name);
        return new DatabaseReference(database, childPath);
    }

    /**
     * A new child under a new key; later keys sort after earlier ones.
     */
    public DatabaseReference push() {
        return child(String.format("-%019d", ++pushed));
    }

    public void setValue(Object value) {
        database.set(path, value);
    }
}
