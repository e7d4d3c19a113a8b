/*
 * Shows the user's favorite venues in a list. loadFormData reads them from the favorites
 * repository on a pool thread, switches the progress bar, list and placeholder around the load,
 * and hands the result to setFormData, which builds the adapter once and afterwards only replaces
 * its data. Tapping a row opens the details screen for a result; an OK result or a "refresh" event
 * through waterfall reloads the list. The three view fields set in onCreateView must be assigned
 * before any load, since every step touches them.
 */
package com.prinevan.eatwhereman.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.prinevan.eatwhereman.R;
import com.prinevan.eatwhereman.activity.PlaceDetailsActivity;
import com.prinevan.eatwhereman.domain.foursquare.MyVenue;
import com.prinevan.eatwhereman.list.adapter.FavoriteVenueAdapter;

import java.util.List;

public class FavoriteFragment extends BaseFragment {

    private FavoriteVenueAdapter adapter;
    private ObservableListView listView;
    private ProgressBar progressBar;
    private TextView txtPlaceholder;

    private static final int REQ_CODE_GO_DETAILS = 1;

    private void loadFormData() {
        // onPreExecute runs on the UI thread before the fetch; the thread pool executor keeps this
        // task from queuing behind other AsyncTasks on the default serial executor.
        new AsyncTask<Void, Void, List<MyVenue>>() {

            @Override
            protected List<MyVenue> doInBackground(Void... params) {
                return getFavoriteVenueRepository().fetchAllFavoriteVenues();
            }

            @Override
            protected void onPostExecute(List<MyVenue> venues) {
                // The fetch can finish after the fragment is detached; the result is then dropped
                // because the views and context are no longer usable.
                if (getActivity() == null) return;
                showContent(true);
                showProgressBar(false);
                showPlaceholder(false);
                setFormData(venues);
            }

            @Override
            protected void onPreExecute() {
                showProgressBar(true);
                showContent(false);
                showPlaceholder(false);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The first call for a list view creates the adapter and click listener; later calls only swap
     * the data. The empty placeholder is shown only on that first call, because a reload hides it
     * before setData.
     */
    private void setFormData(List<MyVenue> venues) {
        if (adapter != null && listView.getAdapter() == adapter) {
            adapter.setData(venues);
        } else {
            // With zero favorites on the first load, this hides the list again right after
            // onPostExecute showed it.
            if (venues.isEmpty()) {
                showPlaceholder(true);
                showContent(false);
            }

            adapter = new FavoriteVenueAdapter(getApplicationContext(), venues);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The venue is read from the adapter at click time, so a row reflects the
                    // latest setData.
                    MyVenue selectedVenue = adapter.getItem(position);

                    Intent intent = new Intent(getApplicationContext(), PlaceDetailsActivity.class);
                    // The details screen gets the venue id, its location and a boolean flag under
                    // the literal key below.
                    intent.putExtra(PlaceDetailsFragment.ARG_SELECTED_PLACE_ID, selectedVenue.getId());
                    intent.putExtra(PlaceDetailsFragment.ARG_SELECTED_PLACE_LATLNG, selectedVenue.getLocation());
                    intent.putExtra("from nearby fragment", true);
                    // Started from the fragment, so the result comes back to this fragment's
                    // onActivityResult under REQ_CODE_GO_DETAILS.
                    startActivityForResult(intent, REQ_CODE_GO_DETAILS);
                }
            });

        }
    }

    private void showContent(boolean visible) {
        listView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void showPlaceholder(boolean visible) {
        txtPlaceholder.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void showProgressBar(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_favorite;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results and other request codes leave the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQ_CODE_GO_DETAILS:
                    loadFormData();
                    break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Must run after super.onCreateView, which inflates contextView; before that
        // getContextView returns null.
        listView = (ObservableListView) getContextView().findViewById(R.id.list_data);
        progressBar = (ProgressBar) getContextView().findViewById(R.id.progress_bar);
        txtPlaceholder = (TextView) getContextView().findViewById(R.id.txt_placeholder);

        // Every view creation starts a load at once, with the progress bar shown and the list
        // hidden until it ends.
        loadFormData();

        return getContextView();
    }

    /**
     * "refresh" reloads the favorites, which change on other screens, once the list is there.
     */
    @Override
    public void waterfall(Object... args) {
        // Calling equals on the constant means a null first argument is ignored, while an empty
        // args array throws.
        if (EVENT_REFRESH.equals(args[0]) && listView != null) loadFormData();
    }
}
