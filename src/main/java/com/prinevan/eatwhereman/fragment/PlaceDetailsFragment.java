/*
 * Shows one venue in detail. It fetches the full venue from the Foursquare service, fills the
 * name, address, rating, phone, distance, photo and tip preview views, and centres a map on the
 * venue. Venues arrive as waterfall events: a shake delivers a list from which a not yet shown
 * venue is drawn at random, while the show events pass either a venue or an id with a location.
 * showRestaurantOnMap is the common path. It sets the loading state and the favourite icon,
 * requests the details, and on success stores the result as selectedPlace, saves it to history
 * unless opened from the nearby list, fills the views and moves the map. selectedPlace,
 * photoItemId and fromNearbyFragment survive recreation through the saved instance state.
 */
package com.prinevan.eatwhereman.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.quarezo.listeners.FoursquareVenueDetailsRequestListener;
import br.com.quarezo.models.Contact;
import br.com.quarezo.models.Location;
import br.com.quarezo.models.PhotoItem;
import br.com.quarezo.models.PhotosGroup;
import br.com.quarezo.models.Tip;
import br.com.quarezo.models.TipGroup;
import br.com.quarezo.models.Venue;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.prinevan.eatwhereman.PrefKey;
import com.prinevan.eatwhereman.R;
import com.prinevan.eatwhereman.StandardEventListener;
import com.prinevan.eatwhereman.Util;
import com.prinevan.eatwhereman.activity.MainActivity;
import com.prinevan.eatwhereman.activity.PlaceTipsActivity;
import com.prinevan.eatwhereman.domain.foursquare.MyVenue;
import com.prinevan.eatwhereman.domain.foursquare.MyVenuePhoto;
import com.prinevan.eatwhereman.list.adapter.PlaceReviewAdapter;
import com.prinevan.eatwhereman.util.MyUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Receives taps on the phone and favourite views through View.OnClickListener, and events from the
 * hosting screen through StandardEventListener.waterfall.
 */
public class PlaceDetailsFragment extends BaseFragment implements View.OnClickListener, StandardEventListener {

    /**
     * Bundle keys written in onSaveInstanceState; onCreateView reads the venue, photo id and
     * nearby flag back.
     */
    private static final String SAVED_VENUE = "venue";
    private static final String SAVED_PHOTO_ITEM_ID = "photo item id";
    private static final String SAVED_RECREATED = "fragment recreated";
    private static final String SAVED_FROM_NEARBY_FRAG = "from nearby fragment";
    /**
     * Used both as the camera zoom in gotoMap and as the z parameter of the geo URI in
     * performOpenLocation.
     */
    private static final float ZOOM_FACTOR = 13.0f;

    /**
     * Argument keys read in onCreateView; when both an id and a venue are passed, the id path
     * wins.
     */
    public static final String ARG_SELECTED_PLACE_ID = "selected place id";
    public static final String ARG_SELECTED_PLACE_LATLNG = "selected place lat lng";
    public static final String ARG_SELECTED_PLACE = "selected place";
    /**
     * Pixel size used both when building the photo URL and as the Glide target's width and height.
     */
    private final int IMAGE_SIZE = 1200;

    /**
     * While true, fetched venues are not saved to history and the refresh preference is not set;
     * the id-based show event sets it.
     */
    private boolean fromNearbyFragment = false;

    private MapView mapView;
    private GoogleMap map;
    private TextView txtname;
    private TextView txtphone;
    private TextView txtaddr;
    private TextView txtRating;
    private TextView txtDistance;
    private TextView btnGotoLocation;
    private ImageView imgPicture;
    private ImageView imgFavorite;
    private ProgressBar progressBar;
    private ObservableScrollView scrollView;
    private String selectedVenueId;
    /**
     * Id of the first photo of the current venue; it is passed to Util.saveImageToSdCard together
     * with the loaded bitmap.
     */
    private String photoItemId;

    private Venue selectedPlace;
    /**
     * Last list delivered by a shake; unshownPlaces below is the pool that picks are drawn from
     * and removed from.
     */
    private List<Venue> placesData = new ArrayList<Venue>();
    private List<Venue> unshownPlaces = new ArrayList<Venue>();
    private LinearLayout lytReview;
    private LinearLayout lytPlaceholder;
    private LinearLayout lytContent;
    private LinearLayout lytDetailsContainer;

    public PlaceDetailsFragment() {}

    /**
     * Copies into a fresh list, so removing picks from the pool leaves the delivered list
     * unchanged.
     */
    private void copyPlaces(List<Venue> places) {
        unshownPlaces = new ArrayList<>();
        for (Venue e : places) unshownPlaces.add(e);
    }

    private void gotoMap(double lat, double lng) {
        gotoMap(lat, lng, ZOOM_FACTOR);
    }

    /**
     * Clears the map first, so only the current venue's marker is shown. If the fragment has no
     * activity, nothing is moved.
     */
    private void gotoMap(double lat, double lng, float zoom) {
        if (getActivity() == null) {
            MyUtil.loge("Place Details gotomap, activity null");
            return ;
        }

        map.clear();
        // Runs before CameraUpdateFactory is used, since that factory needs the Maps API
        // initialised.
        MapsInitializer.initialize(getActivity());
        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom);
        map.animateCamera(cu);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(lat, lng));
        map.addMarker(markerOptions);


    }

    /**
     * Does nothing when the map view has no map yet. In that case the go-to-location button also
     * gets no listener. Scroll, zoom and rotate gestures are off, so the map acts as a fixed
     * preview. Tapping it opens the location in an external app instead.
     */
    private void initializeMap() {
        if (mapView.getMap() != null) {
            map = mapView.getMap();
            map.setMyLocationEnabled(false);
            map.setBuildingsEnabled(true);
            map.setIndoorEnabled(true);
            map.getUiSettings().setCompassEnabled(true);
            map.getUiSettings().setMyLocationButtonEnabled(true);
            map.getUiSettings().setScrollGesturesEnabled(false);
            map.getUiSettings().setZoomGesturesEnabled(false);
            map.getUiSettings().setRotateGesturesEnabled(false);

            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    performOpenLocation();
                }
            });

            getUtil().setFontAwesome(btnGotoLocation);
            setViewOnClickListener(btnGotoLocation);


        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_place_details;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mapView = (MapView) contextView.findViewById(R.id.mapview);
        txtname = (TextView) contextView.findViewById(R.id.txt_name);
        txtphone = (TextView) contextView.findViewById(R.id.txt_phone);
        txtaddr = (TextView) contextView.findViewById(R.id.txt_addr);
        txtRating = (TextView) contextView.findViewById(R.id.txt_rating);
        txtDistance = (TextView) contextView.findViewById(R.id.txt_distance);
        btnGotoLocation = (TextView) contextView.findViewById(R.id.btn_goto_location);
        imgPicture = (ImageView) contextView.findViewById(R.id.img_picture);
        imgFavorite = (ImageView) contextView.findViewById(R.id.img_favorite);
        progressBar = (ProgressBar) contextView.findViewById(R.id.progress_bar);
        lytDetailsContainer = (LinearLayout) contextView.findViewById(R.id.lyt_details_container);
        lytContent = (LinearLayout) contextView.findViewById(R.id.lyt_content);
        lytPlaceholder = (LinearLayout) contextView.findViewById(R.id.lyt_placeholder);
        lytReview = (LinearLayout) contextView.findViewById(R.id.lyt_reviews);

        scrollView = (ObservableScrollView) contextView.findViewById(R.id.scroll_view);
        // The map view's state is kept in its own nested bundle under "mapViewSaveState", matching
        // what onSaveInstanceState writes.
        Bundle mapViewSaveState = (savedInstanceState != null)
                ? savedInstanceState.getBundle("mapViewSaveState") : null;
        mapView.onCreate(mapViewSaveState);

        txtphone.setOnClickListener(this);
        imgFavorite.setOnClickListener(this);

        // Starts in the placeholder state until a venue has been fetched.
        showProgressBar(1);

        initializeMap();

        scrollView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
                // Parallax: the image moves a third of the scroll distance, e.g. scrollY 300 gives
                // a translation of 100.
                imgPicture.setTranslationY(scrollY / 3.0f);
            }

            @Override
            public void onDownMotionEvent() {
            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {
                Util.animateToolbarOnScroll(scrollState, getBaseActivity());

            }
        });

        // A restored venue is shown again through showRestaurantOnMap, which fetches its details
        // anew rather than reusing the saved copy.
        if (savedInstanceState != null) {
            photoItemId = savedInstanceState.getString(SAVED_PHOTO_ITEM_ID);
            fromNearbyFragment = savedInstanceState.getBoolean(SAVED_FROM_NEARBY_FRAG);
            selectedPlace = savedInstanceState.getParcelable(SAVED_VENUE);
            if (selectedPlace != null) {
                showRestaurantOnMap(selectedPlace);
            }
        }

        // Arguments are read after the restore, so a venue passed in arguments is shown again even
        // when a saved one was restored.
        if (getArguments() != null) {
            String passedVenueId = getArguments().getString(ARG_SELECTED_PLACE_ID);
            Location passedLocation = getArguments().getParcelable(ARG_SELECTED_PLACE_LATLNG);
            MyVenue passedVenue = getArguments().getParcelable(ARG_SELECTED_PLACE);

            if (passedVenueId != null) {
                waterfall("event show with venueId", passedVenueId, passedLocation);
            } else if (passedVenue != null) {
                waterfall(EVENT_SHOW, passedVenue);
            }

        }

        ViewCompat.setTransitionName(imgPicture, getString(R.string.se_place));
        return contextView;
    }

    /**
     * These lifecycle callbacks are forwarded to the MapView, which needs them to manage its own
     * rendering and resources.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * Asks for confirmation first. On confirm it deletes the history row with the venue's id and
     * finishes the activity with RESULT_OK, so the caller can reload.
     */
    private void performDelete() {
        if (selectedPlace != null) {
            getViewUtil().showSelectionPopup("Delete",
                    "Delete this restaurant from your search history?", "Delete", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            getMyVenueRepository().deleteBy("id", selectedPlace.getId());
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    }, null, null);
        }

    }

    /**
     * Builds a geo URI with the coordinates repeated as the query so the receiving map app drops a
     * pin there. For example, lat 1.3 and lng 103.8 give "geo:1.3,103.8?q=1.3,103.8&z=13.0".
     */
    private void performOpenLocation() {
        MyUtil.logd("perform open location = " + selectedPlace);
        if (selectedPlace != null) {
            double latitude = selectedPlace.getLocation().getLat();
            double longitude = selectedPlace.getLocation().getLng();
            String uri = "geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude + "&z="+ZOOM_FACTOR;
            startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse(uri)));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The new Bundle starts as a copy of outState's current entries. The map view adds its
        // state to it, and it is then stored nested under "mapViewSaveState".
        Bundle mapViewSaveState = new Bundle(outState);
        mapView.onSaveInstanceState(mapViewSaveState);
        outState.putBundle("mapViewSaveState", mapViewSaveState);
        super.onSaveInstanceState(outState);

        outState.putParcelable(SAVED_VENUE, selectedPlace);
        outState.putBoolean(SAVED_RECREATED, true);
        outState.putString(SAVED_PHOTO_ITEM_ID, photoItemId);
        outState.putBoolean(SAVED_FROM_NEARBY_FRAG, fromNearbyFragment);


    }

    /**
     * Saves only the first photo of the first group, stamped with the current time and the venue
     * id; when there are no groups or items, nothing is saved.
     */
    private void saveVenuePhotoToDb(Venue place) {
        if (place.getPhotos() != null) {
            List<PhotosGroup> photoGroups = place.getPhotos().getGroups();
            if ((photoGroups != null) && (photoGroups.size() > 0)) {
                List<PhotoItem> photoItems = photoGroups.get(0).getItems();
                if ((photoItems != null) && (photoItems.size() > 0)) {
                    PhotoItem photoItem = photoGroups.get(0).getItems().get(0);
                    MyVenuePhoto myVenuePhoto = new MyVenuePhoto(photoItem);
                    myVenuePhoto.setModifiedDate(System.currentTimeMillis());
                    myVenuePhoto.setVenueid(place.getId());
                    MyUtil.logd("saving photo: " + myVenuePhoto.getPhotoId());
                    getMyVenuePhotoRepository().save(myVenuePhoto);
                }
            }
        }
    }

    /**
     * A null venue is only logged. Otherwise the venue and its first photo are written on an
     * AsyncTask background thread, with the given distance set explicitly on the stored copy.
     */
    private void saveVenueToDb(final Venue place, final double distance) {

        if (place == null) {
            MyUtil.loge("PlaceDetailsFragment: venue is null");
            return ;
        }

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                Date now = new Date();
                long timestamp = now.getTime();

                MyVenue myVenue = new MyVenue(place);
                myVenue.getLocation().setDistance(distance);
                myVenue.setModifiedDate(timestamp);
                getMyVenueRepository().save(myVenue);

                saveVenuePhotoToDb(place);

                return null;
            }
        }.execute();

    }

    private void setFormData() {

        // An empty pool means there is nothing to show, so the placeholder comes back instead of
        // stale content, and the next shake may search again.
        if (unshownPlaces.size() == 0) {
            MyUtil.loge("placesData size is 0");
            getPlacesService().setIsLoadingNearbyRestaurant(false);
            showProgressBar(1);
            // bring back place holder
            return ;
        }


        Random rand = new Random();
        // With a single venue the pick stays 0 and no random number is drawn. With three venues,
        // for example, pick is 0, 1 or 2.
        int pick = 0;
        // Removing the pick makes unshownPlaces a pool of venues not yet shown, so repeated shakes
        // do not repeat a venue until the pool empties and is refilled.
        if (unshownPlaces.size() > 1) pick = rand.nextInt(unshownPlaces.size());

        selectedPlace = unshownPlaces.get(pick);
        unshownPlaces.remove(pick);

        // The pick is only a summary; its full details are fetched there, and the places service
        // records it as the selected venue.
        showRestaurantOnMap(selectedPlace);

        getPlacesService().saveSelectedVenue(selectedPlace);
    }

    /**
     * 0 is loading, 1 is placeholder and 2 is content. The picture is hidden only in the
     * placeholder state, and any other value leaves visibility unchanged.
     */
    private void showProgressBar(int state) {

        switch (state) {
            case 0: // loading
                progressBar.setVisibility(View.VISIBLE);
                lytPlaceholder.setVisibility(View.GONE);
                lytContent.setVisibility(View.GONE);
                imgPicture.setVisibility(View.VISIBLE);
                break ;
            case 1: // placeholder
                progressBar.setVisibility(View.GONE);
                lytPlaceholder.setVisibility(View.VISIBLE);
                lytContent.setVisibility(View.GONE);
                imgPicture.setVisibility(View.GONE);

                break ;

            case 2: // show data
                progressBar.setVisibility(View.GONE);
                lytPlaceholder.setVisibility(View.GONE);
                lytContent.setVisibility(View.VISIBLE);
                imgPicture.setVisibility(View.VISIBLE);
                break ;
        }

    }

    /**
     * Returns early when detached or given null. setTextViewValue hides any field whose value is
     * null or an empty string.
     */
    private void setFormDataOnRandom(Venue selectedPlace) {
        if (getActivity() == null) {
            MyUtil.loge("activity is null");
            return;
        }

        if (selectedPlace == null) {
            MyUtil.loge("No place details to fill");
            return ;
        }

        setTextViewValue(txtname, selectedPlace.getName());

        List<String> addrLines = selectedPlace.getLocation().getFormattedAddress();

        // Only the first formatted address line is shown. An empty or missing list gives "", which
        // hides the view.
        setTextViewValue(txtaddr, (addrLines!=null && addrLines.size() > 0) ?
                addrLines.get(0) : "");
        setTextViewValue(txtRating, selectedPlace.getRating());

        Contact c = selectedPlace.getContact();
        // A missing contact or phone falls back to two spaces. That is not equal to "", so the
        // phone view stays visible, and a tap dials an empty number after trimming.
        setTextViewValue(txtphone, c != null ? c.getFormattedPhone() != null ? c.getFormattedPhone() : "  " : "  ");
        if (selectedPlace.getLocation() != null) {
            setTextViewValue(txtDistance, Util.getFormattedDistance(getApplicationContext(), selectedPlace.getLocation().getDistance()));
        }


        // Only the first item of the first photo group is loaded. photoItemId is updated before
        // the asynchronous load starts.
        List<PhotosGroup> photos = (selectedPlace.getPhotos() != null) ? selectedPlace.getPhotos().getGroups() : null;
        if (!(photos == null || photos.size() == 0)) {
            List<PhotoItem> items = photos.get(0).getItems();
            if (!(items == null || items.size() == 0)) {
                PhotoItem item = items.get(0);
                String url = Util.getImageUrlFromPhotoItem(item, IMAGE_SIZE, IMAGE_SIZE);
                photoItemId = item.getId();

                Glide.with(getApplicationContext()).load(url).asBitmap().into(new SimpleTarget<Bitmap>(IMAGE_SIZE, IMAGE_SIZE) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // The bitmap can arrive after the fragment has detached, so views and the
                        // context are touched only while an activity is attached.
                        if (getActivity() != null) {
                            imgPicture.setImageBitmap(resource);
                            Util.saveImageToSdCard(getApplicationContext(), photoItemId, resource);
                        }


                    }

                });


            }
        }

        showRestaurantReviews(selectedPlace);
    }

    /**
     * Collects every tip across all groups into all, and the first two into tips for the preview.
     * If more exist, an empty Tip is appended as an extra row. For example, five tips give three
     * rows, while two tips give two.
     */
    private void showRestaurantReviews(Venue venue) {
        if (venue == null) {
            MyUtil.loge("No place found for reviews");
            return ;
        }

        final ArrayList<Tip> all = new ArrayList<>();
        List<Tip> tips = new ArrayList<>();

        List<TipGroup> tipGroup = (venue.getTips() != null && venue.getTips().getGroups() != null) ? venue.getTips().getGroups() : new ArrayList<TipGroup>();
        for (TipGroup e : tipGroup) {
            // show at most two tips as a preview
            for (Tip tip : e.getItems()) {
                if (tips.size() < 2) tips.add(tip);
            }
            all.addAll(e.getItems());
        }

        if (all.size() > tips.size()) {
            tips.add(new Tip());
        }

        // Clears the previous venue's rows so repeated shows do not stack up.
        lytReview.removeAllViews();
        PlaceReviewAdapter adapter = new PlaceReviewAdapter(getApplicationContext(), tips);
        // The adapter only builds row views here; it is not attached to a list view.
        for (int i = 0; i < tips.size(); i++) {
            View v = adapter.getView(i, null, null);
            lytReview.addView(v);
        }
        // A tap anywhere on the review area opens PlaceTipsActivity with the full tip list under
        // "extra tips", not just the preview.
        lytReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PlaceTipsActivity.class);
                intent.putParcelableArrayListExtra("extra tips", all);
                startActivity(intent);
            }
        });



    }

    /**
     * Only an empty String counts as empty here; other objects are shown through string
     * concatenation, e.g. a rating of 8.5 is displayed as "8.5".
     */
    private void setTextViewValue(TextView v, Object val) {
        if ((val == null) || val.equals("")) {
            v.setVisibility(View.GONE);
        } else {
            v.setText("" + val);
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When the go-to-location button is tapped, the map is recentred and its marker redrawn on
     * selectedPlace; nothing happens without a venue.
     */
    private void setViewOnClickListener(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == btnGotoLocation) {
                    if (selectedPlace != null) {
                        gotoMap(selectedPlace.getLocation().getLat(), selectedPlace.getLocation().getLng());
                    }
                } else if (view == mapView) {
                    if (selectedPlace != null) {
                        performOpenLocation();
                    }
                }
            }
        });
    }

    /**
     * arg[0] is the event name, and the rest depends on it. The shake-after event carries an
     * ArrayList of Venue and a boolean showAll. EVENT_SHOW carries a Venue. The id event carries a
     * String id and a Location. Unknown events are ignored.
     */
    @Override
    public void waterfall(Object... arg) {
        String event = (String) arg[0];
        MyUtil.logd("place details fragment waterfall: " + event);

        if (event.equals(EVENT_SHAKE_BEFORE)) {
            showProgressBar(0);
        } else if (event.equals(EVENT_SHAKE_AFTER)) {
            placesData = (ArrayList<Venue>) arg[1];
            boolean showAll = (boolean) arg[2];

            // The pool is refilled only when showAll is set or it has run out. Otherwise the new
            // list is kept in placesData but draws continue from the old pool. With four venues,
            // four shakes show each once, and the fifth refills the pool.
            if (showAll || unshownPlaces.size() == 0) copyPlaces(placesData);

            setFormData();
        } else if (event.equals(EVENT_OPEN_LOCATION)) {
            performOpenLocation();
        } else if (event.equals(EVENT_SHOW)) {
            selectedPlace = (Venue) arg[1];
            showRestaurantOnMap(selectedPlace);
        } else if (event.equals("event show with venueId")) {
            fromNearbyFragment = true;
            String passedVenueId = (String) arg[1];
            Location location = (Location) arg[2];
            // Builds a stub venue with only the id and location. The fetch fills the rest, keeping
            // the stub's distance.
            selectedPlace = new Venue();
            selectedPlace.setId(passedVenueId);
            selectedPlace.setLocation(location);
            showRestaurantOnMap(selectedPlace);
        } else if (event.equals(EVENT_SETTINGS_CHANGED)) {
            // Re-formats the stored distance, so a change in settings shows on the current venue
            // without a new fetch.
            if (selectedPlace != null && selectedPlace.getLocation() != null) {
                Activity myActivity = getActivity();
                if (myActivity instanceof MainActivity) {
                    // only on the main activity the venue distance is updated
                    setTextViewValue(txtDistance, Util.getFormattedDistance(getApplicationContext(), selectedPlace.getLocation().getDistance()));
                }
            }
        } else if (event.equals(EVENT_DELETE)) {
            performDelete();
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the displayed number, trimmed, without placing a call.
     */
    @Override
    public void onClick(View view) {
        if (view == txtphone) {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + txtphone.getText().toString().trim()));
            startActivity(callIntent);
        } else if (view == imgFavorite) {
            // Toggles the favourite flag. Adding saves the venue to the favourites repository,
            // plus its photo if none is stored for it yet; removing deletes the entry by id.
            selectedPlace.setIsFavorite(!selectedPlace.isFavorite());
            if (selectedPlace.isFavorite()) {
                getFavoriteVenueRepository().save(new MyVenue(selectedPlace));
                List<MyVenuePhoto> photos = getMyVenuePhotoRepository().findBy("venue_id", selectedPlace.getId());
                if (photos.size() == 0) {
                    saveVenuePhotoToDb(selectedPlace);
                }
            } else {
                getFavoriteVenueRepository().deleteBy("id", selectedPlace.getId());
            }
            imgFavorite.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), selectedPlace.isFavorite()
                    ? R.drawable.ic_action_love_red : R.drawable.ic_action_love_grey));
            // The caller receives RESULT_OK with the new state under "favorite".
            Intent returnIntent = new Intent();
            returnIntent.putExtra("favorite", selectedPlace.isFavorite());
            getActivity().setResult(Activity.RESULT_OK, returnIntent);
        }
    }

    /**
     * The favourite status is read from the repository before the fetch, so the icon is correct
     * while loading. On error the loading flag is cleared and the placeholder comes back.
     */
    public void showRestaurantOnMap(final Venue place) {

        showProgressBar(0);

        place.setIsFavorite(getFavoriteVenueRepository().isFavorite(place.getId()));
        imgFavorite.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), place.isFavorite()
                ? R.drawable.ic_action_love_red : R.drawable.ic_action_love_grey));
        getFoursquareService().getVenueDetailParallel(place.getId(), new FoursquareVenueDetailsRequestListener() {
            @Override
            public void onError(String errorMsg) {
                getPlacesService().setIsLoadingNearbyRestaurant(false);
                // Switches to the UI thread before touching views, unless the fragment has detached
                // while the request was running.
                if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgressBar(1);
                    }
                });
                MyUtil.loge("FS venue details Exception: " + errorMsg);
            }

            @Override
            public void onVenueDetailFetched(Venue venue) {
                if (getActivity() == null) {
                    return;
                }

                // Content becomes visible before the views are filled, so fields appear as
                // setFormDataOnRandom sets them.
                showProgressBar(2);

                venue.getLocation().setDistance(place.getLocation().getDistance()); // keep distance of the passed place
                venue.setIsFavorite(place.isFavorite());

                // Replaces the stub or summary with the fetched venue, so later taps, deletes and
                // saved state use the full data.
                selectedPlace = venue;
                if (!fromNearbyFragment) {
                    saveVenueToDb(venue, place.getLocation().getDistance());
                }
                setFormDataOnRandom(venue);
                // Clears the loading flag so another nearby search can start.
                getPlacesService().setIsLoadingNearbyRestaurant(false);

                // goto map
                gotoMap(venue.getLocation().getLat(), venue.getLocation().getLng());

                if (!fromNearbyFragment) {
                    // set flag so the previous screen refreshes when going back
                    getFileUtil().savePreference(PrefKey.PREF_NEED_REFRESH, true);
                }

            }
        });
    }
}
