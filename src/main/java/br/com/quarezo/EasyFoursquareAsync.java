/*
 * Builds Foursquare venue search and venue details request URLs, runs each GET on an AsyncTask and
 * hands the result to a listener. A public method creates a VenuesTask or VenueDetailTask, and
 * that task's constructor builds the full URL right away on the calling thread. doInBackground
 * then calls fetch, which checks the API meta code and returns the response object, and the
 * subclass's parse turns it into Venue objects. Any failure is kept as a message in the task and
 * reported from onPostExecute in place of a result. An AsyncTask runs only once, so every call
 * creates a new task.
 */
package br.com.quarezo;

import android.app.Activity;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.prinevan.eatwhereman.MyApplication;
import com.prinevan.eatwhereman.PrefKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import br.com.quarezo.criterias.VenuesCriteria;
import br.com.quarezo.listeners.FoursquareVenueDetailsRequestListener;
import br.com.quarezo.listeners.FoursquareVenuesRequestListener;
import br.com.quarezo.models.Venue;

/**
 * Foursquare API v2 venue search and details. Each call sends one GET off the main thread from
 * MyApplication.FOURSQUARE_BASE_URL with the app's CLIENT_ID and CLIENT_SECRET, and hands the
 * parsed answer, or a readable error, to the listener on the main thread. The "Parallel" calls
 * run on AsyncTask.THREAD_POOL_EXECUTOR, the others one after another on the serial default.
 */
public class EasyFoursquareAsync {

    /** The API version date sent as v. */
    private static final String API_VERSION = "20160101";

    /**
     * Used only as the Context for reading the default SharedPreferences in searchUrl.
     */
    private final Activity activity;

    public EasyFoursquareAsync(Activity activity) {
        this.activity = activity;
    }

    /**
     * The URL, including the radius preference, is built here on the calling thread; only the
     * request itself runs later.
     */
    public void getVenuesNearby(FoursquareVenuesRequestListener listener, VenuesCriteria criteria) {
        new VenuesTask(listener, criteria).execute();
    }

    public void getVenuesNearbyParallel(FoursquareVenuesRequestListener listener, VenuesCriteria criteria) {
        new VenuesTask(listener, criteria).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns the running task, so the caller can cancel it; a cancelled task calls no listener.
     */
    public AsyncTask getVenueDetail(String venueId, FoursquareVenueDetailsRequestListener listener) {
        // execute() returns the same task it started, so the caller gets a handle to the running
        // request.
        return new VenueDetailTask(venueId, listener).execute();
    }

    public AsyncTask getVenueDetailParallel(String venueId, FoursquareVenueDetailsRequestListener listener) {
        return new VenueDetailTask(venueId, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The radius, in metres, is the "list_distance" setting.
     */
    private String searchUrl(VenuesCriteria criteria) {
        // The setting is stored as a string, and "100" is used when it has never been set.
        String radius = PreferenceManager.getDefaultSharedPreferences(activity).getString(PrefKey.PREF_DISTANCE, "100");
        // For a point at 48.85, 2.35 with a 500 setting and quantity 10, the URL becomes BASE +
        // venues/search?ll=48.85,2.35&radius=500&limit=10&client_id=…&client_secret=…&v=20160101.
        // The coordinates are appended as Java double text and are not encoded.
        StringBuilder url = new StringBuilder(MyApplication.FOURSQUARE_BASE_URL).append("venues/search?ll=")
                .append(criteria.getLocation().getLatitude()).append(',').append(criteria.getLocation().getLongitude())
                .append("&radius=").append(encode(radius));
        // A quantity of zero or less leaves limit out of the URL entirely.
        if (criteria.getQuantity() > 0) url.append("&limit=").append(criteria.getQuantity());
        // The comma-separated ids are encoded as one value, so each comma is sent as %2C.
        if (criteria.getCategoryIds() != null) url.append("&categoryId=").append(encode(criteria.getCategoryIds()));
        // The credentials always come last, after an '&' separator.
        return url.append('&').append(credentials()).toString();
    }

    private static String credentials() {
        return "client_id=" + encode(MyApplication.CLIENT_ID) + "&client_secret=" + encode(MyApplication.CLIENT_SECRET)
                + "&v=" + API_VERSION;
    }

    /**
     * UTF-8 is a charset every Java runtime must support, so the checked exception is wrapped
     * rather than declared by every caller.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * GETs the URL and returns the "response" object of the answer. An HTTP error still carries
     * the API's meta, whose errorDetail becomes the message.
     */
    private static JSONObject fetch(String url) throws IOException, JSONException {
        // openConnection does not contact the server; getResponseCode below sends the request and
        // blocks until the status arrives.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int status = connection.getResponseCode();
            // For status 400 and above the body is read from the error stream, because
            // getInputStream throws an IOException for those codes.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            // getErrorStream returns null when the server sent no body, so the message is only the
            // status, e.g. "HTTP 503".
            if (in == null) throw new IOException("HTTP " + status);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads in 8 KB chunks until end of stream; n is the number of bytes actually read,
            // which can be less than the buffer size.
            for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
            in.close();
            // The whole body is decoded as UTF-8 before parsing; a body that is not a JSON object
            // throws JSONException, which the task reports as an unreadable answer.
            JSONObject answer = new JSONObject(body.toString("UTF-8"));
            JSONObject meta = answer.getJSONObject("meta");
            // A meta code other than 200 fails even when the HTTP status was fine. For example,
            // meta {code: 400, errorType: "param_error", errorDetail: "bad ll"} gives "param_error
            // (400): bad ll", and without errorType the message starts with "error".
            if (meta.getInt("code") != 200) {
                throw new IOException(meta.optString("errorType", "error") + " (" + meta.getInt("code") + "): "
                        + meta.optString("errorDetail"));
            }
            // getJSONObject throws JSONException when the response key is missing.
            return answer.getJSONObject("response");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Runs fetch and parse in the background and calls the listener from onPostExecute.
     */
    private abstract static class FoursquareTask<T> extends AsyncTask<Void, Void, T> {
        private final String url;
        /**
         * Null means success. It is set only in doInBackground and read in onPostExecute;
         * AsyncTask orders the background work before onPostExecute, so this field needs no
         * locking.
         */
        private String error;

        FoursquareTask(String url) {
            this.url = url;
        }

        @Override
        protected T doInBackground(Void... params) {
            try {
                // parse also runs here, off the main thread, so building large venue lists does
                // not block the UI.
                return parse(fetch(url));
            } catch (JSONException e) {
                error = "Foursquare sent an unreadable answer: " + e.getMessage();
            } catch (IOException e) {
                error = "Foursquare request failed: " + e.getMessage();
            }
            // Reached only after a caught failure, when error is already set.
            return null;
        }

        @Override
        protected void onPostExecute(T result) {
            // The error field, not a null result, decides the branch; both parse methods shown
            // here return a non-null object on success.
            if (error != null) {
                onError(error);
            } else {
                onFetched(result);
            }
        }

        /**
         * Called on the background thread; throwing JSONException turns into the unreadable-answer
         * message.
         */
        abstract T parse(JSONObject response) throws JSONException;

        /**
         * onError and onFetched run on the main thread, from onPostExecute.
         */
        abstract void onError(String errorMsg);

        abstract void onFetched(T result);
    }

    /**
     * Not static, because its constructor calls searchUrl, which needs the outer instance's
     * activity.
     */
    private class VenuesTask extends FoursquareTask<ArrayList<Venue>> {
        private final FoursquareVenuesRequestListener listener;

        VenuesTask(FoursquareVenuesRequestListener listener, VenuesCriteria criteria) {
            // Fixes the whole URL when the task is created, not when it runs.
            super(searchUrl(criteria));
            this.listener = listener;
        }

        @Override
        ArrayList<Venue> parse(JSONObject response) throws JSONException {
            // A response without a venues array throws JSONException. An empty array gives an
            // empty list, and onVenuesFetched is still called.
            JSONArray array = response.getJSONArray("venues");
            ArrayList<Venue> venues = new ArrayList<>();
            // Keeps the API's order; each element must be an object, or getJSONObject throws and
            // the whole search fails.
            for (int i = 0; i < array.length(); i++) venues.add(new Venue(array.getJSONObject(i)));
            return venues;
        }

        @Override
        void onError(String errorMsg) {
            listener.onError(errorMsg);
        }

        @Override
        void onFetched(ArrayList<Venue> venues) {
            listener.onVenuesFetched(venues);
        }
    }

    /**
     * Static, because its URL needs only the static helpers.
     */
    private static class VenueDetailTask extends FoursquareTask<Venue> {
        private final FoursquareVenueDetailsRequestListener listener;

        VenueDetailTask(String venueId, FoursquareVenueDetailsRequestListener listener) {
            // The id is encoded and used as the path segment; for id "abc" the URL is BASE +
            // venues/abc?client_id=…&client_secret=…&v=20160101.
            super(MyApplication.FOURSQUARE_BASE_URL + "venues/" + encode(venueId) + "?" + credentials());
            this.listener = listener;
        }

        @Override
        Venue parse(JSONObject response) throws JSONException {
            // The details answer nests the venue under response.venue; if that key is missing, the
            // request is reported as failed.
            return new Venue(response.getJSONObject("venue"));
        }

        @Override
        void onError(String errorMsg) {
            listener.onError(errorMsg);
        }

        @Override
        void onFetched(Venue venue) {
            listener.onVenueDetailFetched(venue);
        }
    }
}
