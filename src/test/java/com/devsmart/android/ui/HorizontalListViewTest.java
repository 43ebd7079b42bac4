/*
 * Checks HorizontalListView's scrolling, tap mapping and relayout with ten text items 100 px wide
 * in a list 300 px wide. Touches are built as MotionEvents and dispatched straight to the list,
 * and the main looper's clock is advanced by hand between them. Listener calls are appended to
 * reported, and shown() encodes the children as "text@left".
 */
package com.devsmart.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HorizontalListViewTest {
    /**
     * Listener calls in arrival order, as "click position/id", "selected position/id" or "long
     * position".
     */
    private final List<String> reported = new ArrayList<String>();
    private HorizontalListView list;
    private ArrayAdapter<String> adapter;

    /**
     * Ten items 100 px wide in a list 300 px wide.
     */
    @Before
    public void showList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = new ArrayAdapter<String>(activity, 0, new ArrayList<String>(Arrays.asList(
                "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"))) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = convertView == null ? new TextView(parent.getContext()) : (TextView) convertView;
                // Every view gets a fixed width of 100 px, which all the expected left edges below
                // rely on.
                view.setLayoutParams(new ViewGroup.LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT));
                view.setText(getItem(position));
                return view;
            }
        };
        list = new HorizontalListView(activity);
        list.setAdapter(adapter);
        // ArrayAdapter's item id is the position, so clicks and selections report "2/2" and the
        // like.
        list.setOnItemClickListener((parent, view, position, id) -> reported.add("click " + position + "/" + id));
        list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                reported.add("selected " + position + "/" + id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        list.setOnItemLongClickListener((parent, view, position, id) -> reported.add("long " + position) );
        // A 300 px width shows three whole items, so the furthest scroll is 10 × 100 − 300 = 700
        // px.
        activity.setContentView(list, new FrameLayout.LayoutParams(300, 100));
        idle(0);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void touch(int action, float x, long downTime) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, 50, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    private void drag(float fromX, float toX) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, fromX, down);
        // Ten moves 20 ms apart, each a tenth of the distance; for 250 to 100 that is 15 px a
        // step.
        for (int step = 1; step <= 10; step++) {
            idle(20);
            touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 10, down);
        }
        touch(MotionEvent.ACTION_CANCEL, toX, down); // ends the drag with no fling
        idle(0);
    }

    private String shown() {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            shown.append(((TextView) child).getText()).append('@').append(child.getLeft()).append(' ');
        }
        return shown.toString().trim();
    }

    @Test
    public void dragScrollsAndTapsMapToTheItemsShown() {
        assertEquals("0@0 1@100 2@200", shown());

        drag(250, 100);
        // A 150 px drag to the left moves every item left by 150, so item 1 goes from 100 to −50
        // and item 4 from 400 to 250.
        assertEquals("1@-50 2@50 3@150 4@250", shown());

        long down = SystemClock.uptimeMillis();
        // With a 150 px offset, x = 100 falls at 250 in the list's content, inside item 2 (200 to
        // 300).
        touch(MotionEvent.ACTION_DOWN, 100, down);
        touch(MotionEvent.ACTION_UP, 100, down);
        idle(500);
        assertEquals(Arrays.asList("click 2/2", "selected 2/2"), reported);

        // At x = 200 the content position is 350, which is item 3, and holding it for 1000 ms
        // gives the long press.
        touch(MotionEvent.ACTION_DOWN, 200, SystemClock.uptimeMillis());
        idle(1000);
        assertEquals("long 3", reported.get(2));
    }

    @Test
    public void flingAndDragStopAtTheEnds() {
        long down = SystemClock.uptimeMillis();
        // A 260 px sweep over about 20 ms starts a fling, and the 5 s idle lets it run until it
        // stops at the 700 px limit, where item 7 sits at 0.
        touch(MotionEvent.ACTION_DOWN, 280, down);
        idle(10);
        touch(MotionEvent.ACTION_MOVE, 200, down);
        idle(10);
        touch(MotionEvent.ACTION_UP, 20, down);
        idle(5000);
        assertEquals("7@0 8@100 9@200", shown());

        // Each drag moves 270 px to the right, 810 px in all, which is more than the 700 px
        // offset, so the list stops at the start.
        drag(20, 290);
        drag(20, 290);
        drag(20, 290);
        assertEquals("0@0 1@100 2@200", shown());
    }

    @Test
    public void dataChangeLaysTheListOutAgainFromTheStart() {
        drag(250, 100);

        // The adapter's insert notifies the list of the change, and the list lays out again from
        // offset 0 even though it had been dragged.
        adapter.insert("new", 0);
        idle(0);

        assertEquals("new@0 0@100 1@200", shown());
    }
}
