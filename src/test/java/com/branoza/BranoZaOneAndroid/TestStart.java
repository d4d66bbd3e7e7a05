package com.branoza.BranoZaOneAndroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.branoza.BranoZaOneAndroid.activity.Started.SplashActivity;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.api.MobileApiServer;

/** Seeds the stand-ins from stubs/data and starts the app as the launcher does. */
public final class TestStart {
    public static final String MEMBER_EMAIL = "member@example.com";
    public static final String MEMBER_PASSWORD = "secret123";

    private static MobileApiServer server;
    private static String memberUid;

    private TestStart() {
    }

    public static MobileApiServer server() {
        return server;
    }

    public static String memberUid() {
        return memberUid;
    }

    /** Wipes and seeds every stand-in from stubs/data; starts the API stand-in once. */
    public static void seed() throws Exception {
        if (server == null) {
            server = new MobileApiServer(new File("stubs/data/api.json"));
            server.start();
        }
        FirebaseAuth auth = FirebaseAuth.getInstance();
        Task<AuthResult> created = auth.createUserWithEmailAndPassword(MEMBER_EMAIL, MEMBER_PASSWORD);
        idle();
        if (!created.isSuccessful()) {
            auth.signInWithEmailAndPassword(MEMBER_EMAIL, MEMBER_PASSWORD);
            idle();
        }
        memberUid = auth.getCurrentUser().getUid();
        auth.signOut();

        FirebaseDatabase.getInstance().getReference().setValue(read("database.json"));
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        firestore.clearPersistence();
        for (Map.Entry<String, Object> collection : read("firestore.json").entrySet()) {
            for (Map.Entry<String, Object> doc : ((Map<String, Object>) collection.getValue()).entrySet()) {
                firestore.collection(collection.getKey()).document(doc.getKey()).set(doc.getValue());
            }
        }
        idle();
    }

    /** Signs the member in as login does, then launches the app. */
    public static Activity launchSignedIn() throws Exception {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(MEMBER_EMAIL, MEMBER_PASSWORD);
        idle();
        UserPreferences.getInstance().setUuid(memberUid);
        return launch();
    }

    /** Starts SplashActivity from a launcher intent and follows the activities it starts. */
    public static Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        Activity activity = Robolectric.buildActivity(SplashActivity.class, main).setup().get();
        // The splash finishes once it has started the next screen.
        for (int i = 0; i < 50 && !activity.isFinishing(); i++) {
            idle();
        }
        for (Activity next = next(activity); next != null; next = next(activity)) {
            activity = next;
        }
        return activity;
    }

    /** Builds the next activity that the given one started, or null; permission requests are passed over. */
    public static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        if (intent == null) {
            return null;
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** Taps the view that offers the picture dialog, picks a new photo from the gallery and returns it. */
    public static File pickPhoto(Activity activity, View opener) throws Exception {
        File photo = choosePhoto(activity, opener);
        idle();
        return photo;
    }

    /** As pickPhoto, but returns while its upload is still under way. */
    public static File choosePhoto(Activity activity, View opener) throws Exception {
        File photo = jpeg(new File(activity.getCacheDir(), "photo.jpg"));
        opener.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return photo;
    }

    /** Writes a small JPEG picture to file and returns the file. */
    public static File jpeg(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Lets background work finish and runs the main looper, advancing its clock. */
    public static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static Map<String, Object> read(String name) throws Exception {
        String json = new String(Files.readAllBytes(new File("stubs/data", name).toPath()), StandardCharsets.UTF_8)
                .replace("MEMBER_UID", memberUid).replace("API_BASE", server.baseUrl());
        return (Map<String, Object>) convert(new Gson().fromJson(json, Map.class));
    }

    /** Whole numbers become Long, {"$date": millis} a Date, as the Firebase stores hold them. */
    private static Object convert(Object value) {
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
            return ((Double) value).longValue();
        }
        if (value instanceof List) {
            List<Object> list = (List<Object>) value;
            list.replaceAll(TestStart::convert);
            return list;
        }
        if (value instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) value;
            if (map.containsKey("$date")) {
                return new Date(((Number) map.get("$date")).longValue());
            }
            Map<String, Object> out = new LinkedHashMap<>();
            map.forEach((k, v) -> out.put(k, convert(v)));
            return out;
        }
        return value;
    }
}
