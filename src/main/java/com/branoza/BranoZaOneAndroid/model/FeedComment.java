/*
 * Represents one comment on a feed post. A comment is created locally with a random id and the
 * current user's uuid, saved to Firestore through representation(), read back with getComment, and
 * passed between components as a Parcelable. When a comment is loaded, its id comes from the
 * Firestore document id, not from a stored field.
 */
package com.branoza.BranoZaOneAndroid.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.branoza.BranoZaOneAndroid.utils.UserPreferences;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FeedComment implements Parcelable {
    public String id;

    @SerializedName("uid")
    public String uid;

    @SerializedName("userName")
    public String userName;

    @SerializedName("comment")
    public String comment;

    @SerializedName("createdAt")
    public Date createdAt;

    /**
     * Firestore's toObject needs this public no-argument constructor to build instances.
     */
    public FeedComment(){

    }

    /**
     * The random UUID is only a local id, because representation() leaves it out; the stored
     * document's id is chosen by whoever writes it.
     */
    public FeedComment(String name, String comment){
        id = UUID.randomUUID().toString();
        this.uid = UserPreferences.getInstance().getUuid();
        this.userName = name;
        this.comment = comment;
        this.createdAt = new Date();
    }

    protected FeedComment(Parcel in) {
        id = in.readString();
        uid = in.readString();
        userName = in.readString();
        comment = in.readString();
        // Reads the fields in the same order writeToParcel writes them.
        createdAt = new Date(in.readLong()); // de-serialized as milliseconds
    }

    public static final Creator<FeedComment> CREATOR = new Creator<FeedComment>() {
        @Override
        public FeedComment createFromParcel(Parcel in) {
            return new FeedComment(in);
        }

        @Override
        public FeedComment[] newArray(int size) {
            return new FeedComment[size];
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
        dest.writeString(userName);
        dest.writeString(comment);
        // createdAt must not be null here, because getTime() is called on it.
        dest.writeLong(createdAt.getTime()); // serialized as milliseconds
    }

    @Override
    public String toString() {
        return "FeedComment{" +
                "uid='" + uid + '\'' +
                ", userName='" + userName + '\'' +
                ", comment='" + comment + '\'' +
                ", createdAt='" + createdAt + '\'' +
                '}';
    }

    /**
     * Leaves out id, since that value lives in the document id. createdAt is passed as a Date,
     * which Firestore stores as a timestamp.
     */
    public Map<String, Object> representation() {
        Map<String, Object> result = new HashMap<>();
        result.put("uid", uid);
        result.put("userName", userName);
        result.put("comment", comment);
        result.put("createdAt", createdAt);
        return result;
    }

    /**
     * Returns null when the snapshot has no data, because toObject returns null in that case.
     * Otherwise it copies the document id into id.
     */
    public static FeedComment getComment(DocumentSnapshot snapshot){
        FeedComment comment = snapshot.toObject(FeedComment.class);
        if (comment != null){
            comment.id = snapshot.getId();
        }
        return comment;
    }
}
