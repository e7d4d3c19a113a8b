/*
 * Robolectric tests of MainActivity and the screens it starts. They cover application init and
 * database schema, the location fix shared between PlacesService instances, the shake flow with
 * its GPS prompt, history and venue caching, the category filter, settings results and sharing.
 * The last test covers requests that fail after their screen is gone. Tests act through drawer
 * clicks, shakes, menu items and results fed back with receiveResult, then wait on background work
 * with waitFor. silentServer() points Foursquare requests at a socket that never answers, and
 * pageTabs() reaches the main fragment's tab strip.
 */
package com.prinevan.eatwhereman.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.SubMenu;
import android.view.Window;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prinevan.eatwhereman.AppTest;
import com.prinevan.eatwhereman.MyApplication;
import com.prinevan.eatwhereman.PrefKey;
import com.prinevan.eatwhereman.R;
import com.prinevan.eatwhereman.db.DbHelper;
import com.prinevan.eatwhereman.db.repository.MyVenueRepository;
import com.prinevan.eatwhereman.domain.NavItem;
import com.prinevan.eatwhereman.fragment.SettingsFragment;
import com.prinevan.eatwhereman.service.PlacesService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import br.com.quarezo.models.Venue;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    @Test
    public void launchShowsShakeScreenWithDrawer() {
        prefs().savePreference(PrefKey.PREF_IS_LOADING_RESTAURANT, true);
        app.init();
        // init() clears a loading flag left set, so the app does not start as if a search were
        // running.
        assertFalse((Boolean) prefs().getPreference(PrefKey.PREF_IS_LOADING_RESTAURANT, false));
        assertEquals("placeholder-google-places-key", MyApplication.API_KEY);
        assertEquals("3.0", prefs().getPreference(PrefKey.PREF_SHAKE_SENSITIVITY, ""));
        Cursor c = DbHelper.getInstance(app).openDatabase().rawQuery("SELECT * FROM favorite_venue", null);
        // These checks pin the schema: favorite_venue has 11 columns, and distance is venue's
        // eleventh column, at index 10.
        assertEquals(11, c.getColumnCount());
        c.close();
        c = DbHelper.getInstance(app).openDatabase().rawQuery("SELECT * FROM venue", null);
        assertEquals(10, c.getColumnIndex("distance"));
        c.close();

        MainActivity activity = launch();
        // The layout's toolbar is the one getToolbar returns and the one set as support action
        // bar.
        assertSame(activity.getToolbar(), activity.findViewById(R.id.toolbar));
        assertNotNull(activity.getSupportActionBar());
        TabLayout tabs = pageTabs(activity);
        assertEquals("Shake for food!", tabs.getTabAt(0).getText());
        assertEquals("History", tabs.getTabAt(1).getText());
        assertNotNull(activity.findViewById(R.id.btn_shake));
        ListView nav = activity.findViewById(R.id.list_nav_drawer);
        // Three drawer entries. In these tests position 0 returns to the shake screen, 1 opens
        // Browse and 2 opens settings.
        assertEquals(3, nav.getAdapter().getCount());
        assertEquals("Browse", ((NavItem) nav.getAdapter().getItem(1)).getTitle());
    }

    @Test
    public void locationFixIsSharedAndReachesFragments() throws Exception {
        MainActivity activity = launch();
        PlacesService one = new PlacesService(activity);
        // No fix yet, so a new service reports no location.
        assertNull(one.getLocation());

        // Browse without a location offers to enable GPS; the fix loads the nearby list.
        ListView nav = activity.findViewById(R.id.list_nav_drawer);
        nav.performItemClick(null, 1, 1);
        idle();
        final Button enableGps = activity.findViewById(R.id.btn_enable_gps);
        // With no location, Browse shows the enable-GPS button instead of a list.
        assertEquals(View.VISIBLE, enableGps.getVisibility());

        fix(StubServer.CENTER_LAT, StubServer.CENTER_LNG);
        // A service created after the fix sees it and reports it as changed.
        PlacesService two = new PlacesService(activity);
        assertEquals(StubServer.CENTER_LAT, two.getLocation().getLatitude(), 1e-9);
        assertEquals(StubServer.CENTER_LNG, two.getLocation().getLongitude(), 1e-9);
        assertTrue(two.isLocationChanged());
        // The fix also hides the enable-GPS button.
        assertEquals(View.GONE, enableGps.getVisibility());
        final ListView nearby = activity.findViewById(R.id.list_data);
        // With no distance preference saved, two venues come back around the centre.
        waitFor("nearby venues", () -> nearby.getAdapter() != null && nearby.getAdapter().getCount() == 2);

        one.setIsLoadingNearbyRestaurant(true);
        // The loading flag set through one instance reads back through the other, so it is shared
        // state.
        assertTrue(two.isLoadingNearbyRestaurant());
    }

    @Test
    public void shakeShowsRandomVenueAndSavesHistory() throws Exception {
        MainActivity activity = launch();
        shake();
        // Without a fix, shaking asks for GPS instead of searching.
        AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("GPS not found", shadowOf(gps).getTitle());
        gps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        fix(KOPI_LAT, KOPI_LNG);
        shake();
        final TextView name = pageView(activity, 0, R.id.txt_name);
        waitFor("the venue", () -> "Kopi Corner".contentEquals(name.getText()));
        assertEquals("+65 6123 0001", ((TextView) pageView(activity, 0, R.id.txt_phone)).getText().toString());
        assertEquals("8.6", ((TextView) pageView(activity, 0, R.id.txt_rating)).getText().toString());
        assertEquals("22.0m", ((TextView) pageView(activity, 0, R.id.txt_distance)).getText().toString());
        // Two of its four tips and the row that leads to all of them.
        assertEquals(3, ((LinearLayout) pageView(activity, 0, R.id.lyt_reviews)).getChildCount());
        final MyVenueRepository history = MyVenueRepository.getInstance(app);
        // The wait needs the saved photo prefix too, not only the visit row.
        waitFor("the history", () -> history.fetchForHistoryListing().size() == 1
                && history.fetchForHistoryListing().get(0).getMyVenuePhoto().getPrefix() != null);
        // The loading flag is cleared once the shake's work ends.
        assertFalse(new PlacesService(activity).isLoadingNearbyRestaurant());

        // The shake button at the same place reuses the venues; a new fix searches again.
        List<Venue> cached = mainFragment(activity).getCacheVenues();
        // At the fix of the last search, the button reuses the cached venues instead of searching
        // again.
        mainFragment(activity).getView().findViewById(R.id.btn_shake).performClick();
        waitFor("the same venue again", () -> !new PlacesService(activity).isLoadingNearbyRestaurant());
        // assertSame proves the cache is the same list object, not an equal new one.
        assertSame(cached, mainFragment(activity).getCacheVenues());
        assertEquals("Kopi Corner", name.getText().toString());
        // Also on the shake after the new search failed.
        fix(KOPI_LAT, KOPI_LNG + 0.0001);
        MyApplication.FOURSQUARE_BASE_URL = "http://127.0.0.1:1/";
        shake();
        // The failed search still clears the loading flag.
        waitFor("the failed search", () -> !new PlacesService(activity).isLoadingNearbyRestaurant());
        MyApplication.FOURSQUARE_BASE_URL = server.foursquareBaseUrl();
        shake();
        // A reference comparison: a new search replaces the cached list on the shake after the
        // failure.
        waitFor("a new search", () -> mainFragment(activity).getCacheVenues() != cached);
        waitFor("the venue", () -> !new PlacesService(activity).isLoadingNearbyRestaurant());
    }

    @Test
    public void categoryFilterSetsTheNextSearch() throws Exception {
        prefs().savePreference(PrefKey.PREF_DISTANCE, "300");
        MainActivity activity = launch();
        fix(StubServer.CENTER_LAT, StubServer.CENTER_LNG);
        SubMenu categories = activity.getToolbar().getMenu().findItem(R.id.action_filter).getSubMenu();
        // Eight categories in the filter submenu.
        assertEquals(8, categories.size());
        final TextView name = pageView(activity, 0, R.id.txt_name);
        final View placeholder = pageView(activity, 0, R.id.lyt_placeholder);
        ImageView heart = pageView(activity, 0, R.id.img_favorite);
        // No diner, the only café, and the only nightlife, within 300 m; the café is favourited.
        for (final String[] pick : new String[][]{{"Diner", null}, {"Cafe", "Kopi Corner"}, {"Nightlife", "Night Owl Bar"}}) {
            for (int i = 0; i < categories.size(); i++) {
                // contentEquals compares the menu title, a CharSequence, with the category name.
                if (pick[0].contentEquals(categories.getItem(i).getTitle())) {
                    // onMenuItemSelected with FEATURE_OPTIONS_PANEL routes the item as an
                    // options-menu click, which sets the category for the next shake.
                    activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, categories.getItem(i));
                }
            }
            shake();
            if (pick[1] == null) {
                waitFor("the placeholder", () -> placeholder.getVisibility() == View.VISIBLE);
                continue;
            }
            waitFor(pick[1], () -> pick[1].contentEquals(name.getText()));
            // Only Kopi Corner gets favourited, so its heart turns red while Night Owl Bar's stays
            // grey.
            if (pick[1].equals("Kopi Corner")) heart.performClick();
            // getCreatedFromResId tells which drawable resource the heart was given.
            assertEquals(pick[1].equals("Kopi Corner") ? R.drawable.ic_action_love_red : R.drawable.ic_action_love_grey,
                    shadowOf(heart.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void settingsChangeUpdatesTheShownDistance() throws Exception {
        prefs().savePreference(PrefKey.PREF_DISTANCE, "1000");
        MainActivity activity = launch();
        // 900 m from Midnight Diner, the only venue within 1000 m of here.
        fix(1.278385, 103.778381);
        shake();
        final TextView distance = pageView(activity, 0, R.id.txt_distance);
        // 900 m is past the kilometre switch, so it shows as "0.9km".
        waitFor("Midnight Diner", () -> "0.9km".contentEquals(distance.getText()));

        ((ListView) activity.findViewById(R.id.list_nav_drawer)).performItemClick(null, 2, 2);
        // Drawer position 2 opens settings for a result.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
        // Settings is a preference fragment hosted in R.id.container.
        SettingsFragment fragment = (SettingsFragment) settings.getFragmentManager().findFragmentById(R.id.container);
        ListPreference unit = (ListPreference) fragment.findPreference(PrefKey.PREF_DISTANCE_UNIT);
        assertEquals("km", unit.getSummary());
        // Calling the change listener directly mimics a user pick; true accepts the value, and the
        // summary follows it.
        assertTrue(unit.getOnPreferenceChangeListener().onPreferenceChange(unit, "mi"));
        assertEquals("mi", unit.getSummary());
        CheckBoxPreference shakeIcon = (CheckBoxPreference) fragment.findPreference(PrefKey.PREF_SHOW_SHAKE_ICON);
        assertTrue(shakeIcon.getOnPreferenceChangeListener().onPreferenceChange(shakeIcon, true));
        // A change sets the settings result to OK.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        View shakeButton = mainFragment(activity).getView().findViewById(R.id.btn_shake);
        // Until the result arrives, the main screen keeps its old state.
        assertEquals(View.GONE, shakeButton.getVisibility());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        // After the result, 900 m shows in miles: about 0.56 mi, rounded to "0.6mi".
        assertEquals("0.6mi", distance.getText().toString());
        assertEquals(View.VISIBLE, shakeButton.getVisibility());

        // The next search asks for the number of places set now.
        prefs().savePreference(PrefKey.PREF_NUM_OF_PLACES, "2");
        fix(StubServer.CENTER_LAT, StubServer.CENTER_LNG);
        shake();
        // The cache holds exactly the number of places asked for.
        waitFor("two places", () -> mainFragment(activity).getCacheVenues().size() == 2);
    }

    @Test
    public void shareOffersTheAppsThatTakeTheShownVenue() throws Exception {
        MainActivity activity = launch();
        fix(KOPI_LAT, KOPI_LNG);
        shake();
        final TextView name = pageView(activity, 0, R.id.txt_name);
        waitFor("the venue", () -> "Kopi Corner".contentEquals(name.getText()));
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // The loop variable hides the app field, hence this.app below.
        for (String app : new String[]{"com.example.mail", "com.facebook.katana"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.applicationInfo = new ApplicationInfo();
            // The package name goes on both ActivityInfo and its ApplicationInfo, and the label is
            // set, so each app can be listed and targeted.
            info.activityInfo.packageName = info.activityInfo.applicationInfo.packageName = app;
            info.activityInfo.name = app + ".Share";
            info.nonLocalizedLabel = app;
            // Both are registered for the same plain-text ACTION_SEND intent that sharing
            // resolves.
            shadowOf(this.app.getPackageManager()).addResolveInfoForIntent(send, info);
        }

        shadowOf(activity).clickMenuItem(R.id.action_share);
        ListView apps = ShadowDialog.getLatestDialog().findViewById(R.id.list_data);
        // Only the two registered apps are listed.
        assertEquals(2, apps.getAdapter().getCount());
        apps.performItemClick(null, 0, 0);
        Intent shared = shadowOf(activity).getNextStartedActivity();
        // Picking an entry starts the send aimed at that package, with name, address and URL on
        // three lines.
        assertEquals("com.example.mail", shared.getPackage());
        assertEquals("Kopi Corner\n12 Lorong Kecil (at Jalan Besar), Singapore 238801, Singapore\n"
                + "http://kopicorner.example", shared.getStringExtra(Intent.EXTRA_TEXT));
        // Facebook's share dialog cannot be shown without its app, so its app gets the text too.
        apps.performItemClick(null, 1, 1);
        assertEquals("com.facebook.katana", shadowOf(activity).getNextStartedActivity().getPackage());
    }

    @Test
    public void requestsFailingAfterTheirScreenIsLeftAreDropped() throws Exception {
        // Built through the controller so the activity can be torn down while its request hangs.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        fix(KOPI_LAT, KOPI_LNG);
        ServerSocket silent = silentServer();
        shake();
        // The activity is destroyed while the search waits on the silent socket.
        main.pause().stop().destroy();
        // Closing the socket makes the pending request fail only now, after the screen is gone.
        silent.close();
        // The default of true means the wait ends only once the flag is explicitly false.
        waitFor("the failed search", () -> !(Boolean) prefs().getPreference(PrefKey.PREF_IS_LOADING_RESTAURANT, true));
        // Set again so the next wait proves that the details screen clears it too.
        prefs().savePreference(PrefKey.PREF_IS_LOADING_RESTAURANT, true);
        silent = silentServer();
        // The details screen goes through its whole lifecycle before the socket closes.
        Robolectric.buildActivity(PlaceDetailsActivity.class, new Intent(app, PlaceDetailsActivity.class)
                .putExtra("selected place id", KOPI_CORNER)).setup().pause().stop().destroy();
        silent.close();
        waitFor("the failed details", () -> !(Boolean) prefs().getPreference(PrefKey.PREF_IS_LOADING_RESTAURANT, true));
    }

    /** Foursquare's stand-in that answers nothing: its requests fail when it closes. */
    private static ServerSocket silentServer() throws IOException {
        // Port 0 picks a free port. Nothing calls accept(), so connections wait in the backlog of
        // 10 and get no answer until close.
        ServerSocket socket = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        MyApplication.FOURSQUARE_BASE_URL = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        return socket;
    }

    private static TabLayout pageTabs(MainActivity activity) {
        return (TabLayout) mainFragment(activity).getView().findViewById(R.id.pst);
    }
}
