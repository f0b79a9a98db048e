/*
 * Stand-in for the Firebase Realtime Database client, written for this project (not the vendor's
 * code). It keeps the whole tree in memory, as nested maps, for the life of the process.
 */
package com.google.firebase.database;

import android.util.Log;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FirebaseDatabase {

    private static final String TAG = "FirebaseDatabase";
    private static FirebaseDatabase instance;

    /**
     * Only public fields are written, as plain data; whole numbers read back as Long.
     */
    private final Gson gson = new GsonBuilder()
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return !f.hasModifier(Modifier.PUBLIC);
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .create();
    private final Map<String, Object> root = new LinkedHashMap<>();
    private long pushCount;
    private boolean offline;
    private final List<Runnable> unconfirmed = new ArrayList<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, normalize(path));
    }

    /**
     * While offline, writes are still stored at once, but their completion listeners wait for
     * goOnline.
     */
    public synchronized void goOffline() {
        offline = true;
    }

    public void goOnline() {
        List<Runnable> confirmed;
        synchronized (this) {
            offline = false;
            confirmed = new ArrayList<>(unconfirmed);
            unconfirmed.clear();
        }
        for (Runnable listener : confirmed) listener.run();
    }

    /**
     * Runs a write's completion listener now, or on goOnline while offline.
     */
    void confirm(Runnable listener) {
        synchronized (this) {
            if (offline) {
                unconfirmed.add(listener);
                return;
            }
        }
        listener.run();
    }

    /**
     * A copy of the plain data stored at path, or null if nothing is stored there.
     */
    public synchronized Object getStoredValue(String path) {
        Object node = root;
        for (String key : normalize(path).split("/")) {
            if (key.isEmpty()) continue;
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node == null ? null : gson.fromJson(gson.toJson(node), Object.class);
    }

    /**
     * Push keys: a zero-padded counter first, so later keys always sort after earlier ones.
     */
    synchronized String newKey() {
        return String.format(Locale.ROOT, "-%08d%013d", ++pushCount, System.currentTimeMillis());
    }

    @SuppressWarnings("unchecked")
    synchronized void store(String path, Object value) {
        Object data = value == null || value instanceof Number || value instanceof String || value instanceof Boolean
                ? value : gson.fromJson(gson.toJsonTree(value), Object.class);
        String[] keys = path.split("/");
        Map<String, Object> node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            Object child = node.get(keys[i]);
            if (!(child instanceof Map)) {
                child = new LinkedHashMap<String, Object>();
                node.put(keys[i], child);
            }
            node = (Map<String, Object>) child;
        }
        if (data == null) {
            node.remove(keys[keys.length - 1]);
        } else {
            node.put(keys[keys.length - 1], data);
        }
        Log.i(TAG, "setValue " + path + " = " + gson.toJson(data));
    }

    static String normalize(String path) {
        return path == null ? "" : path.replaceAll("/+", "/").replaceAll("^/|/$", "");
    }
}
