/*
 * Lists venue tips, showing any tip whose id is null as a footer row with its own layout. The
 * three-argument getView inflates the layout that matches the row's type, keeps the view holder in
 * the row's tag, and passes on to the five-argument getView. That method fills in the name and
 * comment for normal tips and leaves footer rows as inflated. getItemViewType and getViewTypeCount
 * keep the two layouts from being recycled into each other.
 */
package com.prinevan.eatwhereman.list.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.quarezo.models.Tip;

import com.prinevan.eatwhereman.R;
import com.prinevan.eatwhereman.util.MyUtil;
import com.braratra.inglablib.list.BaseViewHolder;
import com.braratra.inglablib.list.StandardListAdapter;

import java.util.List;

public class PlaceReviewAdapter extends StandardListAdapter<Tip> {

    /**
     * ListView requires type values in the range 0 to getViewTypeCount() - 1, which these two
     * values meet.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    public PlaceReviewAdapter(Context context, List data) {
        super(context, R.layout.listitem_review, data);
    }

    private int getLayoutResId (int position) {
        return (getItemViewType(position) == TYPE_ITEM) ? R.layout.listitem_review : R.layout.listitem_review_footer;
    }

    private MyUtil getUtil() {
        return MyUtil.getInstance(getContext());
    }

    @Override
    public int getItemViewType(int position) {
        // A tip with a null id marks the footer; every other tip is a normal review.
        return getItem(position).getId() == null ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public View getView(int position, View contextView, ViewGroup parent) {
        View rowView;
        BaseViewHolder viewHolder;

        // A non-null contextView can be reused as it is because ListView only hands back views of
        // the same type.
        if (contextView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(getLayoutResId(position), parent, false);

            viewHolder = getViewHolder(rowView);

            // The holder is stored only when one is returned, so later recycled rows read it back
            // from the tag.
            if (viewHolder != null) {
                rowView.setTag(viewHolder);
            }
        } else {
            viewHolder = (BaseViewHolder) contextView.getTag();
            rowView = contextView;
        }

        // assign data to view
        return getView(position, getItem(position), rowView, viewHolder, parent);
    }

    @Override
    public View getView(int position, Tip data, View contextView, BaseViewHolder viewHolder, ViewGroup parent) {
        int type = getItemViewType(position);

        if (type == TYPE_ITEM) {
            TextView txtName = (TextView) contextView.findViewById(R.id.txt_name);
            TextView txtComment = (TextView) contextView.findViewById(R.id.txt_comment);

            // With a user, the name is shown and the comment uses 15sp. Without one, the name is
            // hidden and the comment grows to 21sp.
            if (data.getUser() != null) {
                txtName.setText(data.getUser().getFirstName());
                txtName.setVisibility(View.VISIBLE);

                txtComment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            } else {
                txtName.setVisibility(View.GONE);
                txtComment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
            }

            // Empty text is replaced by "No Comment", which the lines below colour grey.
            String comment = data.getText().equals("") ? "No Comment" : data.getText();

            txtComment.setText(comment);

            // Reset as well, so a recycled row does not keep the grey of an earlier empty tip.
            if (data.getText().equals("")) {
                txtComment.setTextColor(getContext().getResources().getColor(R.color.grey_AAAAAA));
            } else {
                // The name view's colours serve as the normal comment colour.
                txtComment.setTextColor(txtName.getTextColors());
            }
        } else if (type == TYPE_FOOTER) {

        }

        return contextView;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns.
        return 2;
    }
}
