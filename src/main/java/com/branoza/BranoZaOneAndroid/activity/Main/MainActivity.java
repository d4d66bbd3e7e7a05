/*
 * Builds the signed-in home screen. initContentView wires the toolbar, the drawer toggle and the
 * drawer header holder, and it must do so before onCreate reaches updateNavigationHeaderTitles,
 * which uses headerHolder. onCreate then fills the first screen, sets the header's name, email and
 * photo, and subscribes to the member's unread alerts node. The unread listener drives the
 * messages tab badge until onDestroy removes it. Drawer choices either swap in the profile
 * fragment or log out, which clears the stored uuid and restarts at login in a new task.
 */
package com.branoza.BranoZaOneAndroid.activity.Main;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.branoza.BranoZaOneAndroid.BuildConfig;
import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.activity.Base.FragmentActivity;
import com.branoza.BranoZaOneAndroid.activity.Started.LoginActivity;
import com.branoza.BranoZaOneAndroid.fragment.Events.EventsFragment;
import com.branoza.BranoZaOneAndroid.fragment.Profile.ProfileFragment;
import com.branoza.BranoZaOneAndroid.utils.FirebaseUtils;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;
import com.branoza.BranoZaOneAndroid.view.ui.NavigationDrawerHeaderHolder;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

/**
 * The signed-in home: the events screen with the bottom bar of the configured main menu, and a
 * drawer with the member's header, Profile and Log out.
 */
public class MainActivity extends FragmentActivity implements NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout drawerLayout;
    private NavigationDrawerHeaderHolder headerHolder;
    /**
     * Kept so that onDestroy can detach the same listener from the same node it was attached to.
     */
    private DatabaseReference unreadRef;

    /**
     * Keeps the messages tab badge at the number of unread alerts.
     */
    private final ValueEventListener unreadListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            // Each child under the unread node is one unread alert, so the child count is the
            // badge number; for example, three unread children show 3.
            setBadgeNumberOnMessageBottomItem((int) snapshot.getChildrenCount());
        }

        @Override
        public void onCancelled(DatabaseError error) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showBottomNavBar();
        // With 0-1 menus showBottomNavBar has already shown the events screen.
        if (UserPreferences.getInstance().getMainMenu().size() > 1) {
            // Selecting the home tab keeps the highlighted bottom item in step with the events
            // screen just shown.
            replaceFragment(EventsFragment.newInstance());
            selectHomeBottomBarItem();
        }

        updateNavigationHeaderTitles();
        updateHeaderImage();

        // The path is notifications/receivers/<uuid>/unread, the same unread node that
        // AlertsFragment reads. A value listener fires once with the current data and again on
        // each change.
        unreadRef = FirebaseUtils.getInstance().getFirebaseRef().child("notifications").child("receivers")
                .child(UserPreferences.getInstance().getUuid()).child("unread");
        unreadRef.addValueEventListener(unreadListener);
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.activity_fragment_toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.activity_main_drawer);
        // The toggle puts the drawer icon on the toolbar and opens or closes the drawer from it;
        // syncState makes the icon match the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.main_drawer_open, R.string.main_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView drawerView = findViewById(R.id.activity_main_drawer_view);
        drawerView.setNavigationItemSelectedListener(this);
        // The holder wraps the navigation view's first header view and fills it with titles, the
        // photo and the build's version name.
        headerHolder = new NavigationDrawerHeaderHolder(drawerView.getHeaderView(0));
        headerHolder.setAppVersion(BuildConfig.VERSION_NAME);
    }

    @Override
    protected void onDestroy() {
        // Detaching here stops Firebase from calling back into a destroyed activity.
        unreadRef.removeEventListener(unreadListener);
        super.onDestroy();
    }

    /**
     * Shows the member's full name and email in the drawer header.
     */
    public void updateNavigationHeaderTitles() {
        headerHolder.setTitles(UserPreferences.getInstance().getFullName(), UserPreferences.getInstance().getEmail());
    }

    /**
     * Loads the member's photo into the drawer header again (after a new upload).
     */
    public void updateHeaderImage() {
        headerHolder.downloadImageAWS();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer closes before either choice so the next screen is not hidden behind it. Any
        // other item is ignored but still reported as handled.
        drawerLayout.closeDrawer(GravityCompat.START);
        if (item.getItemId() == R.id.main_drawer_profile) {
            replaceFragment(ProfileFragment.newInstance());
        } else if (item.getItemId() == R.id.main_drawer_logout) {
            logOut();
        }
        return true;
    }

    private void logOut() {
        FirebaseUtils.getInstance().logOut();
        // Without a stored uuid the member is no longer authorized, so the next start shows login.
        UserPreferences.getInstance().setUuid("");
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK drops every activity in the task, so Back from login
        // cannot return to the signed-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
