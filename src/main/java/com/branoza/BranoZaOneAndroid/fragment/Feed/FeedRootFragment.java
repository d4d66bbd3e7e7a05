package com.branoza.BranoZaOneAndroid.fragment.Feed;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.core.content.FileProvider;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.fragment.Root.RootFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Base of the feed screens: shares a post's photo or video through the system chooser, downloading
 * remote media to the cache folder first.
 */
public abstract class FeedRootFragment extends RootFragment {

    protected void shareVideo(String path) {
        share(Uri.parse(path), "video/*");
    }

    protected void shareImage(Uri uri) {
        share(uri, "image/*");
    }

    /**
     * A plain path or file URI is handed out through the app's FileProvider, since other apps may
     * not read this app's files directly.
     */
    private void share(Uri uri, String type) {
        if (getContext() == null) return;
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", new File(uri.getPath()));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.share_post)));
    }

    /**
     * Copies the media at the URL given to execute into a cache file, then shares that copy.
     */
    private abstract class DownloadTask<T> extends AsyncTask<T, Void, File> {
        private final File target;

        DownloadTask(String fileName) {
            target = new File(requireContext().getCacheDir(), fileName);
        }

        @Override
        protected void onPreExecute() {
            showLoadingDialog();
        }

        @SafeVarargs
        @Override
        protected final File doInBackground(T... urls) {
            try (InputStream in = new URL(urls[0].toString()).openStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                return target;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            dismissLoadingDialog();
            if (file != null) {
                onDownloaded(file);
            } else {
                toastMessage("Failed to operate this action, please try later");
            }
        }

        abstract void onDownloaded(File file);
    }

    /**
     * Downloads a post's video (execute with its URL string), then shares it.
     */
    protected class DownloadFileFromURL extends DownloadTask<String> {
        public DownloadFileFromURL() {
            super("shared_video.mp4");
        }

        @Override
        void onDownloaded(File file) {
            shareVideo(file.getPath());
        }
    }

    /**
     * Downloads a post's photo (execute with its URL), then shares it.
     */
    protected class DownloadImageTask extends DownloadTask<URL> {
        public DownloadImageTask() {
            super("shared_image.jpg");
        }

        @Override
        void onDownloaded(File file) {
            shareImage(Uri.fromFile(file));
        }
    }
}
