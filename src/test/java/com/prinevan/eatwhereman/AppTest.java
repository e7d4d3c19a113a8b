/*
 * Base class for app tests that run MyApplication under Robolectric with a local StubServer, an
 * enabled GPS provider and a shadow accelerometer. Before each test it closes and clears the
 * non-final static fields of the listed classes, initialises the app, starts the server and points
 * both web service base URLs at it. After each test it stops the server. Subclasses launch
 * MainActivity and feed location fixes and shakes. They use waitFor or idle to run the main looper
 * while answers arrive.
 */
package com.prinevan.eatwhereman;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;

import com.braratra.inglablib.db.BraratraSQLiteOpenHelper;
import com.braratra.inglablib.util.BraratraFileUtil;
import com.prinevan.eatwhereman.activity.MainActivity;
import com.prinevan.eatwhereman.db.DbHelper;
import com.prinevan.eatwhereman.db.repository.FavoriteVenueRepository;
import com.prinevan.eatwhereman.db.repository.MyVenuePhotoRepository;
import com.prinevan.eatwhereman.db.repository.MyVenueRepository;
import com.prinevan.eatwhereman.fragment.MainFragment;
import com.prinevan.eatwhereman.util.FileUtil;
import com.prinevan.eatwhereman.util.MyUtil;
import com.prinevan.eatwhereman.webservice.PlacesWebService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app as its user runs it: the real MyApplication, the stand-in server on 127.0.0.1, a GPS
 * provider and an accelerometer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** Kopi Corner is the only food within 100 m of here, 22 m away. */
    protected static final double KOPI_LAT = 1.30035;
    protected static final double KOPI_LNG = 103.8;
    protected static final String KOPI_CORNER = "5b1c0de0f964a52000000001";

    protected MyApplication app;
    protected StubServer server;

    @Before
    public void startApp() throws Exception {
        // The singletons still hold the context and database of an earlier test's application.
        for (Class<?> c : new Class<?>[]{BraratraFileUtil.class, FileUtil.class, MyUtil.class,
                BraratraSQLiteOpenHelper.class, DbHelper.class, MyVenueRepository.class,
                FavoriteVenueRepository.class, MyVenuePhotoRepository.class}) {
            // Only static fields that are not final are reset, since final ones cannot be set.
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    // Closes an open database held from an earlier test before dropping the
                    // reference, so its file is not left open.
                    if (f.get(null) instanceof SQLiteDatabase) ((SQLiteDatabase) f.get(null)).close();
                    f.set(null, null);
                }
            }
        }
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // init runs after the reset, so it does not see the statics of an earlier test.
        app.init();
        server = StubServer.start(0);
        // The URLs are set after init and before any launch, so requests made later go to the
        // local server.
        MyApplication.FOURSQUARE_BASE_URL = server.foursquareBaseUrl();
        PlacesWebService.BASE_URL = server.placesBaseUrl();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    @After
    public void stopApp() {
        server.stop();
    }

    protected MainActivity launch() {
        // setup drives the activity through creation, start and resume before it is returned.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected FileUtil prefs() {
        return FileUtil.getInstance(app);
    }

    /** A GPS fix, some seconds after the last one. */
    protected void fix(double lat, double lng) {
        // Advances the looper clock 3 s first, so the elapsed realtime stamped on this fix lies 3
        // s past that of the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The fix goes to the registered listeners, and the idle that follows runs what they post
        // to the main looper.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A hard shake of the device, some seconds after the last one. */
    protected void shake() {
        // The same 3 s advance as in fix, so successive shakes lie apart in time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Accelerations of 12, 15 and 9.8 m/s² give a magnitude of about 21.6 m/s², more than
        // twice gravity.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{12, 15, 9.8f}).setTimestamp(1).build());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first MainFragment among the activity's fragments, or null when there is none.
     */
    protected static MainFragment mainFragment(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment) return (MainFragment) f;
        }
        return null;
    }

    /** A view of the MainFragment page at index. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T pageView(MainActivity activity, int page, int id) {
        // The cast to T is unchecked, so a wrong view type fails only where the caller uses the
        // result.
        return (T) mainFragment(activity).getData().get(page).getView().findViewById(id);
    }

    /** Runs the main looper while background requests answer, until done or 10 s have passed. */
    protected static void waitFor(String what, Callable<Boolean> done) throws Exception {
        // The deadline is 10 s of wall-clock time; the condition is checked before each round, so
        // one that is already true returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            // Fails with the given description once the deadline has passed.
            assertTrue("waited in vain for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives background threads time to answer between looper runs.
            Thread.sleep(5);
        }
    }
}
