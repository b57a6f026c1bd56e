/*
 * Starts the app under Robolectric the way a launcher would and prints its first screen. It starts
 * ZjjkServer, resolves the launcher activity from the package manager's launch intent, builds that
 * activity with the intent and idles the main looper. It then prints the application class, the
 * screen class, every visible text and the next activity the screen started, if any. Nothing is
 * asserted.
 */
package com.garlerel.zjjk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlerel.stubs.server.ZjjkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (not one of the tests):
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * Starts the stubs/ servers, then the app under Robolectric as a device would (the manifest's
 * application, Declare, and its launcher activity) and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ZjjkServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's launcher entry; its class is loaded by
        // reflection and must be an Activity, or asSubclass throws ClassCastException.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        // Idling lets the screen's posted work run, so the printout shows the state after start-up
        // and any screen it moved on to.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("application: " + app.getClass().getName());
        System.out.println("first screen: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
        // Only the first started activity is reported.
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null) {
            System.out.println("it went on to: " + next.getComponent().getClassName());
        }
    }

    /** Every shown text, hint and button of the screen, top to bottom. */
    private static void print(View view) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // Views without an id print no id; the others print their resource entry name.
            String id = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
            // Prefers the text and falls back to the hint in parentheses; an empty field with no
            // hint prints nothing.
            String text = tv.getText().length() > 0 ? tv.getText().toString()
                    : tv.getHint() == null ? "" : "(" + tv.getHint() + ")";
            if (text.length() > 0) {
                System.out.println("  " + view.getClass().getSimpleName() + id + ": " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth first, with children in index order.
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
