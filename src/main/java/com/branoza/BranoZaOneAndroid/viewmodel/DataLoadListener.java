package com.branoza.BranoZaOneAndroid.viewmodel;

import java.util.List;

/**
 * Callback for a list load, where T is the item type and V the failure payload.
 */
public interface DataLoadListener<T, V> {
    void onLoadSuccess(List<T> data);
    void onLoadFailure(V data);
}
