/*
 * Reads and writes feed posts in a Firestore collection and their comments in a comments
 * subcollection under each post, and deletes post media from Firebase Storage. Every call is
 * asynchronous: methods return at once and report through the listener passed in, or, for the
 * single-field updates, report nothing. Paging works by handing the last document of one
 * loadFeedList page back into the next call together with a date. Documents become FeedItem and
 * FeedComment objects through their getFeed and getComment factories, and are written from their
 * representation maps.
 */
package com.branoza.BranoZaOneAndroid.utils.feed;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.branoza.BranoZaOneAndroid.model.FeedComment;
import com.branoza.BranoZaOneAndroid.model.FeedItem;
import com.branoza.BranoZaOneAndroid.utils.FirebaseUtils;
import com.branoza.BranoZaOneAndroid.viewmodel.CompletedLoadListener;
import com.branoza.BranoZaOneAndroid.viewmodel.DataLoadListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.storage.FirebaseStorage;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedFirestoreUtils {
    private static String TAG = "FeedFirestoreUtils";
    /**
     * Root collection for all posts. Comment paths are built as this name plus "/<post
     * id>/comments".
     */
    private static String feedCollection = "Feeds";

    /**
     * Result of loadFeedList. lastVisible is the last document of the page, or null when the page
     * is empty.
     */
    public interface Callback {
        void onLoadSuccess(List<FeedItem> data, DocumentSnapshot lastVisible);
        void onLoadFailed();
    }

    /**
     * Loads up to 5 active posts, newest createdAt first. It loads a following page only when both
     * date and lastVisible are given; if either is null, it loads the first page.
     */
    public static void loadFeedList(Date date,
                                    final DocumentSnapshot lastVisible,
                                    final Callback callback) {
        FirebaseFirestore db = FirebaseUtils.getInstance().getFirestore();
        Query query;
        // startAt includes the cursor document itself, and whereLessThan keeps only posts whose
        // createdAt is strictly before date.
        if(date != null && lastVisible != null) {
            query = db.collection(feedCollection)
                    .whereEqualTo("is_active", true)
                    .whereLessThan("createdAt", date)
                    .orderBy("createdAt", Query.Direction.DESCENDING)
                    .startAt(lastVisible).limit(5);
        } else {
            query = db.collection(feedCollection)
                    .whereEqualTo("is_active", true)
                    .orderBy("createdAt", Query.Direction.DESCENDING).limit(5);
        }

        query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful() && task.getResult() != null) {
                    List<FeedItem> newFeed = new ArrayList<>();
                    // Tracks the last document iterated, which in DESCENDING order is the oldest
                    // on the page. It shadows the parameter of the same name and stays null for an
                    // empty result.
                    QueryDocumentSnapshot lastVisible = null;
                    for (QueryDocumentSnapshot document : task.getResult()) {
                        lastVisible = document;
                        Log.d(TAG, "Success =>" + document.getId() + " => " + document.getData());
                        newFeed.add(FeedItem.getFeed(document));
                    }
                    // A successful but empty query still calls onLoadSuccess, with an empty list
                    // and a null cursor.
                    callback.onLoadSuccess(newFeed, lastVisible);
                } else {
                    // Failure passes no error detail to the callback.
                    callback.onLoadFailed();
                }
            }
        });
    }

    /**
     * A null or empty id fails at once with the same message as a missing document, without
     * touching Firestore.
     */
    public static void getFeedById(String feedId, final CompletedLoadListener<FeedItem, String> callback) {
        if(TextUtils.isEmpty(feedId)) {
            callback.onLoadFailed("No such feed existed");
            return;
        }
        FirebaseFirestore db = FirebaseUtils.getInstance().getFirestore();
        db.collection(feedCollection).document(feedId).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {

                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if(task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            // A successful get can return a snapshot that does not exist. That
                            // case is reported as a missing feed rather than as a load error.
                            if(document.exists()) {
                                Log.d(TAG, "DocumentSnapshot data: " + document.getData());
                                callback.onLoadSuccess(FeedItem.getFeed(document));
                            } else {
                                Log.d(TAG, "No such document");
                                callback.onLoadFailed("No such feed existed");
                            }
                        } else {
                            Log.d(TAG, "get failed with ", task.getException());
                            callback.onLoadFailed("Failed, please try later.");
                        }
                    }
                });
    }

    /**
     * add lets Firestore generate the document id, which is what onLoadSuccess receives; failure
     * is reported as false.
     */
    public static void createPost(FeedItem feedItem, final CompletedLoadListener<String, Boolean> callback) {
        FirebaseFirestore db = FirebaseUtils.getInstance().getFirestore();
        db.collection(feedCollection)
                .add(feedItem.representation())
                .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                    @Override
                    public void onSuccess(DocumentReference documentReference) {
                        Log.d(TAG, "DocumentSnapshot written with ID: " + documentReference.getId());
                        callback.onLoadSuccess(documentReference.getId());
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "Error adding document", e);
                        callback.onLoadFailed(false);
                    }
                });
    }

    /**
     * feedItem.id must name the document to write. With SetOptions.merge, only the fields in the
     * map from updatingRepresentation are overwritten: other stored fields stay as they are, and a
     * missing document is created.
     */
    public static void updatePost(FeedItem feedItem, boolean clearUrl,
                                  final CompletedLoadListener<Boolean, Boolean> callback) {
        FirebaseFirestore db = FirebaseUtils.getInstance().getFirestore();
        db.collection(feedCollection).document(feedItem.id)
                .set(feedItem.updatingRepresentation(clearUrl), SetOptions.merge())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(TAG, "DocumentSnapshot successfully written!");
                        callback.onLoadSuccess(true);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "Error writing document", e);
                        callback.onLoadFailed(false);
                    }
                });
    }

    /**
     * No listener is attached, so the caller learns nothing of success or failure. id must be
     * non-null, as isEmpty is called on it, and an empty id skips the write.
     */
    public static void activePost(FeedItem feedItem) {
        if(feedItem.id.isEmpty()) return;
        Map<String, Object> updateValues = new HashMap<>();
        updateValues.put("is_active", true);
        // URLs are added only when set, so the merge never overwrites a stored URL with an empty
        // one.
        if(!TextUtils.isEmpty(feedItem.videoUrl)) {
            updateValues.put("video_url", feedItem.videoUrl);
        }
        if(!TextUtils.isEmpty(feedItem.imageUrl)) {
            updateValues.put("image_url", feedItem.imageUrl);
        }

        FirebaseFirestore db = FirebaseUtils.getInstance().getFirestore();
        db.collection(feedCollection).document(feedItem.id)
                .set(updateValues, SetOptions.merge());
    }

    /**
     * Writes the locally held count as the new value rather than incrementing it, so the stored
     * count becomes whatever this item held at the time of the call. The id rules and the lack of
     * a listener are the same as in activePost.
     */
    public static void updateCommentCount(FeedItem feedItem) {
        if(feedItem.id.isEmpty()) return;
        Map<String, Object> updateValues = new HashMap<>();
        updateValues.put("num_comment", feedItem.numComment);
        FirebaseFirestore db = FirebaseUtils.getInstance().getFirestore();
        db.collection(feedCollection).document(feedItem.id)
                .set(updateValues, SetOptions.merge());
    }

    public static void updateLastComment(FeedItem feedItem) {
        // The write is also skipped when there is no last comment, since representation would
        // otherwise be called on null.
        if(feedItem.id.isEmpty() || feedItem.lastComment == null) return;
        Map<String, Object> updateValues = new HashMap<>();
        // The comment is stored as a nested map inside the post document, replacing the previous
        // one.
        updateValues.put("lastComment", feedItem.lastComment.representation());
        FirebaseFirestore db = FirebaseUtils.getInstance().getFirestore();
        db.collection(feedCollection).document(feedItem.id)
                .set(updateValues, SetOptions.merge());
    }

    public static void updateLikes(FeedItem feedItem) {
        if(feedItem.id.isEmpty()) return;
        Map<String, Object> updateValues = new HashMap<>();
        // The whole likes value is written back from the item, in the same way as the comment
        // count.
        updateValues.put("likes", feedItem.likes);
        FirebaseFirestore db = FirebaseUtils.getInstance().getFirestore();
        db.collection(feedCollection).document(feedItem.id)
                .set(updateValues, SetOptions.merge());
    }

    /**
     * A null item, or a null or empty id, fails at once with false. Otherwise the comment goes
     * into the post's comments subcollection under a generated id, which onLoadSuccess receives.
     */
    public static void saveComment(FeedItem feedItem, FeedComment comment, final CompletedLoadListener<String, Boolean> callback) {
        if(feedItem == null || feedItem.id == null || feedItem.id.isEmpty()) {
            callback.onLoadFailed(false);
            return;
        }
        FirebaseFirestore db = FirebaseUtils.getInstance().getFirestore();
        db.collection(feedCollection + "/" + feedItem.id + "/comments")
                .add(comment.representation())
                .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                    @Override
                    public void onSuccess(DocumentReference documentReference) {
                        Log.d(TAG, "DocumentSnapshot written with ID: " + documentReference.getId());
                        callback.onLoadSuccess(documentReference.getId());
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "Error adding document", e);
                        callback.onLoadFailed(false);
                    }
                });
    }

    /**
     * Same precondition as saveComment, failing with false.
     */
    public static void loadComments(FeedItem feedItem, final DataLoadListener<FeedComment, Boolean> listener) {
        if(feedItem == null || feedItem.id == null || feedItem.id.isEmpty()) {
            listener.onLoadFailure(false);
            return;
        }
        FirebaseFirestore db = FirebaseUtils.getInstance().getFirestore();
        // No orderBy is applied, so comments come back in Firestore's default order, by document
        // id, not by time.
        Query query = db.collection(feedCollection + "/" + feedItem.id + "/comments");
        query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful() && task.getResult() != null) {
                    List<FeedComment> newComments = new ArrayList<>();
                    for (QueryDocumentSnapshot document : task.getResult()) {
                        Log.d(TAG, "Success =>" + document.getId() + " => " + document.getData());
                        newComments.add(FeedComment.getComment(document));
                    }
                    listener.onLoadSuccess(newComments);
                } else {
                    listener.onLoadFailure(false);
                }
            }
        });
    }

    /**
     * id must be set, or the method fails with false before any delete. Media deletes are started
     * with no callback and are not awaited, so the post document is deleted whatever their
     * outcome, and their failures only reach the log.
     */
    public static void deleteFeedItem(FeedItem feedItem, final CompletedLoadListener<Boolean, Boolean> callback) {
        if(TextUtils.isEmpty(feedItem.id)) {
            callback.onLoadFailed(false);
            return;
        }
        if(!TextUtils.isEmpty(feedItem.videoUrl)) {
            deleteStorageItem(feedItem.videoUrl, null);
        }
        if(!TextUtils.isEmpty(feedItem.imageUrl)) {
            deleteStorageItem(feedItem.imageUrl, null);
        }

        FirebaseFirestore db = FirebaseUtils.getInstance().getFirestore();
        db.collection(feedCollection).document(feedItem.id)
                .delete()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(TAG, "DocumentSnapshot successfully deleted!");
                        callback.onLoadSuccess(true);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "Error deleting document", e);
                        callback.onLoadFailed(false);
                    }
                });

    }

    /**
     * deleteUrl must be a URL that getReferenceFromUrl accepts. callback may be null, in which
     * case the outcome is only logged.
     */
    public static void deleteStorageItem(String deleteUrl, final CompletedLoadListener<Boolean, Boolean> callback) {
        FirebaseStorage storage = FirebaseUtils.getInstance().getStorage();
        storage.getReferenceFromUrl(deleteUrl)
                .delete()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(TAG, "File deleted successfully");
                        if (callback != null) {
                            callback.onLoadSuccess(true);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d(TAG, "onFailure: did not delete file");
                        if (callback != null) {
                            callback.onLoadFailed(false);
                        }
                    }
                });
    }

}
