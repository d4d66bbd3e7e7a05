package com.branoza.BranoZaOneAndroid.utils.feed;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.branoza.BranoZaOneAndroid.model.FeedItem;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Background job that uploads a pending post's local media and then marks the post active with the
 * new URLs.
 */
public class FeedMediaPostService extends JobIntentService {

    public static final String POST_ITEM_BUNDLE = "POST_ITEM_BUNDLE";
    private static final String TAG = "FileUploadService";
    /**
     * The same JOB_ID must be used for every enqueue of this class and must not clash with any
     * other JobIntentService in the app.
     */
    private static final int JOB_ID = 102;
    private final int MAX_RETRY_COUNT = 2;

    public FeedMediaPostService() {
        super();
    }

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, FeedMediaPostService.class, JOB_ID, work);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Work without a post extra is logged and dropped.
        FeedItem postItem = intent.getParcelableExtra(POST_ITEM_BUNDLE);

        if (postItem == null) {
            Log.e(TAG, "onHandleWork: Invalid file URI");
            return;
        }
        // The job ends only once the upload has finished or failed for good; until then the
        // system keeps the job, its wake lock and the process.
        CountDownLatch done = new CountDownLatch(1);
        uploadMedias(postItem, 0, done);
        try {
            done.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the first attempt plus up to MAX_RETRY_COUNT retries, so 3 attempts at most. A new
     * uploader is built each time because an AsyncTask can execute only once. The upload runs on
     * the thread pool; done is counted down after the last attempt, for onHandleWork to return.
     */
    private void uploadMedias(final FeedItem post, final int retryCount, final CountDownLatch done) {
        FeedMediaUploader feedMediaUploader = new FeedMediaUploader();
        // A retry reuses this same object. A failed upload leaves isPending true, so the retry
        // uploads that media again.
        final FeedItem[] posts = {post};
        feedMediaUploader.setCallback(new FeedMediaUploader.Callback() {
            @Override
            public void onSuccess(List<FeedItem> posts) {
                updatePost(posts);
                done.countDown();
            }

            @Override
            public void onProgress(FeedMediaUploader.Progress progress) {
            }

            @Override
            public void onFailure() {
                Log.d("Media upload", "Failed");
                if(retryCount < MAX_RETRY_COUNT) {
                    Log.d("Media upload", "retry --> " +(retryCount + 1));
                    uploadMedias(posts[0], retryCount + 1, done);
                } else {
                    done.countDown();
                }
            }
        });
        feedMediaUploader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, posts);
    }

    /**
     * Sets is_active together with the uploaded URLs through a merge write.
     */
    private void updatePost(List<FeedItem> feedItemList) {
        for (FeedItem item : feedItemList) {
            item.isActive = true;
            FeedFirestoreUtils.activePost(item);
        }
        Log.d("Media upload", "Post Medias Uploaded Successfully");
    }
}
