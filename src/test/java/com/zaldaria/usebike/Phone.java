/*
 * A single Robolectric test that starts the app as a phone would and prints what the first screen
 * shows. It prints the screen's class name and title, then walks its view tree depth first. For
 * each visible text view it prints the class and the text, or the hint when the text is empty.
 */
package com.zaldaria.usebike;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: the app as a phone starts it, printing what its first screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Phone {
    @Test
    public void start() {
        Activity first = Launcher.start();
        System.out.println("== " + first.getClass().getSimpleName() + ": " + first.getTitle());
        print(first.getWindow().getDecorView());
    }

    private static void print(View view) {
        // An invisible view is skipped with its whole subtree, so hidden children are never
        // printed.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint in parentheses; a view with no hint prints
            // "(null)".
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + shown);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
        }
    }
}
