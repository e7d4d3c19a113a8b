/*
 * Binds each NavItem's title into the txt_title view of a listitem_nav_drawer row, so the drawer
 * shows one title per item.
 */
package com.prinevan.eatwhereman.list.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinevan.eatwhereman.R;
import com.prinevan.eatwhereman.domain.NavItem;
import com.braratra.inglablib.list.BaseViewHolder;
import com.braratra.inglablib.list.StandardListAdapter;

import java.util.List;

public class NavDrawerAdapter extends StandardListAdapter<NavItem> {

    public NavDrawerAdapter(Context context, List<NavItem> data) {
        super(context, R.layout.listitem_nav_drawer, data);
    }

    @Override
    public View getView(int position, NavItem data, View contextView, BaseViewHolder viewHolder, ViewGroup parent) {
        TextView txtTitle = (TextView) contextView.findViewById(R.id.txt_title);
        // Only the title is bound; position and the view holder are not used.
        txtTitle.setText(data.getTitle());

        return contextView;
    }
}
