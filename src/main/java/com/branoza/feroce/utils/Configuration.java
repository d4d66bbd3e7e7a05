package com.branoza.feroce.utils;

import com.branoza.BranoZaOneAndroid.utils.Constants;

/**
 * Holds this flavor's fixed settings; the node key strings must match the configuration json map
 * keys exactly, including the "_feroce" suffix.
 */
public class Configuration {

    /**
     * Key which indicates which flavor to load.
     */
    public static final Constants.Config KEY_CONFIG = Constants.Config.FEROCE;
    /**
     * Key which indicates which key to load from the configuration json map to fetch the host for the endpoint.
     */
    public static final String KEY_NODE_BASE_URL = "base_api_url_feroce";
    /**
     * Key which indicates which key to load from the configuration json map to fetch the host more specifically
     * the main menu
     */
    public static final String KEY_NODE_MAIN_MENU = "main_menu_feroce";

}
