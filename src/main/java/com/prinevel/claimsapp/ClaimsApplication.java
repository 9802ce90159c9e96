/*
 * Sets up process-wide state when the app starts and keeps a static list of started activity
 * classes, most recently started first, so other code can ask which screen is on top. onCreate
 * installs a StrictMode VM policy with no checks enabled, starts Crashlytics through Fabric and
 * points WebHelper at the production build. It then counts launches in the "visits" preference,
 * publishes the application context and, as its last step, registers the lifecycle callbacks that
 * maintain the list.
 */
package com.prinevel.claimsapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;

import com.crashlytics.android.Crashlytics;
import com.prinevel.claimsapp.Enums.BuildType;
import com.prinevel.claimsapp.Helper.Helper;
import com.prinevel.claimsapp.Net.WebHelper;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

public class ClaimsApplication extends Application {

    /**
     * Holds the application context, which is set in onCreate and stays null before that.
     */
    public static Context context;
    /**
     * Holds each class at most once; index 0 is the class started most recently.
     */
    static ArrayList<Class<? extends Activity>> activities = new ArrayList<>();

    Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new ActivityLifecycleCallbacks() {

        @Override
        public void onActivityStarted(Activity activity) {
            // Starting a class that is already listed moves it to the front instead of adding a
            // duplicate. For example, [B, A] becomes [A, B] when A starts, then [C, A, B] when C
            // starts.
            addToActivities(activity.getClass());
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Removes the class wherever it sits in the list, shifting the later entries up.
            activities.remove(activity.getClass());
        }

        // region Helper Methods
        void addToActivities(Class<? extends Activity> activity) {
            boolean addToActivities = true;

            for (Class<? extends Activity> declaredActivity : activities) {
                if (declaredActivity.equals(activity)) {

                    // The loop breaks right after changing the list, so iteration never resumes on
                    // a modified list, which would raise a ConcurrentModificationException.
                    activities.remove(declaredActivity);
                    activities.add(0, declaredActivity);

                    addToActivities = false;
                    break;
                }
            }

            if (addToActivities)
                activities.add(0, activity);
        }
        // endregion

        // region Unimplemented Methods
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }
        // endregion
    };

    @Override
    public void onCreate() {
        super.onCreate();

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        Fabric.with(this, new Crashlytics());

        WebHelper.sharedHelper.setBuildType(BuildType.PRODUCTION);

        SharedPreferences preferences = Helper.sharedHelper().getPreferences(this);
        // Adds one on each process start; the first launch reads the default of 0 and stores 1.
        preferences.edit().putInt("visits", preferences.getInt("visits", 0) + 1).apply();

        ClaimsApplication.context = getApplicationContext();

        this.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    // region Helper Methods
    public static Class<? extends Activity> getCurrentActivityClass() {
        // Throws IndexOutOfBoundsException when the list is empty, for example before any
        // onActivityStarted call.
        return activities.get(0);
    }
    // endregion
}
