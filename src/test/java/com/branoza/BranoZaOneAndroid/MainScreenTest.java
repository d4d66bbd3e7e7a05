/*
 * Robolectric tests of the main screen: the bottom bar built from the main_menu_feroce
 * configuration in Firebase Realtime Database, the More list, the alerts badge, the drawer header,
 * the profile's password and photo, and logging out. Each test seeds the backend through TestStart
 * and grants permissions before launching signed in. Tests that change the menu configuration do
 * so before launch, so the bar is built from the changed entries. Helpers read the shown fragment,
 * Realtime Database paths and toast texts, and each waits on TestStart.idle() first.
 */
package com.branoza.BranoZaOneAndroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.branoza.BranoZaOneAndroid.activity.Alerts.AlertsActivity;
import com.branoza.BranoZaOneAndroid.activity.Main.MainActivity;
import com.branoza.BranoZaOneAndroid.activity.Started.LoginActivity;
import com.branoza.BranoZaOneAndroid.fragment.Alerts.AlertsFragment;
import com.branoza.BranoZaOneAndroid.fragment.Devices.DevicesHomeFragment;
import com.branoza.BranoZaOneAndroid.fragment.Events.EventsFragment;
import com.branoza.BranoZaOneAndroid.fragment.Feed.FeedListFragment;
import com.branoza.BranoZaOneAndroid.fragment.Gallery.GalleryHomeFragment;
import com.branoza.BranoZaOneAndroid.fragment.Profile.ProfileFragment;
import com.branoza.BranoZaOneAndroid.fragment.Root.MoreFragment;
import com.branoza.BranoZaOneAndroid.fragment.WebView.WebViewFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(AppTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        TestStart.seed();
        // As granted on a device; otherwise the events screen asks for them on every start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void bottomBarTabsAndMoreOpenTheirScreens() throws Exception {
        // The seeded configuration gives five bar items with More last, the first item checked and
        // the events screen shown.
        MainActivity main = (MainActivity) TestStart.launchSignedIn();
        BottomNavigationView bar = main.findViewById(R.id.navigationView);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(5, bar.getMenu().size());
        assertEquals("More", bar.getMenu().getItem(4).getTitle().toString());
        assertTrue(bar.getMenu().getItem(0).isChecked());
        assertTrue(shown(main) instanceof EventsFragment);

        Class<?>[] tabs = {EventsFragment.class, FeedListFragment.class, GalleryHomeFragment.class, AlertsFragment.class};
        // Tabs are selected by ids 3 down to 0, and each id opens the screen at that position in
        // tabs.
        for (int id = 3; id >= 0; id--) {
            bar.setSelectedItemId(id);
            TestStart.idle();
            assertEquals(tabs[id], shown(main).getClass());
        }

        // The More tab is selected by id 5 here, not by its position 4.
        bar.setSelectedItemId(5);
        TestStart.idle();
        ListView more = shown(main).getView().findViewById(R.id.moreListView);
        assertEquals(3, more.getAdapter().getCount());
        String base = TestStart.server().baseUrl();
        // The first More entry opens the native devices screen, so its slot in pages is null and
        // never read. The other two load pages from the test server.
        String[] pages = {null, base + "more/news.html", base + "more/shop.html"};
        for (int i = 0; i < 3; i++) {
            more.getAdapter().getView(i, null, more).findViewById(R.id.cellView).performClick();
            TestStart.idle();
            Fragment opened = shown(main);
            if (i == 0) {
                assertTrue(opened instanceof DevicesHomeFragment);
            } else {
                assertTrue(opened instanceof WebViewFragment);
                WebView web = opened.getView().findViewById(R.id.fragment_web_view_webview);
                assertEquals(pages[i], shadowOf(web).getLastLoadedUrl());
            }
            // Popping the back stack returns to More. The list is looked up again because the More
            // view is rebuilt.
            main.getSupportFragmentManager().popBackStackImmediate();
            assertTrue(shown(main) instanceof MoreFragment);
            more = shown(main).getView().findViewById(R.id.moreListView);
        }
    }

    @Test
    public void oneMenuEntryShowsEventsWithoutBar() throws Exception {
        // Replacing the whole menu with a single events entry hides the bar and shows events
        // directly.
        FirebaseDatabase.getInstance().getReference().child("configuration").child("main_menu_feroce")
                .setValue(Collections.singletonList(Collections.singletonMap("view_name", "RootEventsController")));
        MainActivity main = (MainActivity) TestStart.launchSignedIn();
        assertEquals(View.GONE, main.findViewById(R.id.navigationView).getVisibility());
        assertTrue(shown(main) instanceof EventsFragment);
    }

    @Test
    public void fiveMenuEntriesGiveFiveTabsWithoutMore() throws Exception {
        DatabaseReference menu = FirebaseDatabase.getInstance().getReference().child("configuration/main_menu_feroce");
        // Removing entries 5 and 6 leaves five entries, 0 to 4. All fit as tabs, so the fifth is
        // Devices, selected by id 4, and there is no More tab.
        menu.child("5").removeValue();
        menu.child("6").removeValue();
        MainActivity main = (MainActivity) TestStart.launchSignedIn();
        BottomNavigationView bar = main.findViewById(R.id.navigationView);
        assertEquals(5, bar.getMenu().size());
        assertEquals("Devices", bar.getMenu().getItem(4).getTitle().toString());
        bar.setSelectedItemId(4);
        TestStart.idle();
        assertTrue(shown(main) instanceof DevicesHomeFragment);
    }

    // Alerts sixth of seven menus has no tab of its own (it is under More): the More tab gets no alerts badge.
    @Test
    public void alertsUnderMoreGetsNoBadge() throws Exception {
        DatabaseReference menu = FirebaseDatabase.getInstance().getReference().child("configuration/main_menu_feroce");
        // Entry 3, where alerts sit in the seeded menu, becomes devices, and entry 5 becomes a
        // native alerts screen.
        menu.child("3").child("view_name").setValue("RootDevicesVC");
        menu.child("5").child("view_type").setValue("native");
        menu.child("5").child("view_name").setValue("RootAlertsController");
        MainActivity main = (MainActivity) TestStart.launchSignedIn();
        BottomNavigationView bar = main.findViewById(R.id.navigationView);
        assertEquals(5, bar.getMenu().size());
        assertNull(bar.getBadge(5));
    }

    @Test
    public void badgeCountsUnreadAlertsAndOpeningOneMovesItToRead() throws Exception {
        MainActivity main = (MainActivity) TestStart.launchSignedIn();
        BottomNavigationView bar = main.findViewById(R.id.navigationView);
        // The alerts tab, id 3, starts with a badge of 2 from the seeded unread alerts.
        assertEquals(2, bar.getBadge(3).getNumber());

        // The notifications badge on the events screen opens the alerts activity, which lists
        // three alerts.
        shown(main).getView().findViewById(R.id.notificationsBadgeFrameLayout).performClick();
        Activity alertsActivity = TestStart.next(main);
        assertTrue(alertsActivity instanceof AlertsActivity);
        ListView alerts = alertsActivity.findViewById(R.id.fragment_alerts_listview);
        assertEquals(3, alerts.getAdapter().getCount());
        // Opening the first alert shows its message in a dialog and drops the badge from 2 to 1.
        alerts.performItemClick(null, 0, 0);
        TestStart.idle();
        assertEquals("Saturday's class starts at 10:00.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, bar.getBadge(3).getNumber());
        // The alert n1 is moved from the member's unread node to the read node.
        DataSnapshot receiver = read("notifications/receivers/" + TestStart.memberUid());
        assertFalse(receiver.child("unread/n1").exists());
        assertTrue(receiver.child("read/n1").exists());
    }

    @Test
    public void drawerHeaderShowsMemberNameAndEmail() throws Exception {
        MainActivity main = (MainActivity) TestStart.launchSignedIn();
        View header = ((NavigationView) main.findViewById(R.id.activity_main_drawer_view)).getHeaderView(0);
        assertEquals("Ana Novak", text(header, R.id.view_navigation_drawer_header_tv_title));
        assertEquals(TestStart.MEMBER_EMAIL, text(header, R.id.view_navigation_drawer_header_tv_subtitle));
        // The header's version text must match the build's version name.
        assertEquals(BuildConfig.VERSION_NAME, text(header, R.id.view_navigation_drawer_header_tv_appVersion));
    }

    @Test
    public void profileChecksAndChangesPasswordAndUploadsPhoto() throws Exception {
        MainActivity main = (MainActivity) TestStart.launchSignedIn();
        drawerItem(main, R.id.main_drawer_profile);
        View profile = shown(main).getView();
        assertTrue(shown(main) instanceof ProfileFragment);

        // Five characters are refused before a mismatch is checked. A mismatched pair is refused
        // next, and only a matching pair of six or more characters is saved.
        assertEquals("Please input 6+ characters.", savePassword(profile, "abc12", "abc12"));
        assertEquals("Please input valid password.", savePassword(profile, "abcdef", "abcdeg"));
        assertEquals("Password changed successfully.", savePassword(profile, "newpass1", "newpass1"));
        // The test server holds the new password, yet no logged request text contains it.
        assertEquals("newpass1", TestStart.server().member(TestStart.memberUid()).get("password"));
        assertFalse(TestStart.server().requests().toString().contains("newpass1"));

        // The photo picked here is the file returned. The server's copy must be byte-identical to
        // it and then fetched back by a GET of the same name.
        File photo = TestStart.pickPhoto(main, profile.findViewById(R.id.fragment_profile_iv_user));

        String name = TestStart.memberUid() + ".jpg";
        assertArrayEquals(Files.readAllBytes(photo.toPath()), TestStart.server().image(name));
        assertTrue(TestStart.server().requests().contains("GET /images/" + name));

        // The member leaves before the next upload answers, then opens the profile and rotates at once.
        TestStart.choosePhoto(main, profile.findViewById(R.id.fragment_profile_iv_user));
        ((BottomNavigationView) main.findViewById(R.id.navigationView)).setSelectedItemId(0);
        main.getSupportFragmentManager().executePendingTransactions();
        TestStart.idle();
        assertTrue(shown(main) instanceof EventsFragment);
        ((NavigationView) main.findViewById(R.id.activity_main_drawer_view)).getMenu().performIdentifierAction(R.id.main_drawer_profile, 0);
        main.recreate();
        TestStart.idle();
        // The old activity instance must be destroyed by the recreate.
        assertTrue(main.isDestroyed());
    }

    @Test
    public void logOutReturnsToLoginAndRelaunchStaysThere() throws Exception {
        MainActivity main = (MainActivity) TestStart.launchSignedIn();
        drawerItem(main, R.id.main_drawer_logout);
        // Logging out opens the login screen, and a fresh launch also lands there, so the
        // signed-out state persists.
        assertTrue(TestStart.next(main) instanceof LoginActivity);
        assertTrue(TestStart.launch() instanceof LoginActivity);
    }

    private static Fragment shown(FragmentActivity activity) {
        // The fragment currently in the main content container, whichever screen put it there.
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_fragment_container);
    }

    private static DataSnapshot read(String path) throws Exception {
        final DataSnapshot[] snapshot = new DataSnapshot[1];
        // A single-value listener answers once. The main looper then runs so the answer can
        // arrive, and null comes back if it never does or the read is cancelled.
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                snapshot[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        TestStart.idle();
        return snapshot[0];
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void drawerItem(MainActivity main, int id) throws Exception {
        ((NavigationView) main.findViewById(R.id.activity_main_drawer_view)).getMenu().performIdentifierAction(id, 0);
        TestStart.idle();
    }

    /**
     * Both fields are filled before save is tapped. The latest toast text is returned, so each
     * call expects the save to show a toast.
     */
    private static String savePassword(View profile, String password, String confirm) throws Exception {
        ((TextView) profile.findViewById(R.id.fragment_profile_et_new_pwd)).setText(password);
        ((TextView) profile.findViewById(R.id.fragment_profile_et_confirm_pwd)).setText(confirm);
        profile.findViewById(R.id.fragment_profile_btn_save).performClick();
        TestStart.idle();
        return ShadowToast.getTextOfLatestToast();
    }
}
