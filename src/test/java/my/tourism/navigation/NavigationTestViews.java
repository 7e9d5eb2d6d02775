/*
 * Searches a view tree depth-first for a shown TextView whose text equals a given string. It also
 * clicks a view by walking up to the first ancestor that has a click listener. NavigationTest,
 * NewsTest and PromotionTest use both.
 */
package my.tourism.navigation;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finds shown views by their text and clicks them as a person does. */
public final class NavigationTestViews {
    private NavigationTestViews() {
    }

    public static View viewWithText(View root, String text) {
        // isShown needs the view and all its ancestors to be visible, so hidden copies of the text
        // are skipped; a Button subclasses TextView and matches too.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Children are searched in order and the first match wins; null means no shown
                // TextView in the tree has the text.
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view or the nearest parent that listens for clicks. */
    public static void click(View view) {
        assertNotNull(view);
        // If no ancestor listens, the walk stops at the top View and clicks that view anyway.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
