/*
 * Uploads the local media of pending feed posts to storage on a background thread and stores each
 * returned download URL on its FeedItem. doInBackground starts one upload chain per post through
 * MediaStorageUtils, then blocks on a latch until every chain has called back. Progress goes to
 * the callback on the UI thread. onPostExecute reports success only if every started upload
 * succeeded. As an AsyncTask, an instance runs once, and its counters and list live only for that
 * run.
 */
package com.branoza.BranoZaOneAndroid.utils.feed;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.branoza.BranoZaOneAndroid.model.FeedItem;
import com.branoza.BranoZaOneAndroid.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class FeedMediaUploader extends AsyncTask<FeedItem, FeedMediaUploader.Progress, Void> {

    /**
     * Progress event: index is the number of uploads finished when the event was made, and
     * progress is 0 at the start and 100 at the end.
     */
    public static class Progress {
        public final FeedItem feed;
        public final int index;
        public final double progress;

        public Progress(@NonNull FeedItem feed, int index, double progress) {
            this.feed = feed;
            this.index = index;
            this.progress = progress;
        }
    }

    public interface Callback {
        void onSuccess(List<FeedItem> posts);
        void onProgress(Progress progress);
        void onFailure();
    }

    private Callback callback;

    public synchronized void setCallback(Callback cb) {
        callback = cb;
    }

    /**
     * uploadingPhotoNumber counts successful uploads and totalCount counts posts whose upload was
     * started; onPostExecute compares the two.
     */
    private int uploadingPhotoNumber = 0;
    private int totalCount = 0;
    /**
     * Every post whose upload was started, including ones that later fail; this list is handed to
     * onSuccess.
     */
    private List<FeedItem> feedItemList = new ArrayList<>();

    @Override
    @SuppressWarnings("ConstantConditions")
    protected Void doInBackground(final FeedItem... posts) {
        int feedCount = posts.length;
        // An empty call does no work here. onPostExecute then sees 0 == 0 and calls onSuccess with
        // an empty list.
        if (feedCount == 0) {
            return null; // No post to post
        }

        // One count per post: each skip branch below, and each final callback of a started upload,
        // counts down once. await therefore returns once every post is settled.
        final CountDownLatch latch = new CountDownLatch(feedCount);

        for (final FeedItem feed : posts) {
            if (isCancelled()) {
                return null;
            }
            // Emitted for every post, even those with nothing to upload.
            publishProgress(new Progress(feed, uploadingPhotoNumber, 0d));

            // Posts that are not pending, or that have neither a local video nor a local image,
            // are skipped and never count toward totalCount.
            if (!feed.isPending) {
                latch.countDown();
            } else if (TextUtils.isEmpty(feed.localVideoUrl) && TextUtils.isEmpty(feed.localImage)) {
                latch.countDown();
            } else {
                feedItemList.add(feed);
                totalCount ++;

                // The timestamp names the file, and the video's thumbnail reuses it with a thumb_
                // prefix. Both are stored under the post's uid/id.
                String fileName = String.valueOf(System.currentTimeMillis());
                String parentId = feed.uid + "/" + feed.id;

                if(feed.isVideoFeed()) {
                    MediaStorageUtils.uploadFileWithDownloadUrl(feed.localVideoUrl, parentId, fileName, new MediaStorageUtils.Callback() {
                        @Override
                        public void onSuccess(String downloadUrl, String uploadFileName) {
                            feed.videoUrl = downloadUrl;
                            // The thumbnail comes from localImage. If that cannot be decoded, the
                            // post still counts as uploaded, with only videoUrl set.
                            final Bitmap origin = ImageUtils.getBitmap(feed.localImage);
                            if (origin != null) {
                                final Bitmap scaled = ImageUtils.scale(origin, 1000, 1000);
                                MediaStorageUtils.uploadImageWithDownloadUrl(scaled, parentId, "thumb_" + fileName, new MediaStorageUtils.Callback() {
                                    @Override
                                    public void onSuccess(String downloadUrl, String uploadFileName) {
                                        feed.imageUrl = downloadUrl;
                                        scaled.recycle();
                                        feed.isPending = false;
                                        publishProgress(new Progress(feed, uploadingPhotoNumber, 100d));
                                        Log.d("Media upload", fileName);
                                        uploadingPhotoNumber++;
                                        latch.countDown();
                                    }

                                    // A thumbnail failure still marks the post as done and
                                    // counted, so a video post succeeds without an imageUrl.
                                    @Override
                                    public void onFailure() {
                                        scaled.recycle();
                                        feed.isPending = false;
                                        publishProgress(new Progress(feed, uploadingPhotoNumber, 100d));
                                        uploadingPhotoNumber++;
                                        latch.countDown();
                                    }
                                });
                                origin.recycle();
                            } else {
                                feed.isPending = false;
                                publishProgress(new Progress(feed, uploadingPhotoNumber, 100d));
                                uploadingPhotoNumber++;
                                latch.countDown();
                            }

                        }

                        // A failed video upload counts down without incrementing
                        // uploadingPhotoNumber, so the run ends in onFailure. isPending stays
                        // true, so a later run with the same item tries it again, while posts
                        // already done are skipped as no longer pending.
                        @Override
                        public void onFailure() {
                            latch.countDown();
                        }
                    });
                } else {
                    final Bitmap origin = ImageUtils.getBitmap(feed.localImage);
                    if (origin != null) {
                        MediaStorageUtils.uploadImageWithDownloadUrl(origin, parentId, fileName, new MediaStorageUtils.Callback() {
                            @Override
                            public void onSuccess(String downloadUrl, String uploadFileName) {
                                feed.imageUrl = downloadUrl;
                                origin.recycle();
                                feed.isPending = false;
                                publishProgress(new Progress(feed, uploadingPhotoNumber, 100d));
                                Log.d("Media upload", fileName);
                                uploadingPhotoNumber++;
                                latch.countDown();
                            }

                            // As with a failed video, the resulting count mismatch makes the run
                            // fail.
                            @Override
                            public void onFailure() {
                                origin.recycle();
                                latch.countDown();
                            }
                        });
                    } else {
                        // An image that cannot be decoded is counted in totalCount but never in
                        // uploadingPhotoNumber, so the run fails.
                        latch.countDown();
                    }
                }
            }
        }

        // If the wait is interrupted, the method returns early and onPostExecute compares whatever
        // counts have been reached.
        try {
            latch.await();
            System.out.println("Starting main Thread!!!");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Progress... values) {
        if (callback != null) {
            callback.onProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // For example, three pending image posts where one upload fails give totalCount 3 and
        // uploadingPhotoNumber 2, so onFailure is called.
        if(totalCount == uploadingPhotoNumber) {
            if (callback != null) {
                callback.onSuccess(feedItemList);
            }
        } else {
            if (callback != null) {
                callback.onFailure();
            }
        }

    }
}
