/*
 * Series entry type that declares no fields or methods.
 */
package com.branoza.BranoZaOneAndroid.model.Series;

public class SeriesItem {
}
