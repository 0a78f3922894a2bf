/*
 * Starts MainActivity under Robolectric and prints a text picture of its first screen, without
 * asserting anything. It reads the title and the action bar's tabs, then renders every row of the
 * recordings list through the list's adapter. appendTexts walks each row's view tree and collects
 * the text it shows.
 */
package com.synerel.callrecorder;

import android.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the launcher activity as the phone would and prints what its screen holds. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views and action bar exist before they are read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActionBar bar = activity.getActionBar();
        StringBuilder screen = new StringBuilder(activity.getTitle() + "\nTabs:");
        for (int i = 0; i < bar.getTabCount(); i++) {
            // With three tabs and index 1 selected, the line reads "Tabs: A [B] C".
            screen.append(i == bar.getSelectedNavigationIndex() ? " [" : " ").append(bar.getTabAt(i).getText())
                    .append(i == bar.getSelectedNavigationIndex() ? "]" : "");
        }
        ListView list = (ListView) activity.findViewById(R.id.listview_call);
        screen.append("\nRecordings: ").append(list.getCount());
        for (int i = 0; i < list.getCount(); i++) {
            screen.append("\n ");
            // A null convertView makes the adapter build a fresh row for each position instead of
            // recycling one.
            appendTexts(list.getAdapter().getView(i, null, list), screen);
        }
        System.out.println(screen);
    }

    private static void appendTexts(View view, StringBuilder out) {
        // A view that is invisible or gone is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // An empty TextView adds nothing, because it is not a ViewGroup either. Each non-empty
        // text gets a leading space, so a row showing a name and a time prints as "  name time".
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            out.append(' ').append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                appendTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
