// Stand-in for the Firebase Realtime Database's query (the game's server, not served here).
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    /**
     * The child field the children are ordered by, or null for their keys.
     */
    private final String orderBy;
    final List<ChildEventListener> listeners = new ArrayList<>();

    Query(FirebaseDatabase database, List<String> path, String orderBy) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
    }

    /**
     * Orders the children ascending by the field, children without it first.
     */
    public Query orderByChild(String field) {
        return new Query(database, path, field);
    }

    /**
     * The listener hears each child there now, in order, then each child added or changed later.
     */
    public ChildEventListener addChildEventListener(final ChildEventListener listener) {
        JsonObject node = database.node(path);
        final List<Map.Entry<String, JsonElement>> children = new ArrayList<>();
        if (node != null) children.addAll(node.entrySet());
        Collections.sort(children, new Comparator<Map.Entry<String, JsonElement>>() {
            @Override
            public int compare(Map.Entry<String, JsonElement> x, Map.Entry<String, JsonElement> y) {
                JsonPrimitive a = orderValue(x), b = orderValue(y);
                int order;
                if (a == null || b == null) {
                    order = (a == null ? 0 : 1) - (b == null ? 0 : 1);
                } else if (a.isNumber() && b.isNumber()) {
                    order = Double.compare(a.getAsDouble(), b.getAsDouble());
                } else {
                    order = a.getAsString().compareTo(b.getAsString());
                }
                return order != 0 ? order : x.getKey().compareTo(y.getKey());
            }
        });
        if (listeners.isEmpty()) database.queries.add(this);
        listeners.add(listener);
        database.post(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<String, JsonElement> child : children) {
                    if (listeners.contains(listener)) listener.onChildAdded(new DataSnapshot(child.getValue()), null);
                }
            }
        });
        return listener;
    }

    /**
     * The listener hears nothing more, not even events already on their way.
     */
    public void removeEventListener(ChildEventListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) database.queries.remove(this);
    }

    private JsonPrimitive orderValue(Map.Entry<String, JsonElement> child) {
        if (orderBy == null) return new JsonPrimitive(child.getKey());
        JsonElement value = child.getValue().isJsonObject() ? child.getValue().getAsJsonObject().get(orderBy) : null;
        return value != null && value.isJsonPrimitive() ? value.getAsJsonPrimitive() : null;
    }
}
