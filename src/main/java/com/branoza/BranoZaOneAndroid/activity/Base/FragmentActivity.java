/*
 * Hosts one fragment at a time in a single container under a toolbar, with an optional bottom
 * navigation bar built from the main menu list kept in UserPreferences. onCreate runs
 * initContentView, which hides the bar; showBottomNavBar, when called, shows the tabs, and each
 * tab selection swaps the container's fragment through replaceFragment. Tab item ids equal menu
 * positions, which lets the selection listener, the badge helper and the check-mark helpers map
 * between tabs and menu entries. It also offers a lazily created progress dialog and a styled
 * toolbar title.
 */
package com.branoza.BranoZaOneAndroid.activity.Base;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.activity.RootPager.MainDetailActivity;
import com.branoza.BranoZaOneAndroid.fragment.Alerts.AlertsFragment;
import com.branoza.BranoZaOneAndroid.fragment.Devices.DevicesHomeFragment;
import com.branoza.BranoZaOneAndroid.fragment.Events.EventsFragment;
import com.branoza.BranoZaOneAndroid.fragment.Feed.FeedListFragment;
import com.branoza.BranoZaOneAndroid.fragment.Gallery.GalleryHomeFragment;
import com.branoza.BranoZaOneAndroid.fragment.Root.MoreFragment;
import com.branoza.BranoZaOneAndroid.fragment.WebView.WebViewFragment;
import com.branoza.BranoZaOneAndroid.model.MainMenu;
import com.branoza.BranoZaOneAndroid.utils.CommonUtils;
import com.branoza.BranoZaOneAndroid.utils.MainMenuUtils;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;

public class FragmentActivity extends AppCompatActivity {

    /**
     * Null until the first showProgressDialog call, then reused; hideProgressDialog checks for
     * null before dismissing.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Set in initContentView and again in showBottomNavBar; the badge helper returns early while
     * it is null.
     */
    private BottomNavigationView navigationView;
    private boolean allowSelectItem = true;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initContentView();
    }

    /**
     * Subclasses may override this; the default hides the bottom bar and removes the container
     * padding, so the fragment fills the space until showBottomNavBar runs.
     */
    protected void initContentView() {
        setContentView(R.layout.activity_fragment);
        // setUpToolBar relies on the support action bar set here.
        setSupportActionBar(this.findViewById(R.id.activity_fragment_toolbar));
        navigationView = findViewById(R.id.navigationView);
        FrameLayout container = findViewById(R.id.activity_fragment_container);


        navigationView.setVisibility(View.GONE);
        container.setPadding(0,0,0,0);

    }

    /**
     * With zero or one menu entry no bar is shown and the events screen is loaded directly;
     * otherwise tabs are built from the menu list, with a More tab once there are more than five
     * entries.
     */
    protected void showBottomNavBar(){

        final ArrayList<MainMenu> menus = UserPreferences.getInstance().getMainMenu();

        if(menus.size() <= 1)
        {
            replaceFragment(EventsFragment.newInstance());
        }
        else
        {
            navigationView = findViewById(R.id.navigationView);
            navigationView.setVisibility(View.VISIBLE);
            FrameLayout container = findViewById(R.id.activity_fragment_container);
            // The 56 dp bottom padding keeps fragment content from sitting under the visible bar;
            // initContentView resets it to zero.
            container.setPadding(0,0,0, CommonUtils.dpToPx(this, 56));

            // Each tab's item id and order equal its menu index, e.g. with 3 menus the ids are 0,
            // 1 and 2; the listener later uses the id to index back into menus.
            int numberOfMenu = getNumberOfTabs(menus);
            for (int i = 0; i <numberOfMenu ; i++) {
                MainMenu menu = menus.get(i);
                navigationView.getMenu().add(0, i, i, menu.getLabel()).setIcon(getResources().getDrawable(menu.getMenuIcon()));
            }

            // With six or more menus only ids 0 to 3 were added, so More takes order 4 to appear
            // last and id 5; id 4 is never used, which lets the listener recognise More by its id.
            if(menus.size() > 5){
                MainMenu menu = new MainMenu();
                menu.setIcon("More");
                menu.setLabel("More");
                menu.setView_type("native");
                menu.setView_name("More");
                navigationView.getMenu().add(0, 5, 4, menu.getLabel()).setIcon(getResources().getDrawable(menu.getMenuIcon()));
            }

            // Child 0 of the navigation view is cast to its menu view, and each item's icon is
            // then shrunk to 18 by 18 dp.
            BottomNavigationMenuView menuView = (BottomNavigationMenuView) navigationView.getChildAt(0);


            for (int i = 0; i < menuView.getChildCount(); i++) {
                final View iconView = menuView.getChildAt(i).findViewById(R.id.icon);
                final ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
                final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                // set your height here
                layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, displayMetrics);
                // set your width here
                layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, displayMetrics);
                iconView.setLayoutParams(layoutParams);
            }

            navigationView.setOnNavigationItemSelectedListener(
                    new BottomNavigationView.OnNavigationItemSelectedListener() {
                        @Override
                        public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                            // Rejects ids with no matching menu entry; returning false leaves the
                            // tapped tab unselected.
                            if(item.getItemId() >= menus.size()){
                                return false;
                            }

                            // For More (id 5) this reads menus[5], which exists because More only
                            // appears with six or more entries; its section is then replaced by
                            // MORE_VIEW below.
                            MainMenu selectedMenu = menus.get(item.getItemId());

                            int sectionId = 0;

                            // item id 5 is the synthetic "More" tab
                            if(item.getItemId() == 5){
                                sectionId = MainMenuUtils.MORE_VIEW;
                            }else {
                                sectionId = MainMenuUtils.getMenuItemId(selectedMenu.getView_type(), selectedMenu.getView_name());
                            }

                            // Known sections get their native fragment, and any other section
                            // falls to default, which opens a web view for the entry's view name.
                            // Java matches case labels regardless of their order, so DEVICES_VIEW
                            // still reaches its own case even though it sits after default.
                            switch (sectionId) {

                                case MainMenuUtils.EVENT_VIEW: // events
                                    replaceFragment(EventsFragment.newInstance());
                                    break;
                                case MainMenuUtils.FEED_VIEW: // feeds
                                    replaceFragment(FeedListFragment.newInstance());
                                    break;

                                case MainMenuUtils.GALLERY_VIEW: // gallery
                                    replaceFragment(GalleryHomeFragment.newInstance());
                                    break;

                                case MainMenuUtils.MORE_VIEW: // more
                                    replaceFragment(MoreFragment.newInstance());
                                    break;

                                case MainMenuUtils.MESSAGE_VIEW: // messages

                                    replaceFragment(AlertsFragment.newInstance());
                                    break;
                                default:
                                    replaceFragment(WebViewFragment.newInstance(selectedMenu.getView_name()));
                                    break;
                                case MainMenuUtils.DEVICES_VIEW: // devices

                                    replaceFragment(DevicesHomeFragment.newInstance());

                                    break;


                            }

                            // Returning true marks the tapped tab as selected.
                            return true;
                        }
                    });

        }
    }

    protected void selectHomeBottomBarItem(){

        // Checks item 0, the first tab, only when the menu count is large enough for a bar to be
        // built.
        if (UserPreferences.getInstance().getMainMenu().size() > 1 && navigationView != null) {
            navigationView.getMenu().getItem(0).setChecked(true);
        }
    }

    protected void selectMessageBottomBarItem(){
        // Does nothing when no tab holds the messages section.
        MenuItem messageItem = getMessageBottomItem();
        if (messageItem != null) {
            messageItem.setChecked(true);
        }
    }

    protected void setBadgeNumberOnMessageBottomItem(int number){
        if(navigationView == null){
            return;
        }

        if (UserPreferences.getInstance().getMainMenu().size() > 1) {


            // getOrCreateBadge takes a menu item id; the position found here can serve as one
            // because tab ids equal menu indexes.
            int messageIndexInNavigation = getMessageBottomItemIndex();

            if (messageIndexInNavigation == -1) {
                return;
            }

            // A count of zero clears the number and makes the badge transparent instead of
            // removing it.
            if (number == 0) {
                navigationView.getOrCreateBadge(messageIndexInNavigation).clearNumber();
                navigationView.getOrCreateBadge(messageIndexInNavigation).setBackgroundColor(Color.TRANSPARENT);
            } else {
                navigationView.getOrCreateBadge(messageIndexInNavigation).setNumber(number);
                navigationView.getOrCreateBadge(messageIndexInNavigation).setBackgroundColor(Color.RED);
            }
        }
    }

    protected MenuItem getMessageBottomItem(){
        int messageIndexInNavigation = getMessageBottomItemIndex();

        if(messageIndexInNavigation == -1){
            return null;
        }

        // getItem takes a position; tabs were added with orders 0 to 3 before More at 4, so the
        // position matches the menu index.
        return navigationView.getMenu().getItem(messageIndexInNavigation);
    }

    /**
     * Returns the position of the first menu with a tab of its own whose section is 7, or -1 if
     * there is none. Only menus shown as tabs count: none without the bar, the first four with More.
     */
    protected int getMessageBottomItemIndex(){
        final ArrayList<MainMenu> menus = UserPreferences.getInstance().getMainMenu();

        int messageIndexInNavigation = -1;

        // The bound comes from getNumberOfTabs, so a messages entry pushed behind More, e.g. at
        // index 5 of 7 menus, yields -1 and gets no badge or check mark.
        for (int i = 0; i < getNumberOfTabs(menus); i++) {

            MainMenu menu = menus.get(i);

            int sectionId = MainMenuUtils.getMenuItemId(menu.getView_type(), menu.getView_name());

            // 7 = messages section
            if(sectionId == MainMenuUtils.MESSAGE_VIEW){
                messageIndexInNavigation = i;
                break;
            }

        }

        return messageIndexInNavigation;
    }

    /**
     * The number of menus that get a tab of their own: none without the bar (0-1 menus), the first
     * four when More is shown (6+ menus), else all of them.
     */
    private static int getNumberOfTabs(ArrayList<MainMenu> menus) {
        // e.g. 1 menu gives 0, 3 menus give 3, 5 give 5, and 7 give 4.
        return menus.size() <= 1 ? 0 : (menus.size() > 5 ? 4 : menus.size());
    }

    protected final void replaceFragment(final Fragment fragment) {
        replaceFragment(fragment, false);
    }

    /**
     * The fragment's class name becomes its tag, so findFragmentByTag with that name can locate it
     * later; replace removes whatever fragment the container held.
     */
    protected final void replaceFragment(final Fragment fragment, final boolean backStack) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction().
                replace(getContainerId(), fragment, fragment.getClass().getName());

        // Only with backStack true can the back button bring back the replaced fragment.
        if (backStack) {
            fragmentTransaction.addToBackStack(null);
        }
        // commit schedules the transaction rather than running it at once.
        fragmentTransaction.commit();
    }

    protected final void hideToolbar(final boolean hidden) {
        Toolbar toolbar = this.findViewById(R.id.activity_fragment_toolbar);
        if (toolbar != null) {
            toolbar.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Both replaceFragment overloads place fragments in the view with this id, so a subclass can
     * override it to host them elsewhere.
     */
    protected int getContainerId(){
        return R.id.activity_fragment_container;
    }

    public void showProgressDialog() {
        // Built once with the loading text and an indeterminate spinner, then shown again on later
        // calls.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.setIndeterminate(true);
        }

        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        // Does nothing when the dialog was never created or is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
    /**
     * Turns on the up arrow, paints the action bar and status bar, and sets the given text as a
     * white, 17 dp title in the typeface span; it needs the support action bar set in
     * initContentView.
     */
    public void setUpToolBar(String text) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xFF4C4E50));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // The translucent flag is cleared and the bar-background flag added because
        // setStatusBarColor only takes effect when the window draws the system bar backgrounds
        // itself.
        Window window = getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        window.setStatusBarColor(ContextCompat.getColor(this,R.color.bgActionBar));

        SpannableString s = new SpannableString(text);
        // Each span covers the whole string, from 0 to its length; the true passed to
        // AbsoluteSizeSpan makes 17 a dip size rather than pixels.
        s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        s.setSpan( new MainDetailActivity.TypefaceSpan(this, "Avenir.ttc"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new AbsoluteSizeSpan(17,
                true), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);

    }
}
