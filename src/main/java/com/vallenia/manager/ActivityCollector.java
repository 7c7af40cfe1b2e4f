/*
 * Keeps a static list of Activity instances so finishAll can finish each one that is not already
 * finishing, then empties the list.
 */
package com.vallenia.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

//记录打开的Activity，用于一次全部关闭
public class ActivityCollector {
    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAll() {
        // Loops over a copy, so the list can change while activities finish.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
