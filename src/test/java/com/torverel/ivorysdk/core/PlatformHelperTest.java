/*
 * Checks the singleton PlatformHelper.Instance as the app-wide tracker of activities and the entry
 * point for persistent data, opening pages and posting work to the UI thread. A Recorder listener
 * logs every lifecycle callback, so the test can confirm that each registered listener sees a
 * second activity's whole lifecycle in order while GetActivities and GetActivity follow that
 * activity in and out. Other tests check that stored values outlive a new start, that a page opens
 * from the Application as a new task once no activity is left, and that RunOnUiThread called from
 * a worker thread waits for the main looper.
 */
package com.torverel.ivorysdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.quavera.skateparty2lite.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlatformHelperTest {
    /** Records "Event:ActivityClass" for each callback. */
    private static final class Recorder implements PlatformHelper.IvoryActivityLifecycleListener {
        final List<String> seen = new ArrayList<>();

        private void Add(String event, Activity activity) {
            // A plain Activity's simple name is "Activity", which gives entries such as
            // "Created:Activity".
            seen.add(event + ":" + activity.getClass().getSimpleName());
        }

        public void OnActivityCreated(Activity activity, Bundle savedInstanceState) { Add("Created", activity); }
        public void OnActivityStarted(Activity activity) { Add("Started", activity); }
        public void OnActivityResumed(Activity activity) { Add("Resumed", activity); }
        public void OnActivityPaused(Activity activity) { Add("Paused", activity); }
        public void OnActivityStopped(Activity activity) { Add("Stopped", activity); }
        public void OnActivitySaveInstanceState(Activity activity, Bundle outState) { Add("Saved", activity); }
        public void OnActivityDestroyed(Activity activity) { Add("Destroyed", activity); }
    }

    @Test
    public void tracksASecondActivityForEveryListener() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PlatformHelper helper = PlatformHelper.Instance;
        // Right after setup only MainActivity is tracked, and it is also the current activity.
        assertEquals(Collections.singletonList(main), helper.GetActivities());
        assertSame(main, helper.GetActivity());
        assertSame(main.getApplication(), helper.GetApplication());

        Recorder first = new Recorder(), second = new Recorder();
        helper.AddIvoryActivityLifecycleListener(first);
        helper.AddIvoryActivityLifecycleListener(second);
        // The listeners are removed in finally so that they never stay registered on the shared
        // Instance, even when an assertion fails.
        try {
            // Creating the second activity is enough to add it to the list, after main.
            ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).create();
            assertEquals(Arrays.asList(main, other.get()), helper.GetActivities());
            other.start().resume();
            // Once the second activity resumes, GetActivity returns it rather than main.
            assertSame(other.get(), helper.GetActivity());
            other.pause().stop().saveInstanceState(new Bundle()).destroy();
            // After destroy the second activity leaves the list and GetActivity falls back to
            // main.
            assertEquals(Collections.singletonList(main), helper.GetActivities());
            assertSame(main, helper.GetActivity());
        } finally {
            helper.RemoveIvoryActivityLifecycleListener(first);
            helper.RemoveIvoryActivityLifecycleListener(second);
        }
        // The recorders see only the second activity, because they were added after main was set
        // up. "Saved" follows "Stopped" because the controller saves instance state after stop.
        List<String> expected = Arrays.asList("Created:Activity", "Started:Activity", "Resumed:Activity",
                "Paused:Activity", "Stopped:Activity", "Saved:Activity", "Destroyed:Activity");
        assertEquals(expected, first.seen);
        assertEquals(expected, second.seen);
    }

    @Test
    public void persistentDataSurvivesANewStart() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Values of three types are stored, then a new activity is started before they are read
        // back.
        PlatformHelper.Instance.SetPersistentData("text", "saved");
        PlatformHelper.Instance.SetPersistentData("number", 42);
        PlatformHelper.Instance.SetPersistentData("flag", true);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("saved", PlatformHelper.Instance.GetPersistentData("text", ""));
        assertEquals(42, PlatformHelper.Instance.GetPersistentData("number", 0));
        assertTrue(PlatformHelper.Instance.GetPersistentData("flag", false));
        // Each read passes a default of the same type, and a key that was never stored returns
        // that default.
        assertEquals(7, PlatformHelper.Instance.GetPersistentData("absent", 7));

        // What a consent SDK keeps in the default preferences reads as persistent data.
        PreferenceManager.getDefaultSharedPreferences(PlatformHelper.Instance.GetApplication()).edit().putString("IABTCF_TCString", "CPX").commit();
        assertEquals("CPX", PlatformHelper.Instance.GetPersistentData("IABTCF_TCString", "MISSING"));
    }

    @Test
    public void opensAPageWithNoActivityLeftAsANewTask() {
        // After the only activity is destroyed, GetActivity is null, so the page is started from
        // the Application. On Android, starting an activity from a non-activity context needs
        // FLAG_ACTIVITY_NEW_TASK.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        assertNull(PlatformHelper.Instance.GetActivity());
        PlatformHelper.Instance.OpenWebView("https://example.com/page");
        Intent opened = shadowOf(PlatformHelper.Instance.GetApplication()).getNextStartedActivity();
        assertEquals("https://example.com/page", opened.getDataString());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void runOnUiThreadPostsFromAnotherThread() throws InterruptedException {
        Robolectric.buildActivity(MainActivity.class).setup();
        List<Thread> ranOn = new ArrayList<>();
        // The worker calls RunOnUiThread and is joined. The list is still empty afterwards, so the
        // work was posted rather than run on the worker.
        Thread worker = new Thread(() -> PlatformHelper.Instance.RunOnUiThread(() -> ranOn.add(Thread.currentThread())));
        worker.start();
        worker.join();
        assertTrue(ranOn.isEmpty());
        // Idling the main looper runs the posted work on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(Looper.getMainLooper().getThread()), ranOn);
    }
}
