/*
 * Issues running integer IDs for each kind of object from one shared singleton. Each kind has its
 * own counter in a map keyed by a fixed string, all starting at 0. increment returns the current
 * value under a lock and then advances it, so the same number can appear for different kinds.
 */
package jp.draralor.kikaku.jorudanstyle.common;

import java.util.HashMap;

public class JDSIDManager {

    // ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Singleton
    private static final JDSIDManager ourInstance = new JDSIDManager();

    public static JDSIDManager getInstance() {
        return ourInstance;
    }

    private JDSIDManager() {
        // Field initializers have already run here, so mMap exists; each enum value's counter
        // starts at 0.
        for (Type type : Type.values()) {
            mMap.put(key(type), new Integer(0));
        }

        // Replaces the null set by the field initializer, which ran before this body.
        mLockForMap = new Object();
    }

    /**
     * member instance
     */
    private HashMap<String, Integer> mMap = new HashMap<String, Integer>();
    private Object mLockForMap = null;


    // ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // methods
    private String key(Type type) {
        // Maps each enum value to its map key; the four current values never produce "UNKNOWN".
        return type == Type.Activity ? "ACTIVITY" : type == Type.Fragment ? "FRAGMENT" :
                type == Type.AsyncTask ? "ASYNC-TASK" : type == Type.ProgressDialog ? "PROGRESS-DIALOG" : "UNKNOWN";
    }

    /**
     * multithread safe
     * returns the current id of 'type' and advances the counter (wraps to 0 after Integer.MAX_VALUE)
     */
    public int increment(Type type) {
        synchronized (mLockForMap) {
            // The first call for a kind returns 0 and stores 1; the second returns 1.
            int id = mMap.get(key(type));
            int next = id;
            if (next >= Integer.MAX_VALUE) {
                next = 0;
            } else {
                ++next;
            }
            mMap.put(key(type), new Integer(next));

            return id;
        }
    }

    public enum Type {Activity, Fragment, AsyncTask, ProgressDialog}
}
