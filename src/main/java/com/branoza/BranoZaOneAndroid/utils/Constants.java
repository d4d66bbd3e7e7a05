package com.branoza.BranoZaOneAndroid.utils;

public class Constants {

    // The app flavors; Configuration names the one this build loads.
    public enum Config {
        FEROCE
    }
}
