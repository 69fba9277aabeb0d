/*
 * Exercises the static PlatformInterface helpers against a started CarFabricBox2D. They cover
 * version and clock queries, window focus and connectivity, file helpers in a saves folder,
 * property-list conversion, date parsing and formatting, URL opening, alerts, the splash view and
 * Bundle/JSON conversion. Before each test, setUp starts the game through GameRun and creates the
 * saves folder under the app's files directory; every file the tests write goes there. Checks that
 * follow a broadcast or a UI request first call GameRun.idle so the main looper has handled it.
 */
package com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class PlatformInterfaceTest {
    /**
     * Kept so the focus test can drive window focus changes on the running activity.
     */
    private ActivityController<CarFabricBox2D> controller;
    private CarFabricBox2D activity;
    private File dir;

    @Before
    public void setUp() {
        controller = GameRun.start();
        activity = controller.get();
        dir = new File(activity.getFilesDir(), "saves");
        dir.mkdirs();
    }

    /**
     * Writes the text as UTF-8 into a file of that name in the saves folder, replacing any earlier
     * content, and returns the file.
     */
    private File write(String name, String text) throws Exception {
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return file;
    }

    @Test
    public void reportsVersionTimeFocusAndNetwork() {
        // With version name 1.0 and version code 1, the getters give 1.0f, 1f, "1" and "1.0".
        assertEquals(1.0f, PlatformInterface.appVersion(), 0f);
        assertEquals(1f, PlatformInterface.appVersionCode(), 0f);
        assertEquals("1", PlatformInterface.appVersionCodeString());
        assertEquals("1.0", PlatformInterface.appVersionString());
        assertEquals(Build.VERSION.RELEASE, PlatformInterface.systemVersion());
        // Times are seconds as doubles, and the deltas of 5 and 1 allow for time passing between
        // the two reads.
        assertEquals(System.currentTimeMillis() / 1000.0, PlatformInterface.getCurrentTime(), 5);
        assertEquals(SystemClock.elapsedRealtime() / 1000.0, PlatformInterface.getSystemUptime(), 1);
        // weekday uses Calendar.DAY_OF_WEEK numbering.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_WEEK), PlatformInterface.weekday(), 0);
        controller.windowFocusChanged(true);
        assertTrue(PlatformInterface.hasWindowFocus());
        controller.windowFocusChanged(false);
        assertFalse(PlatformInterface.hasWindowFocus());

        // A connectivity broadcast and an idle come before each check, so the receiver has run
        // before isConnectedToNet is read.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        GameRun.idle();
        assertTrue(PlatformInterface.isConnectedToNet());
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network the shadow knows is replaced by a disconnected one, so no connected
        // network remains.
        for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
            shadowOf(connectivity).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    info.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
        }
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        GameRun.idle();
        assertFalse(PlatformInterface.isConnectedToNet());
    }

    @Test
    public void aThreePartVersionNameGivesItsMajorAndMinor() {
        // The new PlatformInterface is built after the package info is edited, since the version
        // values are expected to be read at construction.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "1.2.3";
        new PlatformInterface();
        // Version name 1.2.3 gives appVersion 1.2f from its major and minor parts, while the
        // version string keeps all three parts.
        assertEquals(1.2f, PlatformInterface.appVersion(), 0f);
        assertEquals("1.2.3", PlatformInterface.appVersionString());
        assertEquals("1", PlatformInterface.appVersionCodeString());
    }

    @Test
    public void copiesMovesListsAndReadsFiles() throws Exception {
        File a = write("a.sav", "line1\nline2");
        File b = new File(dir, "b.sav");
        File c = new File(dir, "c.sav");
        PlatformInterface.copyFile(a.getPath(), b.getPath());
        PlatformInterface.moveFile(b.getPath(), c.getPath());
        assertFalse(b.exists());
        // getFileContent ends every line with a newline, so line1\nline2 reads back as
        // line1\nline2\n. A missing file, such as b.sav after the move, reads as an empty string.
        assertEquals("line1\nline2\n", PlatformInterface.getFileContent(c.getPath()));
        assertEquals("", PlatformInterface.getFileContent(b.getPath()));
        // Names come joined by the given separator in no fixed order, hence the sort; b.sav is
        // absent because moveFile removed it.
        String[] names = PlatformInterface.getDirectoryFilesString(dir.getPath(), ";").split(";");
        Arrays.sort(names);
        assertArrayEquals(new String[] {"a.sav", "c.sav"}, names);
        // A path that does not exist gives an empty string rather than an error.
        assertEquals("", PlatformInterface.getDirectoryFilesString(b.getPath(), ";"));
    }

    @Test
    public void directoryContentListsOnlyTheMatchingFiles() throws Exception {
        write("a.sav", "1");
        write("notes.txt", "2");
        new File(dir, "old.sav").mkdir();
        // Only regular files with the .sav extension are listed: the .txt file and the directory
        // named old.sav are left out, and a missing directory gives an empty array.
        String[] names = PlatformInterface.getDirectoryContent(dir.getPath(), ".sav");
        assertArrayEquals(new String[] {"a.sav"}, names);
        assertEquals(0, PlatformInterface.getDirectoryContent(new File(dir, "none").getPath(), ".sav").length);
    }

    @Test
    public void binToXmlFileRewritesDictionaryAndArrayRootsAndLeavesOtherFilesAlone() throws Exception {
        NSDictionary dict = new NSDictionary();
        dict.put("coins", 250);
        dict.put("car", "mini");
        NSObject[] roots = {dict, new NSArray(NSObject.fromJavaObject("mini"), NSObject.fromJavaObject(3))};
        // A dictionary root and an array root are each saved as binary to the same file and
        // converted in place. The resulting XML must parse back to an object equal to the one
        // saved.
        for (NSObject root : roots) {
            File file = new File(dir, "save.plist");
            PropertyListParser.saveAsBinary(root, file);
            assertTrue(PlatformInterface.binToXmlFile(file.getPath()));
            assertTrue(PlatformInterface.getFileContent(file.getPath()).startsWith("<?xml"));
            assertEquals(root, PropertyListParser.parse(file));
        }
        File text = write("notes.txt", "no plist here");
        // A file that is not a property list makes binToXmlFile return false and keeps its content
        // unchanged.
        assertFalse(PlatformInterface.binToXmlFile(text.getPath()));
        assertEquals("no plist here\n", PlatformInterface.getFileContent(text.getPath()));
    }

    @Test
    public void dateFromStringAndFormatTimeRoundTrip() throws Exception {
        String format = "yyyy-MM-dd HH:mm:ss";
        // dateFromString gives seconds since the epoch, equal to SimpleDateFormat's milliseconds
        // in the default locale divided by 1000.
        double seconds = PlatformInterface.dateFromString("2015-07-04 18:30:00", format);
        assertEquals(new SimpleDateFormat(format, Locale.getDefault()).parse("2015-07-04 18:30:00").getTime() / 1000.0, seconds, 0);
        assertEquals("2015-07-04 18:30:00", PlatformInterface.formatTime(format, seconds));
        // Text that does not match the pattern gives 0. The pattern qq, which SimpleDateFormat
        // rejects, makes formatTime return an empty string.
        assertEquals(0, PlatformInterface.dateFromString("soon", format), 0);
        assertEquals("", PlatformInterface.formatTime("qq", seconds));
    }

    @Test
    public void opensUrlsShowsAlertsAndHidesTheSplash() {
        // A URL without a scheme is opened with an http scheme put in front.
        PlatformInterface.openUrl("example.com/cars");
        assertEquals("http://example.com/cars", shadowOf(activity).getNextStartedActivity().getDataString());

        // showAlert returns true and shows a dialog holding the message, with the third argument
        // as the label of its positive button.
        assertTrue(PlatformInterface.showAlert("Garage", "Full", "OK"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Full", shadowOf(dialog).getMessage());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());

        PlatformInterface.hideSplash();
        GameRun.idle();
        // Hiding the splash is expected to set the fourth child of the game's root view (index 3)
        // to GONE once the looper runs.
        assertEquals(View.GONE, GameRun.root(activity).getChildAt(3).getVisibility());
    }

    @Test
    public void tryOpenUrlStartsOnlyWhatAnAppResolves() {
        // While no app resolves the custom scheme, tryOpenUrl returns false and starts nothing.
        // Once a ResolveInfo is registered for the VIEW intent, it starts an activity with that
        // URI.
        assertFalse(PlatformInterface.tryOpenUrl("mwcf://garage"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.garage";
        info.activityInfo.name = "Garage";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mwcf://garage")), info);
        assertTrue(PlatformInterface.tryOpenUrl("mwcf://garage"));
        assertEquals("mwcf://garage", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void bundlesAndJsonConvertWithTheirQuotingRules() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("car", "mini");
        bundle.putInt("coins", 3);
        bundle.putString("none", null);
        // Each bundle value becomes its string form wrapped in double quotes, so the int 3 becomes
        // the text "3" with its quotes. Null values are skipped, and a null bundle gives an empty
        // object.
        JSONObject json = PlatformInterface.BundleToJSONObject(bundle);
        assertEquals("\"mini\"", json.getString("car"));
        assertEquals("\"3\"", json.getString("coins"));
        assertFalse(json.has("none"));
        assertEquals(0, PlatformInterface.BundleToJSONObject(null).length());

        // In the other direction, numbers become plain strings and a nested object keeps its JSON
        // text. A null object gives an empty bundle.
        Bundle back = PlatformInterface.JSONObjectToBundle(new JSONObject("{\"coins\":3,\"car\":{\"doors\":2}}"));
        assertEquals("3", back.getString("coins"));
        assertEquals("{\"doors\":2}", back.getString("car"));
        assertTrue(PlatformInterface.JSONObjectToBundle(null).isEmpty());
    }
}
