package com.alvilin.livevideo.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseListAdapterTest {

    /** The shape of the episode adapters: items are URLs, and the item is its own image URL. */
    static class UrlAdapter extends BaseListAdapter<RecyclerView.ViewHolder, String> {
        UrlAdapter() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        protected Object getItemAt(int position) {
            return items.get(position);
        }

        @Override
        protected String getImageUrl(Object item) {
            return (String) item;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }
    }

    @Test
    public void itemsAreCopiedRangeCheckedAndPreloadedOnePerPosition() {
        UrlAdapter adapter = new UrlAdapter();
        List<String> source = new ArrayList<>();
        source.add("http://127.0.0.1/a.jpg");
        source.add("http://127.0.0.1/b.jpg");
        adapter.setItems(source);
        source.add("http://127.0.0.1/c.jpg");
        assertEquals(2, adapter.getItemCount());
        assertEquals("http://127.0.0.1/b.jpg", adapter.getItem(1));
        assertNull(adapter.getItem(2));
        assertNull(adapter.getItem(-1));
        assertEquals(Collections.<Object>singletonList("http://127.0.0.1/b.jpg"), adapter.getPreloadItems(1));
        adapter.setItems(Collections.<String>emptyList());
        assertEquals(0, adapter.getItemCount());
    }
}
