/*
 * Shows the app's main tabbed screen: a ViewPager of child fragments supplied by
 * DataContentProvider, a floating 'Shake' button, and an options menu that changes with the
 * visible page. Events enter through waterfall(), which handles shake, share, filter and
 * show-shake-button events and then always forwards the same params to the current child fragment.
 * A shake either starts a nearby Foursquare search or replays cacheVenues to the page. The choice
 * depends on state shared with the places service (location changed, loading in progress) and on
 * categoryIdChanged. onCreateView must look up the views before initialize() wires the adapter and
 * tab listener.
 */
package com.prinevan.eatwhereman.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import br.com.quarezo.EasyFoursquareAsync;
import br.com.quarezo.criterias.VenuesCriteria;
import br.com.quarezo.listeners.FoursquareVenuesRequestListener;
import br.com.quarezo.models.Venue;

import com.facebook.UiLifecycleHelper;
import com.prinevan.eatwhereman.DataContentProvider;
import com.prinevan.eatwhereman.PrefKey;
import com.prinevan.eatwhereman.R;
import com.prinevan.eatwhereman.StandardEventListener;
import com.prinevan.eatwhereman.domain.SimpleDomain;
import com.prinevan.eatwhereman.list.adapter.ViewPagerAdapter;
import com.prinevan.eatwhereman.util.MyUtil;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends BaseFragment {
	private static final String SAVED_PAGE_INDEX = "saved page index";
	/**
	 * Delay in milliseconds before the History page is refreshed after its tab is selected.
	 */
	private static final long DELAY_DURATION = 300;
	private List<Fragment> data;
	private TabLayout tabLayout;
	private TextView txtMenu;
	private ViewPager viewPager;
	private ViewPagerAdapter viewPagerAdapter;
	private EasyFoursquareAsync fourSquareService;
	private List<Venue> cacheVenues = new ArrayList<Venue>();
	private FloatingActionButton btnShake;
	private boolean firstTimeShowHistory = true;
	/**
	 * Set by filter events and by a failed search, and cleared when a search starts; while true,
	 * the next shake searches again instead of replaying cacheVenues.
	 */
	private boolean categoryIdChanged = false;
	private int numOfPlaces = 0;
	/**
	 * Category used by searchNearbyVenues until an EVENT_FILTER replaces it through setCategoryId.
	 */
	private String categoryId = "4d4b7105d754a06374d81259";
	private MenuItem prevMenuItem = null;// currently selected category menu item
	
	/**
	 * Backs the filter submenu. Each entry's _id becomes a menu item id and its key becomes the
	 * filtered category id.
	 */
	private List<SimpleDomain> categories = DataContentProvider.getVenueCategories();
	
	private void initialize() {
		data = DataContentProvider.getMenuFragments();
		viewPagerAdapter = new ViewPagerAdapter(getActivity().getApplicationContext(), data, 
				getChildFragmentManager());
		viewPager.setAdapter(viewPagerAdapter);
		tabLayout.setupWithViewPager(viewPager);
		// Subclassing ViewPagerOnTabSelectedListener and calling super keeps the pager page in
		// step with the selected tab; the extra work runs after the page switch.
		tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				super.onTabSelected(tab);
				// reload data in history tab if required at the first time
				if (getCurrentFragment() instanceof HistoryFragment) {
					// The preference is read as a Boolean with a default of false, so a missing
					// key does not force a refresh.
					Boolean refresh = (Boolean) getFileUtil().getPreference(PrefKey.PREF_NEED_REFRESH, false);
					if (firstTimeShowHistory || refresh) {
						// The refresh runs 300 ms later and looks up the current fragment again
						// when it runs; it is skipped when another tab is shown by then.
						// firstTimeShowHistory and the "need refresh" flag are only cleared once
						// the refresh has run.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (!(getCurrentFragment() instanceof HistoryFragment)) return;
								((HistoryFragment) getCurrentFragment()).waterfall(EVENT_REFRESH);
								firstTimeShowHistory = false;
								getFileUtil().deletePreference(PrefKey.PREF_NEED_REFRESH);
							}
						}, DELAY_DURATION);
					}	
				}
				
				// dynamically show/hide 'Shake' button of Main fragment
				Boolean check = (Boolean) getFileUtil().getPreference(PrefKey.PREF_SHOW_SHAKE_ICON, false);
				// The button shows only when the preference is on and the visible page is a
				// PlaceDetailsFragment.
				check &= (getCurrentFragment() instanceof PlaceDetailsFragment);
				btnShake.setVisibility(
						check ? View.VISIBLE : View.GONE
				);
				
				// dynamically calls onCreateOptionsMenu method
				getActivity().supportInvalidateOptionsMenu();
			}
		});
	}
	
	/**
	 * open location settings interface on the phone for user to enable gps
	 */
	private void openLocationSettings() {
		// Only the positive choice has a listener, and it opens the system location settings; the
		// null second listener leaves dismissal to the popup helper.
		getViewUtil().showSelectionPopup("GPS not found", "Your GPS seems to be disabled, would you like to enable it?",
				new DialogInterface.OnClickListener () {
					@Override
					public void onClick(DialogInterface dialog, int which) {
            	            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						}
		}, null);
    }
	
	/**
	 * perform venues filter based on given category id
	 */
	private void performFilter(String categoryId) {
		// Routed through this fragment's own waterfall, so the category is stored here and the
		// same EVENT_FILTER also reaches the current child page.
		waterfall(EVENT_FILTER, categoryId);
	}
	
	private void performShake() {
		waterfall(EVENT_SHAKE);
	}
	
	/**
	 * Result size comes from the number of places setting and the category from categoryId at the
	 * time of the call.
	 */
	private void searchNearbyVenues(Location location) {
		// The preference is stored as a string. The default "20" asks for 20 venues, and a
		// non-numeric value makes parseInt throw NumberFormatException.
		numOfPlaces = Integer.parseInt((String) getFileUtil().getPreference(PrefKey.PREF_NUM_OF_PLACES, "20"));
		VenuesCriteria vc = new VenuesCriteria();
		vc.setLocation(location);
		vc.setQuantity(numOfPlaces);
		vc.setCategoryIds(getCategoryId());
		// The result arrives asynchronously. onError switches to the UI thread for its toast.
		fourSquareService.getVenuesNearby(new FoursquareVenuesRequestListener() {
			@Override
			public void onError(final String errorMsg) {
				MyUtil.loge("FS nearby places Exception: " + errorMsg);
				// Clear the loading flag so a later shake can retry after a failure, and set the
				// change flags again so that it searches rather than replaying the cache.
				getPlacesService().setIsLoadingNearbyRestaurant(false);
				getPlacesService().setLocationChanged(true);
				categoryIdChanged = true;
				// The flags above are reset even when the fragment has already been detached; only
				// the toast is skipped.
				if (getActivity() == null) return;
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();	
					}
				});
			}

			@Override
			public void onVenuesFetched(ArrayList<Venue> venues) {
				// Fresh results go to the first page with true as the third argument; waterfall()
				// replays the cache with false.
				if(getActivity() != null){
					setCacheVenues(venues);
					((StandardEventListener) viewPagerAdapter.getItem(0)).
					waterfall(EVENT_SHAKE_AFTER, venues, true);
				}
			}
		}, vc);
	}
	
	private void setViewOnClickListener(View view) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View mView) {
				switch(mView.getId()) {
					case R.id.btn_shake:
						performShake();
						break;
				}
			}
		});
	}
	
	// ********************* public methods *********************/
	public List<Venue> getCacheVenues() {
		return cacheVenues;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public Fragment getCurrentFragment() {
		// Resolves the visible page through the adapter, so every caller sees whichever child is
		// selected at that moment.
		return viewPagerAdapter.getItem(viewPager.getCurrentItem());
	}

	public List<Fragment> getData() {
		return data;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.fragment_main;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes results on to the visible child page, after the base class has seen them.
		getCurrentFragment().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The cast requires every page the adapter returns to be a BaseFragment.
		BaseFragment cf = (BaseFragment) getCurrentFragment();
		inflater.inflate(cf instanceof HistoryFragment ? R.menu.history : R.menu.main, menu);
		
		if(cf instanceof PlaceDetailsFragment) {
			Boolean check = (Boolean) getFileUtil().getPreference(PrefKey.PREF_SHOW_SHAKE_ICON, false);
			btnShake.setVisibility(
					check ? View.VISIBLE : View.GONE
			);
			
			MenuItem deleteItem = menu.findItem(R.id.action_delete);
			deleteItem.setVisible(false);
			
			MenuItem filterItem = menu.findItem(R.id.action_filter);
			SubMenu sm = filterItem.getSubMenu();
			// The submenu is cleared first, because this method runs again on every
			// supportInvalidateOptionsMenu call and would otherwise add the items twice.
			sm.clear();
			int i = 0;
			
			for(SimpleDomain item : categories) {
				// Group 123 marks category items, and the item id is the category's _id.
				// onOptionsItemSelected relies on both.
				MenuItem sub = sm.add(123, item.get_id(), i, item.getTitle());
				sub.setCheckable(true);
				// On the first build, prevMenuItem is null, so the item with _id -1 becomes
				// checked and stored. The next check then matches it and applies its key as the
				// filter.
				if (item.get_id() == -1 && prevMenuItem == null) {
					sub.setChecked(true);
					prevMenuItem = sub;
				}
				// On rebuilds the old MenuItem is gone. The new item with the same id inherits its
				// checked state and replaces it, and performFilter runs again, which sets
				// categoryIdChanged.
				if (prevMenuItem != null && sub.getItemId() == prevMenuItem.getItemId()) {
					sub.setChecked(prevMenuItem.isChecked());
					prevMenuItem = sub;
					performFilter(item.getKey());
				}
				i++;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Without this, the framework would not call onCreateOptionsMenu or onOptionsItemSelected
		// for this fragment.
		setHasOptionsMenu(true);
		fourSquareService = new EasyFoursquareAsync(getActivity());
		viewPager = (ViewPager) getContextView().findViewById(R.id.view_pager);
		tabLayout = (TabLayout) getContextView().findViewById(R.id.pst);
		txtMenu = (TextView) getContextView().findViewById(R.id.txt_menu);
		btnShake = (FloatingActionButton) getContextView().findViewById(R.id.btn_shake);
		getUtil().setFontAwesome(txtMenu);
		setViewOnClickListener(btnShake);
		// Needs viewPager and tabLayout, which are looked up above.
		initialize();
		// restore view state
		if (savedInstanceState != null) {
			// Restores the page index that onSaveInstanceState stored.
			int pageIndex = savedInstanceState.getInt(SAVED_PAGE_INDEX);
			viewPager.setCurrentItem(pageIndex);
		}
		
		return getContextView();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only items added to group 123 in onCreateOptionsMenu are category filters. Other items
		// fall through to the base class.
		if(item.getGroupId() == 123) { // collection of category menu items
			SimpleDomain cat = null;
			for(int i = 0; i < categories.size(); i++) {
				if (categories.get(i).get_id() == item.getItemId()) {
					cat = categories.get(i);
					item.setChecked(true);
					// Unchecks the earlier item by hand, so the submenu shows a single checked
					// category.
					if (prevMenuItem != null && prevMenuItem != item) {
						prevMenuItem.setChecked(false);
					}
					prevMenuItem = item;
					break;
				}
			}
			if(cat != null) {
				performFilter(cat.getKey());
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(SAVED_PAGE_INDEX, viewPager.getCurrentItem());
	}

	public void setCacheVenues(List<Venue> cacheVenues) {
		this.cacheVenues = cacheVenues;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public void setData(List<Fragment> data) {
		this.data = data;
	}

	@Override
	public void waterfall(Object... params) {
		// params[0] must be a String event name. Every event, handled here or not, is afterwards
		// forwarded whole to the current child, which must implement StandardEventListener.
		String action = (String)params[0];
		if(action.equals(EVENT_SHAKE)) {
			Fragment f = getCurrentFragment();
			// Shakes only act while the PlaceDetailsFragment page is showing; otherwise just a log
			// line is written.
			if(f != null && f instanceof PlaceDetailsFragment) {
				Location location = getPlacesService().getLocation();
				if(location == null) {
					MyUtil.loge("No location available! Opening location settings");
					openLocationSettings();
					return;
				}	
				/*
				 * Prevent repeated shakes while venues are still loading
				 */
				if(getPlacesService().isLoadingNearbyRestaurant()) {
					MyUtil.loge("Restaurant loading in progress, return");
					return;
				}
				((StandardEventListener)f).waterfall(EVENT_SHAKE_BEFORE);
				// Set before the search starts, so a second shake during the request returns early
				// at the check above.
				getPlacesService().setIsLoadingNearbyRestaurant(true);
				
				// For example: unchanged location, 20 cached venues and no filter change replay
				// the cache; after a filter event, categoryIdChanged forces a new search.
				if(getPlacesService().isLocationChanged() || getCacheVenues().size() == 0 || categoryIdChanged) {
					searchNearbyVenues(location);
					// The flags are cleared as soon as the request is sent. searchNearbyVenues'
					// onError sets them back so that a retry searches again.
					getPlacesService().setLocationChanged(false);
					categoryIdChanged = false;
				} else {
					((StandardEventListener)f).waterfall(EVENT_SHAKE_AFTER, getCacheVenues(), false);		
				}
			} else {
				MyUtil.loge("Place Details Fragment not being active!");
			}
		} else if(action.equals(EVENT_SHARE_OTHERS)) {
			UiLifecycleHelper uiHelper = (UiLifecycleHelper)params[1];
			getPlacesService().performShare(uiHelper);
		} else if(action.equals(EVENT_FILTER)) {
			// Only records the category and marks it changed; the search itself waits for the next
			// shake.
			setCategoryId((String)params[1]);	
			categoryIdChanged = true;
		} else if(action.equals(EVENT_SHOW_SHAKE_BUTTON)) {
			// params[1] must be a Boolean; null would fail when unboxed.
			Boolean check = (Boolean) params[1];
			btnShake.setVisibility(
					check ? View.VISIBLE : View.GONE
			);
		}
		
		// delegate some actions to current sub fragment of main fragment
		((StandardEventListener)getCurrentFragment()).waterfall(params);
	}
}
