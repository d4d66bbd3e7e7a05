package com.branoza.BranoZaOneAndroid.model;

import com.google.firebase.firestore.DocumentSnapshot;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A post the member saved: a link to the feed post with the cover, text and author shown in the
 * saved list. createdAt is the time of saving.
 */
public class FeedSavedItem {
    public String id;
    public String feedId;
    public String thumbUrl;
    public boolean savedIsVideo;
    public String comment;
    public String creator;
    public Date createdAt;

    public FeedSavedItem() {

    }

    public FeedSavedItem(FeedItem feedItem) {
        feedId = feedItem.id;
        thumbUrl = feedItem.imageUrl;
        savedIsVideo = feedItem.isVideoFeed();
        comment = feedItem.comment;
        creator = feedItem.fullName;
        createdAt = new Date();
    }

    public Map<String, Object> representation(String ownerId) {
        Map<String, Object> result = new HashMap<>();
        result.put("ownerId", ownerId);
        result.put("feedId", feedId);
        result.put("thumbUrl", thumbUrl);
        result.put("savedIsVideo", savedIsVideo);
        result.put("comment", comment);
        result.put("creator", creator);
        result.put("createdAt", createdAt);
        return result;
    }

    public static FeedSavedItem getSavedItem(DocumentSnapshot snapshot) {
        FeedSavedItem item = snapshot.toObject(FeedSavedItem.class);
        if (item != null) {
            item.id = snapshot.getId();
        }
        return item;
    }
}
