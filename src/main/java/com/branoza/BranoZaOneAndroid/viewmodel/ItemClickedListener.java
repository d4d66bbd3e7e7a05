/*
 * Callback reporting which item of type T was clicked.
 */
package com.branoza.BranoZaOneAndroid.viewmodel;

public interface ItemClickedListener<T> {
    void onItemClicked(T result);
}
