/*
 * Checks the app's own ListView key handling on 40 plain rows in a list 400 pixels high. UP at the
 * top wraps to the last row, DOWN at the end wraps to the first, and PAGE_DOWN and PAGE_UP move a
 * page at a time. The rows come from a standard ArrayAdapter, so only the list's behaviour is
 * under test.
 */
package com.brivetor.lexus.view;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListViewTest {

    private static void key(ListView list, int keyCode) {
        // onKeyDown is called directly, skipping focus dispatch; the idle runs any selection
        // change the list posts.
        list.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wrapsAtTheEndsAndPagesThroughRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            rows.add("Channel " + i);
        }
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        list.requestFocus();
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();

        key(list, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(39, list.getSelectedItemPosition());
        key(list, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(0, list.getSelectedItemPosition());

        // This is the number of rows that fit the height, for example 400 / 50 = 8. The second
        // PAGE_DOWN moves perPage - 1 beyond the first one's stop, so with 8 and a first stop at 7
        // it lands on 14. PAGE_UP then selects the first visible row, and again returns to 0.
        int perPage = list.getHeight() / list.getChildAt(0).getHeight();
        key(list, KeyEvent.KEYCODE_PAGE_DOWN);
        int bottom = list.getSelectedItemPosition();
        assertTrue(bottom > 0);
        key(list, KeyEvent.KEYCODE_PAGE_DOWN);
        assertEquals(bottom + perPage - 1, list.getSelectedItemPosition());
        key(list, KeyEvent.KEYCODE_PAGE_UP);
        assertEquals(list.getFirstVisiblePosition(), list.getSelectedItemPosition());
        key(list, KeyEvent.KEYCODE_PAGE_UP);
        assertEquals(0, list.getSelectedItemPosition());
    }
}
