/*
 * Lists nearby venues from Foursquare for the device's location and keeps that list updated as
 * details arrive. loadFormData either shows an enable-GPS button when no location is known, or
 * runs a parallel nearby search for a fixed category. It sorts the results by name, shows them,
 * and then starts one detail request per venue. Each detail result replaces the entry at the same
 * list position, keeping the search distance and the stored favorite flag. isDataLoading blocks
 * pull-to-refresh while details are pending, and fetchDetailsTasks keeps the pending requests so
 * that onDestroy can cancel them. Tapping a row opens PlaceDetailsActivity with the row position
 * as the request code, and the result updates that row's favorite flag.
 */
package com.prinevan.eatwhereman.fragment;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;

import br.com.quarezo.criterias.VenuesCriteria;
import br.com.quarezo.listeners.FoursquareVenueDetailsRequestListener;
import br.com.quarezo.listeners.FoursquareVenuesRequestListener;
import br.com.quarezo.models.Venue;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.prinevan.eatwhereman.PrefKey;
import com.prinevan.eatwhereman.R;
import com.prinevan.eatwhereman.Util;
import com.prinevan.eatwhereman.activity.PlaceDetailsActivity;
import com.prinevan.eatwhereman.list.adapter.NearbyAdapter;
import com.prinevan.eatwhereman.util.MyUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearbyFragment extends BaseFragment {
	private static final int REQ_CODE_GO_DETAILS = 1;
	private ObservableListView listView;
	private NearbyAdapter adapter;
	private ProgressBar progressBar;
	private SwipeRefreshLayout refreshLayout;
	private Button btnEnableGps;
	/**
	 * True from a non-empty search result until the detail request for the last position finishes,
	 * with success or error. It gates pull-to-refresh.
	 */
	private boolean isDataLoading = false;
	private HashMap<String, AsyncTask> fetchDetailsTasks = new HashMap<String, AsyncTask>();//store async tasks for canceling when this fragment is destroyed
	
	/**
	 * Called on creation, on pull-to-refresh and on a location change when no adapter exists. It
	 * toggles the progress bar, list and GPS button into a single state.
	 */
	private void loadFormData() {
		Location location = getPlacesService().getLocation();
		if(location == null) {
			// show enable Gps button
			showEnableGpsButton(true);
			showProgressBar(false);
			showContent(false);
			getViewUtil().toast("To search nearby restaurants, you need to enable your GPS");
			refreshLayout.setRefreshing(false);
		} else {
			showProgressBar(true);
			showContent(false);
			showEnableGpsButton(false);
			
			// The place count comes from the shared preference string. With the default "20", up
			// to 20 venues are requested.
			int numOfPlaces = Integer.parseInt((String) getFileUtil().getPreference(PrefKey.PREF_NUM_OF_PLACES, "20"));
			VenuesCriteria vc = new VenuesCriteria();
			vc.setLocation(getPlacesService().getLocation());
			vc.setQuantity(numOfPlaces);
			// The category is fixed here and does not follow MainFragment's filter.
			vc.setCategoryIds("4d4b7105d754a06374d81259");
			getFoursquareService().getVenuesNearbyParallel(new FoursquareVenuesRequestListener() {
				@Override
				public void onError(final String errorMsg) {
					if(getActivity() != null) {
						MyUtil.loge("FS nearby places Exception: " + errorMsg);
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								getViewUtil().toast(errorMsg);
								// The list comes back, so that a pull to refresh can try again.
								refreshLayout.setRefreshing(false);
								showProgressBar(false);
								showContent(true);
							}
						});
					}
				}

				@Override
				public void onVenuesFetched(final ArrayList<Venue> venues) {
					if(getActivity() != null) {
						refreshLayout.setRefreshing(false);
						// An empty result leaves isDataLoading false and starts no detail
						// requests, so a refresh is allowed straight away.
						if(!venues.isEmpty()) {
							isDataLoading = true;
						}

						//sort returned venues by name
						Collections.sort(venues, new Comparator<Venue>() {
							@Override
							public int compare(Venue venue1, Venue venue2) {
							    return venue1.getName().compareToIgnoreCase(venue2.getName());
							}
						});
						setFormData(venues);
						showContent(true);
						showProgressBar(false);
						showEnableGpsButton(false);
						
						//obtain venue details of each venue
						for(int i = 0; i < venues.size(); i++) {
							final Venue venue = venues.get(i);
	                        final int position = i;
	                        AsyncTask fetchDetailsTask = getFoursquareService().getVenueDetail(venue.getId(),
	                                new FoursquareVenueDetailsRequestListener() {
	                                    @Override
	                                    public void onError(final String errorMsg) {
	                                        MyUtil.loge("fetching venue details error: " + errorMsg);
	                                        // Only the last index clears the flag. If position 2
	                                        // of 3 answers first, refresh is allowed again while
	                                        // positions 0 and 1 are still pending.
	                                        if (position == venues.size() - 1) {
	                                            isDataLoading = false;//reset isLoadingData flag
	                                        }
	                                        if(getActivity() != null) {
		                                        getActivity().runOnUiThread(new Runnable() {
													@Override
													public void run() {
														getViewUtil().toast(errorMsg);
													}
												});
	                                        }
	                                    }

	                                    @Override
	                                    public void onVenueDetailFetched(Venue detailedVenue) {
	                                        if(getActivity() != null) {
	                                        	// The detail response does not carry the favorite
	                                        	// state, so it is looked up in the local repository
	                                        	// by venue id.
	                                        	detailedVenue.setIsFavorite(getFavoriteVenueRepository().
	                                        			isFavorite(detailedVenue.getId()));
	                                        	
	                                        	// keep the distance from the nearby search result
	                                        	detailedVenue.getLocation().setDistance(venue.getLocation().getDistance());
	                                        	
	                                        	//update data in listview, unless a later load replaced it
	                                            if (adapter.getData() == venues) adapter.getData().set(position, detailedVenue);
	                                            // Called even when the identity check above skipped
	                                            // the replacement.
	                                            adapter.notifyDataSetChanged();
	                                            if (position == venues.size() - 1) {
	                                                isDataLoading = false;//reset isLoadingData flag
	                                            }
	                                            // The entry is removed only on success, keyed by the
	                                            // detailed venue's id; failed requests stay in the
	                                            // map until onDestroy clears it.
	                                            fetchDetailsTasks.remove(detailedVenue.getId());
	                                            MyUtil.logd("fetch details: " + position + ", d= " + 
	        	                                        		detailedVenue.getLocation().getDistance());
	                                        }
	                                    }
                                    });
	                        // Keyed by venue id, so a duplicate id replaces the earlier task's
	                        // entry.
	                        fetchDetailsTasks.put(venue.getId(), fetchDetailsTask);
						}
					}	
				}
			}, vc);
		}
	}
	
	private void setFormData(List<Venue> data) {
		// On refresh the existing adapter is reused and its data replaced; a new list view gets a
		// new adapter.
		if(adapter != null && listView.getAdapter() == adapter) {//used for refresh all
			adapter.setData(data);
		} else {
			// A recreated list view does not hold the old adapter, so it gets a new adapter and a
			// new click listener.
			adapter = new NearbyAdapter(getApplicationContext(), data);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long row) {
					Venue venue = adapter.getItem(position);
					Intent i = new Intent(getApplicationContext(), PlaceDetailsActivity.class);
					// The place id and location are passed as extras, with a flag that marks the
					// nearby list as the caller.
					i.putExtra(PlaceDetailsFragment.ARG_SELECTED_PLACE_ID, venue.getId());
					i.putExtra(PlaceDetailsFragment.ARG_SELECTED_PLACE_LATLNG, venue.getLocation());
					i.putExtra("from nearby fragment", true);
					
					//share element transitions of picture in album
					View sharedPicture = view.findViewById(R.id.img_picture);
					ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
							getActivity(), sharedPicture, getString(R.string.se_place));
					
					// The row position is used as the request code, so onActivityResult can find
					// the row to update.
					getActivity().startActivityForResult(i, position, options.toBundle());
				}
			});
		}
	}

	/**
	 * swithes visibility of content
	 */
	private void showContent(boolean isVisible) {
		refreshLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}
	
	private void showEnableGpsButton(boolean isVisible) {
		btnEnableGps.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * switches visibility of progress bar
	 */
	private void showProgressBar(boolean isVisible) {
		progressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	@Override
	public int getLayoutResId() {
		return R.layout.fragment_nearby;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is a list position, so it is range-checked against the current list. A
		// delete there answers with no data and changes nothing here.
		if(resultCode == Activity.RESULT_OK && data != null && requestCode >= 0 && requestCode < adapter.getCount()) {
			// A result without the "favorite" extra reads as not favorite.
			boolean isFavorite = data.getBooleanExtra("favorite", false);
			adapter.getItem(requestCode).setIsFavorite(isFavorite);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		listView = (ObservableListView) getContextView().findViewById(R.id.list_data);
		progressBar = (ProgressBar) getContextView().findViewById(R.id.progress_bar);
		refreshLayout = (SwipeRefreshLayout) getContextView().findViewById(R.id.lyt_swip_refresh);
		btnEnableGps = (Button) getContextView().findViewById(R.id.btn_enable_gps);
		
		btnEnableGps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View mView) {
				 startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		
		// The shared helper sets up the refresh indicator before the listener is attached.
		Util.initSwipeRefreshLayout(refreshLayout);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// A pull during pending detail requests only stops the spinner, so the list is not
				// replaced while those requests still write into it by position.
				if(!isDataLoading) {
					loadFormData();
				} else {
					refreshLayout.setRefreshing(false);
				}
			}
		});
		
		listView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
			 @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
                // nothing
            }

            @Override
            public void onDownMotionEvent() {
            	// nothing
            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {
            	// Only the end of a touch drives the toolbar animation; the other callbacks do
            	// nothing.
            	Util.animateToolbarOnScroll(scrollState, getBaseActivity());
            }
        });
		
		// The first load starts as soon as the views are wired.
		loadFormData();
		return getContextView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Clearing the adapter lets a later EVENT_LOCATION_CHANGED trigger loadFormData again.
		adapter = null;
		//cancel fetch detail tasks because this fragment is pending for destroy
		for (Map.Entry<String, AsyncTask> entry : fetchDetailsTasks.entrySet()) {
		    // Each tracked request is cancelled with interruption allowed, so the fragment
		    // receives no more detail callbacks.
		    entry.getValue().cancel(true);
		}
		fetchDetailsTasks.clear();
	}

	@Override
	public void waterfall(Object... params) {
		String action = (String) params[0];
		if(action.equals(EVENT_LOCATION_CHANGED)) {
			// A location change loads only when no list has been built yet; an existing list is
			// kept until a pull-to-refresh.
			if(adapter == null) {
				loadFormData();
			}
		}
	}
}
