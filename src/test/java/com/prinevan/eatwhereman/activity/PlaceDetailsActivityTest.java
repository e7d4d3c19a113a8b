/*
 * Tests the history tab and the place details screen. Visits seeded by visit() are pruned by age
 * and listed newest first. Opening one saves the visit again, and deleting it from details returns
 * a result that reloads history. The second test opens details with a passed location and checks
 * the distance, map marker and camera, favourite toggling with its result, dialling, the map link
 * and the tips screen. images() builds the photo prefix that visit() stores.
 */
package com.prinevan.eatwhereman.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.prinevan.eatwhereman.AppTest;
import com.prinevan.eatwhereman.R;
import com.prinevan.eatwhereman.db.repository.FavoriteVenueRepository;
import com.prinevan.eatwhereman.db.repository.MyVenuePhotoRepository;
import com.prinevan.eatwhereman.db.repository.MyVenueRepository;
import com.prinevan.eatwhereman.domain.foursquare.MyVenue;
import com.prinevan.eatwhereman.domain.foursquare.MyVenuePhoto;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import br.com.quarezo.models.Location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaceDetailsActivityTest extends AppTest {

    /**
     * 86,400,000 ms. As a long it keeps 40 * DAY (3,456,000,000 ms, past the int limit of
     * 2,147,483,647) from overflowing.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Test
    public void historyListsVisitsNewestFirstAndDeletesFromDetails() throws Exception {
        final MyVenueRepository history = MyVenueRepository.getInstance(app);
        final long now = System.currentTimeMillis();
        visit(KOPI_CORNER, now - 3600 * 1000L);
        visit("5b1c0de0f964a52000000002", now - DAY);
        visit("5b1c0de0f964a52000000003", now - 40 * DAY); // older than the 30 days kept

        MainActivity activity = launch();
        // Launch drops the 40-day-old visit, leaving two.
        assertNull(history.findUnique("5b1c0de0f964a52000000003"));
        TabLayout tabs = mainFragment(activity).getView().findViewById(R.id.pst);
        // Left again at once, History still loads when it shows later.
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        // Idling the main looper after each switch lets its pending work run before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        final ListView list = pageView(activity, 1, R.id.list_history);
        waitFor("the history", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Newest first: the visit from one hour ago comes before the one from a day ago.
        MyVenue newest = (MyVenue) list.getAdapter().getItem(0);
        assertEquals(KOPI_CORNER, newest.getId());
        // The photo prefix saved by visit() comes back with the venue.
        assertEquals(images() + KOPI_CORNER, newest.getMyVenuePhoto().getPrefix());

        // Lets pending work finish before the row is clicked.
        idle();
        shadowOf(list).performItemClick(0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        PlaceDetailsActivity details = Robolectric.buildActivity(PlaceDetailsActivity.class, started.intent).setup().get();
        final TextView name = details.findViewById(R.id.txt_name);
        waitFor("the details", () -> "Kopi Corner".contentEquals(name.getText()));
        // The visit is saved again, as the newest.
        waitFor("the new visit", () -> history.findUnique(KOPI_CORNER).getModifiedDate() > now);

        shadowOf(details).clickMenuItem(R.id.action_delete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming finishes the screen with RESULT_OK and removes the visit.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(details.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        assertNull(history.findUnique(KOPI_CORNER));

        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        // The reload on the result leaves only the one-day-old visit.
        waitFor("the reloaded history", () -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void detailsTogglesFavouriteDialsOpensMapAndTips() throws Exception {
        Location at = new Location();
        at.setLat(1.30035);
        at.setLng(103.800202);
        at.setDistance(45);
        // The distance and map position asserted below come from the passed Location.
        Intent intent = new Intent(app, PlaceDetailsActivity.class).putExtra("selected place id", KOPI_CORNER)
                .putExtra("selected place lat lng", at).putExtra("from nearby fragment", true);
        PlaceDetailsActivity details = Robolectric.buildActivity(PlaceDetailsActivity.class, intent).setup().get();
        final TextView name = details.findViewById(R.id.txt_name);
        waitFor("the details", () -> "Kopi Corner".contentEquals(name.getText()));
        assertEquals("45.0m", ((TextView) details.findViewById(R.id.txt_distance)).getText().toString());
        MapView map = details.findViewById(R.id.mapview);
        assertEquals(103.800202, map.getMap().getCameraTarget().longitude, 1e-9);
        assertEquals(1, map.getMap().getMarkers().size());

        FavoriteVenueRepository favorites = FavoriteVenueRepository.getInstance(app);
        // Each click flips both the stored state and the result extra. Using !favorite as the
        // default makes a missing extra fail.
        for (boolean favorite : new boolean[]{true, false, true}) {
            details.findViewById(R.id.img_favorite).performClick();
            assertEquals(favorite, favorites.isFavorite(KOPI_CORNER));
            assertEquals(favorite, shadowOf(details).getResultIntent().getBooleanExtra("favorite", !favorite));
        }
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        // Three toggles leave one photo for the venue, not one per favouriting.
        assertEquals(1, MyVenuePhotoRepository.getInstance(app).findBy("venue_id", KOPI_CORNER).size());

        details.findViewById(R.id.txt_phone).performClick();
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number goes into the tel: URI as shown, spaces included.
        assertEquals("tel:+65 6123 0001", dial.getData().toString());
        map.performClick();
        // Clicking the map opens a geo: URI centred and queried on the venue, at zoom 13.
        assertEquals("geo:1.30035,103.800202?q=1.30035,103.800202&z=13.0",
                shadowOf(details).getNextStartedActivity().getData().toString());
        // The camera is moved away first, so the button's recentring shows in the camera target.
        map.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 2));
        details.findViewById(R.id.btn_goto_location).performClick();
        assertEquals(1.30035, map.getMap().getCameraTarget().latitude, 1e-9);

        details.findViewById(R.id.lyt_reviews).performClick();
        PlaceTipsActivity tips = Robolectric.buildActivity(PlaceTipsActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        // The tips screen lists all four tips.
        assertEquals(4, ((ListView) tips.findViewById(R.id.list_data)).getAdapter().getCount());
    }

    /** The stand-in server's images. */
    private String images() {
        // The server's base URL with its Foursquare API segment swapped for "img/".
        return server.foursquareBaseUrl().replace("foursquare/v2/", "img/");
    }

    /** A past visit of a stub venue, with its photo. */
    private void visit(String id, long when) {
        MyVenue venue = new MyVenue();
        venue.setId(id);
        // The id doubles as the name.
        venue.setName(id);
        venue.setLocation(new Location());
        venue.setModifiedDate(when);
        MyVenueRepository.getInstance(app).save(venue);
        MyVenuePhoto photo = new MyVenuePhoto();
        photo.setPhotoId("ph" + id);
        photo.setVenueid(id);
        // The prefix ends in the id, which the history test checks.
        photo.setPrefix(images() + id);
        photo.setSuffix(".png");
        MyVenuePhotoRepository.getInstance(app).save(photo);
    }
}
