/*
 * Tests BraratraFileUtil against a Robolectric application. It covers typed preferences and their
 * defaults, writing, appending and deleting files, saving to internal and external storage, and
 * copying databases. The external storage test switches the shadowed storage state to show that
 * saving needs a writable card. The read helper loads files back so their content can be compared.
 */
package com.braratra.inglablib.util;

import static org.junit.Assert.*;

import android.app.Application;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BraratraFileUtilTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final BraratraFileUtil util = new BraratraFileUtil(app);

    /**
     * Reads the whole file with the platform default charset, which is enough for the ASCII
     * content these tests write.
     */
    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void savesPreferencesAndFiles() throws Exception {
        assertTrue(util.savePreference("count", 3));
        assertTrue(util.savePreference("user", "name", "ann"));
        assertEquals(3, util.getPreference("count", 0));
        assertEquals("ann", util.getPreference("user", "name", null));

        // Folders a and b do not exist yet, so writeToFile is expected to create them.
        File file = new File(app.getFilesDir(), "a/b/notes.txt");
        assertTrue(util.writeToFile(file.getPath(), "one"));
        assertTrue(util.appendToFile(file.getPath(), "two"));
        assertEquals("onetwo", read(file.getPath()));
        // Deleting folder b, which still holds the file, is expected to succeed, and the folder is
        // then gone.
        assertTrue(util.deleteFile(file.getParentFile()));
        assertFalse(util.fileExist(file.getParent()));

        // The first argument names a folder under the files directory, so the file lands at
        // notes/n.txt.
        assertTrue(util.saveFileToInternalStorage("notes", "n.txt", "x"));
        assertEquals("x", read(new File(app.getFilesDir(), "notes/n.txt").getPath()));
    }

    @Test
    public void preferenceTypesAndDefaults() {
        util.savePreference("f", 1.5f);
        util.savePreference("l", 7L);
        util.savePreference("b", true);
        // Each getter returns the saved value in the type of its default: float 1.5, long 7 and
        // boolean true.
        assertEquals("1.5 7 true", util.getPreference("f", 0f) + " " + util.getPreference("l", 0L) + " " + util.getPreference("b", false));
        // A null default reads a String; any other type is neither saved nor read.
        assertEquals("", util.getPreference("missing", null));
        assertFalse(util.savePreference("d", 2.0));
        // A double default is not a handled type, so even the saved float key reads as null.
        assertNull(util.getPreference("f", 2.0));
        util.deletePreference("l");
        // After deletion, the default 0L comes back.
        assertEquals(0L, util.getPreference("l", 0L));
    }

    @Test
    public void sdCardFilesNeedAWritableCard() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        // A read-only card gives null instead of a path.
        assertNull(util.saveFileToSdCard("docs", "x.json", "{}"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals("{}", read(util.saveFileToSdCard("docs", "x.json", "{}")));
        assertTrue(util.fileExistInExternalStorage("docs/x.json"));
        assertFalse(util.fileExistInExternalStorage("y.json"));
        // With no dir the file goes in the external files folder; a failed write gives no path.
        assertEquals("{}", read(util.saveFileToSdCard(null, "y.json", "{}")));
        // The subfolder new does not exist under docs, and the call gives no path instead of
        // creating it.
        assertNull(util.saveFileToSdCard("docs", "new/x.json", "{}"));
    }

    @Test
    public void databaseCopiesUseTheContextsDatabaseFolder() throws Exception {
        // Copies an asset of the test build into the database folder under its file name; the
        // copy's length must equal the asset's byte count as reported by available.
        util.copyDbFromAssetToDevice("fonts/fontawesome-webfont.ttf");
        File copy = app.getDatabasePath("fontawesome-webfont.ttf");
        assertEquals(app.getAssets().open("fonts/fontawesome-webfont.ttf").available(), copy.length());

        app.openOrCreateDatabase("backup.db", 0, null).close();
        util.saveDbToSdCard("backup.db");
        // The backup goes to the root of external storage under the same name and must have the
        // database file's length.
        assertEquals(app.getDatabasePath("backup.db").length(), new File(Environment.getExternalStorageDirectory(), "backup.db").length());
    }
}
