package com.prinevan.eatwhereman.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.facebook.UiLifecycleHelper;
import com.prinevan.eatwhereman.DataContentProvider;
import com.prinevan.eatwhereman.PrefKey;
import com.prinevan.eatwhereman.R;
import com.prinevan.eatwhereman.StandardEventListener;
import com.prinevan.eatwhereman.db.repository.MyVenueRepository;
import com.prinevan.eatwhereman.domain.NavItem;
import com.prinevan.eatwhereman.fragment.FavoriteFragment;
import com.prinevan.eatwhereman.fragment.MainFragment;
import com.prinevan.eatwhereman.fragment.NearbyFragment;
import com.prinevan.eatwhereman.list.adapter.NavDrawerAdapter;
import com.prinevan.eatwhereman.list.adapter.ViewPagerAdapter;
import com.prinevan.eatwhereman.service.PlacesService;
import com.prinevan.eatwhereman.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher. Shows MainFragment (Shake) or the Nearby and Favorites pages (Browse) through the
 * navigation drawer, keeps the location fixes and turns a device shake into "shake".
 */
public class MainActivity extends BaseActivity implements LocationListener, SensorEventListener {

    private static final String TAG_MAIN = "main";
    private static final String SAVED_BROWSING = "browsing";
    private static final int NAV_SHAKE = 1;
    private static final int NAV_BROWSE = 2;
    private static final int NAV_SETTING = 3;
    /**
     * Above the request codes of History (109) and Nearby (list positions, at most 100 places).
     */
    private static final int REQ_CODE_SETTINGS = 500;
    private static final long LOCATION_MIN_TIME = 2000;
    private static final float LOCATION_MIN_DISTANCE = 10;
    /**
     * One shake gives many sensor events; those within this many ms of a shake are not another.
     */
    private static final long SHAKE_INTERVAL = 1000;

    private DrawerLayout drawerLayout;
    private View lytBrowse;
    private ViewPager browsePager;
    private ViewPagerAdapter browseAdapter;
    private MainFragment mainFragment;
    private UiLifecycleHelper uiHelper;
    private PlacesService placesService;
    private LocationManager locationManager;
    private SensorManager sensorManager;
    private float shakeThreshold;
    private long lastShakeTime = -SHAKE_INTERVAL;

    private boolean isBrowsing() {
        return lytBrowse.getVisibility() == View.VISIBLE;
    }

    private void showBrowse() {
        if (browseAdapter == null) {
            List<Fragment> pages = new ArrayList<>();
            pages.add(new NearbyFragment());
            pages.add(new FavoriteFragment());
            browseAdapter = new ViewPagerAdapter(this, pages, getSupportFragmentManager());
            browsePager.setAdapter(browseAdapter);
            ((TabLayout) findViewById(R.id.tabs_browse)).setupWithViewPager(browsePager);
        }
        // Favorites change on the shake and details screens.
        ((StandardEventListener) browseAdapter.getItem(1)).waterfall(StandardEventListener.EVENT_REFRESH);
        // A hidden fragment adds no items to the options menu.
        getSupportFragmentManager().beginTransaction().hide(mainFragment).commit();
        lytBrowse.setVisibility(View.VISIBLE);
    }

    private void showShake() {
        lytBrowse.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().show(mainFragment).commit();
    }

    private void onNavigation(NavItem item) {
        switch (item.getId()) {
            case NAV_SHAKE:
                showShake();
                break;
            case NAV_BROWSE:
                showBrowse();
                break;
            case NAV_SETTING:
                startActivityForResult(new Intent(this, SettingsActivity.class), REQ_CODE_SETTINGS);
                break;
        }
        drawerLayout.closeDrawers();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        uiHelper = new UiLifecycleHelper(this, null);
        uiHelper.onCreate(savedInstanceState);
        placesService = new PlacesService(this);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        lytBrowse = findViewById(R.id.lyt_browse);
        browsePager = (ViewPager) findViewById(R.id.view_pager_browse);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, getToolbar(),
                R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        ListView navList = (ListView) findViewById(R.id.list_nav_drawer);
        navList.setAdapter(new NavDrawerAdapter(this, DataContentProvider.getNavigations()));
        navList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onNavigation((NavItem) parent.getItemAtPosition(position));
            }
        });

        if (savedInstanceState == null) {
            mainFragment = new MainFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, mainFragment, TAG_MAIN).commit();
            MyVenueRepository.getInstance(this).deleteExpiredHistory();
        } else {
            mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag(TAG_MAIN);
            // The fragments come back hidden or shown, the Browse layout does not.
            if (savedInstanceState.getBoolean(SAVED_BROWSING)) showBrowse();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uiHelper.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQ_CODE_SETTINGS) {
            if (resultCode == Activity.RESULT_OK) {
                mainFragment.waterfall(StandardEventListener.EVENT_SETTINGS_CHANGED);
                mainFragment.waterfall(StandardEventListener.EVENT_SHOW_SHAKE_BUTTON,
                        FileUtil.getInstance(this).getPreference(PrefKey.PREF_SHOW_SHAKE_ICON, false));
            }
        } else {
            // History and Nearby start the details screen from this activity.
            Fragment shown = isBrowsing() ? browseAdapter.getItem(browsePager.getCurrentItem()) : mainFragment;
            shown.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            mainFragment.waterfall(StandardEventListener.EVENT_DELETE);
            return true;
        } else if (item.getItemId() == R.id.action_share) {
            mainFragment.waterfall(StandardEventListener.EVENT_SHARE_OTHERS, uiHelper);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        uiHelper.onResume();

        // A lower sensitivity value reacts to a lighter shake.
        shakeThreshold = Float.parseFloat((String) FileUtil.getInstance(this)
                .getPreference(PrefKey.PREF_SHAKE_SENSITIVITY, "3.0"));
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_MIN_TIME,
                LOCATION_MIN_DISTANCE, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        uiHelper.onPause();
        sensorManager.unregisterListener(this);
        locationManager.removeUpdates(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        uiHelper.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
        outState.putBoolean(SAVED_BROWSING, isBrowsing());
    }

    /**
     * Stores the fix, which marks the location as changed, and tells every fragment with a view.
     */
    @Override
    public void onLocationChanged(Location location) {
        placesService.setLocation(location);
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof StandardEventListener && f.getView() != null) {
                ((StandardEventListener) f).waterfall(StandardEventListener.EVENT_LOCATION_CHANGED);
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * A shake is an acceleration beyond gravity, in m/s2, above the sensitivity setting; it is
     * sent only while the shake screen is shown.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        double acceleration = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
        long now = SystemClock.uptimeMillis();

        if (acceleration > shakeThreshold && now - lastShakeTime > SHAKE_INTERVAL && !isBrowsing()) {
            lastShakeTime = now;
            mainFragment.waterfall(StandardEventListener.EVENT_SHAKE);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
