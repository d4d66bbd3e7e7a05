/*
 * Robolectric tests of the signed-in events home screen and the screens it opens. Each test starts
 * from seeded data through TestStart, which supplies a local server that records requests,
 * uploaded images and subscription bodies. The tests drive views directly, run pending work with
 * TestStart.idle, and then check what the server received or what screen or URL is now showing.
 * The helpers at the end find the fragment in the main container, the last URL loaded into a web
 * view, and the events list requests.
 */
package com.branoza.BranoZaOneAndroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.branoza.BranoZaOneAndroid.activity.Alerts.AlertsActivity;
import com.branoza.BranoZaOneAndroid.activity.Events.EventSummaryActivity;
import com.branoza.BranoZaOneAndroid.activity.RootPager.MainDetailActivity;
import com.branoza.BranoZaOneAndroid.activity.Series.SeriesActivity;
import com.branoza.BranoZaOneAndroid.adapter.HorizontalMenuAdapter;
import com.branoza.BranoZaOneAndroid.fragment.Events.EventMenuDetailsFragment;
import com.branoza.BranoZaOneAndroid.fragment.Events.EventsFragment;
import com.branoza.BranoZaOneAndroid.fragment.Feed.FeedListFragment;
import com.branoza.BranoZaOneAndroid.fragment.WebView.WebViewFragment;
import com.branoza.BranoZaOneAndroid.model.EventItem;
import com.branoza.BranoZaOneAndroid.view.dialog.events.ShowQRDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.FirebaseDatabase;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(AppTestRunner.class)
public class EventsTest {
    /**
     * The signed-in activity that setUp launches, shared by every test.
     */
    private Activity main;
    /**
     * The fragment showing in the main container after launch, which setUp checks is the events
     * home.
     */
    private Fragment events;

    @Before
    public void setUp() throws Exception {
        // The seeded member data must be in place before the launch below reads it.
        TestStart.seed();
        // As on a device where the member has already allowed these, so no permission request opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = TestStart.launchSignedIn();
        // The first screen shown after sign-in is expected to be the events list.
        events = shown(main);
        assertTrue(events instanceof EventsFragment);
    }

    @Test
    public void homeShowsMemberDateAndMembershipsThenEventsAndRefreshReloads() throws Exception {
        // The name shown is the seeded first and last name joined with a space.
        assertEquals("Ana Novak", text(events.getView(), R.id.fragment_events_tv_name));
        // The expected date is formatted with the default locale at the moment the test runs, so
        // it matches the screen as long as the day does not change in between.
        assertEquals(new SimpleDateFormat("MMMM d, yyyy").format(new Date()), text(events.getView(), R.id.fragment_events_tv_date));
        ListView list = events.getView().findViewById(R.id.fragment_events_listview);
        String[] names = {"Branoza Center", "Branoza Riverside", "Strength Series", "Open Day", "Branoza Summer Cup"};
        assertEquals(names.length, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(names[i], text(row, R.id.view_events_cell_tv_name));
            // Only the first membership row and the first event row carry a header. For example,
            // at i=2 the section is null, so that row's header must not be visible.
            String section = i == 0 ? "My Memberships" : i == 4 ? "Events" : null;
            assertEquals(section != null, row.findViewById(R.id.view_events_cell_tv_section).getVisibility() == View.VISIBLE);
            if (section != null) {
                assertEquals(section, text(row, R.id.view_events_cell_tv_section));
            }
        }

        // Requests are counted before the refresh so that exactly one new events list request can
        // be checked.
        int before = eventRequests().size();
        ((SwipeRefreshLayout.OnRefreshListener) events).onRefresh();
        TestStart.idle();
        assertEquals(before + 1, eventRequests().size());
        String request = eventRequests().get(before);
        // The request has to carry the encoded list of locations 10 and 20 and end with the
        // member's uuid.
        assertTrue(request.contains("locations=10%2C20") && request.endsWith("&uuid=" + TestStart.memberUid()));
        // The spinner must be off once the reload finishes, and the list must still hold the same
        // five rows.
        assertFalse(((SwipeRefreshLayout) events.getView().findViewById(R.id.fragment_events_swipe)).isRefreshing());
        assertEquals(names.length, list.getAdapter().getCount());
    }

    @Test
    public void horizontalMenuTileOpensItsPage() throws Exception {
        // The header layer stays hidden on this screen.
        assertEquals(View.GONE, events.getView().findViewById(R.id.headerLayer).getVisibility());
        RecyclerView tiles = events.getView().findViewById(R.id.rcHorizontalMenu);
        assertEquals(2, tiles.getAdapter().getItemCount());
        // Tile 0 is the first of the two tiles in the horizontal menu, titled "Schedule".
        HorizontalMenuAdapter.ViewHolder tile = (HorizontalMenuAdapter.ViewHolder) tiles.findViewHolderForAdapterPosition(0);
        assertEquals("Schedule", tile.tvTitle.getText().toString());
        tile.cardView.performClick();
        TestStart.idle();
        // The tapped tile replaces the content in the main container with a web page from the
        // server's more/ path.
        assertEquals(TestStart.server().baseUrl() + "more/schedule.html", loadedUrl(shown(main)));
    }

    @Test
    public void qrButtonShowsMemberCode() throws Exception {
        events.getView().findViewById(R.id.eventsQRImageView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShowQRDialog && dialog.isShowing());
        // The bitmap is read back out of the dialog's image view rather than built again, so the
        // test covers what is actually on screen.
        Bitmap qr = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.dialog_show_qr_iv_code)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // RGBLuminanceSource takes the ARGB pixels directly, and the binarizer turns them back
        // into black and white for the reader.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        // Decoding must give back the seeded QR text, which confirms that ShowQRDialog.encode
        // produced a readable code.
        assertEquals("MEMBER-1001", new QRCodeReader().decode(image).getText());
    }

    @Test
    public void missingPermissionsAreAskedForInOneRequest() throws Exception {
        String[] all = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};
        // All three permissions are denied before the launch, so the new activity finds every one
        // of them missing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(all);
        // Only one request can be pending, so a later one would drop the others.
        ShadowActivity.PermissionsRequest request = shadowOf(TestStart.launchSignedIn()).getLastRequestedPermission();
        // The single request must name all three permissions, in this order.
        assertEquals(Arrays.asList(all), Arrays.asList(request.requestedPermissions));
    }

    @Test
    public void notificationsIconOpensAlerts() throws Exception {
        events.getView().findViewById(R.id.notificationsBadgeFrameLayout).performClick();
        // The next activity started from the main activity must be the alerts screen.
        assertTrue(TestStart.next(main) instanceof AlertsActivity);
    }

    @Test
    public void avatarUploadsPickedPhoto() throws Exception {
        // The picked photo file is returned so its bytes can be compared with what the server
        // stored.
        File photo = TestStart.pickPhoto(main, events.getView().findViewById(R.id.fragment_events_iv_user));
        String name = TestStart.memberUid() + ".jpg";
        // The upload is stored under the member's uuid with a .jpg extension and must match the
        // picked file byte for byte.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), TestStart.server().image(name));
        // The app then fetches the uploaded image back from the server.
        assertTrue(TestStart.server().requests().contains("GET /images/" + name));

        // The member leaves for the feed before the next upload answers.
        TestStart.choosePhoto(main, events.getView().findViewById(R.id.fragment_events_iv_user));
        ((BottomNavigationView) main.findViewById(R.id.navigationView)).setSelectedItemId(1);
        ((FragmentActivity) main).getSupportFragmentManager().executePendingTransactions();
        // Pending work, including the late upload reply, runs only after the feed tab is selected.
        // The test passes if the feed is still shown afterward and nothing throws.
        TestStart.idle();
        assertTrue(shown(main) instanceof FeedListFragment);
    }

    @Test
    public void membershipOpensEventMenuWhoseTabsLoadPagesAndSwitchSubscribes() throws Exception {
        // Row 0 is the first membership.
        tapRow(0);
        Activity detail = TestStart.next(main);
        assertTrue(detail instanceof MainDetailActivity);
        Fragment menu = shown((FragmentActivity) detail);
        assertTrue(menu instanceof EventMenuDetailsFragment);

        String base = TestStart.server().baseUrl() + "more/";
        int[] tabs = {R.id.fragment_event_details_btn_activity, R.id.fragment_event_details_btn_workouts,
                R.id.fragment_event_details_btn_classes, R.id.fragment_event_details_btn_leaderboard};
        // The activity tab passes only the mid. The other three also pass location_id=10 and an
        // empty class_date.
        String[] pages = {"membership.html?mid=1001", "workouts.html?mid=1001&location_id=10&class_date=",
                "classes.html?mid=1001&location_id=10&class_date=", "leaderboard.html?mid=1001&location_id=10&class_date="};
        for (int i = 0; i < tabs.length; i++) {
            menu.getView().findViewById(tabs[i]).performClick();
            // Each tab must load its page into the same web view inside the menu fragment.
            assertEquals(base + pages[i], shadowOf((WebView) menu.getView().findViewById(R.id.fragment_event_details_webview)).getLastLoadedUrl());
        }

        ((Switch) menu.getView().findViewById(R.id.fragment_event_details_sw_notify)).setChecked(true);
        // The switch change sends a subscription that must reach the server before it is read.
        TestStart.idle();
        List<String> subscriptions = TestStart.server().subscriptions();
        // The newest body must name the member, location 10 and enabled true.
        assertEquals("{\"uuid\":\"" + TestStart.memberUid() + "\",\"location_id\":\"10\",\"enabled\":true}",
                subscriptions.get(subscriptions.size() - 1));
        // No child fragment, such as a dialog, is left open after subscribing.
        assertTrue(menu.getChildFragmentManager().getFragments().isEmpty());

        // Switching off submits once; a later configuration change submits nothing more.
        ((Switch) menu.getView().findViewById(R.id.fragment_event_details_sw_notify)).setChecked(false);
        TestStart.idle();
        // Writing under configuration in the Realtime Database stands for the configuration
        // change, which must not send the subscription again.
        FirebaseDatabase.getInstance().getReference().child("configuration/app_name").setValue("Branoza");
        TestStart.idle();
        // Exactly one more body was sent, from switching off, and it carries enabled false.
        assertEquals(subscriptions.size() + 1, TestStart.server().subscriptions().size());
        assertTrue(TestStart.server().subscriptions().get(subscriptions.size()).endsWith("\"enabled\":false}"));
    }

    @Test
    public void eventSeriesAndWebRowsOpenTheirScreens() throws Exception {
        // Row 4 is the event row, which opens the event summary.
        tapRow(4);
        assertTrue(TestStart.next(main) instanceof EventSummaryActivity);

        tapRow(2);
        Activity series = TestStart.next(main);
        assertTrue(series instanceof SeriesActivity);
        // The series screen receives the row's location id as a string extra.
        assertEquals("20", series.getIntent().getStringExtra("com.branoza.BranoZaOneAndroid.activity.SeriesActivity.LOCATION_ID"));

        // A row passed on in an intent keeps its page.
        EventItem openDay = (EventItem) ((ListView) events.getView().findViewById(R.id.fragment_events_listview)).getItemAtPosition(3);
        Parcel parcel = Parcel.obtain();
        openDay.writeToParcel(parcel, 0);
        // The read position must be rewound to the start before the parcel can be read back.
        parcel.setDataPosition(0);
        assertEquals(openDay.webViewUrl, EventItem.CREATOR.createFromParcel(parcel).webViewUrl);

        tapRow(3);
        // A web row opens in the main container instead of starting a new activity.
        assertTrue(shown(main) instanceof WebViewFragment);
        assertEquals(TestStart.server().baseUrl() + "more/open_day.html", loadedUrl(shown(main)));
    }

    private void tapRow(int position) throws Exception {
        ListView list = events.getView().findViewById(R.id.fragment_events_listview);
        // A null view is passed with the position also used as the row id, which is enough for the
        // list's click listener. idle then runs the work that the click posts.
        list.performItemClick(null, position, position);
        TestStart.idle();
    }

    /** The server's events list requests, in order; images load alongside them. */
    private static List<String> eventRequests() {
        List<String> found = new ArrayList<>();
        for (String request : TestStart.server().requests()) {
            // Filtering keeps the server's order, so the index taken before a refresh points at
            // that refresh's request.
            if (request.startsWith("GET /events_list.php?")) {
                found.add(request);
            }
        }
        return found;
    }

    private static String loadedUrl(Fragment fragment) {
        // The last URL the shadow WebView was asked to load inside a web view fragment.
        return shadowOf((WebView) fragment.getView().findViewById(R.id.fragment_web_view_webview)).getLastLoadedUrl();
    }

    private static Fragment shown(Activity activity) {
        // Returns whichever fragment currently occupies the main container.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.activity_fragment_container);
    }

    private static String text(View parent, int id) {
        // The cast uses android.widget.TextView, which also covers the app's own TextView, since
        // that class extends it through AppCompatTextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
