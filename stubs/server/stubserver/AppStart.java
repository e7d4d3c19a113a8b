/*
 * Starts MainActivity under Robolectric, not on a device. Before the activity is built, the app's
 * static base URLs are set to a local StubServer, and the shadow LocationManager holds a GPS fix
 * at the server's centre. The visible view tree is then printed with ids, texts, page titles and
 * row counts.
 */
package stubserver;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.prinevan.eatwhereman.MyApplication;
import com.prinevan.eatwhereman.activity.MainActivity;
import com.prinevan.eatwhereman.webservice.PlacesWebService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command of the README, not a test: runs the app's launcher activity in its host,
 * Robolectric, with the stand-in server of this folder on 127.0.0.1 and a location fix near its
 * venues, and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(Integer.getInteger("stub.port", 0));
        MyApplication.FOURSQUARE_BASE_URL = server.foursquareBaseUrl();
        PlacesWebService.BASE_URL = server.placesBaseUrl();
        System.out.println("stub server: " + server.foursquareBaseUrl() + " and " + server.placesBaseUrl());

        Context app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(StubServer.CENTER_LAT);
        fix.setLongitude(StubServer.CENTER_LNG);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("=== " + activity.getClass().getSimpleName() + " shows:");
        print(activity.getWindow().getDecorView(), "");
        server.stop();
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String line = view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            try {
                line += " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException ignored) {
                // a view id with no resource name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
            ViewPager pager = (ViewPager) view;
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                line += " [" + pager.getAdapter().getPageTitle(i) + "]";
            }
        }
        if (view instanceof AbsListView && ((AbsListView) view).getAdapter() != null) {
            line += " (" + ((AbsListView) view).getAdapter().getCount() + " rows)";
        }
        System.out.println(indent + line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
