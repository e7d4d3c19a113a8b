/*
 * Runs PlacesWebService end to end and expects the venues served around StubServer's centre
 * coordinates. The first test goes from the main screen's third page, through a load and a row
 * click, to PlaceDetailsActivity, and rebuilds the started Intent from a Parcel before starting
 * it. The second test calls the service directly for nearby places, details and a photo,
 * round-trips PlaceDetailsResponse through parcelled, and saves a place and its photo in the
 * repositories. fetch makes each asynchronous call synchronous by waiting until the listener has
 * stored the Response.
 */
package com.prinevan.eatwhereman.webservice;

import android.content.Intent;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prinevan.eatwhereman.AppTest;
import com.prinevan.eatwhereman.R;
import com.prinevan.eatwhereman.activity.MainActivity;
import com.prinevan.eatwhereman.activity.PlaceDetailsActivity;
import com.prinevan.eatwhereman.db.repository.PlacePhotoRepository;
import com.prinevan.eatwhereman.db.repository.PlaceResponseRepository;
import com.prinevan.eatwhereman.domain.PlacePhoto;
import com.prinevan.eatwhereman.domain.query.PlaceQuery;
import com.prinevan.eatwhereman.domain.response.PlaceDetailsResponse;
import com.prinevan.eatwhereman.domain.response.PlaceResponse;
import com.prinevan.skywebservice.library.webservice.Response;
import com.prinevan.skywebservice.library.webservice.WebServiceListener;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlacesWebServiceTest extends AppTest {

    @Test
    public void findFoodListsNearbyPlacesAndOpensOneInDetails() throws Exception {
        MainActivity activity = launch();
        ((ViewPager) mainFragment(activity).getView().findViewById(R.id.view_pager)).setCurrentItem(2);
        idle();
        fix(StubServer.CENTER_LAT, StubServer.CENTER_LNG);
        pageView(activity, 2, R.id.btn_load_food).performClick();
        final ListView list = pageView(activity, 2, R.id.list_data);
        // The load answers asynchronously, so the test takes the list turning visible as the sign
        // that results have arrived.
        waitFor("the places", () -> list.getVisibility() == View.VISIBLE);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Kopi Corner", ((PlaceResponse) list.getAdapter().getItem(0)).getName());

        // Robolectric records the Intent of startActivity instead of starting the activity, so
        // getNextStartedActivity below reads back what the row click asked for.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The intent crosses to the details screen in a Parcel, as on a device.
        Parcel parcel = Parcel.obtain();
        shadowOf(activity).getNextStartedActivity().writeToParcel(parcel, 0);
        // Rewinds to the start; reading from the write position would find no data.
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        // Only the Intent copy is used after this, so the Parcel can go back to the pool.
        parcel.recycle();
        // Without a class loader that knows PlaceResponse, the parcelled place extra could not be
        // recreated when the details activity reads it.
        intent.setExtrasClassLoader(PlaceResponse.class.getClassLoader());
        PlaceDetailsActivity details = Robolectric.buildActivity(PlaceDetailsActivity.class, intent).setup().get();
        // Foursquare knows no Google place id: the venue at the place's position is shown.
        final TextView name = details.findViewById(R.id.txt_name);
        // contentEquals compares characters, because getText returns a CharSequence that need not
        // be a String.
        waitFor("the venue there", () -> "Kopi Corner".contentEquals(name.getText()));
    }

    @Test
    public void detailsAndPhotosParseParcelAndStore() throws Exception {
        PlaceQuery nearby = new PlaceQuery(new PlaceQuery.PlaceLocation(StubServer.CENTER_LAT, StubServer.CENTER_LNG), 100);
        PlaceResponse place = PlaceResponse.getPlaceResponses(fetch(nearby, false).getResponse()).get(0);
        JSONObject json = new JSONObject(fetch(new PlaceQuery(place.getPlaceId()), true).getResponse());

        // Address components, events, reviews and photos come back from a Parcel.
        PlaceDetailsResponse details = parcelled(new PlaceDetailsResponse(json));
        assertEquals("Kopi Corner", details.getName());
        // Index 2 is the postal code when the components come in the order StubServer builds them:
        // route, locality, postal code.
        assertEquals("238801", details.getAddressComponents()[2].getLongName());
        assertEquals("Latte art evening", details.getEvents()[0].getSummary());
        assertEquals(4, details.getReviews().length);
        assertEquals("Aisha", details.getReviews()[0].getAuthorName());
        assertEquals("ph0101", details.getPhotos()[0].getPhotoReference());
        // Night Owl Bar has no rating and no photos; an empty one has no location either.
        json = new JSONObject(fetch(new PlaceQuery("pl5b1c0de0f964a52000000009"), true).getResponse());
        // The test requires an absent rating to stay null across the Parcel rather than become 0.
        assertNull(parcelled(new PlaceDetailsResponse(json)).getRating());
        assertNull(parcelled(new PlaceDetailsResponse()).getLatitude());

        place.setModifiedDate(System.currentTimeMillis());
        PlaceResponseRepository places = new PlaceResponseRepository(app);
        places.save(place);
        places.save(place);
        // Saving the same place id twice must leave a single row, so the test expects save to
        // update a stored place instead of adding another.
        assertEquals(1, places.findAll().size());
        assertEquals("Kopi Corner", places.findUnique(place.getPlaceId()).getName());
        PlacePhoto photo = place.getPhotos()[0];
        // findUnique looks a photo up by photo reference, place id and place reference, so all
        // three are set before save.
        photo.setPlaceId(place.getPlaceId());
        photo.setPlaceReference(place.getReference());
        photo.setModifiedDate(place.getModifiedDate());
        new PlacePhotoRepository(app).save(photo);
        assertEquals(720, (int) new PlacePhotoRepository(app)
                .findUnique("ph0101", place.getPlaceId(), place.getReference()).getWidth());
        // With details null, fetch calls getPlaceImage. StubServer accepts a photo request only
        // for a known reference with maxwidth or maxheight, so success shows the query sent both a
        // reference and a size.
        assertTrue(fetch(new PlaceQuery("ph0101", 100, 100), null).success());
    }

    /** Across a Parcel as the framework carries it in an Intent or Bundle. */
    private static PlaceDetailsResponse parcelled(PlaceDetailsResponse details) {
        Parcel parcel = Parcel.obtain();
        // writeParcelable writes the class name before the fields, and readParcelable uses the
        // given loader to find that class's CREATOR.
        parcel.writeParcelable(details, 0);
        parcel.setDataPosition(0);
        PlaceDetailsResponse copy = parcel.readParcelable(PlaceDetailsResponse.class.getClassLoader());
        parcel.recycle();
        return copy;
    }

    /** details null: the photo of the query. */
    private Response fetch(PlaceQuery query, Boolean details) throws Exception {
        // A one-element array lets the anonymous listener hand the response out, because a
        // captured local must be effectively final.
        final Response[] answer = new Response[1];
        WebServiceListener listener = new WebServiceListener() {
            @Override
            public void onReceive(Response response, boolean success) {
                answer[0] = response;
            }
        };
        PlacesWebService service = new PlacesWebService(app);
        if (details == null) service.getPlaceImage(query, listener);
        else if (details) service.getPlaceDetails(query, listener);
        else service.getNearbyPlaces(query, listener);
        // Any Response ends the wait, failed or not; callers check success or parse the body
        // themselves.
        waitFor("the answer", () -> answer[0] != null);
        return answer[0];
    }
}
