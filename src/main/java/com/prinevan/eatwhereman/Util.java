/*
 * Static helpers used across screens: swipe-refresh colors and toolbar hiding on scroll, checks on
 * web responses and parcels, and distance and photo URL formatting. They also save and load images
 * and the database on external storage, build a Twitter client from string resources and show an
 * app-chooser dialog. The methods share no state besides the pictures directory name, so they can
 * be called in any order.
 */
package com.prinevan.eatwhereman;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.Parcel;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.quarezo.models.PhotoItem;

import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.prinevan.eatwhereman.activity.BaseActivity;
import com.prinevan.eatwhereman.domain.ActionItem;
import com.prinevan.eatwhereman.util.FileUtil;
import com.prinevan.eatwhereman.util.MyUtil;
import com.prinevan.eatwhereman.util.ViewUtil;
import com.prinevan.skywebservice.library.webservice.Response;
import com.braratra.inglablib.list.BaseViewHolder;
import com.braratra.inglablib.list.StandardListAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

public class Util {

    /**
     * Subdirectory of the app-specific external files directory; the image save and load methods
     * must agree on it to find the same files.
     */
    private static final String PICTURE_DIR = "pictures";

    public static void initSwipeRefreshLayout(SwipeRefreshLayout layout) {
        // The four entries alternate two colors, which the refresh spinner cycles through while it
        // animates.
        layout.setColorSchemeResources(R.color.main_color,
                R.color.main_color4,
                R.color.main_color,
                R.color.main_color4);
    }

    public static boolean isPostLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Hides the toolbar when the content scrolls up and shows it again when it scrolls down.
     */
    public static void animateToolbarOnScroll(ScrollState state, BaseActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        // Checking isShowing first means repeated scroll events in the same direction make no
        // further hide or show calls.
        if (state == ScrollState.UP && actionBar.isShowing()) {
            actionBar.hide();
        } else if (state == ScrollState.DOWN && !actionBar.isShowing()) {
            actionBar.show();
        }
    }

    public static boolean isGoogleResponseSuccess(Response response) {
        // Starts true, so a null response, a body that is not JSON, or JSON without
        // "error_message" all count as success. JSONObject.getString throws JSONException for a
        // missing key, which lands in the catch. Only a parsed body holding that key returns
        // false.
        boolean isSuccess = true;

        if (response != null) {
            try {
                JSONObject jobj = new JSONObject(response.getResponse());

                String errorMsg = jobj.getString("error_message");

                if (errorMsg != null) {
                    isSuccess = false;
                }
            } catch (JSONException e) {
                Log.e("ABC", "check google response failed: " + e.getMessage());
                e.printStackTrace();
            }
        }

        return isSuccess;
    }

    /**
     * Puts the separator only between elements: {"a","b","c"} with ", " gives "a, b, c", and an
     * empty array gives "".
     */
    public static String combineArrayElements(String[] a, String separator) {
        String values = "";
        for (int i = 0; i < a.length; i++) {
            values += a[i];
            if (i < a.length - 1) {
                values += separator;
            }
        }
        return values;
    }

    /**
     * Builds a typed array the same length as the parcelled one. Elements that are not instances
     * of cls stay null.
     */
    public static <T> T[] getArrayFromParcel(Class<T> cls, Parcel in) {
        // readArray returns Object[], and a generic T[] cannot be made with new, so
        // Array.newInstance builds an array of the runtime class before each element is checked
        // and cast.
        Object[] tempArr = in.readArray(cls.getClassLoader());

        @SuppressWarnings("unchecked")
        T[] arr = (T[]) Array.newInstance(cls, tempArr.length);

        for (int i = 0; i < tempArr.length; i++) {
            if (cls.isInstance(tempArr[i])) {
                arr[i] = cls.cast(tempArr[i]);
            }
        }
        return arr;
    }

    public static String getFormattedDistance(Context context, double distance) {

        // Starts from meters via double concatenation, so 450.0 gives "450.0m"; only distances
        // past the chosen unit's threshold are converted.
        String meter = distance + "m";
        DecimalFormat formatter = new DecimalFormat("#.0");

        // Reads the unit preference with "km" as fallback; any stored value other than "km" or
        // "mi" keeps the meter text.
        String preferUnit = (String) FileUtil.getInstance(context).getPreference(PrefKey.PREF_DISTANCE_UNIT, "km");
        if ("km".equals(preferUnit)) {
            // From 500 m up, shows kilometres with one decimal: 1234 becomes 1.234, formatted as
            // "1.2km".
            if (distance >= 500) {
                double km = distance / 1000;
                meter = formatter.format(km) + "km";
            }
        } else if ("mi".equals(preferUnit)) {
            // The threshold 804.67 m is half a mile: 1000 m gives 1000 / 1609.34 ≈ 0.621, which
            // formats as ".6mi" and becomes "0.6mi" below.
            if (distance >= 804.67) {
                double miles = distance / 1609.34;
                meter = formatter.format(miles) + "mi";
            }
        }

        // The "#.0" pattern drops the leading zero for values under one, so 600 m gives ".6km";
        // prefixing "0" turns it into "0.6km".
        if (!meter.isEmpty() && meter.charAt(0) == '.') {
            meter = "0" + meter;
        }

        return meter;
    }

    public static String getImageUrlFromPhotoItem(PhotoItem photoItem, int width, int height) {
        return getImageUrlFromPhotoItem(photoItem.getPrefix(), photoItem.getSuffix(), width, height);
    }

    /**
     * Joins prefix, the size as widthxheight and suffix; width 300 and height 200 put "300x200"
     * between them.
     */
    public static String getImageUrlFromPhotoItem(String prefix, String suffix, int width, int height) {
        return prefix + width + "x" + height + suffix;
    }

    /**
     * Keeps only the text after the last '/', so "a/b/c.png" maps to c.png in the pictures
     * directory. Returns null for a null path and does not check that the file exists.
     */
    public static File loadImageFileFromSdCard(Context c, String imagePath) {
        File file = null;

        if (imagePath != null) {
            String[] split = imagePath.split("[/]");
            String fileName = split[split.length - 1];
            File dir = c.getExternalFilesDir(PICTURE_DIR);

            try {
                file = new File(dir, fileName);
            } catch (Exception e) {
                Log.e("ABC", "EXCEPTION: " + e.getMessage());
            }
        }

        return file;
    }

    public static Bitmap loadImageFromSdCard(Context c, String imagePath) {
        Bitmap bitmapImg = null;
        // A missing file raises FileNotFoundException, an IOException, so the method returns null.
        // decodeStream also returns null for data it cannot decode, and try-with-resources closes
        // the stream.
        try (FileInputStream in = new FileInputStream(loadImageFileFromSdCard(c, imagePath))) {
            bitmapImg = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e("ABC", "EXCEPTION: " + e.getMessage());
            e.printStackTrace();
        }
        return bitmapImg;
    }

    public static String saveImageToSdCard(Context c, String imagePath, Bitmap bitmap) {
        // Uses the same last-segment naming as loadImageFileFromSdCard, so an image saved here is
        // found again from the same path.
        String[] split = imagePath.split("[/]");
        String fileName = split[split.length - 1];

        File dir = c.getExternalFilesDir(PICTURE_DIR);
        if (!dir.exists() && !dir.mkdir()) {
            MyUtil.loge("EXCEPTION: unable to create directory ");
            return null;
        }

        File mypath = new File(dir, fileName);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception e) {
            MyUtil.loge("EXCEPTION: " + e.getMessage());
        }
        // Returns the directory's path, not the file's, and returns it even when writing raised an
        // exception, which is only logged.
        return dir.getAbsolutePath();
    }

    /**
     * Copies the app's database file to the root of external storage under the same name. It does
     * so only when that storage is writable and the database file exists; any exception is logged
     * at debug level and swallowed.
     */
    public static void saveDbToSdCard(Context context) {
        try {
            String backupDBPath = MyApplication.DB_NAME;
            File sd = Environment.getExternalStorageDirectory();

            if (sd.canWrite()) {
                File currentDB = context.getDatabasePath(MyApplication.DB_NAME);
                File backupDB = new File(sd, backupDBPath);

                if (currentDB.exists()) {
                    try (FileChannel src = new FileInputStream(currentDB).getChannel();
                         FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                        // transferFrom copies up to src.size() bytes into dst from position 0;
                        // both channels close when the block ends.
                        dst.transferFrom(src, 0, src.size());
                    }
                }
            }
        } catch (Exception e) {
            MyUtil.logd(e.getMessage());
        }
    }

    /**
     * Builds a new client on every call from four OAuth string resources, with twitter4j debug
     * output enabled.
     */
    public static Twitter getTwitterInstance(Context context) {
        ConfigurationBuilder cb = new ConfigurationBuilder();
        cb.setDebugEnabled(true);
        cb.setOAuthConsumerKey(context.getString(R.string.twitter_consumer_key));
        cb.setOAuthConsumerSecret(context.getString(R.string.twitter_consumer_secret));
        cb.setOAuthAccessToken(context.getString(R.string.twitter_access_token));
        cb.setOAuthAccessTokenSecret(context.getString(R.string.twitter_access_token_secret));
        TwitterFactory tf = new TwitterFactory(cb.build());
        return tf.getInstance();
    }

    /**
     * Returning true from onSelected means the caller handled the choice; false lets
     * startCustomActivity launch the intent in the chosen package.
     */
    public interface OnActivitySelectListener {

        public boolean onSelected(ResolveInfo info);

    }

    public static void startCustomActivity(final Activity context,
                                           final Intent intent,
                                           final OnActivitySelectListener listener) {
        // get available activities
        PackageManager packageManager = context.getPackageManager();
        // Flags 0 applies no extra filter flags. The order of this list is kept below, so a dialog
        // row's index equals its entry's index here.
        final List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);

        List<ActionItem> actions = new ArrayList<>();

        // extract name and icon
        for (ResolveInfo info : activities) {
            // One ActionItem per ResolveInfo, added in the same order, keeps list positions
            // aligned with activities.
            ActionItem actionItem = new ActionItem();
            actionItem.setTitle(info.loadLabel(packageManager).toString());
            actionItem.setIcon(info.loadIcon(packageManager));
            actions.add(actionItem);
        }

        // create simple dialog
        ViewUtil viewUtil = new ViewUtil(context);
        Dialog dialog = viewUtil.createDialog(R.layout.dialog_activities, "Complete Action using...", true);
        final ListView listview = (ListView) dialog.findViewById(R.id.list_data);

        // set custom adapter
        listview.setAdapter(new StandardListAdapter<ActionItem>(context, R.layout.listitem_action, actions) {

            @Override
            public View getView(int index, ActionItem model, View convertView, BaseViewHolder holder, ViewGroup parent) {
                // init UI
                ImageView imgLogo = (ImageView) convertView.findViewById(R.id.img_logo);
                TextView txtName = (TextView) convertView.findViewById(R.id.txt_name);

                // set widget
                imgLogo.setImageDrawable(model.getIcon());
                txtName.setText(model.getTitle());

                return convertView;
            }

        });

        // add item click listener
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // Relies on the adapter's row order matching activities, as built in the loop
                // above.
                ResolveInfo info = activities.get(index);
                if (!listener.onSelected(info)) {
                    // setPackage limits the intent to components in the chosen app, so
                    // startActivity launches there rather than resolving among all matching apps.
                    intent.setPackage(info.activityInfo.packageName);
                    context.startActivity(intent);
                }
            }
        });

        // show dialog
        dialog.show();
    }

}
