package com.branoza.BranoZaOneAndroid.model;

import com.branoza.BranoZaOneAndroid.utils.MainMenuUtils;
import com.google.gson.Gson;

/**
 * One entry of a configured menu (main menu, horizontal menu): what it shows and which view it
 * opens. toString() gives the JSON that UserPreferences stores and reads back.
 */
public class MainMenu {

    private String label;
    private String icon;
    private String view_type;
    private String view_name;
    private int tileHeight;
    private boolean circleTile;

    public MainMenu() {
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getView_type() {
        return view_type;
    }

    public void setView_type(String view_type) {
        this.view_type = view_type;
    }

    public String getView_name() {
        return view_name;
    }

    public void setView_name(String view_name) {
        this.view_name = view_name;
    }

    public int getTileHeight() {
        return tileHeight;
    }

    public boolean isCircleTile() {
        return circleTile;
    }

    public int getMenuIcon() {
        return MainMenuUtils.getMenuIcon(icon);
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
