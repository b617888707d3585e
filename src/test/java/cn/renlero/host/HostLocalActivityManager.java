/*
 * Runs the children of a tab or group activity as Robolectric activity controllers, keyed by
 * embedded id, with the parent set on each child. startActivity creates or reuses a child and
 * makes it the shown one; the dispatch methods pass the parent's resume, pause, stop and destroy
 * on to the shown child only. The resumed flag and the stopped set track where the parent and each
 * child stand, so that each lifecycle step runs once and a stopped child is restarted before it
 * resumes.
 */
package cn.renlero.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of embedded activities (TabActivity, ActivityGroup): Android's ActivityThread
 * runs them inside their parent; Robolectric does not, so this runs each one through an
 * ActivityController with its parent set, and moves it through the parent's lifecycle.
 */
@Implements(LocalActivityManager.class)
public class HostLocalActivityManager {

    /**
     * The manager being shadowed, read only for its parent activity.
     */
    @RealObject
    private LocalActivityManager real;
    /**
     * Insertion order is kept, so dispatchDestroy tears children down in the order they were
     * started.
     */
    private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<>();
    /**
     * Ids stopped by dispatchStop and not yet restarted; decides whether restart() runs before
     * resume() and keeps destroyActivity from stopping a child twice.
     */
    private final Set<String> stopped = new HashSet<>();
    private String currentId;
    /**
     * Mirrors whether the parent is resumed; children are resumed only while this holds.
     */
    private boolean resumed;

    @Implementation
    protected Window startActivity(String id, Intent intent) {
        ActivityController<? extends Activity> c = children.get(id);
        // Same id with an intent that differs under filterEquals (action, data, type, component,
        // categories; extras ignored) rebuilds the child; an equal intent reuses it.
        if (c != null && !c.getIntent().filterEquals(intent)) {
            destroyActivity(id, true);
            c = null;
        }
        ActivityController<? extends Activity> old = currentId == null ? null : children.get(currentId);
        // The old child is paused but not stopped, so it stays started until destroyed or stopped
        // by the parent.
        if (old != null && old != c && resumed) {
            old.pause();
        }
        if (c == null) {
            Activity parent = ReflectionHelpers.getField(real, "mParent");
            c = Robolectric.buildActivity(activityClass(intent), intent);
            // Both the real field and the shadow get the parent, so getParent() on the child and
            // Robolectric agree.
            ReflectionHelpers.setField(c.get(), "mParent", parent);
            shadowOf(c.get()).setParent(parent);
            ReflectionHelpers.setField(c.get(), "mEmbeddedID", id);
            children.put(id, c);
            // Created and started at once; if the parent is not yet resumed, dispatchResume
            // resumes it later.
            c.create().start().postCreate(null);
            if (resumed) {
                c.resume();
            }
        } else if (resumed && old != c) {
            (stopped.remove(id) ? c.restart() : c).resume();
        }
        currentId = id;
        return c.get().getWindow();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The intent must name an explicit component, or getComponent() is null and this
            // throws.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected Window destroyActivity(String id, boolean finish) {
        ActivityController<? extends Activity> c = children.remove(id);
        // An unknown id does nothing and returns null.
        if (c == null) {
            return null;
        }
        if (id.equals(currentId)) {
            if (resumed) {
                c.pause();
            }
            // Clearing currentId keeps getCurrentActivity from looking up the removed child.
            currentId = null;
        }
        // Removing the id also forgets its stopped state if the same id is started again.
        if (!stopped.remove(id)) {
            c.stop();
        }
        c.destroy();
        return c.get().getWindow();
    }

    @Implementation
    protected Activity getCurrentActivity() {
        // Relies on currentId always being a key of children, which destroyActivity keeps true.
        return currentId == null ? null : children.get(currentId).get();
    }

    @Implementation
    protected String getCurrentId() {
        return currentId;
    }

    @Implementation
    protected Activity getActivity(String id) {
        ActivityController<? extends Activity> c = children.get(id);
        return c == null ? null : c.get();
    }

    @Implementation
    protected void dispatchCreate(Bundle state) {
    }

    @Implementation
    protected Bundle saveInstanceState() {
        return null;
    }

    @Implementation
    protected void dispatchResume() {
        resumed = true;
        if (currentId != null) {
            ActivityController<? extends Activity> c = children.get(currentId);
            (stopped.remove(currentId) ? c.restart() : c).resume();
        }
    }

    @Implementation
    protected void dispatchPause(boolean finishing) {
        // Guarded so a second pause of the parent does not pause the child twice.
        if (resumed && currentId != null) {
            children.get(currentId).pause();
        }
        resumed = false;
    }

    @Implementation
    protected void dispatchStop() {
        // add returns false for an id already stopped, so a repeated dispatchStop stops nothing.
        if (currentId != null && stopped.add(currentId)) {
            children.get(currentId).stop();
        }
    }

    @Implementation
    protected void removeAllActivities() {
        dispatchDestroy(true);
    }

    @Implementation
    protected void dispatchDestroy(boolean finishing) {
        // Iterates a copy because destroyActivity removes entries from children.
        for (String id : new ArrayList<>(children.keySet())) {
            destroyActivity(id, finishing);
        }
    }
}
