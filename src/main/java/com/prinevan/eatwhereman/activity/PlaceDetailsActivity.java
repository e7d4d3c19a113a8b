package com.prinevan.eatwhereman.activity;

import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;

import br.com.quarezo.EasyFoursquareAsync;
import br.com.quarezo.criterias.VenuesCriteria;
import br.com.quarezo.listeners.FoursquareVenuesRequestListener;
import br.com.quarezo.models.Venue;

import com.prinevan.eatwhereman.R;
import com.prinevan.eatwhereman.StandardEventListener;
import com.prinevan.eatwhereman.domain.response.PlaceResponse;
import com.prinevan.eatwhereman.fragment.PlaceDetailsFragment;
import com.prinevan.eatwhereman.util.MyUtil;

/**
 * Hosts PlaceDetailsFragment with the intent's extras as its arguments. The fragment sets this
 * activity's result itself, so it goes back to the caller.
 */
public class PlaceDetailsActivity extends BaseActivity {

    private static final String TAG_DETAILS = "details";
    private PlaceDetailsFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_details);

        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();

            fragment = new PlaceDetailsFragment();
            // SearchFragment hands a Google place, which the fragment cannot read as a venue, and
            // whose id Foursquare does not know: the venue at the place's position is shown
            // instead, and the placeholder stays when there is none.
            Parcelable place = args.getParcelable(PlaceDetailsFragment.ARG_SELECTED_PLACE);
            if (place instanceof PlaceResponse) {
                PlaceResponse response = (PlaceResponse) place;
                Location position = new Location("");
                position.setLatitude(response.getLatitude());
                position.setLongitude(response.getLongitude());
                VenuesCriteria criteria = new VenuesCriteria();
                criteria.setLocation(position);
                criteria.setQuantity(1);
                args.remove(PlaceDetailsFragment.ARG_SELECTED_PLACE);
                new EasyFoursquareAsync(this).getVenuesNearby(new FoursquareVenuesRequestListener() {
                    @Override
                    public void onError(String errorMsg) {
                        MyUtil.loge("FS venue at place Exception: " + errorMsg);
                    }

                    @Override
                    public void onVenuesFetched(ArrayList<Venue> venues) {
                        if (!venues.isEmpty() && fragment.isAdded()) {
                            fragment.waterfall("event show with venueId", venues.get(0).getId(), venues.get(0).getLocation());
                        }
                    }
                }, criteria);
            }

            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment, TAG_DETAILS)
                    .commit();
        } else {
            fragment = (PlaceDetailsFragment) getSupportFragmentManager().findFragmentByTag(TAG_DETAILS);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Filtering and sharing belong to the shake screen.
        menu.findItem(R.id.action_filter).setVisible(false);
        menu.findItem(R.id.action_share).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            fragment.waterfall(StandardEventListener.EVENT_DELETE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
