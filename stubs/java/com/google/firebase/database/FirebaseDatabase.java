/*
 * Stand-in for the Firebase Realtime Database client, which no registry here serves: an in-memory
 * JSON tree, seeded at first use from the JSON file that the system property
 * "firebase.database.file" names. Listeners are always called later, on the main thread.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private final Map<String, Object> root;
    private final List<Registration> registrations = new ArrayList<>();
    private long lastPushKey;

    private FirebaseDatabase(Map<String, Object> root) {
        this.root = root;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase(load(System.getProperty("firebase.database.file")));
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    private static Map<String, Object> load(String file) {
        if (file == null) {
            return new TreeMap<>();
        }
        try {
            String json = new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8);
            return fromJson(new JSONObject(json));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read the database file " + file, e);
        }
    }

    private static Map<String, Object> fromJson(JSONObject object) throws JSONException {
        Map<String, Object> map = new TreeMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = object.get(key);
            map.put(key, value instanceof JSONObject ? fromJson((JSONObject) value) : normalize(value));
        }
        return map;
    }

    /**
     * Stored form of a value: whole numbers as Long, other numbers as Double, maps copied, any
     * other object (a bean) as the map of its getters' values; null and empty maps as null.
     */
    static Object normalize(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String || value instanceof Boolean) {
            return value;
        }
        Map<String, Object> map = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putIfSet(map, String.valueOf(entry.getKey()), normalize(entry.getValue()));
            }
        } else {
            for (Method method : value.getClass().getMethods()) {
                String name = method.getName();
                // Only get-prefixed getters are read here, while the real client also maps public
                // fields and is-getters of booleans and honours its annotations such as Exclude.
                if (name.startsWith("get") && name.length() > 3 && method.getParameterTypes().length == 0
                        && method.getDeclaringClass() != Object.class) {
                    try {
                        putIfSet(map, Character.toLowerCase(name.charAt(3)) + name.substring(4),
                                normalize(method.invoke(value)));
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalArgumentException("cannot read " + name + " of " + value, e);
                    }
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putIfSet(Map<String, Object> map, String key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    /**
     * Path segments are not checked here, while the real client throws a DatabaseException for a
     * segment holding '.', '#', '$', '[' or ']'.
     */
    static String[] segments(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts.toArray(new String[0]);
    }

    synchronized Object get(String[] path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        // A copy, so that what a snapshot holds doesn't change with the tree.
        return normalize(node);
    }

    @SuppressWarnings("unchecked")
    synchronized void set(String[] path, Object value) {
        Object stored = normalize(value);
        List<Map<String, Object>> parents = new ArrayList<>();
        Map<String, Object> node = root;
        for (int i = 0; i < path.length - 1; i++) {
            parents.add(node);
            Object child = node.get(path[i]);
            if (!(child instanceof Map)) {
                if (stored == null) {
                    return;
                }
                child = new TreeMap<String, Object>();
                node.put(path[i], child);
            }
            node = (Map<String, Object>) child;
        }
        if (path.length == 0) {
            root.clear();
            if (stored instanceof Map) {
                root.putAll((Map<String, Object>) stored);
            }
        } else if (stored == null) {
            node.remove(path[path.length - 1]);
            // A node left without children is gone too.
            for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                parents.get(i).remove(path[i]);
                node = parents.get(i);
            }
        } else {
            node.put(path[path.length - 1], stored);
        }
        notifyListeners();
    }

    /**
     * A key here is a minus sign and 19 decimal digits from a microsecond counter, with no random
     * part, unlike the real client's push keys, which mix an encoded timestamp with random
     * characters.
     */
    synchronized String nextPushKey() {
        // Keys of the same length that grow with time, so they sort in order of creation.
        lastPushKey = Math.max(System.currentTimeMillis() * 1000, lastPushKey + 1);
        return String.format("-%019d", lastPushKey);
    }

    synchronized void addValueListener(String[] path, ValueEventListener listener) {
        Registration registration = new Registration(path, listener, null);
        registrations.add(registration);
        registration.deliver(get(path), true);
    }

    synchronized void addChildListener(String[] path, ChildEventListener listener) {
        Registration registration = new Registration(path, null, listener);
        registrations.add(registration);
        registration.deliver(get(path), true);
    }

    /**
     * The listener is taken off every path it was added on, whichever reference removes it,
     * whereas the real client removes it only at the reference's own location.
     */
    synchronized void removeListener(Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration registration = it.next();
            if (registration.valueListener == listener || registration.childListener == listener) {
                registration.removed = true;
                it.remove();
            }
        }
    }

    private void notifyListeners() {
        for (Registration registration : registrations) {
            registration.deliver(get(registration.path), false);
        }
    }

    private static Map<?, ?> children(Object value) {
        return value instanceof Map ? (Map<?, ?>) value : new TreeMap<String, Object>();
    }

    /**
     * One listener on one path, with the value it last reported, so that only changes reach it.
     */
    private static class Registration {
        final String[] path;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        Object last;
        volatile boolean removed;

        Registration(String[] path, ValueEventListener valueListener, ChildEventListener childListener) {
            this.path = path;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }

        void deliver(final Object current, boolean first) {
            if (!first && Objects.equals(current, last)) {
                return;
            }
            final Object previous = last;
            last = current;
            final String key = path.length == 0 ? null : path[path.length - 1];
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (removed) {
                        return;
                    }
                    if (valueListener != null) {
                        valueListener.onDataChange(new DataSnapshot(key, current));
                        return;
                    }
                    Map<?, ?> before = children(previous);
                    Map<?, ?> after = children(current);
                    for (Map.Entry<?, ?> entry : before.entrySet()) {
                        if (!after.containsKey(entry.getKey())) {
                            childListener.onChildRemoved(new DataSnapshot((String) entry.getKey(), entry.getValue()));
                        }
                    }
                    String previousKey = null;
                    for (Map.Entry<?, ?> entry : after.entrySet()) {
                        DataSnapshot child = new DataSnapshot((String) entry.getKey(), entry.getValue());
                        if (!before.containsKey(entry.getKey())) {
                            childListener.onChildAdded(child, previousKey);
                        } else if (!entry.getValue().equals(before.get(entry.getKey()))) {
                            childListener.onChildChanged(child, previousKey);
                        }
                        previousKey = (String) entry.getKey();
                    }
                }
            });
        }
    }
}
