/*
 * Checks that the manifest's launcher entry is the sign-in screen and that its visible views show
 * the login text. A recursive walk over the decor view appends one line per visible TextView to a
 * shared StringBuilder, which is then printed and searched.
 */
package com.renmevik.hdgold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renmevik.hdgold.main.activity.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command: takes the launcher activity from the manifest, starts it as the launcher
 * would, and prints the activity and the texts of its visible views.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherStartsSignInScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class named in the launch intent is loaded by name, so a launcher that is not an
        // Activity fails here with ClassCastException.
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives create, start, resume and visible, so the layout exists before the walk.
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();

        StringBuilder screen = new StringBuilder(activity.getClass().getName()).append('\n');
        texts(activity.getWindow().getDecorView(), screen);
        System.out.println(screen);

        assertEquals(SignInActivity.class, launcher);
        assertTrue(screen.toString().contains(activity.getString(R.string.login)));
    }

    private static void texts(View view, StringBuilder out) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field that has a hint shows the hint in parentheses; for example, an empty
            // EditText hinted Password prints "  EditText: (Password)".
            out.append("  ").append(view.getClass().getSimpleName()).append(": ")
                    .append(text.length() > 0 || text.getHint() == null ? text.getText() : "(" + text.getHint() + ")")
                    .append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
