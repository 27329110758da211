package com.alvilin.common.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProgramHorizontalListViewTest {

    @Test
    public void remoteKeysMoveTheSelectionAndScroll() {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < 10; i++) {
            titles.add("P" + i);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProgramHorizontalListView list = new ProgramHorizontalListView(activity, null);
        activity.setContentView(list);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), 0, titles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = convertView != null ? (TextView) convertView : new TextView(getContext());
                view.setLayoutParams(new ViewGroup.LayoutParams(100, 50));
                view.setText(getItem(position));
                return view;
            }
        });
        final List<Integer> selected = new ArrayList<Integer>();
        list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selected.add(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        layout(list);
        assertEquals(3, list.getChildCount());
        assertEquals(2, list.getLastVisiblePosition());

        list.setSelection(0);
        for (int i = 0; i < 4; i++) {
            list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
            layout(list);
        }
        list.scrollToNoDuration(100 * 2);
        layout(list);
        assertEquals(4, list.getSelectedItemPosition());
        assertEquals("[0, 1, 2, 3, 4]", selected.toString());
        assertEquals(2, list.getFirstVisiblePosition());
        assertEquals("P4", ((TextView) list.getSelectedView()).getText().toString());
    }

    /** The list tells a focus listener set on it (as the world cup screen sets one) of the focus. */
    @Test
    public void focusListenerHearsTheListTakeTheFocus() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HorizontalListView list = new HorizontalListView(activity);
        final List<Boolean> told = new ArrayList<Boolean>();
        list.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                told.add(hasFocus);
            }
        });
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        activity.setContentView(list);
        // as the programme tabs do: an adapter, then focusable (an AdapterView without items is not)
        list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), 0, new String[] {"P0"}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return new TextView(getContext());
            }
        });
        list.setFocusable(true);
        shadowOf(Looper.getMainLooper()).idle();
        list.requestFocus();
        assertEquals("[true]", told.toString());
    }

    /** New data while the list stands scrolled keeps the items on screen where they were. */
    @Test
    public void dataChangeKeepsTheFirstVisibleItem() {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < 10; i++) {
            titles.add("P" + i);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HorizontalListView list = new HorizontalListView(activity);
        activity.setContentView(list);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), 0, titles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = convertView != null ? (TextView) convertView : new TextView(getContext());
                view.setLayoutParams(new ViewGroup.LayoutParams(100, 50));
                view.setText(getItem(position));
                return view;
            }
        };
        list.setAdapter(adapter);
        layout(list);
        list.scrollToNoDuration(100 * 2);
        layout(list);
        assertEquals(2, list.getFirstVisiblePosition());

        adapter.notifyDataSetChanged();
        layout(list);
        assertEquals(2, list.getFirstVisiblePosition());
        assertEquals(3, list.getChildCount());
        assertEquals("P2", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals(0, list.getChildAt(0).getLeft());
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 50);
    }
}
