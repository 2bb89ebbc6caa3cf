package com.taltanix.daijia.driver.zz29daijia;

import android.app.Activity;

import com.taltanix.daijia.driver.zz29daijia.view.WaitingActivity;
import com.taltanix.daijia.driver.zz29daijia.view.WorkCarLineBookingWorkActivity;

import java.util.Iterator;
import java.util.Stack;

/**
 * The stack of the app's open screens.
 */
public class AppManager {

    private static final Stack<Activity> activityStack = new Stack<Activity>();
    private static final AppManager instance = new AppManager();

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * The top screen that is not closing, or null.
     */
    public Activity currentActivity() {
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            if (!activityStack.get(i).isFinishing()) {
                return activityStack.get(i);
            }
        }
        return null;
    }

    public void finishActivity(Class<?> cls) {
        Iterator<Activity> it = activityStack.iterator();
        while (it.hasNext()) {
            Activity activity = it.next();
            if (activity.getClass().equals(cls)) {
                it.remove();
                activity.finish();
            }
        }
    }

    public void finishAllActivity() {
        for (Activity activity : activityStack) {
            activity.finish();
        }
        activityStack.clear();
    }

    /** The waiting screen closes when the work-car right is lost. */
    public void finishWaiting() {
        finishActivity(WaitingActivity.class);
    }

    /** The work-car line-booking screen closes when the work-car right is given. */
    public void finishWorkCarLineBookingWork() {
        finishActivity(WorkCarLineBookingWorkActivity.class);
    }
}
