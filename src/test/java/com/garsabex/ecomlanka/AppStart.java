/*
 * Walks the launch chain. Each activity is built and set up, the main looper is drained so posted
 * work runs, and the next started intent, if any, becomes the next screen. The first screen still
 * alive after that is printed as a tree of visible text views, and printing it ends the walk. A
 * chain in which every screen finishes prints nothing.
 */
package com.garsabex.ecomlanka;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The start (mvn -B test -Dtest=AppStart): the host's part and no more. It starts the backend stand-in,
// launches the app's launcher activity under Robolectric, follows where it routes, and prints the screen.
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Ends when a screen that finished started no further activity.
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(app).getNextStartedActivity();
            // A screen that finished itself, such as one that only forwards, is passed over in
            // favour of the intent it started.
            if (!screen.isFinishing()) {
                System.out.println("== " + type.getSimpleName() + " ==");
                print(screen.getWindow().getDecorView());
                return;
            }
        }
    }

    static void print(View view) {
        // A view that is invisible or gone hides its whole subtree, so its children aren't walked.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                System.out.println(view.getClass().getSimpleName() + ": " + text.getText());
            } else if (text.getHint() != null) {
                System.out.println(view.getClass().getSimpleName() + ": (" + text.getHint() + ")");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
