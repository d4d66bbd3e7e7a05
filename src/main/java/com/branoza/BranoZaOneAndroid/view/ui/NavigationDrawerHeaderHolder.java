package com.branoza.BranoZaOneAndroid.view.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

/**
 * A manager for the custom view of a {@link NavigationView} header.
 */
public class NavigationDrawerHeaderHolder {

    private ImageView imageView;
    private TextView tvTitle;
    private TextView tvSubtitle;
    private TextView tvAppVersion;
    private FrameLayout viewGroup;

    /**
     * Create instance of the header and setup a view with given objects.
     *
     * @param headerView a header view from a navigation view
     */
    public NavigationDrawerHeaderHolder(View headerView) {
        // The header's root must be a FrameLayout; any other view type fails at once.
        if (!(headerView instanceof FrameLayout)) {
            throw new RuntimeException("Unexpected view group class");
        }
        viewGroup = (FrameLayout) headerView;
        tvTitle = viewGroup.findViewById(R.id.view_navigation_drawer_header_tv_title);
        tvSubtitle = viewGroup.findViewById(R.id.view_navigation_drawer_header_tv_subtitle);
        imageView = viewGroup.findViewById(R.id.view_navigation_drawer_header_tv_image);
        tvAppVersion = viewGroup.findViewById(R.id.view_navigation_drawer_header_tv_appVersion);
        // Only title and subtitle are checked; the image and app version views are used later
        // without a null check.
        if (tvTitle == null || tvSubtitle == null) {
            throw new RuntimeException("This view has no a required text view");
        }
    }

    /**
     * Loads the user's photo as a circle, 1.5 seconds after the call. The URL is the base image
     * URL, then the user's uuid, then ".jpg". Returns without doing anything before the header
     * view is set.
     */
    public void downloadImageAWS() {
        if (viewGroup == null) return;
        // A handler on the main looper makes Glide's into() run on the UI thread whichever thread
        // calls this.
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    RequestOptions options = new RequestOptions();
                    options.circleCrop();
                    // The signature version is part of Glide's cache key, so changing it fetches
                    // the photo again instead of reusing the cached copy.
                    options.signature(new ObjectKey(UserPreferences.getInstance().getSignatureVersion()));
                    // Both the placeholder and the error image are the default user icon, so a
                    // missing or failed photo leaves the default avatar.
                    options.placeholder(R.drawable.ic_action_user);
                    options.error(R.drawable.ic_action_user);

                    Glide.with(viewGroup)
                            .setDefaultRequestOptions(options)
                            .load(UserPreferences.getInstance().getBaseImageUrl() + UserPreferences.getInstance().getUuid() + ".jpg")
                            .into(imageView);
                } catch (Exception exception) {
                    // Failures are only logged; the header keeps the image it already shows.
                    exception.printStackTrace();
                }
            }
        }.sendEmptyMessageDelayed(0, 1500);
    }

    /**
     * Sets a title and a subtitle of the header.
     *
     * @param title    a text for a title view of the header
     * @param subtitle a text for a subtitle view of the header
     */
    public void setTitles(String title, String subtitle) {
        tvTitle.setText(title);
        tvSubtitle.setText(subtitle);
    }

    /**
     * @param appVersion a text for  version of the app
     */
    public void setAppVersion(String appVersion) {
        tvAppVersion.setText(appVersion);
    }

    /**
     * Set a user custom photo.
     * You can choose a small image for optimization.
     *
     * @param bitmap a photo data
     */
    public void setImage(Bitmap bitmap) {
        // A null bitmap is ignored and the current image stays.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Set a custom image from a resource, then show the default user image
     * and start downloading the user's photo.
     *
     * @param imageResource a resource id of an image
     */
    public void setImageResource(int imageResource) {
        imageView.setImageResource(imageResource);
        // The default user icon is set last, so it is what shows while the photo downloads.
        imageView.setImageResource(R.drawable.ic_action_user);
        downloadImageAWS();
    }

    /**
     * Set a custom image loaded from a URL, bypassing the caches.
     */
    public void setImage(Context context, String url) {
        // With both network and memory caches skipped, every call fetches the image again. The
        // account-circle icon shows until it arrives.
        Picasso.get()
           .load(url)
           .networkPolicy(NetworkPolicy.NO_CACHE)
           .memoryPolicy(MemoryPolicy.NO_CACHE)
           .placeholder(R.drawable.ic_account_circle)
           .into(imageView);
    }
}
