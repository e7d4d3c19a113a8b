/*
 * Drives MainActivity's Browse screen through Robolectric. The nearby page searches around the
 * current fix and then fills each row with the venue's details; the favourites page lists
 * favourites saved in the database. Each test opens Browse from the drawer with browse(), which
 * finds the page fragment and its list. Pages are then read through list(), row() and detailed(),
 * and pull() fires the swipe-to-refresh listener directly. favourite() seeds one favourite with
 * its photo, while the fix, waits and server URL come from AppTest.
 */
package com.prinevan.eatwhereman.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prinevan.eatwhereman.AppTest;
import com.prinevan.eatwhereman.MyApplication;
import com.prinevan.eatwhereman.PrefKey;
import com.prinevan.eatwhereman.R;
import com.prinevan.eatwhereman.db.repository.FavoriteVenueRepository;
import com.prinevan.eatwhereman.db.repository.MyVenuePhotoRepository;
import com.prinevan.eatwhereman.domain.foursquare.MyVenue;
import com.prinevan.eatwhereman.domain.foursquare.MyVenuePhoto;
import com.prinevan.eatwhereman.fragment.FavoriteFragment;
import com.prinevan.eatwhereman.fragment.NearbyFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import br.com.quarezo.models.Location;
import br.com.quarezo.models.Venue;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BrowseTest extends AppTest {

    @Test
    public void nearbyListsVenuesByNameWithStarsAndDistances() throws Exception {
        prefs().savePreference(PrefKey.PREF_DISTANCE, "300");
        // Seeded before launch so a nearby row can match a favourite that already exists.
        favourite();
        MainActivity activity = launch();
        fix(StubServer.CENTER_LAT, StubServer.CENTER_LNG);
        final ListView list = browse(activity, NearbyFragment.class);
        // Five food venues within 300 m, each row filled with its details.
        waitFor("the nearby venues", () -> list.getAdapter() != null && list.getAdapter().getCount() == 5
                && ((Venue) list.getAdapter().getItem(4)).getPhotos() != null);
        // Rows come back sorted by name, which the loop checks position by position.
        String[] names = {"Hawker Hall", "Kopi Corner", "Le Petit Bistro", "Morning Crumb Bakery", "Sweet Spoon Desserts"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((Venue) list.getAdapter().getItem(i)).getName());
        }
        // Row 1 is Kopi Corner, the seeded favourite, so its heart shows; row 3 was never
        // favourited.
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.img_favorite).getVisibility());
        assertEquals(View.GONE, row(list, 3).findViewById(R.id.img_favorite).getVisibility());
        assertEquals("45.0m", ((TextView) row(list, 1).findViewById(R.id.txt_distance)).getText().toString());

        // The click opens the details screen for a result. The request code asserted below equals
        // the clicked position 3, and the extra carries that row's venue id.
        list.performItemClick(row(list, 3), 3, 3);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, started.requestCode);
        assertEquals("5b1c0de0f964a52000000002", started.intent.getStringExtra("selected place id"));
        // Sending favorite=true back marks row 3 as a favourite.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("favorite", true));
        // A delete there answers with no data.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        // The heart must survive the later result with null data, which carries no favourite flag.
        assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.img_favorite).getVisibility());
    }

    @Test
    public void favouritesListSavedVenuesAndReloadAfterDetails() throws Exception {
        // Built here rather than through launch() so the controller stays at hand for recreate()
        // further down.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        final ListView empty = browse(activity, FavoriteFragment.class);
        // The wait needs an adapter that exists and is empty, not merely an absent one.
        waitFor("no favourites", () -> empty.getAdapter() != null && empty.getAdapter().getCount() == 0);
        // Favourited on the shake screen after Browse was first shown.
        ((ListView) activity.findViewById(R.id.list_nav_drawer)).performItemClick(null, 0, 0);
        // Seeded only after Browse has shown once, so the count of 1 below proves the page reloads
        // when Browse is opened again.
        favourite();
        final ListView list = browse(activity, FavoriteFragment.class);
        ((TabLayout) activity.findViewById(R.id.tabs_browse)).getTabAt(1).select();
        // Tab 1 is the favourites page.
        waitFor("the favourites", () -> list.getAdapter().getCount() == 1);
        assertEquals("Kopi Corner", ((TextView) row(list, 0).findViewById(R.id.txt_place_name)).getText().toString());
        assertEquals("45.0m", ((TextView) row(list, 0).findViewById(R.id.txt_distance)).getText().toString());

        list.performItemClick(row(list, 0), 0, 0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(KOPI_CORNER, started.intent.getStringExtra("selected place id"));
        // Removed outside the list, so only the reload that the result triggers can bring the
        // count to 0.
        FavoriteVenueRepository.getInstance(app).deleteBy("id", KOPI_CORNER);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        waitFor("the reloaded favourites", () -> list.getAdapter().getCount() == 0);

        // Rotated while Browse shows, Browse still shows and follows the favourites.
        activity = controller.recreate().get();
        // Browse stays the visible section after recreation.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyt_browse).getVisibility());
        // The recreated activity has new fragments, so the list is looked up again.
        final ListView restored = browse(activity, FavoriteFragment.class);
        waitFor("the restored favourites", () -> restored.getAdapter() != null);
        favourite();
        // Reopening Browse must refresh the restored list, not a list of the destroyed activity.
        browse(activity, FavoriteFragment.class);
        waitFor("the favourites after rotating", () -> restored.getAdapter().getCount() == 1);
    }

    @Test
    public void nearbyOutlivesFailedRequestsAndPagesFillNewViews() throws Exception {
        favourite();
        MainActivity activity = launch();
        browse(activity, NearbyFragment.class);
        final Fragment nearby = page(activity, NearbyFragment.class);
        final Fragment favourites = page(activity, FavoriteFragment.class);
        // A failed search brings the list back for a pull to refresh.
        MyApplication.FOURSQUARE_BASE_URL = "http://127.0.0.1:1/";
        fix(KOPI_LAT, KOPI_LNG);
        waitFor("the failed search", () -> nearby.getView().findViewById(R.id.progress_bar).getVisibility() == View.GONE
                && nearby.getView().findViewById(R.id.lyt_swip_refresh).getVisibility() == View.VISIBLE);
        // The search answers, the details of its only venue fail: pull to refresh still works.
        MyApplication.FOURSQUARE_BASE_URL = server.foursquareBaseUrl();
        pull(nearby);
        MyApplication.FOURSQUARE_BASE_URL = "http://127.0.0.1:1/";
        // The count is taken before waiting, so only a toast from the failed details request ends
        // the wait.
        final int toasts = ShadowToast.shownToastCount();
        waitFor("the failed details", () -> ShadowToast.shownToastCount() > toasts);
        MyApplication.FOURSQUARE_BASE_URL = server.foursquareBaseUrl();
        pull(nearby);
        // With the server reachable again, a second pull must still bring the single venue with
        // its details.
        waitFor("the details", () -> detailed(nearby));

        // Both pages get new views while the details of a longer list are still to come: they
        // wait behind this task on AsyncTask's serial executor.
        final CountDownLatch answers = new CountDownLatch(1);
        // Holds AsyncTask's serial executor until the latch opens, and every task queued behind it
        // waits. The 20 s limit keeps a failing test from holding it for good.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                answers.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        prefs().savePreference(PrefKey.PREF_DISTANCE, "300");
        fix(StubServer.CENTER_LAT, StubServer.CENTER_LNG);
        pull(nearby);
        // The five search results reach the list while the executor is held, so the search itself
        // does not queue behind the blocking task.
        waitFor("the longer list", () -> list(nearby).getAdapter().getCount() == 5);
        // A 100 m distance at Kopi Corner gives the next nearby search a single venue.
        prefs().savePreference(PrefKey.PREF_DISTANCE, "100");
        fix(KOPI_LAT, KOPI_LNG);
        FragmentManager fm = activity.getSupportFragmentManager();
        for (Fragment page : new Fragment[]{nearby, favourites}) {
            // commitNow runs each detach and attach at once, so both pages have new views before
            // the wait below.
            fm.beginTransaction().detach(page).commitNow();
            fm.beginTransaction().attach(page).commitNow();
        }
        waitFor("the new lists", () -> list(nearby).getAdapter() != null && list(nearby).getAdapter().getCount() == 1
                && list(favourites).getAdapter() != null && list(favourites).getAdapter().getCount() == 1);
        // Opening the latch lets the queued details run, and the new nearby list must end up with
        // its one venue detailed.
        answers.countDown();
        waitFor("the details of the new list", () -> detailed(nearby));
        assertEquals("Kopi Corner", ((Venue) list(nearby).getAdapter().getItem(0)).getName());
    }

    /** Opens Browse from the drawer and returns the list of its page. */
    private static ListView browse(MainActivity activity, Class<? extends Fragment> page) {
        ((ListView) activity.findViewById(R.id.list_nav_drawer)).performItemClick(null, 1, 1);
        idle();
        return list(page(activity, page));
    }

    /**
     * Returns the first attached fragment of the given class, or fails the test if there is none.
     */
    private static Fragment page(MainActivity activity, Class<? extends Fragment> page) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) return f;
        }
        throw new AssertionError(page + " not shown");
    }

    private static ListView list(Fragment page) {
        // Needs the page to have a view, so it must be attached.
        return page.getView().findViewById(R.id.list_data);
    }

    /** The page's list shows one venue, with its details. */
    private static boolean detailed(Fragment page) {
        ListView list = list(page);
        // A non-null photo list is the sign that the details request filled the row.
        return list.getAdapter() != null && list.getAdapter().getCount() == 1
                && ((Venue) list.getAdapter().getItem(0)).getPhotos() != null;
    }

    /** A pull to refresh on the page. */
    private static void pull(Fragment page) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private field mListener. Calling its
        // onRefresh acts like the pull gesture without touch events, and the lookup throws
        // NoSuchFieldException if the field is absent.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page.getView().findViewById(R.id.lyt_swip_refresh))).onRefresh();
    }

    private static View row(ListView list, int position) {
        // A null convertView keeps any recycled row out, so the row reflects the adapter's current
        // data.
        return list.getAdapter().getView(position, null, list);
    }

    /** Kopi Corner, 45 m from the centre, as a favourite with its photo. */
    private void favourite() {
        MyVenue venue = new MyVenue();
        venue.setId(KOPI_CORNER);
        venue.setName("Kopi Corner");
        venue.setLocation(new Location());
        // Distance 45 is what the favourites row shows as "45.0m".
        venue.getLocation().setDistance(45);
        venue.setModifiedDate(System.currentTimeMillis());
        FavoriteVenueRepository.getInstance(app).save(venue);
        MyVenuePhoto photo = new MyVenuePhoto();
        photo.setPhotoId("ph0101");
        photo.setVenueid(KOPI_CORNER);
        // The prefix points at the test server's image path by swapping the Foursquare API segment
        // for "img/".
        photo.setPrefix(server.foursquareBaseUrl().replace("foursquare/v2/", "img/"));
        photo.setSuffix("/ph0101.png");
        MyVenuePhotoRepository.getInstance(app).save(photo);
        // Confirms the seed took, so later checks start from a known favourite.
        assertTrue(FavoriteVenueRepository.getInstance(app).isFavorite(KOPI_CORNER));
    }
}
