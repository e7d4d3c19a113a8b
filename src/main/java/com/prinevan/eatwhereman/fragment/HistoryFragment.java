/*
 * Lists the venues the venue repository returns for history, each row with name, rating, address
 * and photo. On first creation nothing loads until waterfall(EVENT_SHOW); pull-to-refresh,
 * EVENT_REFRESH, an OK result from the details screen and recreation from saved state all reload.
 * Each load runs fetchForHistoryListing on a pool thread, then setFormData builds a new adapter
 * and click listener and stops the refresh spinner. Scroll gestures animate the toolbar, and the
 * selected position is saved across recreation.
 */
package com.prinevan.eatwhereman.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.quarezo.models.Location;

import com.bumptech.glide.Glide;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.prinevan.eatwhereman.R;
import com.prinevan.eatwhereman.StandardEventListener;
import com.prinevan.eatwhereman.Util;
import com.prinevan.eatwhereman.activity.PlaceDetailsActivity;
import com.prinevan.eatwhereman.domain.foursquare.MyVenue;
import com.prinevan.eatwhereman.domain.foursquare.MyVenuePhoto;
import com.prinevan.eatwhereman.util.MyUtil;
import com.braratra.inglablib.list.BaseViewHolder;
import com.braratra.inglablib.list.StandardListAdapter;

import java.util.List;

/**
 * Display list of the visited places
 */
public class HistoryFragment extends BaseFragment implements StandardEventListener {

    /**
     * Bundle key for the saved list position.
     */
    private static final String SAVED_SCROLL_POS = "extra recreate";
    private SwipeRefreshLayout lytSwipeRefresh;
    private ObservableListView historyListView;
    /**
     * Matched in onActivityResult to reload after the details screen.
     */
    private static final int REQ_CODE_SELECTED_PLACE = 109;
    /**
     * Null until the first load finishes. waterfall(EVENT_SHOW) relies on that to load only once.
     */
    private List<MyVenue> places;

    private void initSwipeRefreshLayout() {
        // Applies the shared styling first, then wires a swipe to a full reload.
        Util.initSwipeRefreshLayout(lytSwipeRefresh);

        lytSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadFormData();
            }
        });
    }

    private void loadFormData() {
        MyUtil.logd("History set form data");

        // Skips the load entirely when the repository lookup yields null.
        if (getMyVenueRepository() == null) return;

        new AsyncTask<Void, Void, List<MyVenue>>() {

            @Override
            protected List<MyVenue> doInBackground(Void... params) {
                // Assigned on the worker thread, while the old rows may still be shown; a click
                // reads its row from the shown adapter.
                places = getMyVenueRepository().fetchForHistoryListing();
                return places;
            }

            @Override
            protected void onPostExecute(List<MyVenue> items) {
                // A detached fragment drops the result, so setRefreshing(false) is not reached
                // either.
                if (getActivity() == null) return;
                setFormData(items);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setFormData(List<MyVenue> places) {
        // A new adapter is built on each load rather than updating the existing one.
        final StandardListAdapter adapter = new StandardListAdapter<MyVenue>(
                getApplicationContext(),
                R.layout.listitem_place,
                places) {

            @Override
            public View getView(int pos, MyVenue place, View view, BaseViewHolder holder, ViewGroup parent) {
                ViewHolder viewHolder = (ViewHolder) holder;

                viewHolder.txtTitle.setText(place.getName());
                // Concatenating with an empty string passes text to setText, not a number that the
                // int overload would take as a resource id.
                viewHolder.txtRating.setText(place.getRating() + "");

                Location location = place.getLocation();
                String addr;
                // The address is shown only when both cross street and city are present; a venue
                // with a city but no cross street shows a blank line.
                if (location.getCrossStreet() != null && location.getCity() != null) {
                    addr = location.getCrossStreet() + " " + location.getCity();
                } else {
                    addr = "";
                }
                viewHolder.txtAddress.setText(addr);

                loadImage(viewHolder.imgPhoto, place);

                return view;
            }

            @Override
            public BaseViewHolder getViewHolder(View view) {
                // Looks up the row's four views once so getView can reuse them on recycled rows.
                ViewHolder viewHolder = new ViewHolder();

                viewHolder.txtTitle = (TextView) view.findViewById(R.id.txt_title);
                viewHolder.txtRating = (TextView) view.findViewById(R.id.txt_rating);
                viewHolder.txtAddress = (TextView) view.findViewById(R.id.txt_addr);
                viewHolder.imgPhoto = (ImageView) view.findViewById(R.id.img_picture);

                return viewHolder;
            }

            private void loadImage(ImageView imgView, MyVenue place) {
                MyVenuePhoto myVenuePhoto = place.getMyVenuePhoto();
                // Builds the photo address from the venue photo's prefix and suffix with a 200 by
                // 200 size.
                String photoUrl = Util.getImageUrlFromPhotoItem(myVenuePhoto.getPrefix(), myVenuePhoto.getSuffix(), 200, 200);

                // Glide loads asynchronously into the row image; using the application context
                // ties the request to the application's lifecycle, not the fragment's.
                Glide.with(getApplicationContext())
                        .load(photoUrl)
                        .into(imgView);
            }
        };

        // assign list view adapter
        historyListView.setAdapter(adapter);
        // The click listener is set again after every adapter swap, and the pull-to-refresh
        // spinner is stopped once data is shown.
        setViewOnItemClickListener(historyListView);
        lytSwipeRefresh.setRefreshing(false);
    }

    private void setViewOnItemClickListener(AbsListView view) {
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity().getApplicationContext(), PlaceDetailsActivity.class);
                // The clicked row's venue is passed whole; the cast needs MyVenue to be
                // Parcelable.
                intent.putExtra(PlaceDetailsFragment.ARG_SELECTED_PLACE, (Parcelable) parent.getItemAtPosition(position));

                // The row image is the shared element of the transition, matched by the transition
                // name from R.string.se_place.
                View sharedView = view.findViewById(R.id.img_picture);
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                        sharedView,
                        getString(R.string.se_place));

                // Started through the activity, so the result reaches the activity's
                // onActivityResult with this request code; the fragment's handler below sees it
                // only when the activity passes it on.
                getActivity().startActivityForResult(intent, REQ_CODE_SELECTED_PLACE, options.toBundle());
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_history;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        MyUtil.logd("History fragment on activity result: " + requestCode + ", " + resultCode);

        // Only an OK result for REQ_CODE_SELECTED_PLACE reloads; other results leave the list as
        // it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQ_CODE_SELECTED_PLACE:
                    loadFormData();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        lytSwipeRefresh = (SwipeRefreshLayout) contextView.findViewById(R.id.lyt_swip_refresh);
        historyListView = (ObservableListView) contextView.findViewById(R.id.list_history);

        initSwipeRefreshLayout();

        // Only the end of a touch gesture matters: it shows or hides the toolbar depending on the
        // scroll state.
        historyListView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {

            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

            }

            @Override
            public void onDownMotionEvent() {

            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {
                Util.animateToolbarOnScroll(scrollState, getBaseActivity());
            }
        });

        // The list is reloaded here only on recreation; on first creation loading waits for
        // waterfall(EVENT_SHOW). The saved position is applied while the load is still running.
        if (savedInstanceState != null) {
            loadFormData();
            // getInt gives 0 when the key is absent.
            int selectedPos = savedInstanceState.getInt(SAVED_SCROLL_POS);

            historyListView.setSelection(selectedPos);
        }

        return contextView;
    }

    /**
     * Saves the list's selected position, which is AdapterView.INVALID_POSITION (-1) when no item
     * is selected; that value is what setSelection receives on recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // store list view selected position
        outState.putInt(SAVED_SCROLL_POS, historyListView.getSelectedItemPosition());
    }

    @Override
    public void waterfall(Object... args) {
        // The first argument must be a String: any other type throws ClassCastException, and null
        // throws NullPointerException on equals.
        String data = (String) args[0];

        if (data.equals(EVENT_SHOW)) {
            if (places == null) {
                loadFormData();
            }
        } else if (data.equals(EVENT_REFRESH)) {
            // A refresh reloads even when the list has already been loaded.
            loadFormData();
        }
    }

    /**
     * Holds one row's four views, filled by getViewHolder and read by getView.
     */
    static class ViewHolder extends BaseViewHolder {
        public TextView txtTitle;
        public TextView txtRating;
        public TextView txtAddress;
        public ImageView imgPhoto;
    }

}
