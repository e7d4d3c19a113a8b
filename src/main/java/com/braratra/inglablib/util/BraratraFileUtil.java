/*
 * Singleton helper over one application Context for writing, copying and deleting files in
 * internal and external storage, and for reading and writing SharedPreferences values. The public
 * write and append methods funnel into a private writeToFile that creates parent directories and
 * then either PNG-compresses a Bitmap or writes a String, overwriting or appending. Preference
 * getters and setters pick the typed SharedPreferences call from the runtime class of the value,
 * covering Integer, Float, Long, Boolean and String. I/O failures in writes are logged and
 * reported as false or null, while copyDbFromAssetToDevice lets its IOException propagate.
 */
package com.braratra.inglablib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

/**
 * This Class helps to manage file in internal and external storage
 */
public class BraratraFileUtil {
    /**
     * Log tag used by saveFileToSdCard; the private writer and saveDbToSdCard log under their own
     * tags.
     */
    public static final String TAG = "INGLABLIB";
    /**
     * Created on the first getInstance call and returned unchanged by every later call.
     */
    private static BraratraFileUtil braratraFileUtil;
    /**
     * When built through getInstance this is the application context, so the singleton does not
     * keep an Activity alive.
     */
    protected Context context;

    protected BraratraFileUtil(Context context) {
        this.context = context;
    }

    /**
     * The context passed after the first call is ignored; only the first caller's application
     * context is kept.
     */
    public static BraratraFileUtil getInstance(Context context) {
        if (braratraFileUtil == null) braratraFileUtil = new BraratraFileUtil(context.getApplicationContext());
        return braratraFileUtil;
    }

    /**
     * Bitmaps are always written as full-quality PNG that replaces the file, whatever append says;
     * any other data is cast to String inside the writer block, and that cast is not caught here.
     */
    private boolean writeToFile(String path, String filename, Object data, boolean append) {
        try {
            File file = new File(path, filename);
            // A bare filename with a null path has no parent, so directory creation is skipped; if
            // mkdirs fails, opening the file throws and the method returns false.
            if (file.getParent() != null) {
                File parent = file.getParentFile();
                if (!parent.exists()) parent.mkdirs();
            }
            if (data instanceof Bitmap) {
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    ((Bitmap) data).compress(Bitmap.CompressFormat.PNG, 100, fos);
                }
            } else {
                if (!file.exists()) file.createNewFile();
                try (FileWriter fileWriter = new FileWriter(file.getAbsoluteFile(), append);
                     BufferedWriter bw = new BufferedWriter(fileWriter)) {
                    // The FileWriter opened with append true already writes at the end, so append
                    // and write both add after existing text; with append false the file is
                    // truncated on open.
                    if (append) {
                        bw.append((String) data);
                    } else {
                        bw.write((String) data);
                    }
                }
            }
        } catch (IOException ex) {
            // Returns false on I/O failure, so callers see a boolean rather than the exception.
            Log.e("ABC", "Write to file Exception: " + ex.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Append data to already existing file
     * @param filePath absolute path of file
     */
    public boolean appendToFile(String filePath, Object data) {
        // Splits the absolute path into parent and name; the String cast means this overload only
        // appends text, and a Bitmap throws ClassCastException here.
        File file = new File(filePath);
        return appendToFile(file.getParent(), file.getName(), (String) data);
    }

    /**
     * Append data to already existing file
     * @param path to file
     * @param filename of already existing file
     */
    public boolean appendToFile(String path, String filename, String data) {
        // Appends text, creating the file and any missing parent directories when they are absent.
        return writeToFile(path, filename, data, true);
    }

    /**
     * Copies an asset into the app's databases directory under the asset's last path segment, e.g.
     * "db/app.db" becomes databases/app.db, replacing any file already there.
     */
    public void copyDbFromAssetToDevice(String sourceFileFromAssets) throws IOException {
        // Path to the db inside the app's databases directory
        String[] sourceFileFromAssetsArr = sourceFileFromAssets.split("/");
        // A name with no slash splits into one element, so the whole string is used as the file
        // name.
        String assetsDbFileName = sourceFileFromAssetsArr.length > 1
                ? sourceFileFromAssetsArr[sourceFileFromAssetsArr.length - 1]
                : sourceFileFromAssets;
        // The asset stream is opened before the try but listed in its resource header, so it is
        // closed even when opening the output stream fails.
        InputStream myInput = context.getAssets().open(sourceFileFromAssets);
        // FileOutputStream does not create directories, so the databases directory is made first.
        File outputFile = context.getDatabasePath(assetsDbFileName);
        outputFile.getParentFile().mkdirs();
        //Open the db file as the output stream
        try (myInput; OutputStream myOutput = new FileOutputStream(outputFile)) {
            //transfer bytes from the input file to the output file
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, ending the loop; each pass writes only the bytes
            // actually read, so a short final chunk is not padded.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
        }
    }

    /**
     * Deletes the direct children and then the directory itself; a child directory that still has
     * contents is not removed, which leaves the outer directory in place too. The result is true
     * whether or not anything was deleted.
     */
    public boolean deleteFile(File dir) {
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
            dir.delete();
        }
        return true;
    }

    /**
     * Depth-first: children are deleted before their parent because File.delete removes a
     * directory only when it is empty. A plain file gives null from listFiles and is deleted
     * directly. Delete results are ignored.
     */
    public void deleteFileRecursively(File fileOrDirectory) {
        File[] files = fileOrDirectory.listFiles();
        if ( files==null || files.length == 0) fileOrDirectory.delete();
        else {
            for (File child : files) {
                deleteFileRecursively(child);
            }
            fileOrDirectory.delete();
        }
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk asynchronously, so true
     * only means the removal was queued.
     */
    public boolean deletePreference(String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.apply();
        return true;
    }

    /**
     * Same removal, but in the named private preferences file instead of the default one.
     */
    public boolean deletePreference(String prefName,String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.apply();
        return true;
    }

    /**
     * check if file exist in a specific path
     *
     * @param filePath
     * @return Boolean
     */
    public boolean fileExist(String filePath) {
        // Returns true for directories as well as regular files.
        File file = new File(filePath);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    public boolean fileExistInExternalStorage(String filePath) {
        // filePath is relative to the app's external files directory; when that directory is
        // unavailable getExternalFilesDir returns null and the File is built from filePath alone.
        return new File(context.getExternalFilesDir(null), filePath).exists();
    }


    public Context getContext() {
        return context;
    }

    /**
     * The class of defaultValue picks the typed getter, e.g. getPreference("count", 0) reads an
     * int and returns an Integer. A null default becomes the empty string, so the key is read as a
     * String. Any other default type returns null, and a stored value of a different type makes
     * SharedPreferences throw ClassCastException.
     */
    public Object getPreference(String key, Object defaultValue) {
        if (defaultValue == null) defaultValue = "";
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Object object = null;
        Class classType = defaultValue.getClass();
        if (classType.equals(Integer.class))
            object = preferences.getInt(key, (Integer) defaultValue);
        else if (classType.equals(Float.class))
            object = preferences.getFloat(key, (Float) defaultValue);
        else if (classType.equals(Long.class))
            object = preferences.getLong(key, (Long) defaultValue);
        else if (classType.equals(Boolean.class))
            object = preferences.getBoolean(key, (Boolean) defaultValue);
        else if (classType.equals(String.class))
            object = preferences.getString(key, (String) defaultValue);
        return object;
    }

    /**
     * Same type dispatch and null handling, applied to the named private preferences file.
     */
    public Object getPreference(String prefName, String key, Object defaultValue) {
        if (defaultValue == null) defaultValue = "";
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        Object object = null;
        Class classType = defaultValue.getClass();
        if (classType.equals(Integer.class))
            object = sharedPreferences.getInt(key, (Integer) defaultValue);
        else if (classType.equals(Float.class))
            object = sharedPreferences.getFloat(key, (Float) defaultValue);
        else if (classType.equals(Long.class))
            object = sharedPreferences.getLong(key, (Long) defaultValue);
        else if (classType.equals(Boolean.class))
            object = sharedPreferences.getBoolean(key, (Boolean) defaultValue);
        else if (classType.equals(String.class))
            object = sharedPreferences.getString(key, (String) defaultValue);
        return object;
    }

    public boolean isSdCardFullAccess() {
        return isSdCardReadable() && isSdCardWritable();
    }

    /**
     * A read-only mount still counts as readable; isSdCardWritable requires a full read-write
     * mount.
     */
    public boolean isSdCardReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    public boolean isSdCardWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * BitmapFactory.decodeFile returns null when the file is missing or can't be decoded.
     */
    public Bitmap loadBitmapFromFile(String filepath) {
        return BitmapFactory.decodeFile(filepath);
    }

    /**
     * Returns the named subdirectory of the app's external files directory, created if needed, or
     * null when external storage is unavailable.
     */
    public File loadFileFromSdCard(String path){
        return context.getExternalFilesDir(path);
    }

    /**
     * Builds a File for filename in that subdirectory without checking that it exists.
     */
    public File loadFileFromSdCard(String path, String filename) {
        return new File(context.getExternalFilesDir(path), filename);
    }

    /**
     * Copies the named database to the root of primary external storage under the same name, only
     * when that root is writable and the database file exists; any exception is logged and
     * swallowed.
     */
    public void saveDbToSdCard(String dbName) {
        try {
            File sd = Environment.getExternalStorageDirectory();
            if (sd.canWrite()) {
                File currentDB = context.getDatabasePath(dbName);
                File destinationDB = new File(sd, dbName);
                if (currentDB.exists()) {
                    try (FileChannel src = new FileInputStream(currentDB).getChannel();
                         FileChannel dst = new FileOutputStream(destinationDB).getChannel()) {
                        // Copies src.size() bytes from the source into the destination starting at
                        // position 0.
                        dst.transferFrom(src, 0, src.size());
                    }
                }
            }
        } catch (Exception e) {
            Log.d("DBBACKUP", e.getMessage());
        }
    }

    public boolean saveFileToInternalStorage(String path,String filename,Object data){
        // Writes into path under the app's internal files directory, overwriting any existing file.
        String filePath = new File(context.getFilesDir(), path).getAbsolutePath();
        // Uses the shared writer with append false, so parent directories are created and either a
        // Bitmap or a String is accepted.
        return writeToFile(filePath,filename,data,false);
    }

    /**
     * Write any file or image into Sd card
     * @param dir is a subdirectory of the app's external files directory ( e.g images)
     * @param filename is name of the file
     * @param data can be Json string or Bitmap etc
     * @return file path, or null if the SD card is not writable, the directory can't be created or
     * the write fails
     */
    public String saveFileToSdCard(@Nullable String dir, @NonNull String filename, @NonNull Object data) {
        String filePath = null;
        // Checks the mount state first, so nothing is written when external storage is read-only
        // or absent.
        if (!isSdCardWritable()) {
            Log.e(TAG,"Exception: SD card is not writable");
        } else {
            File parentFile = null;
            // An empty dir is handled like null.
            if (dir != null && !dir.isEmpty()) {
                parentFile = context.getExternalFilesDir(dir);
                // If getExternalFilesDir returns null here, parentFile stays null and the file
                // goes into the base external files directory instead.
                if (parentFile != null) {
                    if (!parentFile.exists()) {
                        // mkdirs returns false when it can't create the directory; the method then
                        // returns null.
                        if (!parentFile.mkdirs()) {
                            Log.e(TAG,"Exception: unable to create directory ");
                            return filePath;
                        }
                    }
                }
            }
            // With no dir, the file goes straight into the app's external files directory.
            File outputFile = new File(parentFile != null? parentFile: context.getExternalFilesDir(null), filename);
            // This path never appends: the stream truncates the file, and strings are written as
            // bytes in the platform default charset.
            try (FileOutputStream fOut = new FileOutputStream(outputFile)) {
                if (data instanceof Bitmap) {
                    Bitmap bitmap = (Bitmap) data;
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                } else {
                    String dataStr = (String) data;
                    fOut.write(dataStr.getBytes());
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "Exception: "+e.getMessage());
                return filePath;
            }
            // The path is set only after the stream closes without error, so a non-null result
            // means the write finished.
            filePath = outputFile.getAbsolutePath();
        }
        return filePath;
    }

    /**
     * The runtime class of data picks the typed put, e.g. savePreference("limit", 5L) stores a
     * long; other types such as Double return false without touching storage, and a null data
     * throws NullPointerException at getClass.
     */
    public boolean savePreference(String key, Object data) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        Class classType = data.getClass();
        if (classType.equals(Integer.class))
            editor.putInt(key, (Integer) data);
        else if (classType.equals(Float.class))
            editor.putFloat(key, (Float) data);
        else if (classType.equals(Long.class))
            editor.putLong(key, (Long) data);
        else if (classType.equals(Boolean.class))
            editor.putBoolean(key, (Boolean) data);
        else if (classType.equals(String.class))
            editor.putString(key, (String) data);
        else {
            return false;
        }
        editor.apply();
        return true;
    }

    /**
     * Same type dispatch as the default-preferences version, written to the named private
     * preferences file.
     */
    public boolean savePreference(String prefName, String key, Object data) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Class classType = data.getClass();
        if (classType.equals(Integer.class))
            editor.putInt(key, (Integer) data);
        else if (classType.equals(Float.class))
            editor.putFloat(key, (Float) data);
        else if (classType.equals(Long.class))
            editor.putLong(key, (Long) data);
        else if (classType.equals(Boolean.class))
            editor.putBoolean(key, (Boolean) data);
        else if (classType.equals(String.class))
            editor.putString(key, (String) data);
        else {
            return false;
        }
        editor.apply();
        return true;
    }

    /**
     * Use this method to make available your file to OS
     * @param filePaths list of files that you write in Sd card
     */
    public void saveToMediaContentProvider(String ...filePaths){
        // A call with no arguments passes an empty array rather than null, so it still reaches
        // scanFile.
        if (filePaths != null){
            // Null mime types let the scanner infer each type from the file extension; scanning
            // runs asynchronously and the completion listener does nothing, so the method returns
            // before scanning ends.
            MediaScannerConnection.scanFile(context, filePaths, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        }
    }

    /**
     * Splits a full path into parent and name; a bare name has a null parent, so no directories
     * are made.
     */
    public boolean writeToFile(String path, Object data) {
        File file = new File(path);
        return writeToFile(file.getParent(), file.getName(), data);
    }

    /*
     * Write into file at the given path
     * it will automatically create parent directories if required
     */
    public boolean writeToFile(String path, String filename, Object data) {
        // Always overwrites; appendToFile is the variant that adds to the end.
        return writeToFile(path, filename, data, false);
    }
}
