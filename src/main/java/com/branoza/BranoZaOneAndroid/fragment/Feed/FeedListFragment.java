/*
 * Shows the main feed as a vertical list backed by a shared FeedViewModel, which loads pages and
 * reports back through onLoadSuccess and onLoadFailure. Three things start a load and set
 * flag_loading: onStart, pull-to-refresh and reaching the last item. Both callbacks clear that
 * flag, so scrolling cannot start a second page load while one is pending. When scrolling stops,
 * the item nearest the top of the list becomes the adapter's center index. Item actions open the
 * detail or edit screen, share local or downloaded media, save posts, or delete posts and reload
 * the feed; add and edit share one request code, so both results come back to onActivityResult.
 */
package com.branoza.BranoZaOneAndroid.fragment.Feed;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.activity.Feed.FeedDetailsActivity;
import com.branoza.BranoZaOneAndroid.activity.Feed.NewFeedActivity;
import com.branoza.BranoZaOneAndroid.activity.Feed.SavedFeedActivity;
import com.branoza.BranoZaOneAndroid.adapter.FeedListAdapter;
import com.branoza.BranoZaOneAndroid.model.FeedItem;
import com.branoza.BranoZaOneAndroid.utils.feed.FeedFirestoreUtils;
import com.branoza.BranoZaOneAndroid.utils.feed.FeedSavedFirestoreUtils;
import com.branoza.BranoZaOneAndroid.viewmodel.CompletedLoadListener;
import com.branoza.BranoZaOneAndroid.viewmodel.DataLoadListener;
import com.branoza.BranoZaOneAndroid.viewmodel.Feed.FeedViewModel;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the view model's data listener, the swipe layout's refresh listener and the adapter's
 * item-action listener, so all three send their events to this one instance.
 */
public class FeedListFragment extends FeedRootFragment
        implements DataLoadListener<FeedItem, Boolean>,
        SwipeRefreshLayout.OnRefreshListener,
        FeedListAdapter.Listener {

    /**
     * Request codes passed to requestPermissions; checkPermissions picks one by whether camera
     * permission is among those asked for.
     */
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 1;
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 2;
    public static FeedListFragment newInstance() {
        return new FeedListFragment();
    }
    private RecyclerView feedListView;
    private FeedListAdapter mAdapter;
    private RelativeLayout addButtonView;
    private RelativeLayout loadMoreLayout;
    /**
     * Request code for both the add and the edit screen; 1001 keeps it apart from the permission
     * codes 1 and 2 above.
     */
    private static final int FEED_ITEM_UPDATED = 1001;
    private FeedViewModel viewModel;
    private SwipeRefreshLayout refreshLayout;

    /**
     * The last list delivered by the view model; its size drives the end-of-list check in the
     * scroll listener and the initial spinner in onStart.
     */
    private List<FeedItem> feedItemList = new ArrayList<>();
    /**
     * True from the moment a load is requested until either load callback runs; while it is true,
     * scrolling to the end does not call loadMore.
     */
    private boolean flag_loading = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model comes from the activity rather than being created here; its listener is
        // set in onViewCreated and loading starts in onStart.
        viewModel = FeedViewModel.getInstance(getActivity());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        feedListView = view.findViewById(R.id.feedListView);
        refreshLayout = view.findViewById(R.id.swipeRefresh);
        addButtonView = view.findViewById(R.id.addButtonView);
        loadMoreLayout = view.findViewById(R.id.loadingBar);
        view.findViewById(R.id.bookmarkButtonView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBookmarkFeed();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false);
        feedListView.setLayoutManager(layoutManager);
        // The adapter calls back into this fragment for clicks, shares, edits, deletes and saves.
        mAdapter = new FeedListAdapter(getActivity(), this);
        feedListView.setAdapter(mAdapter);
        addButtonView.setOnClickListener(kOnAddBtnClickedListener);
        initScrollListener();
        // Runtime permission requests exist only from API 23 (M) on; older versions grant
        // permissions at install. The boolean result is not used here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();
        }
        refreshLayout.setOnRefreshListener(this);
        // Must be set before onStart calls loadFeeds, so that the results reach this fragment.
        viewModel.setListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleImageSmall(R.drawable.logo);
        // The spinner shows only when the list is empty; on a return with items already listed,
        // the reload runs without it.
        if (feedItemList.size() == 0) refreshLayout.setRefreshing(true);
        // Marks a load as pending so the scroll listener cannot start loadMore at the same time.
        flag_loading = true;
        viewModel.loadFeeds();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void displayListView() {
        // Hands the adapter the whole current list and redraws every row.
        mAdapter.setFeedItemList(feedItemList);
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Requests storage and camera permissions if not yet granted
     */
    private boolean checkPermissions() {
        if (getActivity() == null) return false;
        // Storage permissions are requested only while the system says no rationale is needed.
        // Once shouldShowRequestPermissionRationale is true, they are no longer requested here.
        // Only one request can be pending, so all go in one request: under the storage code, or
        // under the camera code when camera is among them.
        List<String> permissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);

        }
        if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        }
        // When camera permission is missing, it joins any storage permissions collected above and
        // the method returns true at once, so the storage-only request below does not run.
        if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
            ActivityCompat.requestPermissions(getActivity(),
                    permissions.toArray(new String[0]), MY_PERMISSIONS_REQUEST_CAMERA);
            return true;
        }
        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(getActivity(),
                    permissions.toArray(new String[0]), MY_PERMISSIONS_REQUEST_STORAGE);
        }
        // Returns false both when nothing was needed and when only storage permissions were
        // requested.
        return false;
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
    public void onLoadSuccess(List<FeedItem> data) {
        // The list is stored before the activity check, so the size checks in onStart and the
        // scroll listener see the newest data even when no activity is attached.
        this.feedItemList = data;
        if (getActivity() == null) return;
        // The view changes run on the UI thread, because the view model decides which thread calls
        // back.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideRefreshIndicator();
                // Clearing the flag on success and on failure alike turns scroll-triggered paging
                // back on.
                flag_loading = false;
                // Hides the bottom bar that loadMore shows.
                loadMoreLayout.setVisibility(View.GONE);
                displayListView();
            }
        });
    }

    @Override
    public void onLoadFailure(Boolean data) {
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


    @Override
    protected int getFragmentViewResId() {
        return R.layout.fragment_feed_list;
    }

    @Override
    public void onItemClicked(FeedItem feedItem) {
        Intent intent = new Intent(getActivity(), FeedDetailsActivity.class);
        // Passes the whole item, not an id, under this key.
        intent.putExtra("com.branoza.BranoZaOneAndroid.activity.FeedDetailsActivity.FEED", feedItem);
        startActivity(intent);
    }

    @Override
    public void onShareClicked(FeedItem feedItem) {
        // A locally stored copy is shared directly; otherwise the remote file is downloaded first.
        // Nothing is shared for an item that is neither video nor photo, or that has no local path
        // or URL.
        if (feedItem.isVideoFeed()) {
            if (!TextUtils.isEmpty(feedItem.localVideoUrl)) shareVideo(feedItem.localVideoUrl);
            else if (!TextUtils.isEmpty(feedItem.videoUrl)) {
                new DownloadFileFromURL().execute(feedItem.videoUrl);
            }
        } else if (feedItem.isPhotoFeed()) {
            if (!TextUtils.isEmpty(feedItem.localImage)) {
                shareImage(Uri.parse(feedItem.localImage));
            } else if (!TextUtils.isEmpty(feedItem.imageUrl)) {
                try {
                    // A malformed image URL only prints a stack trace, so the tap does nothing.
                    URL url = new URL(feedItem.imageUrl);
                    new DownloadImageTask().execute(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onReportClicked(FeedItem feedItem) {
    }

    @Override
    public void onEditClicked(FeedItem feedItem) {
        Intent intent = new Intent(getActivity(), NewFeedActivity.class);
        intent.putExtra("com.branoza.BranoZaOneAndroid.activity.NewFeedActivity.FEED", feedItem);
        // Uses the same request code as the add button, so onActivityResult handles edits and new
        // posts alike.
        startActivityForResult(intent, FEED_ITEM_UPDATED);
    }

    @Override
    public void onDeleteClicked(FeedItem feedItem) {
        // The loading dialog stays up until the server call reports success or failure.
        showLoadingDialog();
        FeedFirestoreUtils.deleteFeedItem(feedItem, new CompletedLoadListener<Boolean, Boolean>() {
            @Override
            public void onLoadSuccess(Boolean data) {
                dismissLoadingDialog();
                // The local copy is removed only after the server delete succeeds; the feed is
                // then loaded again and arrives through onLoadSuccess.
                viewModel.deleteFeed(feedItem);
                viewModel.loadFeeds();
            }

            @Override
            public void onLoadFailed(Boolean data) {
                dismissLoadingDialog();
                // On failure the list is left untouched.
                toastMessage("Failed to operate this action, please try later");
            }
        });
    }

    @Override
    public void onSaveClicked(FeedItem feedItem) {
        showLoadingDialog();
        // Saving does not change this list; the outcome is shown only as a toast.
        FeedSavedFirestoreUtils.savePost(feedItem, new CompletedLoadListener<String, Boolean>() {
            @Override
            public void onLoadSuccess(String data) {
                dismissLoadingDialog();
                toastMessage("Saved a post successfully");
            }

            @Override
            public void onLoadFailed(Boolean data) {
                dismissLoadingDialog();
                toastMessage("Failed to operate this action, please try later");
            }
        });
    }

    private final View.OnClickListener kOnAddBtnClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent it = new Intent(getActivity(), NewFeedActivity.class);
            startActivityForResult(it, FEED_ITEM_UPDATED);
        }
    };

    @Override
    public void onRefresh() {
        flag_loading = true;
        // The swipe layout shows its own spinner, and either load callback hides it.
        viewModel.reloadFeed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the add or edit screen is handled; other results and
        // request codes pass through.
        if (requestCode == FEED_ITEM_UPDATED && resultCode == Activity.RESULT_OK) {
            FeedItem feed = data.getParcelableExtra("result");
            Boolean isFirst = data.getBooleanExtra("is_first", false);
            // Example: a new post comes back with is_first true, so the list jumps to position 0
            // and the adapter's center index is set to 0 to match.
            if (isFirst) {
                // Posted to the main looper so it runs after the code now running on that thread
                // has finished.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        feedListView.scrollToPosition(0);
                        mAdapter.setCenterIndex(0);
                    }
                });
            }
        }
    }

    private void initScrollListener() {
        feedListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Work is done only when scrolling stops, not on every scroll step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (llm != null) {
                        int lastPosition = llm.findLastVisibleItemPosition();
                        int firstPosition = llm.findFirstVisibleItemPosition();

                        Log.e("feed", "firstPosition--> " + firstPosition);
                        Log.e("feed", "lastPosition--> " + lastPosition);

                        // Picks the visible row whose top edge is nearest the top of the list.
                        // With rows at y = -300, 200 and 900, the distances are 300, 200 and 900,
                        // so the second row wins. A tie keeps the earlier row, and if no view is
                        // found, the first visible position is kept.
                        float min_distance= Float.MAX_VALUE;
                        int closestPosition = firstPosition;
                        for (int i = firstPosition; i <= lastPosition; i++) {
                            View findView = llm.findViewByPosition(i);
                            if(findView != null) {
                                Log.e("feed", "findView--> " + findView.getY());

                                if (Math.abs(findView.getY()) < min_distance) {
                                    min_distance = Math.abs(findView.getY());
                                    closestPosition = i;
                                }
                            }

                        }

                        Log.e("feed", "find Postion --> "+ closestPosition);
                        mAdapter.setCenterIndex(closestPosition);

                        // Reaching the last loaded item asks for the next page, unless a load is
                        // already pending.
                        if (flag_loading == false && lastPosition == feedItemList.size() - 1) loadMore();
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
        // canLoadMore is read from the view model; when it is false, nothing happens and the
        // loading bar stays hidden.
        if (viewModel.canLoadMore) {
            flag_loading = true;
            viewModel.loadMore();
            loadMoreLayout.setVisibility(View.VISIBLE);
        }
    }

    private void openBookmarkFeed(){
        Intent intent = new Intent(getActivity(), SavedFeedActivity.class);
        startActivity(intent);
    }
}
