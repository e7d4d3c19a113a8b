package com.braratra.inglablib.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Construction steps:
 * 1. Create StandardListAdapter
 * 2. (Implement ViewHolder if required see getViewHolder method)
 * 3. Implement getView method ( this is the only method that is required)
 *
 * @param <T> pass your model class e.g. Ticket, Customer , etc models or any other generic data types
 */
public abstract class StandardListAdapter<T> extends ArrayAdapter<T> {

    private Context context;
    private List<T> data;
    /**
     * Filtering always searches this list, while the adapter shows the data list; setData replaces
     * both.
     */
    private List<T> dataOri;
    private int resId = 0;

    /**
     * @param context Context
     * @param resId   layout resource of a row
     * @param data    List<T>
     */
    public StandardListAdapter(Context context, int resId, List data) {
        // getCount and getItem are overridden to read the data field, so the list handed to
        // ArrayAdapter stops being what is shown once data is replaced.
        super(context, resId, 0, data);
        this.context = context;
        this.resId = resId;
        this.data = data;
        this.dataOri = new ArrayList<>();
        // The copy keeps the full set of items after filter results replace data.
        for (T item : this.data) dataOri.add(item);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    public List<T> getData() { return data; }

    @Override
    public Filter getFilter() {
        return new MyFilter();
    }

    @Override
    public T getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it points at a different item after filtering.
        return i;
    }

    /**
     * @param text      if there is a search filter in the list then this text will be compared against this string
     * @param constrain search filter string
     * @return true/false , to included in the list or not
     */
    public Boolean getSearchRegex(String text, CharSequence constrain) {
        // Returning null falls back to the default case-insensitive substring match.
        return null;
    }

    /**
     * @param item      can pass any item that is included in filtered list
     * @param constrain search string
     * @return is result text that would be show in the filtered list
     */
    public String getSearchResultText(T item, CharSequence constrain) {
        // A non-null value is put into the results in place of the item itself.
        return null;
    }

    /**
     * @param item      can pass any item that is included in filtered list
     * @param constrain search string
     * @return is string to be compared with search string
     */
    public String getSearchText(T item, CharSequence constrain) {
        // A null return is treated as empty text, which the default match accepts only for an
        // empty search string.
        return null;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = view;
        BaseViewHolder holder = null;
        // Inflate only when there is no recycled row; the holder goes into the tag so later reuse
        // can skip the lookup.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(resId, viewGroup, false);
            holder = getViewHolder(v);
            if (holder != null) v.setTag(holder);
        } else {
            // The tag is null when getViewHolder returned null.
            holder = (BaseViewHolder) v.getTag();
        }
        T model = getItem(i);
        getView(i, model, v, holder, viewGroup);
        return v;
    }

    /**
     * @param i
     * @param model      item from the list
     * @param convertView is current view that is being rendered on the screen
     * @param holder is view holder ( holder should extend to BaseViewHolder )
     * @param viewGroup
     * @return the view with its components filled in
     */
    public abstract View getView(int i, T model, View convertView, BaseViewHolder holder, ViewGroup viewGroup);

    /**
     * Override this method when using view holder
     *
     * @param view just inflate the row view , see the example below
     * @return create view holder like this: return new ViewHolder(view);
     */
    public BaseViewHolder getViewHolder(View view) {
        return null;
    }

    public void setData(List<T> data) {
        this.data = data;
        this.dataOri = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    private class MyFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constrain) {
            FilterResults filterResults = new FilterResults();
            List<Object> newData = new ArrayList<>();
            for (T model : StandardListAdapter.this.dataOri) {
                String str = getSearchText(model, constrain);
                // This is called before null text becomes "", so overrides can receive null.
                Boolean regexResult = getSearchRegex(str, constrain);
                if (str == null) str = "";
                if (regexResult == null)
                    regexResult = str.toLowerCase().matches(".*" + Pattern.quote(constrain.toString().toLowerCase()) + ".*");
                if (regexResult) {
                    // getSearchResultText runs twice for each matching item.
                    if (getSearchResultText(model, constrain) != null) {
                        newData.add(getSearchResultText(model, constrain));
                    } else {
                        newData.add(model);
                    }
                }
            }
            filterResults.values = newData;
            filterResults.count = newData.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // With no matches the data becomes a new empty list rather than the result object.
            if (filterResults.count > 0) {
                StandardListAdapter.this.data = (List<T>) filterResults.values;
            } else {
                StandardListAdapter.this.data = new ArrayList<T>();
            }
            StandardListAdapter.this.notifyDataSetChanged();
        }
    }
}
