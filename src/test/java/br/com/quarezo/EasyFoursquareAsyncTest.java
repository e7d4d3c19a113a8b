/*
 * Robolectric tests that run EasyFoursquareAsync against a local StubServer. setUp points
 * MyApplication's base URL and credentials at that server. Each request then waits in
 * Answer.await, which pumps the main looper until a listener fires. The first test checks nearby
 * search, which is ordered by distance and cut by the radius kept in the "list_distance"
 * preference. It then checks venue detail with photos and tips, and an error for an unknown ID.
 * The second test checks that a fetched Venue and its Location keep their fields across a Parcel
 * round trip.
 */
package br.com.quarezo;

import android.app.Activity;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;

import com.prinevan.eatwhereman.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import br.com.quarezo.criterias.VenuesCriteria;
import br.com.quarezo.listeners.FoursquareVenueDetailsRequestListener;
import br.com.quarezo.listeners.FoursquareVenuesRequestListener;
import br.com.quarezo.models.Location;
import br.com.quarezo.models.PhotoItem;
import br.com.quarezo.models.Tip;
import br.com.quarezo.models.Venue;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EasyFoursquareAsyncTest {

    /**
     * FOOD and CAFE are passed as category IDs and KOPI_CORNER as a venue ID.
     */
    private static final String FOOD = "4d4b7105d754a06374d81259";
    private static final String CAFE = "4bf58dd8d48988d16d941735";
    private static final String KOPI_CORNER = "5b1c0de0f964a52000000001";

    private StubServer server;
    private Activity activity;
    private EasyFoursquareAsync foursquare;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        // The base URL comes from the running server, and the static fields are set before any
        // request is made, so every call in the test reaches it.
        MyApplication.FOURSQUARE_BASE_URL = server.foursquareBaseUrl();
        MyApplication.CLIENT_ID = "test-client";
        MyApplication.CLIENT_SECRET = "test-secret";
        // setup takes the activity through create, start and resume, so EasyFoursquareAsync gets a
        // live activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        foursquare = new EasyFoursquareAsync(activity);
    }

    @After
    public void tearDown() {
        // Each test starts its own server, so each one must stop it.
        server.stop();
    }

    @Test
    public void searchesNearbyThenFetchesDetails() throws Exception {
        // 300 m of food: five food venues and a bar lie within it; the nearest three come back.
        setDistance("300");
        Answer answer = new Answer();
        foursquare.getVenuesNearby(answer, criteria(3, FOOD));
        List<Venue> venues = answer.await().venues;
        assertEquals(Arrays.asList("Kopi Corner", "Morning Crumb Bakery", "Hawker Hall"), names(venues));
        // Distances must rise strictly and stay within 300 m. last starts at 0, so the first venue
        // only needs a positive distance.
        double last = 0;
        for (Venue venue : venues) {
            double distance = venue.getLocation().getDistance();
            assertTrue(distance + " after " + last, distance > last && distance <= 300);
            last = distance;
        }
        // The nearest venue is about 45 m away, with 1 m of slack for the distance computation.
        assertEquals(45, venues.get(0).getLocation().getDistance(), 1);

        // 100 m of cafés, on the parallel executor: the bakery at 80 m and the cafe at 470 m stay out.
        setDistance("100");
        answer = new Answer();
        // A quantity of 20 is far above the one match, so the radius limits this result, not the
        // count.
        foursquare.getVenuesNearbyParallel(answer, criteria(20, CAFE));
        assertEquals(Arrays.asList("Kopi Corner"), names(answer.await().venues));

        answer = new Answer();
        // Address, phone, rating, two photos and four tips must all come through parsing.
        foursquare.getVenueDetail(KOPI_CORNER, answer);
        Venue venue = answer.await().venue;
        assertEquals("Kopi Corner", venue.getName());
        assertEquals("12 Lorong Kecil (at Jalan Besar)", venue.getLocation().getFormattedAddress().get(0));
        assertEquals("+65 6123 0001", venue.getContact().getFormattedPhone());
        assertEquals(8.6, venue.getRating(), 0);
        List<PhotoItem> photos = venue.getPhotos().getGroups().get(0).getItems();
        assertEquals(2, photos.size());
        // The prefix starts with the local server's address, so the photo URLs come from its
        // response.
        assertTrue(photos.get(0).getPrefix().startsWith("http://127.0.0.1:"));
        assertEquals(720, photos.get(0).getWidth());
        List<Tip> tips = venue.getTips().getGroups().get(0).getItems();
        assertEquals(4, tips.size());
        assertEquals("Aisha", tips.get(0).getUser().getFirstName());

        answer = new Answer();
        // An unknown ID must give no venue and an error message that names the ID.
        foursquare.getVenueDetailParallel("no-such-venue", answer);
        assertNull(answer.await().venue);
        assertTrue(answer.error, answer.error.contains("no-such-venue is invalid for venue id"));
    }

    @Test
    public void venueAndLocationSurviveParcel() throws Exception {
        Answer answer = new Answer();
        foursquare.getVenueDetail(KOPI_CORNER, answer);
        Venue venue = answer.await().venue;
        // These values are set here so that the round trip also covers distance, the favourite
        // flag and the modified date.
        venue.getLocation().setDistance(45);
        venue.setIsFavorite(true);
        venue.setModifiedDate(1234567890L);

        Parcel parcel = Parcel.obtain();
        venue.writeToParcel(parcel, 0);
        // The read position must go back to 0, or createFromParcel would start at the end of the
        // written data.
        parcel.setDataPosition(0);
        Venue copy = Venue.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(venue.getId(), copy.getId());
        assertEquals(venue.getName(), copy.getName());
        assertEquals(venue.getRating(), copy.getRating());
        assertEquals(venue.getUrl(), copy.getUrl());
        assertEquals(venue.getCategories(), copy.getCategories());
        assertEquals(venue.getContact().getFormattedPhone(), copy.getContact().getFormattedPhone());
        assertTrue(copy.isFavorite());
        assertEquals(1234567890L, copy.getModifiedDate());
        // The second photo and the fourth tip are checked, so items past the first must survive in
        // order.
        PhotoItem photo = copy.getPhotos().getGroups().get(0).getItems().get(1);
        assertEquals(venue.getPhotos().getGroups().get(0).getItems().get(1).getSuffix(), photo.getSuffix());
        assertEquals(540, photo.getWidth());
        Tip tip = copy.getTips().getGroups().get(0).getItems().get(3);
        assertEquals("Cash only.", tip.getText());
        assertEquals("Dev", tip.getUser().getFirstName());

        parcel = Parcel.obtain();
        // writeParcelable stores the class name before the fields, so reading back needs a class
        // loader that can find Location.
        parcel.writeParcelable(venue.getLocation(), 0);
        parcel.setDataPosition(0);
        Location location = parcel.readParcelable(Location.class.getClassLoader());
        parcel.recycle();
        // The latitude must match StubServer's centre to within 0.001 degrees.
        assertEquals(StubServer.CENTER_LAT, location.getLat(), 0.001);
        assertEquals(venue.getLocation().getLng(), location.getLng(), 0);
        assertEquals(45, location.getDistance(), 0);
        assertEquals("at Jalan Besar", location.getCrossStreet());
        assertEquals("Singapore", location.getCity());
        assertEquals(venue.getLocation().getFormattedAddress(), location.getFormattedAddress());
    }

    private void setDistance(String metres) {
        // commit writes at once, so the new radius is in place before the next request reads the
        // preference.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("list_distance", metres).commit();
    }

    private static VenuesCriteria criteria(int quantity, String categoryIds) {
        // The search centre is StubServer's centre point, so every distance is measured from
        // there.
        android.location.Location here = new android.location.Location("test");
        here.setLatitude(StubServer.CENTER_LAT);
        here.setLongitude(StubServer.CENTER_LNG);
        VenuesCriteria criteria = new VenuesCriteria();
        criteria.setLocation(here);
        criteria.setQuantity(quantity);
        criteria.setCategoryIds(categoryIds);
        return criteria;
    }

    private static List<String> names(List<Venue> venues) {
        List<String> names = new ArrayList<>();
        for (Venue venue : venues) names.add(venue.getName());
        return names;
    }

    /** Records one callback, which must come on the main thread. */
    private static class Answer implements FoursquareVenuesRequestListener, FoursquareVenueDetailsRequestListener {
        /**
         * The latch counts down once, on the first callback, which releases await.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        ArrayList<Venue> venues;
        Venue venue;
        String error;

        @Override
        public void onError(String errorMsg) {
            error = errorMsg;
            finish();
        }

        @Override
        public void onVenuesFetched(ArrayList<Venue> venues) {
            this.venues = venues;
            finish();
        }

        @Override
        public void onVenueDetailFetched(Venue venue) {
            this.venue = venue;
            finish();
        }

        private void finish() {
            // An assertion fails the test if the callback comes off the main looper.
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            done.countDown();
        }

        /** Lets the background request run and its result land on the main looper. */
        Answer await() throws InterruptedException {
            // The wait gives up after 10 s. Each pass runs the main looper's pending tasks, such
            // as the post from the worker thread. It then sleeps 5 ms so the worker can progress.
            long end = System.currentTimeMillis() + 10000;
            while (done.getCount() > 0) {
                assertTrue("no callback within 10 s", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            return this;
        }
    }
}
