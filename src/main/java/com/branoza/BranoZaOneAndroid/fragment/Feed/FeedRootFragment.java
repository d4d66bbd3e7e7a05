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
     * Copies what url points at into the file; null when the copy fails.
     */
    private static File download(URL url, File file) {
        try (InputStream in = url.openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Downloads the video at the given URL to a local file, then shares it.
     */
    protected class DownloadFileFromURL extends AsyncTask<String, Void, File> {
        private final File target = new File(requireContext().getCacheDir(), "shared_video.mp4");

        @Override
        protected void onPreExecute() {
            showLoadingDialog();
        }

        @Override
        protected File doInBackground(String... urls) {
            try {
                return download(new URL(urls[0]), target);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            dismissLoadingDialog();
            if (file != null) {
                shareVideo(file.getPath());
            } else {
                toastMessage("Failed to operate this action, please try later");
            }
        }
    }

    /**
     * Downloads the image at the given URL to a local file, then shares it.
     */
    protected class DownloadImageTask extends AsyncTask<URL, Void, File> {
        private final File target = new File(requireContext().getCacheDir(), "shared_image.jpg");

        @Override
        protected void onPreExecute() {
            showLoadingDialog();
        }

        @Override
        protected File doInBackground(URL... urls) {
            return download(urls[0], target);
        }

        @Override
        protected void onPostExecute(File file) {
            dismissLoadingDialog();
            if (file != null) {
                shareImage(Uri.fromFile(file));
            } else {
                toastMessage("Failed to operate this action, please try later");
            }
        }
    }
}
