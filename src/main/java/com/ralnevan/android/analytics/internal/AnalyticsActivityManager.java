/*
 * Keeps a list of weakly held analytics activities and forwards each lifecycle callback (start,
 * resume, pause, stop) to every one still reachable, in the order they were added. Because the
 * references are weak, the manager does not keep an activity alive. Entries whose activity was
 * collected are skipped but stay in the list.
 */
package com.ralnevan.android.analytics.internal;

import com.ralnevan.android.analytics.IAnalyticsActivity;
import com.ralnevan.annotations.proguard.PrivateAPI;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

@PrivateAPI
public class AnalyticsActivityManager {
    private ArrayList<WeakReference<IAnalyticsActivity>> activities;
    /**
     * Created lazily on the first getInstance call. The public constructor still allows separate
     * instances.
     */
    private static AnalyticsActivityManager              instance = null;

    public AnalyticsActivityManager() {
        activities = new ArrayList<WeakReference<IAnalyticsActivity>>();
    }

    public static AnalyticsActivityManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsActivityManager();
        }
        return instance;
    }

    public IAnalyticsActivity findActivity(Class<IAnalyticsActivity> c) {
        for (WeakReference<IAnalyticsActivity> r : activities) {
            IAnalyticsActivity a = r.get();
            // The match is on the exact runtime class, so an instance of a subclass of c is not
            // returned.
            if (a != null && a.getClass() == c) {
                return a;
            }
        }
        return null;
    }

    public void addActivity(IAnalyticsActivity activity) {
        // An activity added twice gets two entries and receives each broadcast twice.
        activities.add(new WeakReference<IAnalyticsActivity>(activity));
    }

    public void resumeAll() {
        for (WeakReference<IAnalyticsActivity> r : activities) {
            IAnalyticsActivity a = r.get();
            if (a != null) {
                a.onResume();
            }
        }
    }

    public void removeActivity(IAnalyticsActivity activity) {

        Iterator<WeakReference<IAnalyticsActivity>> iter = activities.iterator();

        while (iter.hasNext()) {
            WeakReference<IAnalyticsActivity> r = iter.next();
            IAnalyticsActivity a = r.get();
            // Entries whose activity was collected are skipped here, not removed.
            if (a != null) {
                if (a == activity) {
                    iter.remove();
                    // Only the first matching entry is removed, so an activity added twice still
                    // has one entry left.
                    break;
                }
            }
        }
    }

    public void pauseAll() {

        for (WeakReference<IAnalyticsActivity> r : activities) {
            IAnalyticsActivity a = r.get();
            if (a != null) {
                a.onPause();
            }
        }

    }

    public void startAll() {
        for (WeakReference<IAnalyticsActivity> r : activities) {
            IAnalyticsActivity a = r.get();
            if (a != null) {
                a.onStart();
            }
        }
    }

    public void stopAll() {
        for (WeakReference<IAnalyticsActivity> r : activities) {
            IAnalyticsActivity a = r.get();
            if (a != null) {
                a.onStop();
            }
        }
    }
}
