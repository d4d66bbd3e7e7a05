/*
 * Saves, removes and pages through a member's saved feed posts in the Firestore collection
 * "SavedFeeds". savePost keys each document by the member's uuid and the post id. deleteSavedItem
 * removes a document by the id carried on the FeedSavedItem, and loadFeedList filters by ownerId
 * and orders by createdAt. All three are asynchronous: results arrive on Task listeners and are
 * reported through CompletedLoadListener or the local Callback. savePost reads the uuid from
 * UserPreferences, so that must already be initialized.
 */
package com.branoza.BranoZaOneAndroid.utils.feed;

import android.util.Log;

import androidx.annotation.NonNull;

import com.branoza.BranoZaOneAndroid.model.FeedItem;
import com.branoza.BranoZaOneAndroid.model.FeedSavedItem;
import com.branoza.BranoZaOneAndroid.utils.FirebaseUtils;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;
import com.branoza.BranoZaOneAndroid.viewmodel.CompletedLoadListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Static helpers over the "SavedFeeds" collection, one document per member and saved post.
 */
public class FeedSavedFirestoreUtils {
    private static String TAG = "FeedSavedFirestoreUtils";
    /**
     * The collection used by all three methods.
     */
    private static String savedCollection = "SavedFeeds";

    /**
     * lastVisible is the last document of the page just loaded, meant to be passed back as the
     * cursor for the next page. It is null when the page came back empty.
     */
    public interface Callback {
        void onLoadSuccess(List<FeedSavedItem> data, DocumentSnapshot lastVisible);
        void onLoadFailed();
    }

    /**
     * Saves the post for the signed-in member. The document id joins the member and the post, so
     * saving a post again overwrites the earlier save. The id is passed to onLoadSuccess.
     */
    public static void savePost(FeedItem feedItem, final CompletedLoadListener<String, Boolean> callback) {
        String ownerId = UserPreferences.getInstance().getUuid();
        // For example, uuid "u1" and post "p9" give the id "u1_p9". With no stored uuid the id
        // starts with "_".
        final String savedId = ownerId + "_" + feedItem.id;
        FirebaseFirestore db = FirebaseUtils.getInstance().getFirestore();
        // set replaces the whole document, so fields from an earlier save that are missing from
        // the new representation are dropped.
        db.collection(savedCollection).document(savedId)
                .set(new FeedSavedItem(feedItem).representation(ownerId))
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        callback.onLoadSuccess(savedId);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "Error saving post", e);
                        // The caller only gets false, and the exception is only logged.
                        callback.onLoadFailed(false);
                    }
                });
    }

    public static void deleteSavedItem(FeedSavedItem item, final CompletedLoadListener<Boolean, Boolean> callback) {
        FirebaseFirestore db = FirebaseUtils.getInstance().getFirestore();
        // item.id is used directly as the document id, so it has to hold the combined id that
        // savePost wrote.
        db.collection(savedCollection).document(item.id)
                .delete()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        callback.onLoadSuccess(true);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "Error deleting saved post", e);
                        callback.onLoadFailed(false);
                    }
                });
    }

    /**
     * Loads a page of at most 5 of the owner's saved posts, newest first, paged as
     * FeedFirestoreUtils.loadFeedList pages the feed.
     */
    public static void loadFeedList(String ownerId, Date date,
                                    final DocumentSnapshot lastVisible,
                                    final Callback callback) {
        FirebaseFirestore db = FirebaseUtils.getInstance().getFirestore();
        Query query = db.collection(savedCollection).whereEqualTo("ownerId", ownerId);
        // A later page is built only when both date and cursor are given. If either is null, the
        // query falls back to the first page.
        if (date != null && lastVisible != null) {
            // The equality filter on ownerId, combined with the range and ordering on createdAt,
            // needs a matching composite index in Firestore for the query to succeed.
            query = query.whereLessThan("createdAt", date)
                    .orderBy("createdAt", Query.Direction.DESCENDING)
                    .startAt(lastVisible).limit(5);
        } else {
            query = query.orderBy("createdAt", Query.Direction.DESCENDING).limit(5);
        }

        query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                // A successful task with a null result is reported as a failure.
                if (task.isSuccessful() && task.getResult() != null) {
                    List<FeedSavedItem> items = new ArrayList<>();
                    // Stays null when no document matched. The callback then passes a null cursor,
                    // and the next call treats it as a first-page request.
                    QueryDocumentSnapshot last = null;
                    for (QueryDocumentSnapshot document : task.getResult()) {
                        last = document;
                        items.add(FeedSavedItem.getSavedItem(document));
                    }
                    callback.onLoadSuccess(items, last);
                } else {
                    callback.onLoadFailed();
                }
            }
        });
    }
}
