/*
 * Keeps the public feed in memory as a process-wide singleton and pages it from Firestore through
 * FeedFirestoreUtils. loadFeeds serves the cached list when it has items and otherwise calls
 * reloadFeed, which replaces the list with the first page; loadMore appends later pages using the
 * last snapshot and date as a cursor. Items added or updated while pending are tracked in
 * lsPending and re-appended after each reload until the server returns their id. The listener must
 * be set before loading.
 */
package com.branoza.BranoZaOneAndroid.viewmodel.Feed;

import android.content.Context;

import com.branoza.BranoZaOneAndroid.model.FeedItem;
import com.branoza.BranoZaOneAndroid.utils.feed.FeedFirestoreUtils;
import com.branoza.BranoZaOneAndroid.viewmodel.DataLoadListener;
import com.google.firebase.firestore.DocumentSnapshot;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class FeedViewModel {
    private static volatile FeedViewModel instance;

    private static String TAG = "FeedViewModel";
    private Context mContext;
    private DataLoadListener<FeedItem, Boolean> mListener;
    private List<FeedItem> lsFeeds = new ArrayList<>();
    private List<FeedItem> lsPending = new ArrayList<>();
    private DocumentSnapshot lastSnapshot;
    private Date lastDate;
    private boolean isLoading = false;
    public boolean canLoadMore = false;

    public FeedViewModel(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        initialize(context);
    }

    public void setListener(DataLoadListener<FeedItem, Boolean> listener) {
        mListener = listener;
    }

    private void initialize(Context context) {
        mContext = context;
    }

    public static FeedViewModel getInstance() {
        // A null context only works after the first instance exists; otherwise the constructor
        // throws IllegalArgumentException.
        return FeedViewModel.getInstance(null);
    }

    public static FeedViewModel getInstance(final Context context) {
        if(instance == null) {
            synchronized (FeedViewModel.class) {
                if(instance == null) {
                    instance = new FeedViewModel(context);
                }
            }
        }
        return instance;
    }

    public void reset() {
        lsFeeds.clear();
    }

    public void loadFeeds() {
        // An empty cache, including after reset or a failed reload, triggers a fetch; otherwise
        // the listener gets the cached list right away.
        if (lsFeeds.size() == 0) {
            reloadFeed();
        } else {
            mListener.onLoadSuccess(lsFeeds);
        }
    }

    public boolean checkIfExisted (List<FeedItem> lsFeeds, FeedItem item) {
        for (FeedItem feed : lsFeeds) {
            if (feed.id.equals(item.id)) {
                return true;
            }
        }
        return false;
    }

    public void reloadFeed() {
        // Unlike the saved feed, no user id is needed, and a call during a running request is
        // dropped without a callback.
        if (isLoading) return;
        isLoading = true;

        FeedFirestoreUtils.loadFeedList(null, null, new FeedFirestoreUtils.Callback() {
            @Override
            public void onLoadSuccess(List<FeedItem> loadFeeds, DocumentSnapshot snapshot) {
                isLoading = false;
                lastSnapshot = snapshot;
                if (loadFeeds.size() > 0)
                    lastDate = loadFeeds.get(loadFeeds.size() - 1).createdAt;
                lsFeeds = loadFeeds;
                // Five is the threshold: a page of 5 or more allows loadMore, and fewer marks the
                // end.
                canLoadMore = loadFeeds.size() >= 5;

                // Example: with pending ids A and B and a page holding A, A leaves lsPending and B
                // is appended to the end of lsFeeds.
                for (Iterator<FeedItem> iterator = lsPending.iterator(); iterator.hasNext(); ) {
                    FeedItem item = iterator.next();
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
                lsFeeds.clear();
                lastSnapshot = null;
                lastDate = null;
                mListener.onLoadFailure(true);
            }
        });
    }

    public void loadMore() {
        // Fails through the listener when paging has ended or no successful reload has set a
        // cursor.
        if (!canLoadMore || lastSnapshot == null || lastDate == null) {
            mListener.onLoadFailure(true);
            return;
        }
        if(isLoading)  return;
        isLoading = true;
        FeedFirestoreUtils.loadFeedList(lastDate, lastSnapshot, new FeedFirestoreUtils.Callback() {
            @Override
            public void onLoadSuccess(List<FeedItem> loadFeeds, DocumentSnapshot snapshot) {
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
                // A failed page keeps the items already loaded, unlike a failed reload.
                isLoading = false;
                mListener.onLoadFailure(true);
            }
        });
    }

    public void addFeed(final FeedItem item) {
        lsFeeds.add(0, item);
        // Pending items are remembered so a reload that does not yet include them keeps them in
        // the list.
        if (item.isPending) {
            lsPending.add(item);
        }
    }

    public void updateFeed(final FeedItem item) {
        if (item == null) return;

        for (FeedItem feedItem : lsFeeds) {
            if (feedItem.id.equals(item.id)) {
                // Every entry with the same id is updated in place, not only the first.
                feedItem.updateFeed(item);
            }
        }

        if (item.isPending) {
            // remove uses equals, not id; re-adding stores this copy for merging on reload.
            lsPending.remove(item);
            lsPending.add(item);
        }
    }

    public void deleteFeed(final FeedItem item) {
        if (item == null) return;

        // remove in feed  pool
        for(FeedItem feedItem : lsFeeds) {
            if (feedItem.id.equals(item.id)) {
                // Break right after remove, since continuing the for-each would throw
                // ConcurrentModificationException; unlike the saved feed, no listener is notified.
                lsFeeds.remove(feedItem);
                break;
            }
        }

        // remove in pending pool
        for(FeedItem feedItem : lsPending) {
            if (feedItem.id.equals(item.id)) {
                lsPending.remove(feedItem);
                break;
            }
        }
    }
}
