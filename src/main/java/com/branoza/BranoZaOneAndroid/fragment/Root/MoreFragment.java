/*
 * Lists the main menu entries that come after the first four in a ListView and opens a screen for
 * the one tapped. Entries are read from UserPreferences when the view is created and handed to a
 * MoreAdapter that reports taps back to onItemClicked. MainMenuUtils turns each entry's view type
 * and view name into an id; five ids open native screens, and any other id opens a web view with
 * the entry's view name.
 */
package com.branoza.BranoZaOneAndroid.fragment.Root;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.adapter.MoreAdapter;
import com.branoza.BranoZaOneAndroid.fragment.Alerts.AlertsFragment;
import com.branoza.BranoZaOneAndroid.fragment.Devices.DevicesHomeFragment;
import com.branoza.BranoZaOneAndroid.fragment.Events.EventsFragment;
import com.branoza.BranoZaOneAndroid.fragment.Feed.FeedListFragment;
import com.branoza.BranoZaOneAndroid.fragment.Gallery.GalleryHomeFragment;
import com.branoza.BranoZaOneAndroid.fragment.WebView.WebViewFragment;
import com.branoza.BranoZaOneAndroid.model.MainMenu;
import com.branoza.BranoZaOneAndroid.utils.MainMenuUtils;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;
import com.branoza.BranoZaOneAndroid.viewmodel.ItemClickedListener;

import java.util.ArrayList;
import java.util.List;

public class MoreFragment extends RootFragment implements
        ItemClickedListener<MainMenu> {
    private ListView mListView;
    private MoreAdapter moreAdapter;

    public static MoreFragment newInstance() {
        return new MoreFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the host to call this fragment's options menu callbacks.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = view.findViewById(R.id.moreListView);
        moreAdapter = new MoreAdapter(getActivity());
        // The adapter reports taps to onItemClicked.
        moreAdapter.setListener(this);
        mListView.setAdapter(moreAdapter);

        // Menu entries beyond the first four are listed here
        List<MainMenu> items = new ArrayList<>();

        // With four or fewer menu entries the loop does not run and the list is empty; with seven,
        // indices 4 to 6 give three rows.
        for (int i = 4; i < UserPreferences.getInstance().getMainMenu().size(); i++) {

            items.add(UserPreferences.getInstance().getMainMenu().get(i));
        }

        moreAdapter.setItems(items);
        // Refreshes the list after the items are replaced.
        moreAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getFragmentViewResId() {
        return R.layout.fragment_more;
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleImageSmall(R.drawable.logo);
    }

    @Override
    public void onItemClicked(MainMenu item) {

        switch (MainMenuUtils.getMenuItemId(item.getView_type(), item.getView_name())) {
            case MainMenuUtils.EVENT_VIEW:
                pushFragment(EventsFragment.newInstance());
                break;
            case MainMenuUtils.MESSAGE_VIEW:
                pushFragment(AlertsFragment.newInstance());
                break;
            case MainMenuUtils.FEED_VIEW:
                pushFragment(FeedListFragment.newInstance());
                break;
            case MainMenuUtils.GALLERY_VIEW:
                pushFragment(GalleryHomeFragment.newInstance());
                break;
            case MainMenuUtils.DEVICES_VIEW:
                pushFragment(DevicesHomeFragment.newInstance());
                break;
            default:
                // Any id not matched above, including one MainMenuUtils does not know, opens a web
                // view keyed by the entry's view name.
                pushFragment(WebViewFragment.newInstance(item.getView_name()));
        }
    }

}
