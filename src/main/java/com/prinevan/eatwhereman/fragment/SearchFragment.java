/*
 * Fetches places near the device's GPS position, lists them and opens a details screen when a row
 * is tapped. GPS updates are registered in onResume and removed in onStop, and only the first fix
 * is kept in location. The load button builds a PlaceQuery from that fix and the stored distance
 * preference, then sends the start and the result of the request through waterfall. waterfall
 * moves loadingState among 0 (load button), 1 (progress) and 2 (list), and rebuilds the adapter
 * from the parsed places.
 */
package com.prinevan.eatwhereman.fragment;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prinevan.eatwhereman.PrefKey;
import com.prinevan.eatwhereman.R;
import com.prinevan.eatwhereman.StandardEventListener;
import com.prinevan.eatwhereman.Util;
import com.prinevan.eatwhereman.activity.PlaceDetailsActivity;
import com.prinevan.eatwhereman.domain.query.PlaceQuery;
import com.prinevan.eatwhereman.domain.response.PlaceResponse;
import com.prinevan.eatwhereman.webservice.PlacesWebService;
import com.prinevan.skywebservice.library.webservice.Response;
import com.prinevan.skywebservice.library.webservice.WebServiceListener;
import com.braratra.inglablib.list.BaseViewHolder;
import com.braratra.inglablib.list.StandardListAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment implements LocationListener, StandardEventListener {

    private ProgressBar progressBar;
    private StandardListAdapter<PlaceResponse> adapter;
    private ListView placeListview;
    private Button btnLoadFood;
    private LocationManager lm;
    /**
     * First GPS fix received; it stays null until one arrives, and the load button will not search
     * while it is null.
     */
    private Location location;

    /**
     * Rows shown by the list. waterfall replaces this list rather than appending to it, which is
     * why setFormData builds a new adapter each time.
     */
    private List<PlaceResponse> placesData = new ArrayList<PlaceResponse>();

    /**
     * 0 shows the load button, 1 the progress bar and 2 the list; it changes only through
     * setLoadingState.
     */
    private int loadingState = 0;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_search;
    }

    public int getLoadingState() {
        return this.loadingState;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // onResume and onStop use this manager, and in the fragment lifecycle onCreateView runs
        // before both of them.
        this.lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // These lookups read contextView after the super call above.
        this.placeListview = (ListView) contextView.findViewById(R.id.list_data);
        this.btnLoadFood = (Button) contextView.findViewById(R.id.btn_load_food);
        this.progressBar = (ProgressBar) contextView.findViewById(R.id.progress_bar);

        // Binds the still-empty placesData so the list has an adapter before any search.
        setFormData();
        setViewOnClickListener(btnLoadFood);

        return contextView;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Later fixes are ignored, so every search uses the position from the first fix this
        // fragment received.
        if (this.location == null) {
            this.location = location;
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // GPS provider only, at most one update per 2000 ms and only after 10 m of movement; the
        // updates are removed in onStop.
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 10, this);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onStop() {
        super.onStop();
        lm.removeUpdates(this);
    }

    // INTERNAL FUNCTIONS

    private void setFormData() {
        // The adapter wraps the current placesData object, so setFormData must run again whenever
        // placesData is replaced.
        this.adapter = new StandardListAdapter<PlaceResponse>(getActivity(), R.layout.listitem_place, this.placesData) {
            @Override
            public View getView(int position, PlaceResponse data, View contextView, BaseViewHolder viewHolder, ViewGroup parent) {
                TextView txtTitle = (TextView) contextView.findViewById(R.id.txt_title);
                TextView txtRating = (TextView) contextView.findViewById(R.id.txt_rating);
                ImageView imgPicture = (ImageView) contextView.findViewById(R.id.img_picture);

                txtTitle.setText(data.getName());

                // Concatenating with an empty string turns the rating into text, so a rating of
                // 4.5 shows as "4.5".
                if (data.getRating() != null) {
                    txtRating.setText(data.getRating() + "");
                }

                // Uses the first photo's reference when there is at least one photo, otherwise the
                // icon. Either value goes into a 100 by 100 PlaceQuery, and
                // PlacesWebService.getPlaceImageUrl turns that query into the URL Picasso loads.
                String imgUrl = data.getPhotos().length > 0 ? data.getPhotos()[0].getPhotoReference() : data.getIcon();
                PlaceQuery p = new PlaceQuery(imgUrl, 100, 100);

                Picasso.with(getApplicationContext())
                        .load(PlacesWebService.getPlaceImageUrl(p))
                        .into(imgPicture);

                return contextView;
            }
        };

        this.placeListview.setAdapter(this.adapter);
        setListOnItemClickListener(this.placeListview);
    }

    private void setListOnItemClickListener(final AbsListView view) {
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
                // The tapped place is taken from the adapter at the clicked position and passed to
                // PlaceDetailsActivity in the intent.
                if (view == placeListview) {
                    PlaceResponse selectedPlace = adapter.getItem(position);
                    Intent intent = new Intent(getActivity(), PlaceDetailsActivity.class);
                    // PlaceDetailsActivity reads the place under the same key.
                    intent.putExtra(PlaceDetailsFragment.ARG_SELECTED_PLACE, selectedPlace);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Exactly one of the three views is visible afterwards; any value other than 1 or 2 falls back
     * to showing the load button.
     */
    private void setLoadingState(int state) {
        this.loadingState = state;

        switch (state) {
            case 1:
                this.btnLoadFood.setVisibility(View.GONE);
                this.progressBar.setVisibility(View.VISIBLE);
                this.placeListview.setVisibility(View.GONE);
                break;
            case 2:
                this.btnLoadFood.setVisibility(View.GONE);
                this.progressBar.setVisibility(View.GONE);
                this.placeListview.setVisibility(View.VISIBLE);
                break;
            default:
                this.btnLoadFood.setVisibility(View.VISIBLE);
                this.progressBar.setVisibility(View.GONE);
                this.placeListview.setVisibility(View.GONE);
        }
    }

    private void setViewOnClickListener(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.btn_load_food:
                        // With no fix yet, the user only gets a toast and no request is sent.
                        if (location == null) {
                            getViewUtil().toast("To search nearby restaurants, you need to enable your GPS");
                            break;
                        }
                        waterfall(EVENT_SHAKE_BEFORE);
                        // The radius comes from the stored distance string, with "100" when none
                        // is stored; a stored "500" gives a radius of 500.
                        int radius = Integer.parseInt((String) getFileUtil().getPreference(PrefKey.PREF_DISTANCE, "100"));
                        PlaceQuery query = new PlaceQuery(new PlaceQuery.PlaceLocation(location.getLatitude(),
                                location.getLongitude()), radius);
                        new PlacesWebService(getActivity()).getNearbyPlaces(query, new WebServiceListener() {
                            @Override
                            public void onReceive(Response response, boolean success) {
                                // The reply can arrive after the fragment has lost its activity;
                                // getActivity() then returns null and the result is dropped.
                                if (getActivity() != null) waterfall(EVENT_SHAKE_AFTER, response);
                            }
                        });
                        break;
                }
            }
        });
    }

    @Override
    public void waterfall(Object... params) {
        // params[0] names the event. For EVENT_SHAKE_AFTER, params[1] must be the Response.
        String eventType = (String) params[0];

        if (eventType.equals(EVENT_SHAKE_BEFORE)) {
            setLoadingState(1);
        } else if (eventType.equals(EVENT_SHAKE_AFTER)) {
            Response response = (Response) params[1];

            // Both the transport success and Util.isGoogleResponseSuccess must hold. Otherwise the
            // screen returns to the load button so the user can try again.
            if (response.success() && Util.isGoogleResponseSuccess(response)) {
                // The parsed list replaces placesData, so setFormData rebinds a new adapter before
                // the list is shown.
                this.placesData = PlaceResponse.getPlaceResponses(response.getResponse());
                setFormData();

                setLoadingState(2);
            } else {
                setLoadingState(0);
            }
        }
    }
}
