/*
 * Fills listitem_nearby rows for venue results with the venue's name, rating, formatted distance,
 * a favourite marker and its first photo. getVenuePhoto picks that photo, and getView either loads
 * it with Glide or clears the image view.
 */
package com.prinevan.eatwhereman.list.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.quarezo.models.PhotoItem;
import br.com.quarezo.models.PhotosGroup;
import br.com.quarezo.models.Venue;

import com.bumptech.glide.Glide;
import com.prinevan.eatwhereman.R;
import com.prinevan.eatwhereman.Util;
import com.braratra.inglablib.list.BaseViewHolder;
import com.braratra.inglablib.list.StandardListAdapter;

import java.util.List;

public class NearbyAdapter extends StandardListAdapter<Venue> {

    public NearbyAdapter(Context context, List data) {
        super(context, R.layout.listitem_nearby, data);
    }

    /**
     * Returns the first item of the first photo group. It returns null when the photos, the groups
     * or the items are missing or empty, so a venue without photos never throws here.
     */
    private PhotoItem getVenuePhoto(Venue data) {
        if (data.getPhotos() != null) {
            List<PhotosGroup> groups = data.getPhotos().getGroups();

            if (groups != null && groups.size() > 0) {
                List<PhotoItem> items = groups.get(0).getItems();

                if (items != null && items.size() > 0) {
                    return groups.get(0).getItems().get(0);
                }
            }
        }

        return null;
    }

    @Override
    public View getView(int position, Venue data, View contextView, BaseViewHolder viewHolder, ViewGroup parent) {
        TextView txtPlaceName = (TextView) contextView.findViewById(R.id.txt_place_name);
        TextView txtRating = (TextView) contextView.findViewById(R.id.txt_rating);
        TextView txtDistance = (TextView) contextView.findViewById(R.id.txt_distance);
        ImageView imgPicture = (ImageView) contextView.findViewById(R.id.img_picture);
        ImageView imgFavorite = (ImageView) contextView.findViewById(R.id.img_favorite);

        txtPlaceName.setText(data.getName());
        txtRating.setText(data.getRating() + "");
        txtDistance.setText(Util.getFormattedDistance(getContext(), data.getLocation().getDistance()));

        // The marker is set in both directions so a recycled row does not keep the favourite state
        // of an earlier venue.
        imgFavorite.setVisibility(data.isFavorite() ? View.VISIBLE : View.GONE);

        PhotoItem venuePhoto = getVenuePhoto(data);

        if (venuePhoto != null) {
            // The URL is built from the photo's prefix and suffix at 1000 by 1000, the same size
            // FavoriteVenueAdapter requests.
            String picUrl = Util.getImageUrlFromPhotoItem(venuePhoto.getPrefix(), venuePhoto.getSuffix(), 1000, 1000);
            Glide.with(getContext())
                    .load(picUrl)
                    .error(null)
                    .into(imgPicture);
        } else {
            // Cancels a pending load and clears the picture so a recycled row does not keep another
            // venue's image.
            Glide.clear(imgPicture);
            imgPicture.setImageBitmap(null);
        }

        return contextView;
    }
}
