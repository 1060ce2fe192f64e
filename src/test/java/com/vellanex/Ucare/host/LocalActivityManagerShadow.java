/*
 * Starts each child activity through Robolectric's ActivityController instead of the platform's
 * own path, and caches it by id, so a later startActivity with the same id reuses the existing
 * activity rather than building a second one. Every startActivity call also marks that activity as
 * current, and getCurrentActivity returns it. getActivity only looks up the cache and gives null
 * for an id that was never started.
 */
package com.vellanex.Ucare.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the activities of an ActivityGroup (MainActivity's tabs) inside the group under Robolectric,
 * whose own path through ActivityThread.startActivityNow fails: each tab's activity is built with
 * its group as parent, brought to resumed, and its window handed to the TabHost.
 */
@Implements(LocalActivityManager.class)
public class LocalActivityManagerShadow {

    @RealObject
    private LocalActivityManager realManager;

    /**
     * Keyed by the tab id given to startActivity; entries are never removed, so each id keeps the
     * same activity for the manager's lifetime.
     */
    private final Map<String, Activity> activities = new HashMap<>();
    private Activity current;

    @Implementation
    protected Window startActivity(String id, Intent intent) {
        // For an id that is already cached, the new intent is ignored and the cached activity's
        // window is returned.
        Activity activity = activities.get(id);
        if (activity == null) {
            // mParent is the group activity the real manager was built with; it is read by
            // reflection because no accessor exposes it.
            Activity parent = ReflectionHelpers.getField(realManager, "mParent");
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(activityClass(intent), intent);
            shadowOf(controller.get()).setParent(parent);
            // Takes the activity all the way to resumed before its window is handed back;
            // postCreate gets no saved state.
            controller.create().start().postCreate(null).resume();
            activity = controller.get();
            activities.put(id, activity);
        }
        current = activity;
        return activity.getWindow();
    }

    @Implementation
    protected Activity getCurrentActivity() {
        return current;
    }

    @Implementation
    protected Activity getActivity(String id) {
        return activities.get(id);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The intent must name an explicit component, whose class is loaded from the test
            // classpath; a class that cannot be found becomes an IllegalArgumentException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
