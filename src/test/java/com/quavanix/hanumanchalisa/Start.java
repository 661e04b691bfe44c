/*
 * Run from main, the single test lets Robolectric build the manifest's application and launcher
 * activity through a full setup, then walks the window's view tree depth first and prints the
 * visible text.
 */
package com.quavanix.hanumanchalisa;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): Robolectric plays Android here. Like Android it makes the application
 * class that the manifest names, then launches the manifest's launcher activity, and prints the
 * text of each view that its screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // The test needs the Robolectric runner, so main hands the class to JUnitCore rather than
        // calling start itself.
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        // The ads SDK leaves threads running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        System.out.println("application: " + context.getClass().getName());
        // The launch intent comes from the manifest's launcher filter, and its component names the
        // activity class to load by reflection.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        System.out.println("launcher activity: " + launcher.getName());
        // setup runs create, start and resume, so the printed tree is the screen a user first
        // sees.
        print(Robolectric.buildActivity(launcher.asSubclass(android.app.Activity.class), launch).setup().get()
                .getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons extend TextView, so their labels print as well, under their own class name.
        if (view instanceof TextView) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
