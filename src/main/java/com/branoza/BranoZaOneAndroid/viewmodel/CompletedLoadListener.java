/*
 * Callback pair reporting a load's result T or failure value V.
 */
package com.branoza.BranoZaOneAndroid.viewmodel;

public interface CompletedLoadListener<T, V> {
    void onLoadSuccess(T result);
    void onLoadFailed(V result);
}
