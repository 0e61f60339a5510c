/*
 * Keeps one process-wide, lazily created registry of activities. addActivity records each activity
 * once, finishActivity drops one and finishes it, and AppExit finishes every recorded activity and
 * empties the registry. The instance methods synchronize on the single instance, so the stack is
 * changed by one thread at a time.
 */
package com.allavex;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

// Stack of the open activities.
public class AppManager {
    private static AppManager instance;
    private final Stack<Activity> stack = new Stack<>();

    public static synchronized AppManager getAppManager() {
        if (instance == null) instance = new AppManager();
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        if (activity != null && !stack.contains(activity)) stack.add(activity);
    }

    // Removes the activity and finishes it unless it is already finishing or being recreated.
    public synchronized void finishActivity(Activity activity) {
        if (activity == null) return;
        stack.remove(activity);
        if (!activity.isFinishing() && !activity.isChangingConfigurations()) activity.finish();
    }

    public synchronized void AppExit() {
        // Walks a copy, so the stack is not changed while it is being iterated.
        for (Activity a : new ArrayList<>(stack)) {
            if (!a.isFinishing()) a.finish();
        }
        stack.clear();
    }
}
