/*
 * Prints the first screen the app shows when it is launched. open() asks the package manager for
 * this package's launch intent, loads the activity class that the intent names, and drives it
 * through Robolectric's setup to the resumed state. start() then prints the title and the class,
 * and walks the content view depth first, printing one line for each view that has an id.
 * MainActivityTest also calls open(), so its launcher test goes through the same intent.
 */
package com.privenix.findhigh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README): opens the app as the launcher does and prints the first screen.
 * Left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    /** Starts the activity that the launcher intent names. */
    static Activity open() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives null when no manifest activity answers the launcher
        // category, and intent.getComponent() on the next line then throws a NullPointerException.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    @Test
    public void start() throws Exception {
        Activity activity = open();
        System.out.println("== " + activity.getTitle() + " (" + activity.getClass().getSimpleName() + ")");
        print(activity.findViewById(android.R.id.content));
    }

    private static void print(View view) {
        if (view.getId() != View.NO_ID && view.getId() != android.R.id.content) {
            // Builds a line such as "awSwitch [Switch, off]" for an enabled switch with that id. A
            // Switch is also a TextView, so the line that is printed adds its text after a colon.
            String line = view.getResources().getResourceEntryName(view.getId()) + " ["
                    + view.getClass().getSimpleName() + (view.isEnabled() ? "" : ", disabled")
                    + (view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? ", on" : ", off") : "") + "]";
            System.out.println(view instanceof TextView ? line + ": " + ((TextView) view).getText() : line);
        }
        // Children are walked even when their parent was skipped, so the named views inside an
        // unnamed layout still appear.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
