package com.branoza.BranoZaOneAndroid.model.classes_submenu;

import com.google.gson.Gson;

/**
 * One entry of the configured classes submenu; toString() gives the JSON kept in UserPreferences.
 */
public class ClassesSubMenu {

    private String label;
    private String view_type;
    private String view_name;

    public ClassesSubMenu() {
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
