/*
 * Keeps one process-wide list of activities in push order, with the last element treated as the
 * top. Callers push activities as they start, remove them as they finish, and can promote one to
 * the top. Iteration runs from the oldest activity to the newest.
 */
package com.alvilin.common.application;

import android.app.Activity;

import com.alvilin.base.util.LogUtil;

import java.util.Iterator;
import java.util.LinkedList;

public final class ActivityStack implements Iterable<Activity> {
    private static final ActivityStack instance = new ActivityStack();
    private final LinkedList<Activity> activities = new LinkedList<>();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return instance;
    }

    /**
     * Duplicates are not checked, so pushing the same activity twice adds it twice.
     */
    public final void pushActivity(Activity activity) {
        if (activity != null) {
            activities.addLast(activity);
            LogUtil.d("ActivityStack", "Activity added to stack: " + activity);
        }
    }

    public final void removeActivity(Activity activity) {
        if (activity != null && activities.contains(activity)) {
            activities.remove(activity);
            LogUtil.d("ActivityStack", "Activity removed from stack: " + activity);
        }
    }

    public final Activity getTopActivity() {
        // An empty list returns null instead of letting getLast throw.
        return activities.size() > 0 ? activities.getLast() : null;
    }

    public final void moveToTop(Activity activity) {
        try {
            // On an empty list getLast throws, and the catch below turns that into a no-op. An
            // activity not already in the list is still appended.
            if (activity != null && !activity.equals(activities.getLast())) {
                activities.remove(activity);
                activities.addLast(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void clear() {
        activities.clear();
    }

    @Override
    public final Iterator<Activity> iterator() {
        return activities.iterator();
    }
}
