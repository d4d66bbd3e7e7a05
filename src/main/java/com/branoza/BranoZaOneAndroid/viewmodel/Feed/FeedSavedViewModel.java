/*
 * Holds the signed-in user's saved feed items in memory as a process-wide singleton and pages them
 * from Firestore through FeedSavedFirestoreUtils. reloadFeed fetches the first page and replaces
 * the list, while loadMore appends the next page using the last snapshot and last item date as a
 * cursor. Results and failures go to one DataLoadListener, which must be set before any load or
 * delete. isLoading keeps a single request in flight, and items in lsPending are merged into each
 * reload.
 */
package com.branoza.BranoZaOneAndroid.viewmodel.Feed;

import android.content.Context;
import android.text.TextUtils;

import com.branoza.BranoZaOneAndroid.model.FeedSavedItem;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;
import com.branoza.BranoZaOneAndroid.utils.feed.FeedSavedFirestoreUtils;
import com.branoza.BranoZaOneAndroid.viewmodel.DataLoadListener;
import com.google.firebase.firestore.DocumentSnapshot;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class FeedSavedViewModel {
    private static volatile FeedSavedViewModel instance;

    private static String TAG = "FeedViewModel";
    private Context mContext;
    private DataLoadListener<FeedSavedItem, Boolean> mListener;
    private List<FeedSavedItem> lsFeeds = new ArrayList<>();
    private List<FeedSavedItem> lsPending = new ArrayList<>();
    private DocumentSnapshot lastSnapshot;
    private Date lastDate;
    private boolean isLoading = false;
    /**
     * True only when the last page held five or more items; for example, a page of 4 stops further
     * paging.
     */
    public boolean canLoadMore = false;

    public FeedSavedViewModel(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        initialize(context);
    }

    public void setListener(DataLoadListener<FeedSavedItem, Boolean> listener) {
        mListener = listener;
    }

    private void initialize(Context context) {
        mContext = context;
    }

    public static FeedSavedViewModel getInstance() {
        // Only works once an instance exists; on a first call the null context makes the
        // constructor throw.
        return FeedSavedViewModel.getInstance(null);
    }

    public static FeedSavedViewModel getInstance(final Context context) {
        if(instance == null) {
            synchronized (FeedSavedViewModel.class) {
                if(instance == null) {
                    instance = new FeedSavedViewModel(context);
                }
            }
        }
        return instance;
    }

    public void reset() {
        lsFeeds.clear();
    }

    public void loadFeeds() {
        reloadFeed();
    }

    public boolean checkIfExisted (List<FeedSavedItem> lsFeeds, FeedSavedItem item) {
        for (FeedSavedItem feed : lsFeeds) {
            if (feed.id.equals(item.id)) {
                return true;
            }
        }
        return false;
    }

    public void reloadFeed() {
        if (isLoading) return;
        String ownerId = UserPreferences.getInstance().getUuid();
        // An empty user id is reported as a failure without sending a request and without setting
        // isLoading.
        if(TextUtils.isEmpty(ownerId)) { mListener.onLoadFailure(true); return; }

        isLoading = true;

        FeedSavedFirestoreUtils.loadFeedList(ownerId, null, null, new FeedSavedFirestoreUtils.Callback() {
            @Override
            public void onLoadSuccess(List<FeedSavedItem> loadFeeds, DocumentSnapshot snapshot) {
                isLoading = false;
                lastSnapshot = snapshot;
                // An empty page leaves lastDate from the earlier load.
                if (loadFeeds.size() > 0)
                    lastDate = loadFeeds.get(loadFeeds.size() - 1).createdAt;
                // The returned list becomes the held list, so the pending items appended below are
                // added to it.
                lsFeeds = loadFeeds;
                canLoadMore = loadFeeds.size() >= 5;

                // Pending items already returned by the server leave lsPending; the rest are
                // appended so they stay visible.
                for (Iterator<FeedSavedItem> iterator = lsPending.iterator(); iterator.hasNext(); ) {
                    FeedSavedItem item = iterator.next();
                    if (checkIfExisted(lsFeeds, item)) {
                        iterator.remove();
                    } else {
                        lsFeeds.add(item);
                    }
                }

                mListener.onLoadSuccess(lsFeeds);
            }

            @Override
            public void onLoadFailed() {
                isLoading = false;
                // Clearing the cursor makes loadMore report failure until a reload succeeds.
                lsFeeds.clear();
                lastSnapshot = null;
                lastDate = null;
                mListener.onLoadFailure(true);
            }
        });
    }

    public void loadMore() {
        // Reports a failure, rather than returning silently, when there is no next page or no
        // cursor yet.
        if (!canLoadMore || lastSnapshot == null || lastDate == null) {
            mListener.onLoadFailure(true);
            return;
        }
        String ownerId = UserPreferences.getInstance().getUuid();
        if(TextUtils.isEmpty(ownerId)) { mListener.onLoadFailure(true); return; }
        // Checked after the id, so an overlapping call returns silently only when the earlier
        // checks pass.
        if(isLoading)  return;
        isLoading = true;
        FeedSavedFirestoreUtils.loadFeedList(ownerId, lastDate, lastSnapshot, new FeedSavedFirestoreUtils.Callback() {
            @Override
            public void onLoadSuccess(List<FeedSavedItem> loadFeeds, DocumentSnapshot snapshot) {
                isLoading = false;
                lastSnapshot = snapshot;
                if (loadFeeds.size() > 0)
                    lastDate = loadFeeds.get(loadFeeds.size() - 1).createdAt;
                canLoadMore = loadFeeds.size() >= 5;
                lsFeeds.addAll(loadFeeds);
                mListener.onLoadSuccess(lsFeeds);
            }

            @Override
            public void onLoadFailed() {
                isLoading = false;
                mListener.onLoadFailure(true);
            }
        });
    }

    public void addFeed(final FeedSavedItem item) {
        // Inserts at the front without notifying the listener.
        lsFeeds.add(0, item);
    }

    public void deleteFeed(final FeedSavedItem item) {
        if (item == null) return;

        // remove in feed  pool
        for(FeedSavedItem feedItem : lsFeeds) {
            if (feedItem.id.equals(item.id)) {
                lsFeeds.remove(feedItem);
                // Stopping right after remove avoids continuing the for-each over the modified
                // list, which would throw ConcurrentModificationException; only the first match by
                // id is removed.
                break;
            }
        }

        // remove in pending pool
        for(FeedSavedItem feedItem : lsPending) {
            if (feedItem.id.equals(item.id)) {
                lsPending.remove(feedItem);
                break;
            }
        }

        mListener.onLoadSuccess(lsFeeds);
    }
}
