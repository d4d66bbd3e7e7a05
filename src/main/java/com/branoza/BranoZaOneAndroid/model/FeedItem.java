/*
 * Models one feed post: plain text, a colour background, a photo or a video, kept in Firestore and
 * passed between screens as a Parcelable. A post comes either from a local constructor, which sets
 * a random id, the current time, an empty likes list and local media paths, or from getFeed, which
 * converts a DocumentSnapshot and fills in the snake_case fields itself. representation() builds
 * the map for a new document, updatingRepresentation() builds the fields for an edit, and
 * updateFeed() copies a newer copy into an existing instance. The is...Feed checks decide the post
 * type from which of hexColor and the media fields are set.
 */
package com.branoza.BranoZaOneAndroid.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.branoza.BranoZaOneAndroid.utils.UserPreferences;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FeedItem implements Parcelable {
    public String id;

    @SerializedName("uid")
    public String uid;

    @SerializedName("fullName")
    public String fullName;

    @SerializedName("video_url")
    public String videoUrl;

    @SerializedName("image_url")
    public String imageUrl;

    @SerializedName("is_active")
    public boolean isActive;

    @SerializedName("num_comment")
    public int numComment;

    @SerializedName("lastComment")
    public FeedComment lastComment;

    /**
     * Hold on-device media paths and a pending flag. Neither representation map includes them, so
     * this class never sends them to Firestore.
     */
    public String localImage;
    public String localVideoUrl;
    public boolean isPending;

    @SerializedName("comment")
    public String comment;

    @SerializedName("createdAt")
    public Date createdAt;

    @SerializedName("hexColor")
    public String hexColor;

    @SerializedName("likes")
    public List<String> likes;

    /**
     * These exist only in memory: writeToParcel does not write the bitmap or the two playback
     * flags, so they reset after a parcel round trip, unlike isUnmuted, which is written.
     */
    public Bitmap userBitmap;
    public boolean isVideoPlaying = false;
    public boolean isVideoPlayed = false;
    public boolean isUnmuted;

    public FeedItem(){

    }

    /**
     * The three local constructors differ only in which media fields they set.
     */
    public FeedItem(String uid, String fullName, String comment){
        id = UUID.randomUUID().toString();
        this.uid = uid;
        this.fullName = fullName;
        this.comment = comment;
        this.createdAt = new Date();
        likes = new ArrayList<>();
    }

    public FeedItem(String uid, String fullName, String localImage, String comment){
        id = UUID.randomUUID().toString();
        this.uid = uid;
        this.fullName = fullName;
        this.localImage = localImage;
        this.comment = comment;
        this.createdAt = new Date();
        likes = new ArrayList<>();
    }

    /**
     * This constructor sets both localVideoUrl and localImage, so isVideoFeed and isPhotoFeed both
     * return true for such a post.
     */
    public FeedItem(String uid, String fullName, String localVideoUrl, String localImage, String comment){
        id = UUID.randomUUID().toString();
        this.uid = uid;
        this.fullName = fullName;
        this.localVideoUrl = localVideoUrl;
        this.localImage = localImage;
        this.comment = comment;
        this.createdAt = new Date();
        likes = new ArrayList<>();
    }

    /**
     * Booleans were written as 1 or 0 and are read back by comparing with 1. The read order must
     * match writeToParcel field for field.
     */
    protected FeedItem(Parcel in) {
        id = in.readString();
        uid = in.readString();
        fullName = in.readString();
        videoUrl = in.readString();
        imageUrl = in.readString();
        isActive = in.readInt() == 1;
        isPending = in.readInt() == 1;
        numComment = in.readInt();
        localImage = in.readString();
        localVideoUrl = in.readString();
        comment = in.readString();
        createdAt = new Date(in.readLong()); // de-serialized as milliseconds
        hexColor = in.readString();
        likes = in.createStringArrayList();
        isUnmuted = in.readInt() == 1;
        // Passing FeedComment's class loader lets readParcelable find its CREATOR; a lastComment
        // written as null comes back as null.
        lastComment = in.readParcelable(FeedComment.class.getClassLoader());
    }

    public static final Creator<FeedItem> CREATOR = new Creator<FeedItem>() {
        @Override
        public FeedItem createFromParcel(Parcel in) {
            return new FeedItem(in);
        }

        @Override
        public FeedItem[] newArray(int size) {
            return new FeedItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(uid);
        dest.writeString(fullName);
        dest.writeString(videoUrl);
        dest.writeString(imageUrl);
        dest.writeInt(isActive?1:0);
        dest.writeInt(isPending?1:0);
        dest.writeInt(numComment);
        dest.writeString(localImage);
        dest.writeString(localVideoUrl);
        dest.writeString(comment);
        // createdAt must not be null, because getTime() is called on it.
        dest.writeLong(createdAt.getTime()); // serialized as milliseconds
        dest.writeString(hexColor);
        // same order as the Parcel constructor reads; a null list is written as a marker
        dest.writeStringList(likes);
        dest.writeInt(isUnmuted?1:0);
        dest.writeParcelable(lastComment, flags);
    }

    public static FeedItem getFeed(DocumentSnapshot snapshot){
        // toObject leaves the snake_case fields unset because of how Firestore maps names, so the
        // checks below copy each one only when the document contains it.
        FeedItem post = snapshot.toObject(FeedItem.class);
        if (post != null){
            post.id = snapshot.getId();
            if (snapshot.contains("image_url")){
                post.imageUrl = (String) snapshot.get("image_url");
            }
            if (snapshot.contains("video_url")){
                post.videoUrl = (String) snapshot.get("video_url");
            }
            if (snapshot.contains("is_active")){
                post.isActive = (boolean) snapshot.get("is_active");
            }
            if (snapshot.contains("num_comment")){
                // Firestore returns whole numbers as Long, so the value is unboxed to long and
                // narrowed to int. For example, a stored 3 becomes int 3, while a count above
                // Integer.MAX_VALUE would wrap.
                post.numComment = (int)(long) snapshot.get("num_comment");
            }
            // Ensures likes is never null, so it can be read or changed without a null check.
            if (post.likes == null) {
                post.likes = new ArrayList<>();
            }
        }
        return post;
    }

    /**
     * A colour post takes precedence over media: when hexColor is non-empty, isVideoFeed and
     * isPhotoFeed both return false even if media URLs are set.
     */
    public boolean isColorFeed() {
        return !TextUtils.isEmpty(hexColor);
    }

    public boolean isVideoFeed() {
        if (!TextUtils.isEmpty(hexColor)) return false;

        // Either a remote or a local URL is enough, so a post with only localVideoUrl set already
        // counts as a video post.
        return !TextUtils.isEmpty(videoUrl) || !TextUtils.isEmpty(localVideoUrl);
    }

    public boolean isPhotoFeed() {
        if (!TextUtils.isEmpty(hexColor)) return false;

        return !TextUtils.isEmpty(imageUrl) || !TextUtils.isEmpty(localImage);
    }

    public boolean isLiked() {
        // Checks whether the current user's uuid is in likes, and returns false when likes is
        // null.
        return likes != null && likes.contains(UserPreferences.getInstance().getUuid());
    }

    /**
     * Overwrites every parceled field from post, id included. The exception is lastComment, which
     * is kept when post has none, so a copy that lacks the last comment does not blank it. likes
     * then refers to the same list object as post. The bitmap and the two playback flags are left
     * untouched.
     */
    public void updateFeed(FeedItem post) {
        id = post.id;
        uid = post.uid;
        fullName = post.fullName;
        videoUrl = post.videoUrl;
        imageUrl = post.imageUrl;
        isActive = post.isActive;
        isPending = post.isPending;
        numComment = post.numComment;
        localImage = post.localImage;
        localVideoUrl = post.localVideoUrl;
        comment = post.comment;
        createdAt = post.createdAt;
        hexColor = post.hexColor;
        likes = post.likes;
        isUnmuted = post.isUnmuted;

        if (post.lastComment != null) {
            lastComment = post.lastComment;
        }
    }

    @Override
    public String toString() {
        return "FeedItem{" +
                "id='" + id + '\'' +
                ", uid='" + uid + '\'' +
                ", fullName='" + fullName + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", isActive='" + isActive + '\'' +
                ", numComment='" + numComment + '\'' +
                ", localImage='" + localImage + '\'' +
                ", localVideoUrl='" + localVideoUrl + '\'' +
                ", comment='" + comment + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", hexColor='" + hexColor + '\'' +
                '}';
    }

    /**
     * Builds the fields for creating a new document. id, the media URLs, likes and num_comment are
     * not included.
     */
    public Map<String, Object> representation(){
        Map<String, Object> result = new HashMap<>();
        result.put("uid", uid);
        result.put("fullName", fullName);
        result.put("comment", comment);
        result.put("createdAt", createdAt);
        result.put("hexColor", hexColor);
        result.put("is_active", isActive);

        return result;
    }

    /**
     * Only comment and hexColor are always written. With clearUrl, the media URLs are set to empty
     * strings rather than removed, and the is...Feed checks treat an empty string the same as a
     * missing one because TextUtils.isEmpty returns true for it.
     */
    public Map<String, Object> updatingRepresentation(boolean clearUrl) {
        Map<String, Object> result = new HashMap<>();
        result.put("comment", comment);
        result.put("hexColor", hexColor);

        if (clearUrl) {
            result.put("image_url", "");
            result.put("video_url", "");
        }

        return result;
    }

}
