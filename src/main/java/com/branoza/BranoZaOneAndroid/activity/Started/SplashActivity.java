/*
 * Prepares the bundled SQLite database, connects Firebase using project settings from string
 * resources, and then moves the user off the splash screen. onCreate copies or upgrades the
 * database and runs configureProdFirebaseDB. That method either loads the configuration under a
 * 5000 ms timeout or goes straight on as unauthorized. The load callbacks, the timeout task and
 * onDestroy share the confTimer field, and the synchronized finishTimer check lets only the first
 * of them act. goToNext posts a delayed main-thread message that opens MainActivity, LoginActivity
 * or WelcomeActivity and finishes this activity.
 */
package com.branoza.BranoZaOneAndroid.activity.Started;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.activity.Base.FragmentActivity;
import com.branoza.BranoZaOneAndroid.activity.Main.MainActivity;
import com.branoza.BranoZaOneAndroid.http.httpHelper.FirebaseHttp;
import com.branoza.BranoZaOneAndroid.model.EventGroup;
import com.branoza.BranoZaOneAndroid.model.EventItem;
import com.branoza.BranoZaOneAndroid.utils.CommonUtils;
import com.branoza.BranoZaOneAndroid.utils.FirebaseUtils;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;
import com.branoza.BranoZaOneAndroid.utils.Util;
import com.branoza.BranoZaOneAndroid.viewmodel.CompletedLoadListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

/**
 * SplashActivity initiates the database service and sends a user to the main Activity.
 *
 */
public class SplashActivity extends FragmentActivity implements FirebaseHttp.HttpCall {

    private List<EventItem> lsEvents = new ArrayList<EventItem>();
    private List<EventGroup> lsEventGroups = new ArrayList<EventGroup>();
    private SQLiteDatabase mDb;


    /**
     * Set to true just before the delayed navigation runs; onCreate does the database and Firebase
     * setup only while it is false.
     */
    private boolean didFetchedData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("..........", "ON CREATE");
        // A launcher start with ACTION_MAIN that is not the root of its task means an existing
        // task is being brought forward, so this extra instance finishes at once instead of
        // running startup again.
        if(!isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            finish();
            return;
        }



        setContentView(R.layout.activity_splash);


        // The stored preference sets the app-wide night mode before any later screen is created.
        if(UserPreferences.getInstance().isDarkMode()){
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }else{
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        // Prepare the local database and connect to the production Firebase project.
        if (!didFetchedData) {
            instanceDatabase();
            // The environment is recorded as prod before the setup that uses the prod string
            // resources.
            UserPreferences.getInstance().setEnv("prod");
            configureProdFirebaseDB();
        }
    }

    /**
     * The pending timeout is non-null only between startTimer and the first finishTimer call.
     */
    private Timer confTimer;

    /**
     * Root reference of the realtime database, taken from the named app when it is created here
     * and from the default app otherwise.
     */
    private DatabaseReference mDatabase;

    private void configureProdFirebaseDB() {
        // Scans the registered apps for one named "prod app". FirebaseApp refuses to initialize a
        // second app with the same name, so creation is skipped if it already exists.
        boolean isCreated = false;
        List<FirebaseApp> apps = FirebaseApp.getApps(this);
        for (FirebaseApp firebaseApp : apps) {
            if (firebaseApp.getName().equals("prod app")) {
                isCreated = true;
            }
        }
        if (!isCreated) {
            Log.d("111", "confProd");
            FirebaseOptions options = new FirebaseOptions.Builder()
                    .setProjectId(getString(R.string.prod_project_id))
                    .setApplicationId(getString(R.string.prod_application_id))
                    .setApiKey(getString(R.string.prod_api_key))
                    .setGcmSenderId(getString(R.string.prod_sender_id))
                    .setDatabaseUrl(getString(R.string.prod_database_url))
                    .setStorageBucket(getString(R.string.prod_storage_bucket))
                    .build();

            // The name "prod app" must match the one the loop above searches for.
            FirebaseApp prodApp = FirebaseApp.initializeApp(getApplicationContext(), options, "prod app");
            FirebaseDatabase prodDatabase = FirebaseDatabase.getInstance(prodApp);
            FirebaseUtils.getInstance().setFirebaseAppForConfiguration(prodApp);
            mDatabase = prodDatabase.getReference();
        }

        // When the named app already existed, this instance never set mDatabase, so the default
        // FirebaseApp's database is used instead.
        if (mDatabase == null) {
            mDatabase = FirebaseDatabase.getInstance().getReference();
        }
        FirebaseUtils.getInstance().setFirebaseRef(mDatabase);

        FirebaseUser currentUser = FirebaseUtils.getInstance().getCurrentUser();


        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // Crash report collection is switched on each time this setup runs.
        crashlytics.setCrashlyticsCollectionEnabled(true);

        // Only a signed-in Firebase user who is also marked authorized in preferences waits for
        // the configuration; everyone else moves on as unauthorized at once.
        if (currentUser != null && UserPreferences.getInstance().isAuthorized()) {
            checkVersion();
        } else {
            goToNext(false);
        }
    }

    private void checkVersion() {
        // If the configuration has not answered within 5000 ms, the user is sent on as
        // unauthorized. Whichever comes first, load result or timeout, cancels the timer and goes
        // on; the later one finds no timer and is ignored.
        startTimer();
        FirebaseUtils.getInstance().loadConfiguration(new CompletedLoadListener<Boolean, Boolean>() {
            @Override
            public void onLoadSuccess(Boolean result) {
                if (finishTimer())
                    goToNext(true);
            }

            @Override
            public void onLoadFailed(Boolean result) {
                if (finishTimer())
                    goToNext(false);
            }
        });
    }

    private void startTimer() {
        confTimer = new Timer();
        // A one-shot task runs on the Timer's own background thread, which is why finishTimer is
        // synchronized against the load callbacks.
        confTimer.schedule(new TimeOutTask(), 5000);
    }

    /**
     * Cancels the pending timeout; returns false when there was none (already fired or finished).
     */
    private synchronized boolean finishTimer() {
        if (confTimer != null) {
            confTimer.cancel();
            confTimer = null;
            return true;
        }
        return false;
    }

    class TimeOutTask extends TimerTask {
        @Override
        public void run() {
            // This runs on the timer thread; goToNext posts to the main looper, so the navigation
            // itself still happens on the main thread.
            if (finishTimer()) {
                hideProgressDialog();
                goToNext(false);
            }
        }
    }

    /**
     * Opens the file at path and returns the version column of the first metadata row, or 0 when
     * that table has no rows; the cursor and database are closed before returning.
     */
    public int getDatabaseVersion(String path){

        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path,null);

        Cursor cursor = db.rawQuery("SELECT version FROM metadata",null);

        int result = 0;

        if(cursor.moveToFirst()){

           result = cursor.getInt(0);
        }

        cursor.close();
        db.close();


        return result;
    }

    /**
     * On first run, copies the bundled asset branoza.sqlite to db.sqlite. Otherwise, copies the
     * asset to db_prev.sqlite only to read its version, and overwrites db.sqlite when that version
     * is higher. For example, installed 3 and bundled 4 replaces the file, while bundled 3 keeps
     * it. Copy errors are only printed, so startup continues with whatever file exists.
     */
    public void instanceDatabase() {

        String path = getFilesDir().getPath() + File.separator + "db.sqlite";
        String prev_path = getFilesDir().getPath() + File.separator + "db_prev.sqlite";

        File f = new File(path);
        if (!f.exists()) {
            try {
                Util.copyFromAssetsToStorage(this, "branoza.sqlite", path);
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            // The installed copy's version is read before any copy can touch it.
            int prev_version = getDatabaseVersion(getFilesDir().getPath() + File.separator + "db.sqlite");

            try {
                Util.copyFromAssetsToStorage(this, "branoza.sqlite", prev_path);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // db_prev.sqlite now holds the bundled asset, so this is the candidate version.
            int new_version = getDatabaseVersion(getFilesDir().getPath() + File.separator + "db_prev.sqlite");

            if (new_version > prev_version) {
                try {
                    Util.copyFromAssetsToStorage(this, "branoza.sqlite", path);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }


    }


    @Override
    protected void onStart() {
        super.onStart();
        Log.d("on START", "on START");
        // onCreate has already started the database and Firebase work by this point; going offline
        // only adds a dialog whose button closes the screen.
        if (!Util.isOnline(this)) {
            showNoNetworkConnection();
            hideProgressDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending timeout so neither it nor a later configuration answer can navigate
        // after this activity is gone.
        finishTimer();
    }

    // NO MORE APP CONNECTIVITY
    private void showNoNetworkConnection() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("No Network Conection.");
        // Pressing OK finishes the splash activity rather than retrying.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.create().show();


    }

    /*
     * goToNext sends a user to either the LoginActivity or WelcomeActivity, if not logged in,
     * or the MainActivity, if logged in.
     */

    private void goToNext(final boolean isAuthorized) {
        // Short delay on the main thread before leaving the splash screen.

        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                didFetchedData = true;
                if (isAuthorized) {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                } else {
                    // Unauthorized users go to LoginActivity when CommonUtils reports the app as
                    // installed, and to WelcomeActivity otherwise.
                    boolean isInstalled = CommonUtils.isInstalled(SplashActivity.this);
                    startActivity(new Intent(SplashActivity.this, isInstalled ? LoginActivity.class : WelcomeActivity.class));
                }
                // Finishing here keeps Back from returning to the splash screen.
                finish();
            }
        }.sendEmptyMessageDelayed(0, 300);
    }

    @Override
    public void onFailure() {
        hideProgressDialog();
    }

    @Override
    public void onResponseFirebaseData(String resp) {
        Log.d("---------", resp);
        // A response containing "sandbox" selects the dev environment and dev setup; any other
        // response records prod and runs the prod setup again.
        if (resp.contains("sandbox")) {
            UserPreferences.getInstance().setEnv("dev");
            configureDevFirebaseDB();
        } else {
            UserPreferences.getInstance().setEnv("prod");
            configureProdFirebaseDB();
        }
    }

    @Override
    public void onSuccess(ResponseBody body) {

    }

    private void configureDevFirebaseDB() {
    }

}
