package com.prinevan.eatwhereman.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;

import br.com.quarezo.models.Location;

import com.prinevan.eatwhereman.R;
import com.prinevan.eatwhereman.domain.response.PlaceResponse;
import com.prinevan.eatwhereman.fragment.PlaceDetailsFragment;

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

            // SearchFragment hands a Google place, which the fragment cannot read as a venue, so
            // it gets the place's id and location instead.
            Parcelable place = args.getParcelable(PlaceDetailsFragment.ARG_SELECTED_PLACE);
            if (place instanceof PlaceResponse) {
                PlaceResponse response = (PlaceResponse) place;
                Location location = new Location();
                location.setLat(response.getLatitude());
                location.setLng(response.getLongtitude());
                args.remove(PlaceDetailsFragment.ARG_SELECTED_PLACE);
                args.putString(PlaceDetailsFragment.ARG_SELECTED_PLACE_ID, response.getId());
                args.putParcelable(PlaceDetailsFragment.ARG_SELECTED_PLACE_LATLNG, location);
            }

            fragment = new PlaceDetailsFragment();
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
            fragment.waterfall("delete");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
