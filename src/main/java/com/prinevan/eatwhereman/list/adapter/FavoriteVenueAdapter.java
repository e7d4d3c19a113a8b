/*
 * Fills listitem_nearby rows for saved MyVenue favourites with the venue's name, rating, formatted
 * distance and a photo loaded by Glide.
 */
package com.prinevan.eatwhereman.list.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prinevan.eatwhereman.R;
import com.prinevan.eatwhereman.Util;
import com.prinevan.eatwhereman.domain.foursquare.MyVenue;
import com.braratra.inglablib.list.BaseViewHolder;
import com.braratra.inglablib.list.StandardListAdapter;

import java.util.List;

public class FavoriteVenueAdapter extends StandardListAdapter<MyVenue> {

    public FavoriteVenueAdapter(Context context, List venues) {
        super(context, R.layout.listitem_nearby, venues);
    }

    @Override
    public View getView(int position, MyVenue data, View contextView, BaseViewHolder viewHolder, ViewGroup parent) {
        TextView txtPlaceName = (TextView) contextView.findViewById(R.id.txt_place_name);
        TextView txtRating = (TextView) contextView.findViewById(R.id.txt_rating);
        TextView txtDistance = (TextView) contextView.findViewById(R.id.txt_distance);
        ImageView imgPicture = (ImageView) contextView.findViewById(R.id.img_picture);

        txtPlaceName.setText(data.getName());
        // Concatenating with an empty string turns the rating into text.
        txtRating.setText(data.getRating() + "");
        txtDistance.setText(Util.getFormattedDistance(getContext(), data.getLocation().getDistance()));

        // The photo URL is built from the stored prefix and suffix at 1000 by 1000. error(null)
        // sets no error drawable, so no error placeholder image is shown if the load fails.
        String picUrl = Util.getImageUrlFromPhotoItem(data.getMyVenuePhoto().getPrefix(), data.getMyVenuePhoto().getSuffix(), 1000, 1000);
        Glide.with(getContext())
                .load(picUrl)
                .error(null)
                .into(imgPicture);

        return contextView;
    }
}
