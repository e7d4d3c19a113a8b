/*
 * Tests StandardListAdapter with NameAdapter, which shows each string in a stock one-line row
 * layout. One test checks that getView inflates a row, tags it with a view holder and reuses a row
 * it is handed. Both tests check filtering through the filter helper, which starts an asynchronous
 * filter and runs the main looper until the result is published. Matching ignores case and treats
 * the search text as plain text, and setData replaces the list that later filtering starts from.
 */
package com.braratra.inglablib.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StandardListAdapterTest {

    static class Holder extends BaseViewHolder {
        TextView text;
    }

    static class NameAdapter extends StandardListAdapter<String> {
        /**
         * When false, getSearchText returns null, which the second test shows keeps an item only
         * for an empty search.
         */
        boolean searchText = true;

        NameAdapter(String... names) {
            super(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, new ArrayList<>(Arrays.asList(names)));
        }

        @Override public BaseViewHolder getViewHolder(View view) {
            Holder holder = new Holder();
            holder.text = view.findViewById(android.R.id.text1);
            return holder;
        }

        @Override public View getView(int i, String model, View convertView, BaseViewHolder holder, ViewGroup viewGroup) {
            ((Holder) holder).text.setText(model);
            // Returns convertView unchanged, so the row the test sees is the one the adapter
            // inflated or was handed.
            return convertView;
        }

        @Override public String getSearchText(String item, CharSequence constrain) {
            return searchText ? item : null;
        }
    }

    /**
     * Starts filtering, then sleeps 5 ms and runs the main looper for up to 400 rounds, about 2 s,
     * until the filter listener reports completion, and returns the adapter's data as a list
     * string.
     */
    private static String filter(StandardListAdapter<?> adapter, String text) throws InterruptedException {
        boolean[] done = {false};
        adapter.getFilter().filter(text, count -> done[0] = true);
        for (int i = 0; i < 400 && !done[0]; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return adapter.getData().toString();
    }

    @Test
    public void buildsRowsAndFilters() throws Exception {
        NameAdapter adapter = new NameAdapter("Apple", "Banana", "Mango");
        ViewGroup parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View row = adapter.getView(1, null, parent);
        assertEquals("Banana", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        // Passing the row back as convertView reuses it, and its tagged holder now shows the item
        // at index 2.
        assertSame(row, adapter.getView(2, row, parent));
        assertEquals("Mango", ((Holder) row.getTag()).text.getText().toString());

        // AN matches Banana and Mango but not Apple, so the match ignores case.
        assertEquals("[Banana, Mango]", filter(adapter, "AN"));
        assertEquals(2, adapter.getCount());
        // New rows are the ones that filtering starts from.
        adapter.setData(new ArrayList<>(Arrays.asList("cafe", "cat", "dog")));
        assertEquals("[cafe, cat]", filter(adapter, "ca"));
    }

    @Test
    public void filterSearchesTheWholeListLiterally() throws Exception {
        NameAdapter adapter = new NameAdapter("a.b", "axb", "c");
        // The dot matches only a.b and not axb, so the search text is not read as a pattern.
        assertEquals("[a.b]", filter(adapter, "."));
        assertEquals("[]", filter(adapter, "zz"));
        // An empty search brings back every item after a search that matched none, so filtering
        // starts from the whole list and not from the last result.
        assertEquals("[a.b, axb, c]", filter(adapter, ""));
        // Without search text only an empty search keeps an item.
        adapter.searchText = false;
        assertEquals("[]", filter(adapter, "a"));
        assertEquals("[a.b, axb, c]", filter(adapter, ""));
    }
}
