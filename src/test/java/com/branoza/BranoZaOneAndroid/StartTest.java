/*
 * Checks how SplashActivity picks and hands over to the next screen, judged by install and sign-in
 * state, a configuration answer that comes late, a missing network, and the version stored in the
 * installed db.sqlite. Each test builds the splash itself or through TestStart. It then reads the
 * outcome from the next started activity, the shown dialog, UserPreferences or the database file.
 */
package com.branoza.BranoZaOneAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.branoza.BranoZaOneAndroid.activity.Main.MainActivity;
import com.branoza.BranoZaOneAndroid.activity.Started.LoginActivity;
import com.branoza.BranoZaOneAndroid.activity.Started.SplashActivity;
import com.branoza.BranoZaOneAndroid.activity.Started.WelcomeActivity;
import com.branoza.BranoZaOneAndroid.utils.CommonUtils;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(AppTestRunner.class)
public class StartTest {

    // SplashActivity's three ways on: fresh install, installed, signed in and authorized.
    @Test
    public void splashOpensWelcomeThenLoginThenMainWithConfiguration() throws Exception {
        // Seeding alone leaves the app not installed, so the first launch ends on WelcomeActivity,
        // and db.sqlite is in the files folder afterwards.
        TestStart.seed();
        assertTrue(TestStart.launch() instanceof WelcomeActivity);
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "db.sqlite").exists());

        // Once installed, a launch without sign-in stops at LoginActivity.
        CommonUtils.installApp(RuntimeEnvironment.getApplication());
        assertTrue(TestStart.launch() instanceof LoginActivity);

        assertTrue(TestStart.launchSignedIn() instanceof MainActivity);
        UserPreferences preferences = UserPreferences.getInstance();
        // The configuration sets the mobile API base to the test server's URL and a seven-entry
        // menu whose first view is RootEventsController.
        assertEquals(TestStart.server().baseUrl(), preferences.getBaseMobileApiUrl());
        assertEquals(7, preferences.getMainMenu().size());
        assertEquals("RootEventsController", preferences.getMainMenu().get(0).getView_name());
    }

    // A configuration answer that lands after the 5 s timeout is ignored: only the timeout's screen opens.
    @Test
    public void splashGoesOnOnceWhenConfigurationAnswersAfterTimeout() throws Exception {
        TestStart.seed();
        FirebaseAuth.getInstance().signInWithEmailAndPassword(TestStart.MEMBER_EMAIL, TestStart.MEMBER_PASSWORD);
        // idle lets the sign-in finish before the member's uuid is stored.
        TestStart.idle();
        UserPreferences.getInstance().setUuid(TestStart.memberUid());
        // Created only, so the configuration's answer waits in the main looper past the timeout.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        // Half a second past the 5 s timeout passes in real time while nothing runs on the main
        // looper.
        Thread.sleep(5500);
        TestStart.idle();
        // The first started activity is WelcomeActivity, the timeout's screen.
        assertEquals(WelcomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Null means no second start: the late configuration answer, run by idle above, started
        // nothing.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    // With no network the splash shows the no-network dialog, and its OK closes the splash.
    @Test
    public void splashOfflineShowsNoNetworkDialogWhoseOkCloses() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No Network Conection.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Showing the dialog does not finish the splash by itself.
        assertFalse(splash.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click only; the splash's own 300 ms hand-over stays pending.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    // An installed db.sqlite older than the bundled one (version 1) is replaced; an equal one is kept.
    @Test
    public void splashReplacesOnlyAnOlderInstalledDatabase() throws Exception {
        // Each pass writes a metadata version into the installed file, plus a local_marker table
        // that only the installed copy has, and then lets the splash decide.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "db.sqlite");
        for (int version = 0; version <= 1; version++) {
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
            db.execSQL("CREATE TABLE IF NOT EXISTS metadata (version INTEGER)");
            db.execSQL("DELETE FROM metadata");
            db.execSQL("INSERT INTO metadata (version) VALUES (?)", new Object[]{version});
            // There is no IF NOT EXISTS here, which works on the second pass only because the
            // first pass's file was replaced and lost its marker.
            db.execSQL("CREATE TABLE local_marker (id INTEGER)");
            db.close();
            // setup runs the whole start-up, where the version comparison and any copy happen.
            Robolectric.buildActivity(SplashActivity.class).setup();
            db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            // sqlite_master lists every table, so the count is 1 when the file still has the
            // marker and 0 when it does not.
            Cursor marker = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE name = ?", new String[]{"local_marker"});
            assertTrue(marker.moveToFirst());
            // Replaced at version 0 (marker gone), kept at version 1 (marker still there).
            assertEquals(version, marker.getInt(0));
            marker.close();
            db.close();
        }
    }
}
