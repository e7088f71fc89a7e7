/*
 * Test helpers that open activities through full Robolectric lifecycles and click views by their
 * text. openEditor goes through the launcher, clicks its Create Meme text and opens the editor
 * with the exact intent the launcher started, so the editor gets what the app would pass. Every
 * open and click idles the main looper so posted work has finished when the helper returns.
 */
package me.dekh.bhai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

/** Opens the screens the way the app does: the launcher, then the editor through its tap. */
final class Screens {

    static CodeLauncherActivity openHome() {
        return Robolectric.buildActivity(CodeLauncherActivity.class).setup().get();
    }

    static CodeMainActivity openEditor() {
        CodeLauncherActivity home = openHome();
        clickText(home.getWindow().getDecorView(), "Create Meme");
        return open(CodeMainActivity.class, shadowOf(home).getNextStartedActivity());
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Clicks the view whose text is the given one, as a finger would. */
    static void clickText(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no view says " + text);
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // Searches depth-first in child order and returns the first match; contentEquals compares
        // the text as characters, so styled text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
