/*
 * Shows the user's saved posts in a vertical list fed by a shared FeedSavedViewModel, which
 * reports through onLoadSuccess and onLoadFailure. Loading starts in onStart and on
 * pull-to-refresh. A further page loads when scrolling stops on the last item while no load is
 * pending, which flag_loading tracks. Tapping an item opens its post by id; deleting asks for
 * confirmation, removes the item on the server, then removes it from the view model.
 */
package com.branoza.BranoZaOneAndroid.fragment.Feed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.activity.Feed.FeedDetailsActivity;
import com.branoza.BranoZaOneAndroid.adapter.FeedSavedItemsAdapter;
import com.branoza.BranoZaOneAndroid.model.FeedSavedItem;
import com.branoza.BranoZaOneAndroid.utils.feed.FeedSavedFirestoreUtils;
import com.branoza.BranoZaOneAndroid.view.ui.TextView;
import com.branoza.BranoZaOneAndroid.viewmodel.CompletedLoadListener;
import com.branoza.BranoZaOneAndroid.viewmodel.DataLoadListener;
import com.branoza.BranoZaOneAndroid.viewmodel.Feed.FeedSavedViewModel;

import java.util.ArrayList;
import java.util.List;

public class SavedFeedFragment extends FeedRootFragment
        implements FeedSavedItemsAdapter.Listener,
        SwipeRefreshLayout.OnRefreshListener,
        DataLoadListener<FeedSavedItem, Boolean>{

    public static SavedFeedFragment newInstance(){
        return new SavedFeedFragment();
    }

    private RecyclerView feedListView;
    private FeedSavedItemsAdapter mAdapter;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout loadMoreLayout;
    /**
     * Shown only when the loaded list is empty.
     */
    private TextView noFeedItemTextView;

    private FeedSavedViewModel viewModel;
    /**
     * Set when a load is requested and cleared by either callback; it blocks scroll-triggered
     * paging in between.
     */
    private boolean flag_loading = false;
    private List<FeedSavedItem> feedSavedItems = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireActivity throws if the fragment is not attached; the view model obtained here
        // gets its listener in onViewCreated.
        viewModel = FeedSavedViewModel.getInstance(requireActivity());
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        feedListView = view.findViewById(R.id.feedListView);
        refreshLayout = view.findViewById(R.id.swipeRefresh);
        loadMoreLayout = view.findViewById(R.id.loadingBar);
        noFeedItemTextView = view.findViewById(R.id.noFeedItemTextView);
        initScrollListener();
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false);
        feedListView.setLayoutManager(layoutManager);
        mAdapter = new FeedSavedItemsAdapter(getActivity(), this);
        feedListView.setAdapter(mAdapter);
        refreshLayout.setOnRefreshListener(this);
        // Set before onStart calls loadFeeds, so that the results reach this fragment.
        viewModel.setListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The spinner shows on every start, even when items are already listed.
        refreshLayout.setRefreshing(true);
        flag_loading = true;
        viewModel.loadFeeds();
    }

    private void hideRefreshIndicator(){
        post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected int getFragmentViewResId() {
        return R.layout.fragment_saved_feed;
    }

    @Override
    public void onRefresh() {
        flag_loading = true;
        viewModel.reloadFeed();
    }

    private void initScrollListener() {
        feedListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (llm != null) {
                        int lastPosition = llm.findLastVisibleItemPosition();
                        // Example: with 20 items loaded, stopping with position 19 as the last
                        // visible item calls loadMore once; a second stop there is ignored until a
                        // callback clears flag_loading. With an empty list both sides are -1
                        // (NO_POSITION), so the check also matches.
                        if (flag_loading == false && lastPosition == feedSavedItems.size() - 1) loadMore();
                    }
                }
            }
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    protected void loadMore() {
        // Nothing happens when the view model reports no more pages; the load callbacks hide the
        // loading bar again.
        if (viewModel.canLoadMore) {
            flag_loading = true;
            viewModel.loadMore();
            loadMoreLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClicked(FeedSavedItem feedItem) {
        Intent intent = new Intent(getActivity(), FeedDetailsActivity.class);
        // Only the post's id is passed, under a FEED_ID key rather than as a full item.
        intent.putExtra("com.branoza.BranoZaOneAndroid.activity.FeedDetailsActivity.FEED_ID", feedItem.feedId);
        startActivity(intent);
    }

    @Override
    public void onItemDeleted(FeedSavedItem feedItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Are you sure you want to delete this saved item?");
        // Only the positive button deletes; the negative one just closes the dialog.
        builder.setPositiveButton("YEs", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteSavedItem(feedItem);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    @Override
    public void onLoadSuccess(List<FeedSavedItem> data) {
        // Stored before the activity check, so the scroll listener's size check uses the newest
        // list.
        this.feedSavedItems = data;
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideRefreshIndicator();
                flag_loading = false;
                loadMoreLayout.setVisibility(View.GONE);
                displayListView();
            }
        });
    }

    @Override
    public void onLoadFailure(Boolean data) {
        // On failure the shown list is kept; only the indicators are reset.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideRefreshIndicator();
                flag_loading = false;
                loadMoreLayout.setVisibility(View.GONE);
            }
        });
    }

    private void displayListView() {
        mAdapter.setSavedItems(feedSavedItems);
        // The empty message follows the list size, so a successful load with no items shows it.
        noFeedItemTextView.setVisibility(feedSavedItems.size() == 0 ? View.VISIBLE : View.GONE);
    }

    private void deleteSavedItem(FeedSavedItem feedItem){
        showLoadingDialog();
        // The loading dialog stays up until the server reports. On success the item is removed
        // from the view model, and no reload is started here.
        FeedSavedFirestoreUtils.deleteSavedItem(feedItem, new CompletedLoadListener<Boolean, Boolean>() {
            @Override
            public void onLoadSuccess(Boolean data) {
                dismissLoadingDialog();
                viewModel.deleteFeed(feedItem);
            }

            @Override
            public void onLoadFailed(Boolean data) {
                dismissLoadingDialog();
                // A failed delete leaves the item listed.
                toastMessage("Failed to operate this action, please try later");
            }
        });
    }
}
