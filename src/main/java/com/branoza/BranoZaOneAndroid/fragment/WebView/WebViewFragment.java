package com.branoza.BranoZaOneAndroid.fragment.WebView;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.fragment.Root.RootFragment;
import com.branoza.BranoZaOneAndroid.utils.CommonUtils;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;

/**
 * Shows a web page: a full URL, or a page name under the configured base_more_url, with an
 * optional member id joined as mid=<mid>.
 */
public class WebViewFragment extends RootFragment {
    private static final String BUNDLE_URL = "BUNDLE_URL";
    private static final String BUNDLE_MID = "BUNDLE_MID";

    public static WebViewFragment newInstance(String url) {
        return newInstance(url, null);
    }

    public static WebViewFragment newInstance(String url, String mid) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle(2);
        bundle.putString(BUNDLE_URL, url);
        bundle.putString(BUNDLE_MID, mid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getFragmentViewResId() {
        return R.layout.fragment_web_view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebView webView = view.findViewById(R.id.fragment_web_view_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this view, not in an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getPageUrl());
    }

    /**
     * Example: "news.html" with mid 42 and base_more_url "https://club/more/" gives
     * "https://club/more/news.html?mid=42".
     */
    private String getPageUrl() {
        String url = requireArguments().getString(BUNDLE_URL);
        String mid = requireArguments().getString(BUNDLE_MID);
        if (!CommonUtils.isValidUrl(url)) {
            url = UserPreferences.getInstance().getMoreUrl() + url;
        }
        if (!TextUtils.isEmpty(mid)) {
            // A URL that already ends with "?" or "&" takes the parameter as it is.
            if (!url.endsWith("?") && !url.endsWith("&")) {
                url += url.contains("?") ? "&" : "?";
            }
            url += "mid=" + mid;
        }
        return url;
    }
}
