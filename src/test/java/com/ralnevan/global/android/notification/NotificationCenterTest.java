/*
 * Checks the NotificationCenter instance obtained through __private. Observers added by name get
 * each notification posted under that name, and removal stops delivery. This holds both for
 * Observer objects and for private observers registered under a numeric id. Each test removes what
 * it adds, because the instance comes from getInstance rather than being made per test.
 */
package com.ralnevan.global.android.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {
    private final NotificationCenter center = NotificationCenter.__private.getInstance();

    @Test
    public void observersGetThePostsOfTheirNameAndNoneOnceRemoved() {
        List<Notification> kept = new ArrayList<Notification>();
        List<Notification> removed = new ArrayList<Notification>();
        Observer keptObserver = center.addObserver("RalnevanUIVisible", kept::add);
        Observer removedObserver = center.addObserver("RalnevanUIVisible", removed::add);
        center.removeObserver(removedObserver);

        Notification visible = Notification.__private.create("RalnevanUIVisible");
        center.postNotification(visible);
        // A post under another name reaches neither observer, and the post after keptObserver is
        // removed is not delivered. That leaves one entry, the same object that was posted.
        center.postNotification(Notification.__private.create("RemoteMessage"));
        center.removeObserver(keptObserver);
        center.postNotification(visible);

        assertEquals(1, kept.size());
        assertSame(visible, kept.get(0));
        assertEquals(0, removed.size());
    }

    @Test
    public void privateObserversAreKeyedByTheirId() {
        List<Long> ids = new ArrayList<Long>();
        NotificationCenter.__private.addRalnevanObserver(42, "RalnevanUIVisible", (id, n) -> ids.add(id));
        NotificationCenter.__private.addRalnevanObserver(43, "RalnevanUIVisible", (id, n) -> ids.add(id));
        NotificationCenter.__private.removeRalnevanObserver(43);

        center.postNotification(Notification.__private.create("RalnevanUIVisible"));
        NotificationCenter.__private.removeRalnevanObserver(42);
        center.postNotification(Notification.__private.create("RalnevanUIVisible"));

        // Only 42 is still registered at the first post and none at the second, so the list holds
        // a single 42.
        assertEquals(List.of(42L), ids);
    }
}
