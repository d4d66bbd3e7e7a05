package com.branoza.BranoZaOneAndroid.view.ui;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

import java.io.IOException;

/**
 * VideoView that sizes itself from the video's own width and height, read from the file's
 * metadata.
 */
public class ScalableVideoView extends VideoView {

    private int mVideoWidth;
    private int mVideoHeight;

    public ScalableVideoView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ScalableVideoView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScalableVideoView(final Context context) {
        super(context);
    }

    @Override
    public void setVideoURI(Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // The size is read before handing the URI to VideoView, so the next measure pass already
        // has it. If a size key is absent, extractMetadata returns null and parseInt throws
        // NumberFormatException. The retriever is released either way.
        try {
            retriever.setDataSource(this.getContext(), uri);
            mVideoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            mVideoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        super.setVideoURI(uri);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        // A video taller than the allotted height is measured at its native size. Otherwise the
        // width scales to the allotted height, so a 1920x1080 video given 540 high measures
        // 960x540.
        if (mVideoHeight > height) {
            // video requires more space
            width = mVideoWidth;
            height = mVideoHeight;
        } else {
            // video requires same or less space
            width = mVideoWidth * height / mVideoHeight;
        }

        setMeasuredDimension(width, height);
    }

}
