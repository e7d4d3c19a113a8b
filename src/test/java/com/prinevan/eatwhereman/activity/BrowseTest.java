package com.prinevan.eatwhereman.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prinevan.eatwhereman.AppTest;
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
        favourite();
        MainActivity activity = launch();
        fix(StubServer.CENTER_LAT, StubServer.CENTER_LNG);
        final ListView list = browse(activity, NearbyFragment.class);
        // Five food venues within 300 m, each row filled with its details.
        waitFor("the nearby venues", () -> list.getAdapter() != null && list.getAdapter().getCount() == 5
                && ((Venue) list.getAdapter().getItem(4)).getPhotos() != null);
        String[] names = {"Hawker Hall", "Kopi Corner", "Le Petit Bistro", "Morning Crumb Bakery", "Sweet Spoon Desserts"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((Venue) list.getAdapter().getItem(i)).getName());
        }
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.img_favorite).getVisibility());
        assertEquals(View.GONE, row(list, 3).findViewById(R.id.img_favorite).getVisibility());
        assertEquals("45.0m", ((TextView) row(list, 1).findViewById(R.id.txt_distance)).getText().toString());

        list.performItemClick(row(list, 3), 3, 3);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, started.requestCode);
        assertEquals("5b1c0de0f964a52000000002", started.intent.getStringExtra("selected place id"));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("favorite", true));
        assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.img_favorite).getVisibility());
    }

    @Test
    public void favouritesListSavedVenuesAndReloadAfterDetails() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        final ListView empty = browse(activity, FavoriteFragment.class);
        waitFor("no favourites", () -> empty.getAdapter() != null && empty.getAdapter().getCount() == 0);
        // Favourited on the shake screen after Browse was first shown.
        ((ListView) activity.findViewById(R.id.list_nav_drawer)).performItemClick(null, 0, 0);
        favourite();
        final ListView list = browse(activity, FavoriteFragment.class);
        ((TabLayout) activity.findViewById(R.id.tabs_browse)).getTabAt(1).select();
        waitFor("the favourites", () -> list.getAdapter().getCount() == 1);
        assertEquals("Kopi Corner", ((TextView) row(list, 0).findViewById(R.id.txt_place_name)).getText().toString());
        assertEquals("45.0m", ((TextView) row(list, 0).findViewById(R.id.txt_distance)).getText().toString());

        list.performItemClick(row(list, 0), 0, 0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(KOPI_CORNER, started.intent.getStringExtra("selected place id"));
        FavoriteVenueRepository.getInstance(app).deleteBy("id", KOPI_CORNER);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        waitFor("the reloaded favourites", () -> list.getAdapter().getCount() == 0);

        // Rotated while Browse shows, Browse still shows and follows the favourites.
        activity = controller.recreate().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyt_browse).getVisibility());
        final ListView restored = browse(activity, FavoriteFragment.class);
        waitFor("the restored favourites", () -> restored.getAdapter() != null);
        favourite();
        browse(activity, FavoriteFragment.class);
        waitFor("the favourites after rotating", () -> restored.getAdapter().getCount() == 1);
    }

    /** Opens Browse from the drawer and returns the list of its page. */
    private static ListView browse(MainActivity activity, Class<? extends Fragment> page) {
        ((ListView) activity.findViewById(R.id.list_nav_drawer)).performItemClick(null, 1, 1);
        idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) return f.getView().findViewById(R.id.list_data);
        }
        throw new AssertionError(page + " not shown");
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Kopi Corner, 45 m from the centre, as a favourite with its photo. */
    private void favourite() {
        MyVenue venue = new MyVenue();
        venue.setId(KOPI_CORNER);
        venue.setName("Kopi Corner");
        venue.setLocation(new Location());
        venue.getLocation().setDistance(45);
        venue.setModifiedDate(System.currentTimeMillis());
        FavoriteVenueRepository.getInstance(app).save(venue);
        MyVenuePhoto photo = new MyVenuePhoto();
        photo.setPhotoId("ph0101");
        photo.setVenueid(KOPI_CORNER);
        photo.setPrefix(server.foursquareBaseUrl().replace("foursquare/v2/", "img/"));
        photo.setSuffix("/ph0101.png");
        MyVenuePhotoRepository.getInstance(app).save(photo);
        assertTrue(FavoriteVenueRepository.getInstance(app).isFavorite(KOPI_CORNER));
    }
}
